// Stand-in for the Tealium library's class s, written for this project.
package com.tealium.library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class s {
    static Handler a() {
        return new Handler(Looper.getMainLooper());
    }

    static void a(int level, String message) {
        Log.w("Tealium", message);
    }
}
