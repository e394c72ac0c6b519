/*
 * Static helpers that give the app's version label, format a timestamp, and post a fixed ongoing
 * notification whose custom layout opens MainActivity when tapped.
 */
package com.garredor.foo.messenger.like.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationHelper {

    /**
     * Returns "v" followed by the package's versionName, so "1.2" gives "v1.2". If the package
     * lookup throws, the exception is ignored and the empty string is returned.
     */
    public static String getAppVersion(Context context) {
        String packageName = context.getPackageName();
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            version = "v" + packageInfo.versionName;
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Formats epoch milliseconds as month-day and 24-hour time in the default time zone, so 0 in a
     * UTC zone gives "01-01 00:00:00". A new formatter is made per call because SimpleDateFormat
     * is not thread-safe.
     */
    public static String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        return formatter.format(new Date(time));
    }


    public static void showNotification(Context context) {

        RemoteViews remoteViews;
        NotificationCompat.Builder builder;
        Intent intent;
        PendingIntent pendingIntent;
        NotificationManager notificationManager;
        Notification notification;

        remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_1_msg);
        intent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with request code 1 and an equal
        // intent before this one is created.
        pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relative_1, pendingIntent);
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContent(remoteViews);


        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = builder.build();
        // Assignment replaces any flags the builder set with FLAG_ONGOING_EVENT alone, which keeps
        // the user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // The fixed id 233 means each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(233, notification);

    }

}
