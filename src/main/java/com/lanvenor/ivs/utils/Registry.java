/*
 * Process-wide static holder for the current patient, session, application, main activity, a
 * splash-after-login flag and the last login time. Storage reads the application to open its file,
 * and SilentLoginTask reads the flag and the main activity, so these must be set before those run.
 * Values live only in memory and are lost with the process.
 */
package com.lanvenor.ivs.utils;

import android.app.Activity;
import android.app.Application;

import com.lanvenor.ivs.models.Paziente;
import com.lanvenor.ivs.models.Session;

public class Registry {

    private static Application _application;
    private static Paziente _paziente;
    private static Session _session;
    private static Activity _mainactivity;

    /**
     * Stays 0 until setLastLoginTime is called.
     */
    private static long lastLoginTime = 0;

    public static Paziente get_paziente() {
        return _paziente;
    }

    public static void set_paziente(Paziente _paziente) {
        Registry._paziente = _paziente;
    }

    public static Session get_session() {
        return _session;
    }

    public static void set_session(Session _session) {
        Registry._session = _session;
    }

    public static Application get_application() {
        return _application;
    }

    public static void set_application(Application _application) {
        Registry._application = _application;
    }

    public static Activity get_main_activity() {
        return _mainactivity;
    }

    public static void set_main_activity(Activity _mainactivity) {
        Registry._mainactivity = _mainactivity;
    }

    // Splash screen
    private static boolean _shouldStartSplashAfterLogin = false;

    public static void set_shouldStartSplashAfterLogin(boolean _startSplashAfterLogin) {
        Registry._shouldStartSplashAfterLogin = _startSplashAfterLogin;
    }

    public static boolean is_shouldStartSplashAfterLogin() {
        return _shouldStartSplashAfterLogin;
    }

    public static void setLastLoginTime(long lastLoginTime) {
        Registry.lastLoginTime = lastLoginTime;
    }

    public static long getLastLoginTime() {
        return lastLoginTime;
    }

}
