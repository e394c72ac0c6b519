package com.library.moudles.necessary.ui.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.libs.libs.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches the weather of a city from the weather service (R.string.weather_service_url) and
 * caches the JSON and the city in the "weather" preferences. Only a 200 answer changes the cache.
 */
public class WeatherManager {

    private static final String PREFS = "weather";
    private static final String KEY_JSON = "weather_json";
    private static final String KEY_CITY = "city";
    private static final int TIMEOUT_MS = 10000;

    private static WeatherManager instance = null;

    public static WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
        }
        return instance;
    }

    private WeatherManager() {
    }

    /** The cached weather JSON, "" when none. */
    public String getWeatherJson(Context context) {
        return prefs(context).getString(KEY_JSON, "");
    }

    public boolean hasCachedCity(Context context) {
        return !TextUtils.isEmpty(getCachedCity(context));
    }

    /** The city of the last successful fetch, "" when none. */
    public String getCachedCity(Context context) {
        return prefs(context).getString(KEY_CITY, "");
    }

    /** Asks the service for the city's weather on a new thread. */
    public void fetchWeather(Context context, final String city) {
        if (TextUtils.isEmpty(city)) {
            return;
        }
        final Context appContext = appContext(context);
        final String serviceUrl = appContext.getString(R.string.weather_service_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAndCache(appContext, serviceUrl, city);
            }
        }).start();
    }

    /** Last known location (GPS, then network) -> locality -> weather. Quiet without them. */
    public void requestLocation(Context context) {
        final Context appContext = appContext(context);
        final Location location;
        try {
            LocationManager locationManager =
                    (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return;
            }
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            location = last;
        } catch (SecurityException e) {
            // No location permission.
            return;
        } catch (IllegalArgumentException e) {
            // Provider unknown on this device.
            return;
        }
        if (location == null) {
            return;
        }
        final String serviceUrl = appContext.getString(R.string.weather_service_url);
        // The geocoder may block on the network, so it runs off the main thread too.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = locality(appContext, location);
                if (!TextUtils.isEmpty(city)) {
                    fetchAndCache(appContext, serviceUrl, city);
                }
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    private static String locality(Context context, Location location) {
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // IOException when no geocoder backend; bad coordinates.
        }
        return null;
    }

    /** Runs on a worker thread: GET url?city=..., caches on 200 only. */
    private static void fetchAndCache(Context context, String serviceUrl, String city) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serviceUrl + "?city=" + URLEncoder.encode(city, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            String json = readAll(connection.getInputStream());
            prefs(context).edit()
                    .putString(KEY_JSON, json)
                    .putString(KEY_CITY, city)
                    .commit();
        } catch (Exception e) {
            // Connection refused or timeout: the cache stays as it was.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
