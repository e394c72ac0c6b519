package com.library.moudles.necessary.backstage.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that asks the system to start it again when it is killed, which keeps the
 * app's process and its receivers around.
 */
public class KeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
