/*
 * Three-tab switcher that calls one SizeCallbacks method per tab on the activity (jump, init or
 * base) and then moves the highlight. A highlighted tab has child 0 selected and its child 1
 * TextView coloured am; un-highlighted tabs revert to a4. previousTab and selectedTab carry the
 * highlight from one click to the next. Trace: starting on the first tab, a click on the third
 * highlights the third, clears the first and records the third. A second click on the third
 * re-fires onSizeBase without changing the highlight.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.SizeCallbacks;

public class ThreeTabFragment extends BaseFragment implements View.OnClickListener {

    private SizeCallbacks listener;

    private LinearLayout firstTab;

    private LinearLayout secondTab;

    private LinearLayout thirdTab;

    private LinearLayout previousTab, selectedTab;

    private void setupTabs() {
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);

        // select the first tab by default
        firstTab.getChildAt(0).setSelected(true);
        ((TextView) firstTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        // Seeding previousTab with the first tab lets the first click elsewhere clear the default
        // highlight.
        previousTab = firstTab;
    }

    @Override
    protected void initViews(View rootView) {
        firstTab = (LinearLayout) findView(rootView, R.id.nv);
        secondTab = (LinearLayout) findView(rootView, R.id.nu);
        thirdTab = (LinearLayout) findView(rootView, R.id.nw);
        // Runs after all three lookups because setupTabs registers listeners on them and
        // highlights firstTab.
        setupTabs();
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.cd);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SizeCallbacks) {
            listener = (SizeCallbacks) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nv:
                listener.onSizeJump();
                selectedTab = firstTab;
                break;
            case R.id.nu:
                listener.onSizeInit();
                selectedTab = secondTab;
                break;
            case R.id.nw:
                listener.onSizeBase();
                selectedTab = thirdTab;
                break;
        }

        // select current tab
        if (selectedTab != null) {
            selectedTab.getChildAt(0).setSelected(true);
            ((TextView) selectedTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        }

        // deselect last tab
        if (previousTab != null && previousTab != selectedTab) {
            previousTab.getChildAt(0).setSelected(false);
            ((TextView) previousTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.a4));
            previousTab = selectedTab;
        } else {
            previousTab = selectedTab;
        }
    }
}
