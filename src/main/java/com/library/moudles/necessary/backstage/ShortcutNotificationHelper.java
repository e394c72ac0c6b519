package com.library.moudles.necessary.backstage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.library.moudles.necessary.ui.cleanaccelerate.AppCleanActivity;
import com.libs.libs.R;

public class ShortcutNotificationHelper {

    /*
    * Creates a home screen shortcut that opens the main activity.
    *
     */
    public static void createShortcut(Context context, int resId) {
        try {
            Intent shortcutIntent = new Intent();
            shortcutIntent.setComponent(new ComponentName(context.getPackageName(),
                    "com.garredor.foo.messenger.like.ui.MainActivity"));
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context,
                            resId));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "check it");
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNotification(Context context) {
        try {

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_1);
            int random=(int) (100* (1 + Math.random()*2));
            contentView.setTextViewText(R.id.text_m, " "+random+"M");

            Intent intent = new Intent(context, AppCleanActivity.class);
            intent.putExtra("time", System.currentTimeMillis() + "");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(R.id.btn_clean, pendingIntent);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContent(contentView);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            mNotificationManager.notify(233, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void savePreference(Context context, String fileName, String key, String value) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String loadPreference(Context context, String fileName, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

}
