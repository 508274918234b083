/*
 * Shows four option images and keeps exactly one selected, recording the choice as a mode number
 * from 1 to 4 that getMode exposes. Each tap also calls a matching PlaybackCallbacks method on the
 * host activity.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.PlaybackCallbacks;

public class ModeSelectFragment extends BaseFragment implements View.OnClickListener {

    private ImageView optionOne, optionTwo, optionThree, optionFour;

    private PlaybackCallbacks modeListener;
    /**
     * Holds 1 to 4 for options one to four; initViews sets it again from the arguments.
     */
    private int mode = 1;

    private void bindClicks() {
        optionOne.setOnClickListener(this);
        optionTwo.setOnClickListener(this);
        optionThree.setOnClickListener(this);
        optionFour.setOnClickListener(this);
    }

    @Override
    public void initViews(View contentView) {
        optionOne = (ImageView) findView(contentView, R.id.bh);
        optionTwo = (ImageView) findView(contentView, R.id.bj);
        optionThree = (ImageView) findView(contentView, R.id.bk);
        optionFour = (ImageView) findView(contentView,R.id.bi);

        bindClicks();

        // A start_type argument of 8855 starts on option two (mode 2); any other value, or no
        // arguments, starts on option one.
        if (getArguments() != null && getArguments().getInt("start_type") == 8855) {
            mode = 2;
            optionTwo.setSelected(true);
        } else {
            mode = 1;
            optionOne.setSelected(true);
        }
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bk);
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PlaybackCallbacks) {
            modeListener = (PlaybackCallbacks) context;
        }
    }

    /**
     * Requires the host to implement PlaybackCallbacks, since modeListener is called without a
     * null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bh:
                modeListener.onPlayResume();
                mode = 1;
                break;

            // R.id.bi belongs to optionFour and R.id.bk to optionThree, so the ids are not in
            // option order.
            case R.id.bi:
                modeListener.onPlayStart();
                mode = 4;
                break;

            case R.id.bj:
                modeListener.onPlayStop();
                mode = 2;
                break;

            case R.id.bk:
                modeListener.onPlayPause();
                mode = 3;
                break;
        }

        // After the switch exactly one option is selected: tapping optionFour sets mode 4, clears
        // options one to three and selects option four. An unknown id keeps the old mode and
        // applies it again.
        if (mode == 1)
            optionOne.setSelected(true);
        else
            optionOne.setSelected(false);

        if (mode == 2)
            optionTwo.setSelected(true);
        else
            optionTwo.setSelected(false);

        if (mode == 3)
            optionThree.setSelected(true);
        else
            optionThree.setSelected(false);

        if (mode == 4)
            optionFour.setSelected(true);
        else
            optionFour.setSelected(false);
    }
}
