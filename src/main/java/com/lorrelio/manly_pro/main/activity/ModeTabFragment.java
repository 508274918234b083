/*
 * Shows two mode tabs, forwards a tap on either to the host activity through ModeTabListener, and
 * keeps the tapped tab highlighted. Each tab is a LinearLayout whose child 0 is the icon and child
 * 1 a TextView. Selection sets the icon's selected state and switches the label colour between am
 * and a4. previousTab remembers the highlighted tab so that a later tap can clear it.
 */
package com.lorrelio.manly_pro.main.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;

public class ModeTabFragment extends BaseFragment implements View.OnClickListener {

    private ModeTabListener listener;

    private LinearLayout firstTab;
    private LinearLayout secondTab;
    private LinearLayout selectedTab;

    private LinearLayout previousTab;

    private void bindClicks() {
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
    }

    @Override
    protected void initViews(View view) {
        firstTab = (LinearLayout) view.findViewById(R.id.l0);
        secondTab = (LinearLayout) view.findViewById(R.id.l1);
        bindClicks();


        ((ImageView) firstTab.getChildAt(0)).setImageResource(R.drawable.dv);
        // The first tab starts selected and becomes previousTab, so the first tap on the second
        // tab clears it.
        firstTab.getChildAt(0).setSelected(true);
        ((TextView) firstTab.getChildAt(1)).setText(getResources().getString(R.string.gn));
        ((TextView) firstTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        previousTab = firstTab;
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.c9);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onClick relies on the host implementing ModeTabListener, since only then is the listener
        // set.
        if (context instanceof ModeTabListener) {
            listener = (ModeTabListener) context;
        }
    }

    @Override
    public void onClick(View v) {

        // Tapping the tab that is already selected calls the listener again; previousTab then
        // equals selectedTab, so nothing is cleared.
        switch (v.getId()) {
            case R.id.l0:
                listener.onFirstModeSelected();
                selectedTab = firstTab;
                break;
            case R.id.l1:
                listener.onSecondModeSelected();
                selectedTab = secondTab;
                break;
        }
        if (selectedTab != null) {
            selectedTab.getChildAt(0).setSelected(true);
            ((TextView) selectedTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        }

        if (previousTab != null && previousTab != selectedTab) {
            previousTab.getChildAt(0).setSelected(false);
            ((TextView) previousTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.a4));
            previousTab = selectedTab;
        } else {
            previousTab = selectedTab;
        }


    }
}
