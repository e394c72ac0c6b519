/*
 * Drives the real screens in order and prints their visible text instead of asserting anything.
 * run installs two launchable chat apps, binds AppService and starts the splash. It then advances
 * the main looper clock eight seconds so the splash's delayed start fires. Next it builds
 * MainActivity from the intent the splash started and prints the toolbar and each pager tab. print
 * and collectTexts walk a view tree depth first and produce lines such as "== Splash2Activity:
 * [Title] | 0".
 */
package com.garredor.foo.messenger.like;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garredor.foo.messenger.like.ui.MainActivity;
import com.garredor.foo.messenger.like.ui.Splash2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in the Robolectric host as a user does and prints what each screen shows. Not part
 * of the test run: mvn test -Dtest=AppRunner (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() {
        TestApps.install("com.whatsapp", "WhatsApp");
        TestApps.install("org.telegram.messenger", "Telegram");
        TestApps.bindAppService();

        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        // Duration.ZERO runs what is already due without moving the clock, so the splash is
        // printed before its timer fires.
        idle(Duration.ZERO);
        print("Splash2Activity", splash.getWindow().getDecorView());
        idle(Duration.ofSeconds(8));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("after 8 s the splash " + (splash.isFinishing() ? "closed" : "stayed")
                + " and opened " + next.getComponent().getShortClassName());

        // Building from the splash's own intent gives MainActivity exactly what a real start would
        // hand it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print("MainActivity", main.findViewById(R.id.toolbar));
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_content);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab);
            // Lets the page switch settle before the page's view is read.
            idle(Duration.ZERO);
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
            print("MainActivity tab " + tab + " (" + page.getClass().getSimpleName() + ")", page.getView());
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void print(String screen, View root) {
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("== " + screen + ":" + shown);
    }

    private static void collectTexts(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A titled toolbar prints as [title] and its children are skipped, so the title's own
        // TextView is not printed a second time.
        if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
            shown.append(" [").append(((Toolbar) view).getTitle()).append(']');
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), shown);
            }
        }
    }
}
