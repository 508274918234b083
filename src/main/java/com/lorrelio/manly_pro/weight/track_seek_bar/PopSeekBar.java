/*
 * Wraps a TrackSeekBar with a floating value tip that pops in with a bounce when a drag starts and
 * shrinks away when it ends. The inner seek bar's listener is the hub. Each progress change
 * relabels and moves the tip, touch start and stop run the show and hide animations, and every
 * event is then passed to the one outside listener under this view's monitor. The tip shows the
 * progress mapped linearly from 0..max onto the min..max set by setRange. Tip work runs on the
 * main thread, is posted there when called from another thread, and is skipped while the view is
 * detached.
 */
package com.lorrelio.manly_pro.weight.track_seek_bar;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;

import java.util.Locale;

public class PopSeekBar extends LinearLayout {
    private TrackSeekBar seekBar;
    private TextView tipText;
    private View tipView;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private boolean initialized = false;
    /**
     * Window attachment flag; tip updates and animations are skipped while it is false, and setMax
     * reapplies progress only while it is true.
     */
    private boolean attached = false;
    private int min = 0, max = 100;

    private float trackStartRatio = 0;

    /**
     * Scale and alpha are reset to full first, so the shrink starts from the same look even when a
     * show animation was cut short.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override public void run() {
            if (!attached)
                return;
            tipText.setScaleX(1);
            tipText.setScaleY(1);
            tipText.setAlpha(1f);
            tipText.animate().setDuration(500)
                    .setInterpolator(new BounceInterpolator())
                    .scaleX(0.3f).scaleY(0.3f).alpha(0.3f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animator) {
                        }

                        @Override public void onAnimationEnd(Animator animator) {
                            tipView.setVisibility(View.INVISIBLE);
                        }

                        @Override public void onAnimationCancel(Animator animator) {
                            tipView.setVisibility(View.INVISIBLE);
                        }

                        @Override public void onAnimationRepeat(Animator animator) {
                        }
                    }).start();
        }
    };
    private Runnable showTipTask = new Runnable() {
        @Override public void run() {
            if (!attached)
                return;
            updateTip();
            tipText.setScaleX(0.8f);
            tipText.setScaleY(0.8f);
            tipText.setAlpha(0.3f);

            tipText.animate().setDuration(500)
                    .setInterpolator(new BounceInterpolator())
                    .scaleX(1f).scaleY(1f).alpha(1f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animator) {
                            tipView.setVisibility(View.VISIBLE);
                        }

                        @Override public void onAnimationEnd(Animator animator) {
                        }

                        @Override public void onAnimationCancel(Animator animator) {
                        }

                        @Override public void onAnimationRepeat(Animator animator) {
                        }
                    }).start();
        }
    };

    public PopSeekBar(Context context) {
        super(context);
        init(context);
    }

    public PopSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopSeekBar(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public PopSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public int getMax() {
        return seekBar.getMax();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Returns early when the size is unchanged. Otherwise the reposition is posted so it runs
        // after the current layout pass has given the seek bar and the text their new sizes.
        if (w == oldw && h == oldh)
            return;
        post(new Runnable() {
            @Override public void run() {
                updateTip();
            }
        });
    }

    public void setMax(int max) {
        // Progress is read before max changes and set again afterwards. The fraction is taken
        // against the new max, so progress 50 with a new max of 200 gives 0.25 and maps back to
        // 50: the same value is reapplied and the tip refreshed.
        int progress = attached ? seekBar.getProgress() : 0;
        seekBar.setMax(max);
        if (attached)
            setProgressF((float) progress / seekBar.getMax());
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Locks the same monitor as the forwarding blocks in init, so the next forwarded event
        // sees the new listener.
        synchronized (this) {
            this.seekBarListener = listener;
        }
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        refreshTip();
    }

    public void setProgressF(@FloatRange(from = 0, to = 1) float progress) {
        // Rounds to the nearest step; with max 100, a ratio of 0.456 becomes 46.
        setProgress(Math.round(progress * seekBar.getMax()));
    }

    public void setTrackStart(int progress) {
        // The float cast avoids integer division: 30 of 100 gives 0.3, which setTrackStartF turns
        // back into 30.
        setTrackStartF((float) progress / seekBar.getMax());
    }

    public void setTrackStartF(float progress) {
        this.trackStartRatio = progress;
        seekBar.setStartTrack(Math.round(trackStartRatio * seekBar.getMax()));

        // Picking 1 when progress is 0, and 0 otherwise, makes the first call a real change. Both
        // steps go through the inner listener, so the outside listener gets two onProgressChanged
        // calls with fromUser false.
        int progressBack = seekBar.getProgress();
        //make sure the progress value is changed so that
        //we can invalidate the view
        if (progressBack != 0)
            seekBar.setProgress(0);
        else
            seekBar.setProgress(1);
        seekBar.setProgress(progressBack);

        invalidate();

    }

    private synchronized void init(Context context) {
        if (initialized)
            return;
        initialized = true;
        inflate(context, R.layout.d7, this);
        seekBar = (TrackSeekBar) findViewById(R.id.ay);
        View topSpace = findViewById(R.id.az);
        tipView = findViewById(R.id.aw);
        tipText = (TextView) findViewById(R.id.ax);
        // A fixed pivot in dp makes the bounce scale around one point of the text instead of its
        // center.
        tipText.setPivotX(DensityUtil.dpToPx(36f));
        tipText.setPivotY(DensityUtil.dpToPx(68f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The tip is refreshed before the event is forwarded, so the outside listener sees
                // it already moved.
                refreshTip();
                synchronized (PopSeekBar.this) {
                    if (seekBarListener != null) {
                        seekBarListener.onProgressChanged(seekBar, i, b);
                    }
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                showTip();
                synchronized (PopSeekBar.this) {
                    if (seekBarListener != null) {
                        seekBarListener.onStartTrackingTouch(seekBar);
                    }
                }

            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                hideTip();
                synchronized (PopSeekBar.this) {
                    if (seekBarListener != null) {
                        seekBarListener.onStopTrackingTouch(seekBar);
                    }
                }
            }
        });
    }

    static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @UiThread
    private void updateTip() {
        if (!attached)
            return;
        // Maps progress onto the display range; progress 25 of 100 with range 10..50 gives 10 + 40
        // × 0.25 = 20.
        float progress = (float) seekBar.getProgress() / seekBar.getMax();
        int value = Math.round(min + (max - min) * progress);
        tipText.setText(String.format(Locale.US, "" + "%d", value));
        // Centers the text on the thumb center reported by the seek bar, then shifts it right by a
        // fixed 20 dp.
        tipText.setX(seekBar.getTrumbCenterX() - tipText.getWidth() / 2 + DensityUtil.dpToPx(20f));
    }

    public void showTip() {
        // Removes a queued hide, so a quick re-touch does not shrink the tip right after it pops.
        removeCallbacks(hideTipTask);
        if (isMainThread()) {
            showTipTask.run();
        } else post(showTipTask);
    }

    public void refreshTip() {
        if (isMainThread()) {
            updateTip();
        } else post(new Runnable() {
            @Override public void run() {
                updateTip();
            }
        });
    }

    public void hideTip() {
        // Removes a queued show, so a show posted from another thread cannot run after this hide.
        removeCallbacks(showTipTask);
        if (isMainThread()) {
            hideTipTask.run();
        } else post(hideTipTask);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        refreshTip();
    }
}
