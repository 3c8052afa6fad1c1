// Stand-in for the Tealium library's class ATAutoTracker$1, written for this project.
package com.tealium.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

final class ATAutoTracker$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View a;

    ATAutoTracker$1(ATAutoTracker tracker, Activity activity, View content) {
        this.a = content;
    }

    public void onGlobalLayout() {
        a.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
