// Stand-in for the Tealium library's class c, written for this project.
package com.tealium.library;

final class c {
    private final Tealium.Config config;

    c(Tealium.Config config) {
        this.config = config;
    }

    Tealium.Config a() {
        return config;
    }

    void b() {
    }

    void c() {
    }

    void a(boolean enabled) {
    }
}
