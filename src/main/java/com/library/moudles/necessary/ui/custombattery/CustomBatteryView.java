package com.library.moudles.necessary.ui.custombattery;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.libs.libs.R;

/**
 * Shows a battery fill through a ClipDrawable whose level runs from 0 to 10000.
 */
public class CustomBatteryView extends FrameLayout {
    public ClipDrawable clipDrawable;
    private ImageView imageView;
    private volatile int clipLevel = 0;

    public CustomBatteryView(Context context) {
        this(context, null);
    }

    public CustomBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    /**
     * Created with the thread that builds the view, so the clip level is always changed on that
     * thread and never on the animation thread. Ticks still queued after stopAnimation are dropped,
     * so they do not undo the level set after it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x123:
                    if (isRun) {
                        clipDrawable.setLevel(clipLevel);
                    }
                    break;
            }

        }
    };

    private void initView(Context context) {
        View view = inflate(context, R.layout.custom_battery_view, this);
        imageView = view.findViewById(R.id.iv_progress);
        clipDrawable = (ClipDrawable) imageView.getDrawable();

    }


    /**
     * Percent is scaled to the drawable range: 45 becomes 4500.
     */
    public void setLevel(int level) {
        clipDrawable.setLevel(level * 100);
    }

    private volatile boolean isRun = false;
    private volatile Thread thread = null;

    public void startAnimation() {
        // The guard keeps a second animation thread from starting while one is running.
        if (thread == null && !isRun) {
            isRun = true;
            thread = new Thread(animationRunnable);
            thread.start();
        }
    }

    public void stopAnimation() {
        if (thread != null) {
            // Clearing isRun ends the loop after its current sleep. The thread itself is not
            // interrupted.
            isRun = false;
            clipLevel = 0;
            thread = null;
        }
    }

    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // A thread that stopAnimation let go ends here, even if a new one started meanwhile.
            while (isRun && thread == Thread.currentThread()) {
                mHandler.sendEmptyMessage(0x123);
                // The level climbs by 50 every 10 ms and wraps after passing 10000, so one sweep
                // takes about 201 steps, roughly 2 seconds.
                if (clipLevel > 10000) {
                    clipLevel = 0;
                }
                clipLevel += 50;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
