/*
 * Handles integer events for a tracking overlay attached to the current activity, always on the
 * main thread: calls from other threads are reposted through s.a() and run later. Event 18 finds
 * or adds a g layout on top of the activity's content view, event 17 saves the overlay's state and
 * drops the layout and overlay references, and event 15 shows the overlay through showOverlay,
 * which restores any saved state. Events 6 and 4 append payloads to two bounded lists, then
 * re-dispatch event 16. Each event is first forwarded to the live overlay.
 */
package com.tealium.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

final class ATAutoTracker
  implements t
{
  private final Q settings;
  /**
   * Both lists are passed to every f created in showOverlay, so those overlays share the payloads
   * appended by events 6 and 4.
   */
  private final List<P> event6Payloads;
  private final List<P> event4Payloads;
  private final c configuration;
  private final Map<g, Object> layouts;
  /**
   * Set by event 17 and consumed, then cleared, by the next showOverlay; while non-null it also
   * makes event 18 call showOverlay at once.
   */
  private f.h savedState;
  private f overlay;
  g layout;
  m scanner;
  
  public ATAutoTracker(Tealium.Config config, Q settings)
  {
    if (config == null) {
      throw new IllegalArgumentException("Unable to construct AutoTracker, Tealium.Builder was null.");
    }
    if (settings == null) {
      throw new IllegalArgumentException("Unable to construct AutoTracker, TrackingSettings was null.");
    }
    this.settings = settings;
    this.event6Payloads = Collections.synchronizedList(new LinkedList<>());
    this.event4Payloads = Collections.synchronizedList(new LinkedList<>());
    this.scanner = new m();
    // Weak keys leave recorded layouts collectable, so event 1 visits only those still
    // reachable.
    this.layouts = new WeakHashMap<>();
    this.configuration = new c(config);
  }
  
  /**
   * Reuses the first child of layout as the overlay or creates one. A saved state is reapplied
   * once and then cleared; otherwise the overlay is started with c().
   */
  private void showOverlay()
  {
    if (this.layout != null)
    {
      this.overlay = null;
      // Any child at index 0 must be an f, or the cast throws ClassCastException.
      if (this.layout.getChildCount() > 0) {
        this.overlay = ((f)this.layout.getChildAt(0));
      }
      boolean created = false;
      if (this.overlay == null)
      {
        this.overlay = new f(this.settings, this.event6Payloads, this.event4Payloads, this.layout);
        this.layout.addView(this.overlay);
        created = true;
      }
      if (this.savedState == null)
      {
        this.overlay.c();
        // only animate an overlay that was just created
        if (created)
        {
          // Scales from zero to full size around the overlay's center over the 500 ms set below.
          ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
          animation.setDuration(500L);
          this.overlay.startAnimation(animation);
        }
      }
      else
      {
        this.overlay.a(this.savedState);
        this.savedState = null;
      }
      // Event 17 may clear overlay within these 250 ms, so the null check happens at run time.
      s.a().postDelayed(new Runnable()
      {
        public final void run()
        {
          if (overlay != null) {
            overlay.b().a();
          }
        }
      }, 250L);
    }
  }
  
  @Override
  public final boolean a(int event, Object payload)
  {
    // handled stays true for every known event even when nothing happens, such as a null activity,
    // and is false only in the default branch; a reposted call returns true before the event is
    // handled.
    boolean isMainThread = R.a();
    boolean handled = true;
    if (!isMainThread)
    {
      // re-dispatch the event on the main thread
      s.a().post(new Runnable()
      {
        public final void run()
        {
          ATAutoTracker.this.a(event, payload);
        }
      });
    }
    else
    {
      if (this.overlay != null) {
        // Forwarded before the switch, so the overlay sees the event while layout and overlay
        // still hold their values.
        this.overlay.a(event, payload);
      }
      switch (event)
      {
      default: 
        handled = false;
        break;
      case 18: 
        Activity activity = (Activity)payload;
        if (activity != null)
        {
          View content = activity.findViewById(android.R.id.content);
          if ((content != null) && ((content instanceof ViewGroup)))
          {
            ViewTreeObserver observer = content.getViewTreeObserver();
            // After the first layout the listener removes itself again.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
              public void onGlobalLayout()
              {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            });
            ViewGroup group = (ViewGroup)content;
            this.layout = null;
            // Scans from the last child down, so the topmost existing g is reused rather than a
            // second one added.
            for (int index = group.getChildCount() - 1; index >= 0; index--)
            {
              View child = group.getChildAt(index);
              if ((child instanceof g))
              {
                this.layout = ((g)child);
                break;
              }
            }
            if (this.layout == null)
            {
              this.layout = new g(activity, this.configuration.a(), group);
              // Only layouts created here are recorded; a reused g is not added again.
              this.layouts.put(this.layout, null);
              group.addView(this.layout);
            }
            // Keeps layout drawn above the activity's own content.
            group.bringChildToFront(this.layout);
            this.scanner.a(group);
            this.configuration.b();
            // With no saved state, leftover children are removed so a reused g starts empty; with
            // saved state the overlay is restored at once.
            if (this.savedState == null) {
              if (this.layout.getChildCount() > 0) {
                this.layout.removeAllViews();
              }
            } else {
              showOverlay();
            }
          }
          else
          {
            s.a(12, String.format(Locale.US, "Tealium is unable to scan Activity \"%s\", there is no ViewGroup with the id \"android.R.id.content\".", activity.getClass().getName()));
          }
        }
        break;
      case 17: 
        this.configuration.c();
        if (this.layout != null)
        {
          boolean hasOverlay = false;
          // State is saved only when the layout has a child and overlay is set; otherwise any
          // older savedState is dropped.
          if ((this.layout.getChildCount() > 0) && (this.overlay != null)) {
            hasOverlay = true;
          }
          if (hasOverlay) {
            // Saves the overlay's state so the next showOverlay() can restore it.
            this.savedState = this.overlay.a();
          } else {
            this.savedState = null;
          }
          this.overlay = null;
          this.layout = null;
        }
        break;
      case 16: 
        this.configuration.a(this.settings.b());
        break;
      case 15: 
        if (this.settings.b()) {
          showOverlay();
        }
        break;
      case 6: 
        // Keeps at most d.a entries by dropping the oldest: if d.a were 3, [p1, p2, p3] plus p4
        // becomes [p2, p3, p4].
        if (this.event6Payloads.size() == d.a) {
          this.event6Payloads.remove(0);
        }
        this.event6Payloads.add((P)payload);
        // Runs synchronously since this branch is already on the main thread, so the overlay and
        // configuration see event 16 before this call returns.
        a(16, null);
        break;
      case 5: 
        this.scanner.a();
        if (this.settings.a())
        {
          s.a().postDelayed(new Runnable()
          {
            public final void run()
            {
              // Event 17 may null layout during the 250 ms delay before this runs.
              if (layout != null) {
                // Scans the content ViewGroup that event 18 attached layout to.
                scanner.a((View)layout.getParent());
              }
            }
          }, 250L);
        }
        break;
      case 4: 
        if (this.event4Payloads.size() == d.a) {
          this.event4Payloads.remove(0);
        }
        this.event4Payloads.add((P)payload);
        a(16, null);
        break;
      case 1: 
        Iterator<g> iterator = this.layouts.keySet().iterator();
        while (iterator.hasNext()) {
          // One g$1 task is posted per layout still held by the weak map; configuration.c() below
          // runs before any of them.
          s.a().post(new g$1(iterator.next()));
        }
        this.configuration.c();
      }
    }
    return handled;
  }
}
