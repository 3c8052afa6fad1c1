// Stand-in for the Tealium library's class m, written for this project.
package com.tealium.library;

import android.view.View;

final class m {
    void a(View root) {
    }

    void a() {
    }
}
