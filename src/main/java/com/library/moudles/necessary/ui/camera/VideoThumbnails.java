package com.library.moudles.necessary.ui.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

public class VideoThumbnails {

    private static PhotoWatcher photoWatcher;

    public static void startWatching(final Context context) {
        photoWatcher = PhotoWatcher.getInstance(context);
        photoWatcher.setPathCallback(new PhotoWatcher.PathCallback() {
            @Override
            public void onPathReady(String path) {
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(context, CameraVideoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", "camera");
                    intent.putExtra("path", path);
                    context.startActivity(intent);
                }
            }
        });
        photoWatcher.start();
    }

    public static Bitmap createThumbnail(String filePath, int kind, int gravity) {
        return ThumbnailUtils.createVideoThumbnail(filePath, kind);
    }


    public static Bitmap getVideoThumbnail(String filePath) {
        return VideoThumbnails.createThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND, 1);
    }
}
