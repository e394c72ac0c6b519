/*
 * Displays the weather JSON that WeatherManager has cached, read once in onCreate. The views are
 * bound, the toolbar gets an Up arrow that finishes the screen, and a banner goes into the ad
 * container.
 */
package com.library.moudles.necessary.ui.weather;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.moudles.necessary.backstage.ads.AdDispatcher;
import com.library.moudles.necessary.ui.base.BaseAdActivity;
import com.libs.libs.R;

import org.json.JSONObject;

/**
 * Shows the weather cached by WeatherManager: city, temperature and conditions. With no cached
 * JSON, or JSON that does not parse, the fields stay empty.
 */
public class IWeatherActivity extends BaseAdActivity {

    private Toolbar toolbar;
    private TextView cityText;
    private TextView temperatureText;
    private TextView conditionsText;
    private RelativeLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // Must run before the toolbar lines below, which dereference the fields this call fills.
        findViews();
        toolbar.setTitle("Weather");
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reads the cache synchronously. A fetch still running elsewhere shows up only the next
        // time the screen is created.
        showWeather(WeatherManager.getInstance().getWeatherJson(this));
        AdDispatcher.getInstance().showBanner(this, adLayout, 0);
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        cityText = findViewById(R.id.text_city);
        temperatureText = findViewById(R.id.text_temperature);
        conditionsText = findViewById(R.id.text_conditions);
        adLayout = findViewById(R.id.relative_ad_30);
    }

    /** {"city":"London","temperature":12,"conditions":"Cloudy"} -> London, 12°C, Cloudy. */
    private void showWeather(String json) {
        try {
            // An empty cache string makes this constructor throw, which lands in the catch with
            // all three views untouched.
            JSONObject weather = new JSONObject(json);
            cityText.setText(weather.optString("city"));
            String temperature = weather.optString("temperature");
            // optString gives "" for a missing key, so no lone degree sign appears. A numeric 12
            // becomes "12" and shows as 12°C.
            temperatureText.setText(temperature.length() > 0 ? temperature + "\u00B0C" : "");
            conditionsText.setText(weather.optString("conditions"));
        } catch (Exception e) {
            // Nothing cached or not JSON: leave the fields empty.
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
