/*
 * Presents ten option buttons, each a fixed fraction of the screen width, and routes each tap to
 * one ToolCallbacks method chosen by the tapped view's id. The host context becomes the callback
 * in onAttach if it implements ToolCallbacks. initViews then finds the ten views, registers this
 * fragment as the click listener for all of them and applies the widths. A single onClick serves
 * every button, switching on view id.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.callback.ToolCallbacks;

public class FeatureButtonsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the host context implements ToolCallbacks; onClick uses it for every handled
     * id.
     */
    private ToolCallbacks callback;
    private View optionFirst;
    private View optionSecond;
    private View optionThird;
    private View optionFourth;
    private View optionFifth;
    private View optionSixth;
    private View optionSeventh;
    private View optionEighth;
    private View optionNinth;
    private View optionTenth;


    /**
     * Sets every option to the screen width divided by 4.5, truncated. A 1080 wide screen gives
     * 240 per option, so ten options span 2400, more than twice the screen width. All ten fields
     * must be filled first.
     */
    private void resizeOptions() {
        ViewGroup.LayoutParams params = optionFirst.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionFirst.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = optionSecond.getLayoutParams();
        params1.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionSecond.setLayoutParams(params1);

        ViewGroup.LayoutParams params3 = optionThird.getLayoutParams();
        params3.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionThird.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = optionFourth.getLayoutParams();
        params4.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionFourth.setLayoutParams(params4);

        ViewGroup.LayoutParams params5 = optionFifth.getLayoutParams();
        params5.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionFifth.setLayoutParams(params5);

        ViewGroup.LayoutParams params6 = optionSixth.getLayoutParams();
        params6.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionSixth.setLayoutParams(params6);

        ViewGroup.LayoutParams params7 = optionSeventh.getLayoutParams();
        params7.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionSeventh.setLayoutParams(params7);

        ViewGroup.LayoutParams params8 = optionEighth.getLayoutParams();
        params8.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionEighth.setLayoutParams(params8);

        ViewGroup.LayoutParams params9 = optionNinth.getLayoutParams();
        params9.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionNinth.setLayoutParams(params9);

        ViewGroup.LayoutParams params10 = optionTenth.getLayoutParams();
        params10.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        optionTenth.setLayoutParams(params10);
    }

    /**
     * Registration order does not matter. The ninth option is bound before the fourth here, but
     * each view reaches onClick and is identified by its id.
     */
    private void bindClicks() {
        optionFirst.setOnClickListener(this);
        optionSecond.setOnClickListener(this);
        optionThird.setOnClickListener(this);
        optionNinth.setOnClickListener(this);
        optionFourth.setOnClickListener(this);
        optionFifth.setOnClickListener(this);
        optionSixth.setOnClickListener(this);
        optionSeventh.setOnClickListener(this);
        optionEighth.setOnClickListener(this);
        optionTenth.setOnClickListener(this);
    }
    @Override
    protected void initViews(View v) {
        // The ids are not in the same order as the option numbering. onClick keys on these ids, so
        // field names and callbacks line up only through this mapping; for example, optionFirst is
        // fc, which calls onToolUse.
        optionFirst = findView(v, R.id.fc);
        optionSecond = findView(v, R.id.f8);
        optionThird = findView(v, R.id.fd);
        optionFourth = findView(v, R.id.fi);
        optionFifth = findView(v, R.id.fj);
        optionSixth = findView(v, R.id.fh);
        optionSeventh = findView(v, R.id.f9);
        optionEighth = findView(v, R.id.fe);
        optionNinth = findView(v, R.id.f7);
        optionTenth = findView(v, R.id.fa);

        bindClicks();

        // Widths are applied after click binding. Neither step depends on the other, but both need
        // the lookups above.
        resizeOptions();
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.c0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ToolCallbacks){
            callback = (ToolCallbacks) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Has one case per option id. Each case calls exactly one ToolCallbacks method and nothing
        // else, so the fragment keeps no selection state of its own.
        switch (v.getId()) {
            case R.id.f7:
                callback.onToolLock();
                break;
            case R.id.f8:
                callback.onToolQuit();
                break;
            case R.id.f9:
                callback.onToolView();
                break;
            case R.id.fa:
                callback.onToolZoom();
                break;
            case R.id.fc:
                callback.onToolUse();
                break;
            case R.id.fd:
                callback.onToolMove();
                break;
            case R.id.fe:
                callback.onToolExpand();
                break;
            case R.id.fh:
                callback.onToolOpen();
                break;
            case R.id.fi:
                callback.onToolYield();
                break;
            case R.id.fj:
                callback.onToolCollapse();
                break;
            // Clicks from views outside the ten ids fall through here and do nothing.
            default:
                break;
        }
    }
}
