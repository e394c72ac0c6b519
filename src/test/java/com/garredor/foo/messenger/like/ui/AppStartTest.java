/*
 * Checks the splash's timed hand-off. After eight seconds of main looper time the splash finishes
 * and starts MainActivity, whose pager then has four tabs. A Back press followed by destruction
 * still yields exactly one start of MainActivity.
 */
package com.garredor.foo.messenger.like.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;

import com.garredor.foo.messenger.like.R;
import com.garredor.foo.messenger.like.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensMainActivityAfterEightSeconds() {
        TestApps.bindAppService();
        ActivityController<Splash2Activity> splash = Robolectric.buildActivity(Splash2Activity.class).setup();
        // Advances the looper's clock by eight seconds, running the delayed tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void backWithinEightSecondsOpensMainActivityOnce() {
        TestApps.bindAppService();
        ActivityController<Splash2Activity> splash = Robolectric.buildActivity(Splash2Activity.class).setup();
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The screen is destroyed before the delay elapses. The idle below then checks that no
        // second start follows the one from Back.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second start from the timer would show up here.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
