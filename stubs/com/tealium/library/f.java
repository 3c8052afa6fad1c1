// Stand-in for the Tealium library's class f, written for this project.
package com.tealium.library;

import android.view.View;

import java.util.List;

final class f extends View {

    static final class h {
        void a() {
        }
    }

    private final h state = new h();

    f(Q settings, List<P> first, List<P> second, g parent) {
        super(parent.getContext());
    }

    void c() {
    }

    h a() {
        return state;
    }

    void a(h saved) {
    }

    h b() {
        return state;
    }

    void a(int event, Object payload) {
    }
}
