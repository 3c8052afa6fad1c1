/*
 * Runs the app rather than checking it: nothing is asserted, and the class name and visible texts
 * of the screen reached after the splash are printed. A LoginServer accepting one demo account
 * runs for the class, and its URL reaches the app through ivs.login.url. start() builds an
 * activity from an intent's component class name, and print() walks the view tree depth first.
 */
package com.lanvenor.ivs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvenor.ivs.stubs.LoginServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * Starts the app in Robolectric as Android would (application, then the manifest's launcher),
 * with the login stand-in on a free local port, and prints the screen shown after the splash.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private static LoginServer server;

    @BeforeClass
    public static void startLoginServer() throws Exception {
        server = new LoginServer(0, Collections.singletonMap("demo", "demo"));
        System.setProperty("ivs.login.url", server.getUrl());
    }

    @AfterClass
    public static void stopLoginServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the first activity's class is not
        // hard-coded.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        // the splash waits SPLASH_SCREEN_DELAY, after the silent login when one runs
        Intent next = null;
        // Up to 100 rounds, each with 50 ms of real sleep and 200 ms of looper time, about 20 s of
        // simulated time. This covers the splash delay and a silent login's background call.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // When nothing was started, the splash itself is printed.
        Activity shown = next == null ? splash : start(next);
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent is handed over, so the new activity sees the extras it was started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty fields still print their prompt; a
            // null or empty result prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
