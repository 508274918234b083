/*
 * A helper for one activity that feeds its touch events to a gesture detector and a scale
 * detector, and collects weak references to text fields in d.i. Both detectors are built on the
 * first event for which com.uxcam.i.a_2.a().e() returns a listener, and that event is passed to
 * the new detector so it is not lost. a(boolean) walks the activity's whole view tree and then
 * passes the activity to b_2. The static a() makes two b_2 calls and hands any exception to j.a
 * instead of throwing it.
 */
package com.uxcam.a;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.uxcam.b_2;
import com.uxcam.j.j;
import com.uxcam.j.k;
import com.uxcam.video.screen.d;

import java.lang.ref.WeakReference;

public class c {

    private static final String a = c.class.getSimpleName();

    private Activity d_3;
    private GestureDetector b;
    private ScaleGestureDetector c;

    public c(Activity activity) {
        this.d_3 = activity;
    }

    public static void a() {
        try {
            b_2.a();
            b_2.b(k.a());
            j.a(a,"Stopping all uxcam services");
        } catch (Exception ex) {
            j.a(a, ex);
        }
    }

    // Collects password fields (and, if enabled, all edit texts) so they can be hidden
    private void a(ViewGroup viewGroup) {
        // Recurses into every nested ViewGroup, so each leaf TextView in the tree is checked; a
        // ViewGroup child is never added itself.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                a((ViewGroup) view);
            } else if (view != null && view instanceof TextView) {
                int inputType = ((TextView) view).getInputType();
                // 128 is InputType.TYPE_TEXT_VARIATION_PASSWORD on its own, and 129 adds
                // TYPE_CLASS_TEXT. Other password variations, such as web or number passwords,
                // have different values and do not match.
                if (inputType == 128 || inputType == 129)
                    d.i.add(new WeakReference(view));
                // When the flag is on, an EditText whose input type is 128 or 129 gets a second
                // reference here.
                if (view instanceof EditText && com.uxcam.c.d.K) {
                    d.i.add(new WeakReference(view));
                }
            }
        }
    }

    public final void a(MotionEvent event) {
        // If e() is still null, this event is skipped, and the next event tries again.
        if (b == null) {
            if (com.uxcam.i.a_2.a().e() != null) {
                b = new GestureDetector(k.a(), com.uxcam.i.a_2.a().e());
                b.setOnDoubleTapListener(com.uxcam.i.a_2.a().e());
                b.onTouchEvent(event);
            }
        } else {
            b.onTouchEvent(event);
        }

        // Exceptions from the scale detector are caught and passed to j.a; those from the gesture
        // detector are not.
        if (c != null) {
            try {
                c.onTouchEvent(event);
            } catch (Exception exception) {
                j.a("UXCamActivityData -> dispatchTouchEvent", exception);
            }
        } else {
            if (com.uxcam.i.a_2.a().e() != null) {
                c = new ScaleGestureDetector(k.a(),
                        com.uxcam.i.a_2.a().e());
                c.onTouchEvent(event);
            }
        }
    }

    public final void a(boolean isChecked) {
        try {
            // Returns with no effect when the activity is null. Any exception in these steps is
            // swallowed, so the steps after it are skipped.
            if (d_3 != null) {
                b_2.a().d(isChecked);
                // getRootView climbs from the content view to the window's top view, so views
                // outside the content area are walked too.
                a((ViewGroup) d_3.findViewById(android.R.id.content).getRootView());
                b_2.a();
                b_2.a(d_3);
            }
        } catch (Exception exception) {

        }
    }
}
