package com.tealium.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
  private final Q e;
  private final List<P> c;
  private final List<P> d_2;
  private final c b;
  private final Map<g, Object> a;
  private f.h f;
  private f i;
  g h;
  m g;
  
  public ATAutoTracker(Tealium.Config config, Q settings)
  {
    if (config == null) {
      throw new IllegalArgumentException("Unable to construct AutoTracker, Tealium.Builder was null.");
    }
    if (settings == null) {
      throw new IllegalArgumentException("Unable to construct AutoTracker, TrackingSettings was null.");
    }
    this.e = settings;
    // Both lists are capped at d.a by the event handler, which drops the oldest entry first.
    this.c = Collections.synchronizedList(new LinkedList());
    this.d_2 = Collections.synchronizedList(new LinkedList());
    this.g = new m();
    // Weak keys leave recorded g instances collectable, so event 1 visits only those still
    // reachable.
    this.a = new WeakHashMap();
    this.b = new c(config);
  }
  
  /**
   * Reuses the first child of h or creates one. A saved f is reapplied once and then cleared;
   * otherwise the view is started with c().
   */
  private void a()
  {
    ATAutoTracker tracker;
    if (this.h != null)
    {
      this.i = null;
      if (this.h.getChildCount() > 0) {
        this.i = ((f)this.h.getChildAt(0));
      }
      int created = 0;
      if (this.i == null)
      {
        this.i = new f(this.e, this.c, this.d_2, this.h);
        this.h.addView(this.i);
        created = 1;
      }
      if (this.f == null)
      {
        this.i.c();
        // only animate an overlay that was just created
        if (created != 0)
        {
          // Grows from zero to full size about its own centre (pivot 0.5 relative to self) over
          // 500 ms.
          ScaleAnimation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
          animation.setDuration(500L);
          this.i.startAnimation(animation);
        }
      }
      else
      {
        this.i.a(this.f);
        this.f = null;
      }
      tracker = this;
      // Event 17 may clear i within these 250 ms, so the null check happens at run time.
      s.a().postDelayed(new Runnable()
      {
        public final void run()
        {
          if (tracker.i != null) {
            tracker.i.b().a();
          }
        }
      }, 250L);
    }
  }
  
  @Override
  public final boolean a(int event, Object payload)
  {
    // When R.a() is false, the event is reposted through s.a() and true is returned at once, so
    // the result then says nothing about handling.
    boolean isMainThread = R.a();
    boolean handled = true;
    if (!isMainThread)
    {
      // re-dispatch the event on the main thread
      ATAutoTracker tracker = this;
      s.a().post(new Runnable()
      {
        public final void run()
        {
          tracker.a(event, payload);
        }
      });
    }
    else
    {
      if (this.i != null) {
        this.i.a(event, payload);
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
          // Without a ViewGroup at the content id the log below names, nothing can be attached.
          View content = activity.findViewById(16908290);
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
            this.h = null;
            // Scans from the last child so the topmost existing g is reused rather than a second
            // one being added.
            for (int index = -1 + group.getChildCount(); index >= 0; index--)
            {
              View child = group.getChildAt(index);
              if ((child instanceof g))
              {
                this.h = ((g)child);
                break;
              }
            }
            if (this.h == null)
            {
              this.h = new g(activity, this.b.a(), group);
              this.a.put(this.h, null);
              group.addView(this.h);
            }
            // Keeps h drawn above the activity's own content.
            group.bringChildToFront(this.h);
            this.g.a(group);
            this.b.b();
            if (this.f == null) {
              if (this.h.getChildCount() > 0) {
                this.h.removeAllViews();
              }
            } else {
              a();
            }
          }
          else
          {
            s.a(12, String.format(Locale.US, "Tealium is unable to scan Activity \"%s\", there is no ViewGroup with the id \"android.R.id.content\".", new Object[] { activity.getClass().getName() }));
          }
        }
        break;
      case 17: 
        this.b.c();
        if (this.h != null)
        {
          g layout = this.h;
          boolean hasOverlay = false;
          if (layout != null)
          {
            if ((this.h.getChildCount() > 0) && (this.i != null)) {
              hasOverlay = handled;
            }
            if (hasOverlay != false) {
              // Saves the state from i.a() so the next a() can restore it through i.a(f).
              this.f = this.i.a();
            } else {
              this.f = null;
            }
            this.i = null;
            this.h = null;
          }
        }
        break;
      case 16: 
        this.b.a(this.e.b());
        break;
      case 15: 
        if (this.e.b()) {
          a();
        }
        break;
      case 6: 
        // Drops one oldest entry at capacity; the bound holds only while this is the sole add
        // path.
        if (this.c.size() == d.a) {
          this.c.remove(0);
        }
        this.c.add((P)payload);
        a(16, null);
        break;
      case 5: 
        this.g.a();
        if (this.e.a())
        {
          s.a().postDelayed(new Runnable()
          {
            public final void run()
            {
              // Event 17 may null h during the 250 ms delay before this runs.
              if (h != null) {
                g.a((View)h.getParent());
              }
            }
          }, 250L);
        }
        break;
      case 4: 
        if (this.d_2.size() == d.a) {
          this.d_2.remove(0);
        }
        this.d_2.add((P)payload);
        a(16, null);
        break;
      case 1: 
        Iterator<g> iterator = this.a.keySet().iterator();
        while (iterator.hasNext()) {
          s.a().post(new g$1(iterator.next()));
        }
        this.b.c();
      }
    }
    return handled;
  }
}
