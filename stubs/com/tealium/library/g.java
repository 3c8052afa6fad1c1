// Stand-in for the Tealium library's class g, written for this project.
package com.tealium.library;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

final class g extends FrameLayout {
    g(Activity activity, Tealium.Config config, ViewGroup parent) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
