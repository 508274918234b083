/*
 * Logs the milliseconds elapsed between successive named steps.
 */
package cn.beltevo.slamtexture.render;

import android.util.Log;

public class FrameTimer {
    private String tag;

    private long lastTime;

    public FrameTimer(String tag) {
        this.lastTime = System.currentTimeMillis();
        this.tag = tag;
    }

    /**
     * Measures from the previous logStep, or from construction on the first call.
     */
    public void logStep(String name) {
        long now = System.currentTimeMillis();
        Log.d("timerchecker", tag + "* " + name + "@" + "------    " + (now - this.lastTime));
        this.lastTime = now;
    }
}
