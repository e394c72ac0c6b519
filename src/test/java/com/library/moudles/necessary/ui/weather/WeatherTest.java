package com.library.moudles.necessary.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.garredor.foo.messenger.like.TestApps;
import com.garredor.foo.messenger.like.ui.MainActivity;
import com.libs.libs.R;
import com.library.moudles.necessary.stubs.weather.WeatherStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.CityGeocoder.class)
public class WeatherTest {

    /** Geocoder answering every location with the locality set here. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    private Application app;
    private WeatherManager weather;
    private WeatherStubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        weather = WeatherManager.getInstance();
        // The service address is the app's setting, pointing at this machine.
        int port = Uri.parse(app.getString(R.string.weather_service_url)).getPort();
        server = new WeatherStubServer(port);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weatherStepFetchesCachedCityAndScreenShowsIt() throws Exception {
        app.getSharedPreferences("weather", Context.MODE_PRIVATE).edit().putString("city", "Paris").commit();
        TestApps.bindAppService();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleSeconds(6);
        awaitJson();
        assertEquals("Paris", weather.getCachedCity(app));

        // 60 s after start MainActivity opens the weather screen, which shows the cached weather.
        idleSeconds(54);
        assertTrue(started(main).contains(IWeatherActivity.class.getName()));
        IWeatherActivity screen = Robolectric.buildActivity(IWeatherActivity.class).setup().get();
        assertEquals("Paris", text(screen, R.id.text_city));
        assertEquals("16\u00B0C", text(screen, R.id.text_temperature));
        assertEquals("Sunny", text(screen, R.id.text_conditions));
    }

    @Test
    public void firstTimeCityComesFromLastKnownLocation() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        CityGeocoder.locality = "London";
        weather.requestLocation(app);
        awaitJson();
        assertEquals("London", weather.getCachedCity(app));
        assertTrue(weather.getWeatherJson(app).contains("Cloudy"));
    }

    @Test
    public void failedFetchKeepsCacheAndOpensNothing() throws Exception {
        // No location at all: nothing is asked.
        weather.requestLocation(app);
        // An unknown city (404), then a service that is down.
        weather.fetchWeather(app, "Atlantis");
        Thread.sleep(1000);
        server.stop();
        weather.fetchWeather(app, "London");
        Thread.sleep(1000);
        assertEquals("", weather.getWeatherJson(app));
        assertEquals("", weather.getCachedCity(app));

        TestApps.bindAppService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleSeconds(60);
        assertFalse(started(main).contains(IWeatherActivity.class.getName()));
    }

    private void awaitJson() throws InterruptedException {
        for (int i = 0; i < 100 && weather.getWeatherJson(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(weather.getWeatherJson(app).length() > 0);
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> started(MainActivity main) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    private static String text(IWeatherActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
