/*
 * Works out when the app has gone to the background by watching activity lifecycle callbacks on
 * one registered instance. Each pause schedules a check to run 2000 ms later on the handler. When
 * that check runs, it either does the final step at once or, if d.h is positive, waits another d.h
 * ms first. A resume cancels both pending checks, so b_2.f() is reached only after a pause that no
 * resume follows. The static flag b is set during a pause when d.f is true, and cleared when the
 * checks are cancelled or finish.
 */
package com.uxcam.a;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.uxcam.b_2;
import com.uxcam.j.j;
import com.uxcam.j.k;
import com.uxcam.video.screen.d;

@TargetApi(14)
public class a_2 implements Application.ActivityLifecycleCallbacks {

    public static final String a = a_2.class.getName();
    private static a_2 c;
    /**
     * Bound to the Looper of the thread that builds the singleton, and the delayed checks run on
     * that thread.
     */
    private Handler f = new Handler();
    // true while no activity is resumed
    private boolean e = true;
    // true once an activity has resumed since the app last went to the background
    private boolean d_3 = false;
    private Runnable g;
    private Runnable h;
    public static boolean b = false;

    /**
     * Creates and registers the instance only on the first call. Later calls return the same
     * instance without registering it again, so each callback is delivered once.
     */
    public static a_2 a(Application application) {
        if (c == null) {
            c = new a_2();
            application.registerActivityLifecycleCallbacks(c);
        }
        return c;
    }

    // Cancels the pending background checks
    private void a() {
        // g and h keep pointing at runnables that may have already run. Removing them then does
        // nothing, but b is still cleared whenever either one has ever been set.
        if (g != null) {
            f.removeCallbacks(g);
            b = false;
        }
        if (h != null) {
            f.removeCallbacks(h);
            b = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        k.a(activity);
        b_2.a(false);
    }
    @Override
    public void onActivityResumed(Activity activity) {
        e = false;
        d_3 = true;
        a();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        b_2.e();
        e = true;
        a();
        if (d.f) {
            b = true;
        }
        // Each pause replaces g, and a() above has already removed the previous one, so at most
        // one first-stage check is pending.
        g = new Runnable() {
            @Override
            public void run() {
                // With d.h = 3000, the final step runs 2000 + 3000 = 5000 ms after the pause, and
                // d.g stays true during the extra wait.
                if (d.h > 0) {
                    d.g = true;
                    h = new Runnable() {
                        @Override
                        public void run() {
                            b = false;
                            // Both flags are read when this runs. d_3 is reset here, so another
                            // pause cannot repeat b_2.f() until an activity resumes again.
                            if (d_3 && e) {
                                d_3 = false;
                                j.a(a,"went background");
                                b_2.f();
                            }
                            d.g = false;
                        }
                    };
                    f.postDelayed(h, d.h);
                } else {
                    d.g = false;
                    b = false;
                    if (d_3 && e) {
                        d_3 = false;
                        j.a(a,"went background");
                        b_2.f();
                    }
                }
            }
        };
        f.postDelayed(g, 2000);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The activity is removed from d.j_2 on stop, not on destroy.
        d.j_2.remove(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

}
