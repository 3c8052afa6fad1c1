// Stand-in for the Tealium library's class P, written for this project.
package com.tealium.library;

final class P {
}
