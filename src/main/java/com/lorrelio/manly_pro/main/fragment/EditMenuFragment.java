/*
 * Shows a menu of eight tool views, sizes each to a fraction of the screen width and forwards each
 * tap to the host activity's FilterCallbacks. The muscle tile also records a one-time analytics
 * event before forwarding its tap. The tile's second child is hidden in initViews and again on
 * every resume.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.FilterCallbacks;
import com.lorrelio.manly_pro.common.PrefUtil;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.utils.showme.BillingManager;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only if the host activity implements FilterCallbacks; the host must implement it,
     * because onClick calls it without a null check.
     */
    private FilterCallbacks actionListener;

    private View firstButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton;

    private RelativeLayout muscleView;

    /**
     * Each of the eight views gets width screenWidth / 4.5, truncated to int; on a 1080 px wide
     * screen that is 240 px, so four and a half views span the screen.
     */
    private void resizeButtons() {
        ViewGroup.LayoutParams params = firstButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        firstButton.setLayoutParams(params);

        params = secondButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        secondButton.setLayoutParams(params);

        params = thirdButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        thirdButton.setLayoutParams(params);

        params = fourthButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        fourthButton.setLayoutParams(params);

        params = muscleView.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        muscleView.setLayoutParams(params);

        params = sixthButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        sixthButton.setLayoutParams(params);

        params = seventhButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        seventhButton.setLayoutParams(params);

        params = fifthButton.getLayoutParams();
        params.width = (int)(ScreenUtils.getScreenWidth() / 4.5F);
        fifthButton.setLayoutParams(params);
    }

    private void bindClicks() {
        // The muscle tile and the seven buttons share this fragment's onClick, which tells them
        // apart by id.
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        muscleView.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
        sixthButton.setOnClickListener(this);
        seventhButton.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bi);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FilterCallbacks) {
            actionListener = (FilterCallbacks) context;
        }
    }

    @Override
    public void initViews(View contentView) {
        // Field names do not follow the ids in order; onClick maps by id, so keep both in step
        // when adding a view.
        firstButton = findView(contentView, R.id.b7);
        secondButton = findView(contentView, R.id.b6);
        thirdButton = findView(contentView, R.id.bf);
        fourthButton = findView(contentView, R.id.bb);
        muscleView = (RelativeLayout) findView(contentView, R.id.b9);
        fifthButton = findView(contentView, R.id.b_);
        sixthButton = findView(contentView, R.id.b8);
        seventhButton = findView(contentView, R.id.ba);

        bindClicks();

        // Forced visible in code, whatever the layout declares.
        fifthButton.setVisibility(View.VISIBLE);

        // The pro status is read from BillingManager, but both branches hide the same child, so
        // the result is the same either way.
        if (BillingManager.getInstance().saveProStatus()) {
            // pro user
            muscleView.getChildAt(1).setVisibility(View.GONE);
        } else {
            // free user
            muscleView.getChildAt(1).setVisibility(View.GONE);
        }

        // reset buttons sizes
        resizeButtons();
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; each id maps to one FilterCallbacks method, with R.id.b9 being
        // the muscle tile.
        switch (v.getId()) {
            case R.id.b7:
                actionListener.resetFilter();
                break;

            case R.id.b6:
                actionListener.onFilterLoad();
                break;

            case R.id.bf:
                actionListener.applyFilterLevel();
                break;

            case R.id.bb:
                actionListener.onFilterRedo();
                break;

            // muscle
            case R.id.b9:
                // The flag is stored in preferences, so the Adjust event is sent only on the first
                // muscle tap; later taps go straight to onFilterWait.
                if (!PrefUtil.getBoolean("adjust_bingo_muscle", false)) {
                    PrefUtil.saveBoolean("adjust_bingo_muscle", true);
                    Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"));
                }
                actionListener.onFilterWait();
                break;

            case R.id.b8:
                actionListener.onFilterTap();
                break;

            case R.id.b_:
                actionListener.onFilterOpen();
                break;

            case R.id.ba:
                actionListener.onFilterVisible();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while the views are not bound; otherwise the hide is applied again on each
        // resume, using the current billing status.
        if (muscleView != null) {
            if (BillingManager.getInstance().saveProStatus()) {
                // pro user
                muscleView.getChildAt(1).setVisibility(View.GONE);
            } else {
                // free user
                muscleView.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }
}
