// Stand-in for the Tealium library's class t, written for this project.
package com.tealium.library;

interface t {
    boolean a(int event, Object payload);
}
