package com.library.moudles.necessary.ui.camera;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.library.moudles.necessary.backstage.keepalive.KeepAliveService;
import com.library.moudles.necessary.ui.cleanaccelerate.AppAccelerateActivity;
import com.library.moudles.necessary.ui.cleanaccelerate.AppCleanActivity;

public class AccCleanPhotoReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        startKeepAlive(context);
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED") || intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")) {
            openAccelerator(context);
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            openCleaner(context);
        } else if (intent.getAction().equals("android.hardware.action.NEW_PICTURE")) {
            openPicture(context, intent);
        } else if (intent.getAction().equals("android.hardware.action.NEW_VIDEO")) {
            openVideo(context, intent);
        }
    }

    private void openVideo(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Intent intent2 = new Intent(context, CameraVideoActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("path", "");
                intent2.putExtra("type", "video");
                context.startActivity(intent2);
            } else {
                Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                cursor.close();
                Intent intent2 = new Intent(context, CameraVideoActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("path", path);
                intent2.putExtra("type", "video");
                context.startActivity(intent2);
            }
        } else {
            Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();
            Intent intent2 = new Intent(context, CameraVideoActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("path", path);
            intent2.putExtra("type", "video");
            context.startActivity(intent2);
        }
    }

    private void openPicture(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            //Android M Permission check
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                Intent intent2 = new Intent(context, CameraVideoActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("path", "");
                intent2.putExtra("type", "camera");
                context.startActivity(intent2);
            } else {
                Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
                cursor.moveToFirst();
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                cursor.close();
                Intent intent2 = new Intent(context, CameraVideoActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("path", path);
                intent2.putExtra("type", "camera");
                context.startActivity(intent2);
            }

        } else {
            Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();
            Intent intent2 = new Intent(context, CameraVideoActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("path", path);
            intent2.putExtra("type", "camera");
            context.startActivity(intent2);
        }

    }

    private void openCleaner(Context context) {
        Intent intent = new Intent(context, AppCleanActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openAccelerator(Context context) {
        Intent intent = new Intent(context, AppAccelerateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startKeepAlive(Context context) {
        context.startService(new Intent(context, KeepAliveService.class));
    }

}
