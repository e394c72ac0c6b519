/*
 * start records the highest image id already present, then registers an observer on the images URI
 * and its descendants. Each change notification runs a query for ids above that mark in ascending
 * order, moving the mark past every row before handing on its DATA path. A row is therefore not
 * passed on again by a later notification. Observer callbacks run on the main looper. If the query
 * throws SecurityException, nothing is reported.
 */
package com.library.moudles.necessary.ui.camera;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store's images and hands the file path of each photo added after start() to
 * the callback, once.
 */
public class PhotoWatcher {

    public interface PathCallback {
        void onPathReady(String path);
    }

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static PhotoWatcher instance;

    private Context context;
    private PathCallback pathCallback;
    /**
     * The newest image id already seen. Only images above it are reported.
     */
    private long lastId;

    private ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reportNewPhotos();
        }
    };

    private PhotoWatcher() {
    }

    /**
     * The one watcher, working on the given context's application.
     */
    public static PhotoWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoWatcher();
        }
        // Replaced on every call with the application context, so the singleton keeps no activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setPathCallback(PathCallback pathCallback) {
        this.pathCallback = pathCallback;
    }

    /**
     * Photos already in the media store are not reported.
     */
    public void start() {
        // Unregistering first keeps repeated start calls from registering the observer twice.
        context.getContentResolver().unregisterContentObserver(observer);
        // With an empty store lastId stays 0, so the first photo added afterwards is reported.
        lastId = 0;
        Cursor cursor = query(MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is _ID in the projection, and DESC order makes the first row the
                // highest id.
                lastId = cursor.getLong(0);
            }
            cursor.close();
        }
        context.getContentResolver().registerContentObserver(IMAGES, true, observer);
    }

    private void reportNewPhotos() {
        Cursor cursor = query(MediaStore.Images.Media._ID + " ASC");
        if (cursor == null) {
            return;
        }
        // Ascending order leaves lastId at the highest id. With lastId 40 and new ids 41 and 42,
        // both paths are passed on and lastId ends at 42.
        while (cursor.moveToNext()) {
            lastId = cursor.getLong(0);
            if (pathCallback != null) {
                pathCallback.onPathReady(cursor.getString(1));
            }
        }
        cursor.close();
    }

    private Cursor query(String order) {
        try {
            return context.getContentResolver().query(IMAGES,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media._ID + " > ?", new String[]{String.valueOf(lastId)}, order);
        } catch (SecurityException e) {
            // A null cursor means start keeps lastId at 0 and reportNewPhotos returns without
            // reporting.
            return null;
        }
    }
}
