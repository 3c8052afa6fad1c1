// Stand-in for the Tealium library's class Q, written for this project.
package com.tealium.library;

final class Q {
    boolean a() {
        return false;
    }

    boolean b() {
        return false;
    }
}
