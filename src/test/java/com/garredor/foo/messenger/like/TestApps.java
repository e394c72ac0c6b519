/*
 * Supplies what the Robolectric host lacks. bindAppService creates an AppService and registers its
 * binder, so any screen's bindService for that component receives it. install adds a package with
 * a label and a MAIN/LAUNCHER activity. QueryProvider is a base for test content providers that
 * only implement query.
 */
package com.garredor.foo.messenger.like;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.garredor.foo.messenger.like.service.AppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Robolectric host does not do by itself: hand a bound screen the running AppService, and
 * install other apps with a launcher activity.
 */
public final class TestApps {

    private TestApps() {
    }

    public static AppService bindAppService() {
        // Each call creates a new service instance and re-registers, so the binder from the latest
        // call is the one handed out.
        AppService service = Robolectric.setupService(AppService.class);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppService.class), service.onBind(null));
        return service;
    }

    public static void install(String packageName, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is returned as-is when the label is loaded, which gives the name the
        // screens show.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        // The launcher activity is named <package>.Main.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // MAIN plus LAUNCHER is what launcher queries and a package's launch intent resolve
        // against.
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(launcher);
        shadowOf(pm).addIntentFilterForActivity(launcher, filter);
    }

    /** A content provider that only answers queries. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes do nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
