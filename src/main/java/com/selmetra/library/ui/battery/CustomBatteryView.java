/*
 * Battery graphic whose fill is a ClipDrawable in the inflated layout. setLevel takes a percentage
 * and scales it to the drawable's 0 to 10000 level range. updateRunnable, when run on another
 * thread while running is true, raises a separate level counter by 50 every 10 ms. Each step posts
 * message 291 so the handler applies the counter to the drawable on the Handler's thread.
 */
package com.selmetra.library.ui.battery;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.libs.libs.R;

public class CustomBatteryView extends FrameLayout {

    private ImageView progressImage;

    /**
     * Public, so callers can set a level on the fill directly without the percentage scaling.
     */
    public ClipDrawable clipDrawable;

    /**
     * Animation counter in drawable units, from 0 to about 10000; setLevel does not change it.
     */
    private int level = 0;

    private boolean running = false;

    public CustomBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.custom_battery_view, this);

        progressImage = findViewById(R.id.iv_progress);
        // The drawable of iv_progress in custom_battery_view must be a ClipDrawable, or this cast
        // throws and the view cannot be constructed.
        clipDrawable = (ClipDrawable) progressImage.getDrawable();

    }

    public void setLevel(int level){
        // Scales a percentage to the drawable range: 45 becomes 4500, so 45% of the image is
        // shown.
        clipDrawable.setLevel(level * 100);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 291){
                // Reads the shared counter when the message is handled, so it may already be ahead
                // of the value it had when the message was sent.
                clipDrawable.setLevel(level);
            }
        }
    };


    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            while (running){
                handler.sendEmptyMessage(291);
                // Once the counter passes 10000 it starts again from 0, so the fill repeatedly
                // sweeps from empty to full. One sweep is about 200 steps of 10 ms, roughly two
                // seconds.
                if (level > 10000) {
                    level = 0 ;
                }
                level += 50;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
