/*
 * Measures the download rate once a second and sends it as text to the given Handler. start takes
 * a baseline of received kilobytes and the time, then a Timer calls updateSpeed every 1000 ms on
 * the Timer's own thread. Each tick computes the rate since the previous tick, moves the baseline
 * forward and sends a message with what = 100 and text such as "100.0 kb/s". stop cancels the
 * Timer. A TimerTask cannot be scheduled twice, so each instance can be started only once.
 */
package com.library.moudles.necessary.ui.wifi;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedMonitor {

    private Handler handler;

    private Context context;

    /**
     * The baseline in kilobytes that the next tick subtracts from the current total.
     */
    private long lastRxKb = 0;
    private long lastTime = 0;
    private Timer timer;

    public NetworkSpeedMonitor(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        lastRxKb = getTotalRxKb();
        lastTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Ends the ticks; the screen that started them calls this when it is destroyed.
     */
    public void stop() {
        timer.cancel();
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            onTimerTick();
        }
    };

    private long getTotalRxKb() {
        int uid = context.getApplicationInfo().uid;
        // The per-app UID counter is only used to check that traffic stats are supported, and 0 is
        // returned when they are not. The value returned is the device-wide total in whole
        // kilobytes, e.g. 2,048,000 bytes gives 2000.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024);
    }


    private void onTimerTick() {
        updateSpeed();
    }

    private void updateSpeed() {
        long curRxKb = getTotalRxKb();
        long curTime = System.currentTimeMillis();
        // Prevents division by zero in the lines below when two readings fall in the same
        // millisecond.
        if ((curTime - lastTime) == 0) {
            return;
        }

        // For example, 150 KB over 1500 ms gives 100 with remainder 0, which is sent as "100.0
        // kb/s". The remainder gives the tenths: 901 left over 1001 ms shows as ".9".
        long rxSpeedInt = ((1000 * (curRxKb - lastRxKb)) / (curTime - lastTime));
        long rxSpeedPre = ((1000 * (curRxKb - lastRxKb)) % (curTime - lastTime)) * 10 / (curTime - lastTime);
        // The baseline moves forward only after a measurement has been computed, so the bytes of a
        // skipped tick are counted in the next one.
        lastTime = curTime;
        lastRxKb = curRxKb;

        // 将速度通过handler传递到activity
        Message msg = handler.obtainMessage();
        // WifiActivity's handler matches on 100 to update its speed text.
        msg.what = 100;
        msg.obj = String.valueOf(rxSpeedInt) + "." + String.valueOf(rxSpeedPre) + " kb/s";
        handler.sendMessage(msg);

    }
}
