// Stand-in for the Tealium library's class R, written for this project.
package com.tealium.library;

import android.os.Looper;

final class R {
    static boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
