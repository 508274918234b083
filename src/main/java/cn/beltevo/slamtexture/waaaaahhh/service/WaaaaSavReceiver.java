/*
 * Base class for a listener of save broadcasts. register attaches it to an Activity for the three
 * glsaver actions. onReceive drops any intent whose "savetask" extra differs from taskName and
 * turns the rest into the abstract callbacks. For a matched end action it calls onSaved only when
 * the SaverPath file exists, otherwise onError, and it calls onFinished in both cases.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.File;

public abstract class WaaaaSavReceiver extends BroadcastReceiver {
    public String taskName;

    public WaaaaSavReceiver(String task) {
        super();
        this.taskName = task;
    }

    /**
     * Must be paired with unregister on the same Activity; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    public void register(Activity ctx) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_glsaver_start");
        filter.addAction("action_glsaver_process");
        filter.addAction("action_glsaver_end");
        ctx.registerReceiver(this, filter);
    }

    public void unregister(Activity ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // filter this task
        String task = intent.getStringExtra("savetask");
        // An intent without a savetask extra is dropped as well, because equals(null) is false.
        if (!this.taskName.equals(task)) {
            return;
        }
        String savpath = intent.getStringExtra("SaverPath");
        String action = intent.getAction();
        if ("action_glsaver_start".equals(action)) {
            onStart();
        } else if ("action_glsaver_process".equals(action)) {
            // A missing progress reads as -1 and is skipped, so only values of 0 or more reach
            // onProgress.
            float pro = intent.getFloatExtra("progress", -1);
            if (pro >= 0)
                onProgress(pro);
        } else if ("action_glsaver_end".equals(action)) {
            Log.e("aaaaa", "path " + savpath);
            // With no path this reports the error and finishes without calling onSaved.
            if (savpath == null) {
                onError(intent.getStringExtra("ERROR"));
                onFinished();
                return;
            }
            File fpath = new File(savpath);
            if (fpath.exists()) {
                // done
                onSaved(savpath);
            } else {
                onError("file not exsit+\n" + intent.getStringExtra("ERROR"));
            }
            onFinished();
        } else {
            // error
            onError(intent.getStringExtra("ERROR"));
            onFinished();
        }
    }

    public abstract void onFinished();

    public abstract void onProgress(float progress);

    public abstract void onError(String error);

    public abstract void onStart();

    public abstract void onSaved(String path);
}
