// Stand-in for the Tealium library's class d, written for this project.
package com.tealium.library;

final class d {
    static final int a = 100;
}
