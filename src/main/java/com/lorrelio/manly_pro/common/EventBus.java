/*
 * Wraps one Otto bus shared by the whole app; getInstance and getDefault return the same object.
 * ThreadEnforcer.ANY lets Otto accept events from any thread, and post moves delivery to the main
 * thread itself, so subscribers always run there.
 */
package com.lorrelio.manly_pro.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus (Otto). Events posted from worker threads are delivered on the main thread.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(final Object event) {
        // On the main thread the event goes out at once; from any other thread it is queued on the
        // main looper and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
