// Stand-in for the Tealium library's class g$1, written for this project.
package com.tealium.library;

import android.view.ViewGroup;

final class g$1 implements Runnable {
    private final g a;

    g$1(g overlay) {
        this.a = overlay;
    }

    public void run() {
        if (a.getParent() instanceof ViewGroup) {
            ((ViewGroup) a.getParent()).removeView(a);
        }
    }
}
