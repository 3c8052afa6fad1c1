/*
 * Tests the start-up path. It covers the launch splash, the silent login with credentials kept in
 * shared preferences, the refusal alert for a wrong password, and the re-check of an expired login
 * when Home resumes. It also checks that a single overlay view is attached to a resumed screen's
 * content. Delays are asserted to the millisecond by advancing the main looper's clock by hand.
 */
package com.lanvenor.ivs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanvenor.ivs.activities.HomeActivity;
import com.lanvenor.ivs.activities.InfoActivity;
import com.lanvenor.ivs.activities.LoginActivity;
import com.lanvenor.ivs.utils.Registry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AppFixture {

    /**
     * Must equal the refusal alert's message exactly.
     */
    static final String REFUSED = "Nome utente o password non validi";

    /**
     * Writes the credentials under the app's settings key with commit, which writes synchronously,
     * so they are in place before any activity starts.
     */
    static void store(String user, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.SETTINGS_KEY, 0).edit()
                .putString("username", user).putString("password", password).commit();
    }

    static Intent next() {
        idle();
        return nextStarted();
    }

    /**
     * Compares the expected class name against null when nothing was started, so a failure names
     * the class instead of throwing on a null intent.
     */
    static void assertOpened(Class<?> type) {
        Intent i = next();
        assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
    }

    /** The alert shown after the login call (not its progress dialog), once it is up. */
    static AlertDialog refusal() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so the wait skips the progress dialog of the login
        // call and stops only when another alert is latest.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(REFUSED, shadowOf(d).getMessage().toString());
        return d;
    }

    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // First start registers the app and opens the login exactly after the splash delay.
    @Test
    public void firstStartOpensLoginAfterSplash() throws Exception {
        assertTrue(Registry.get_application() instanceof IvsApp);
        assertSame(RuntimeEnvironment.getApplication(), Registry.get_application());
        Activity splash = launch();
        // 100 ms short of the splash delay nothing has started. The last 100 ms must then open the
        // login, pinning the delay to its exact value.
        idleFor(Config.SPLASH_SCREEN_DELAY - 100);
        assertNull(next());
        idleFor(100);
        assertOpened(LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    // Stored account logs in silently, Home opens after the splash delay and the splash closes.
    @Test
    public void storedAccountOpensHome() throws Exception {
        store(USER, PASSWORD);
        Activity splash = launch();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Waits until the progress dialog of the stored-credentials login has closed. Even then
        // Home must not open before the full splash delay passes.
        idleUntil(() -> !wait.isShowing());
        assertNull(next());
        idleFor(Config.SPLASH_SCREEN_DELAY);
        assertOpened(HomeActivity.class);
        assertTrue(splash.isFinishing());
    }

    // Stored wrong password shows the server's refusal; its Ok opens the login.
    @Test
    public void storedWrongPasswordLeadsToLogin() throws Exception {
        store(USER, "x");
        launch();
        refusal().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpened(LoginActivity.class);
    }

    // A recent login is not re-checked on resume; an expired one is, and its refusal leads to the login.
    @Test
    public void expiredLoginRecheckedOnResume() throws Exception {
        store(USER, "x");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Half a second after setup no dialog has appeared, so the stored wrong password is not
        // checked for a recent login.
        idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
        // Backdates the last login by a second more than the minimum interval, so the next resume
        // treats the login as expired and checks the stored wrong password again.
        Registry.setLastLoginTime(System.currentTimeMillis() - Config.LOGIN_MIN_TIME - 1000);
        home.pause().resume();
        refusal().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpened(LoginActivity.class);
    }

    // The Tealium overlay is attached to the resumed screen's content, once, also after pause/resume.
    @Test
    public void tealiumOverlayAttachedOnce() {
        ActivityController<InfoActivity> c = Robolectric.buildActivity(InfoActivity.class).setup();
        assertEquals(1, overlays(c.get()));
        c.pause().resume();
        assertEquals(1, overlays(c.get()));
    }

    /**
     * Counts direct children of the content root whose class name matches exactly. An overlay
     * added a second time on resume would make the count 2.
     */
    private static int overlays(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getClass().getName().equals("com.tealium.library.g")) n++;
        }
        return n;
    }
}
