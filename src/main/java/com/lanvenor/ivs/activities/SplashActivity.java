/*
 * Decides the first screen at launch and leaves shared state for later screens. The launch time is
 * stamped in Registry before the silent login starts, and the splash-after-login flag is set to
 * true only on that path. Because of the stamp, AbstractActivity.onResume in the following screens
 * does not start a second silent login.
 */
package com.lanvenor.ivs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.R;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.SilentLoginTask;

/**
 * Launcher screen, the Registry's main activity: with stored credentials it logs in silently
 * (SilentLoginTask opens HomeActivity), otherwise it opens LoginActivity after the splash delay.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered before either branch, so Registry already holds this activity when the login
        // task runs.
        Registry.set_main_activity(this);

        // Only a non-empty stored username counts; a missing key yields the empty default and
        // takes the delayed path.
        if (getSharedPreferences(Config.SETTINGS_KEY, MODE_PRIVATE).getString("username", "").length() > 0) {
            Registry.set_shouldStartSplashAfterLogin(true);
            Registry.setLastLoginTime(System.currentTimeMillis());
            new SilentLoginTask(this).execute(this);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    // Finishing the splash takes it off the back stack, so leaving the login form
                    // does not return to it.
                    finish();
                }
            }, Config.SPLASH_SCREEN_DELAY);
        }
    }
}
