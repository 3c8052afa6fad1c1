package com.tealium.library;

import android.view.View;

final class ATAutoTracker$3
  implements Runnable
{
  private ATAutoTracker a;
  
  ATAutoTracker$3(ATAutoTracker tracker)
  {
    this.a = tracker;
  }
  
  public final void run()
  {
    // Event 17 may null h during the 250 ms delay before this runs.
    if (this.a.h != null) {
      this.a.g.a((View)this.a.h.getParent());
    }
  }
}
