// Stand-in for the Tealium library's class Tealium, written for this project.
package com.tealium.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class Tealium {

    private Tealium() {
    }

    /** Creates the auto tracker and feeds it each activity's resume (18) and pause (17). */
    public static void initialize(Config config) {
        final ATAutoTracker tracker = new ATAutoTracker(config, new Q());
        config.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { tracker.a(18, activity); }
            @Override public void onActivityPaused(Activity activity) { tracker.a(17, activity); }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static final class Config {
        final Application application;
        final String accountName;
        final String profileName;
        final String environment;

        private Config(Application application, String accountName, String profileName, String environment) {
            this.application = application;
            this.accountName = accountName;
            this.profileName = profileName;
            this.environment = environment;
        }

        public static Config create(Application application, String accountName, String profileName, String environment) {
            return new Config(application, accountName, profileName, environment);
        }
    }
}
