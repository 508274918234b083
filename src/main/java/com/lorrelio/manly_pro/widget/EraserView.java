/*
 * A compact option button with a label and two icons. Tapping the left icon tints it, clears the
 * right icon's tint, and slides the two icons 30dp apart to reveal the right icon and a divider.
 * Tapping the right icon moves the tint to that icon instead. Both taps go through onClick, which
 * updates the colours and then notifies the optional EraserClickListener. The shared revealed flag
 * gates show() and hide(), so each animation runs only from the opposite state, and reset()
 * collapses the icons and restores the untinted colours.
 */
package com.lorrelio.manly_pro.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.DensityUtil;

/**
 * 选项按钮: 橡皮擦
 */
public class EraserView extends LinearLayout implements View.OnClickListener
{
    private ImageView rightIcon;
    private ImageView leftIcon;
    private TextView label;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private EraserClickListener listener;

    private View divider;

    /**
     * True from the moment show() starts until hide()'s animation ends, so a collapse that is
     * still running still counts as revealed.
     */
    private boolean revealed;

    public EraserView(Context context)
    {
        super(context);
        initViews(context);
    }

    public EraserView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public EraserView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public EraserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Takes drawable resource ids for the two icons and plain text for the label; it changes
     * neither the tints nor the reveal state.
     */
    public void setContent(int leftIcon, int rightIcon, String label)
    {
        this.label.setText(label);
        this.leftIcon.setImageResource(leftIcon);
        this.rightIcon.setImageResource(rightIcon);
    }

    /**
     * Collapses through hide(), which does nothing if the icons were never revealed, then removes
     * both tints and sets the label back to its unselected colour.
     */
    public void reset()
    {
        hide();
        leftIcon.setColorFilter(null);
        rightIcon.setColorFilter(null);
        label.setTextColor(getResources().getColor(R.color.au));
    }

    @Override
    public void onClick(View v)
    {
        // The tapped view is identified by the ids initViews looked up for the two icons; the
        // label and divider have no click listener.
        switch(v.getId())
        {
            case R.id.eb:
                leftIcon.setColorFilter(null);
                rightIcon.setColorFilter(getResources().getColor(R.color.am));
                label.setTextColor(getResources().getColor(R.color.am));
                if(listener != null)
                    listener.onRightSelected();
                break;

            case R.id.ed:
                rightIcon.setColorFilter(null);
                leftIcon.setColorFilter(getResources().getColor(R.color.am));
                label.setTextColor(getResources().getColor(R.color.am));
                // Only selecting the left icon reveals the pair; selecting the right icon never
                // calls show().
                if(!revealed)
                    show();
                if(listener != null)
                    listener.onLeftSelected();
                break;
        }
    }

    private void hide()
    {
        if(!revealed)
            return;
        // A running reveal is stopped first so the two animators don't write translations in the
        // same frames.
        if(showAnimator != null && showAnimator.isRunning())
        {
            showAnimator.cancel();
        }
        // Starts from the right icon's current offset rather than the full 30dp, so a reveal
        // stopped partway collapses from where it stopped; for example, from 12dp it animates 12dp
        // back to 0.
        final float offset = rightIcon.getTranslationX();
        hideAnimator = ValueAnimator.ofFloat(1, 0);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float progress = (float) animation.getAnimatedValue();
                rightIcon.setTranslationX(progress * offset);
                leftIcon.setTranslationX(-progress * offset);
            }
        });
        // The right icon and divider are hidden, and the flag cleared, only after the icons have
        // slid back, so both stay visible during the collapse.
        hideAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                rightIcon.setVisibility(INVISIBLE);
                divider.setVisibility(INVISIBLE);
                revealed = false;
            }
        });
        hideAnimator.setDuration(150);
        hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        hideAnimator.start();
    }

    private void show()
    {
        if(revealed)
            return;

        if(hideAnimator != null && hideAnimator.isRunning())
            hideAnimator.cancel();
        // Set before the animation starts, so a second left tap during the reveal returns early
        // instead of restarting it.
        revealed = true;
        // The icons move symmetrically: at progress 0.5 the right icon sits 15dp right of its
        // laid-out position and the left icon 15dp left of its own.
        final float offset = DensityUtil.dpToPx(30f);
        showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float progress = (float) animation.getAnimatedValue();
                rightIcon.setTranslationX(progress * offset);
                leftIcon.setTranslationX(-progress * offset);
            }
        });
        // Visibility switches on at the start of the animation so the right icon and divider are
        // drawn while the icons slide apart.
        showAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                rightIcon.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);
            }
        });
        showAnimator.setDuration(150);
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.start();
    }

    public void setOnEraserClickListener(EraserClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Called by every constructor; it inflates the child layout straight into this vertical,
     * centred LinearLayout and routes taps on both icons to this view's onClick.
     */
    private void initViews(Context context)
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        View content = LayoutInflater.from(context).inflate(R.layout.e1, this, true);

        divider = content.findViewById(R.id.eg);
        label = (TextView) content.findViewById(R.id.ri);
        leftIcon = (ImageView) content.findViewById(R.id.ed);
        rightIcon = (ImageView) content.findViewById(R.id.eb);

        rightIcon.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }

    /**
     * Told which side was chosen after the view has already updated its own tints.
     */
    public interface EraserClickListener
    {
        void onLeftSelected();

        void onRightSelected();
    }
}
