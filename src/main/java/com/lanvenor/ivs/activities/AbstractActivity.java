package com.lanvenor.ivs.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lanvenor.ivs.Config;
import com.lanvenor.ivs.utils.Registry;
import com.lanvenor.ivs.utils.SilentLoginTask;
import com.lanvenor.ivs.views.ViewInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the app's screens: opens the help, copies assets, re-checks an expired login on resume
 * and runs unload() on the ViewInterface views under layoutId when the screen is destroyed.
 */
public abstract class AbstractActivity extends Activity {

    // id della vista radice i cui ViewInterface vengono scaricati alla chiusura
    protected int layoutId;

    public static void openHelp() {

        Intent i = new Intent(Registry.get_application(), HelpActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Registry.get_application().startActivity(i);
    }

    protected static void _copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Login scaduto: ricontrollo le credenziali salvate
        if (System.currentTimeMillis() - Registry.getLastLoginTime() > Config.LOGIN_MIN_TIME) {
            Registry.setLastLoginTime(System.currentTimeMillis());
            Registry.set_main_activity(this);
            Registry.set_shouldStartSplashAfterLogin(false);
            new SilentLoginTask(this).execute(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (layoutId != 0) {
            _unload(findViewById(layoutId));
        }
        super.onDestroy();
    }

    private static void _unload(View view) {

        if (view instanceof ViewInterface) {
            ((ViewInterface) view).unload();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                _unload(group.getChildAt(i));
            }
        }
    }
}
