/*
 * Two-tab switcher: each click first notifies the LayerCallbacks activity, then moves the
 * highlight. A tab is highlighted by setting its child 0 selected and colouring its child 1
 * TextView am; un-highlighting sets the child unselected and uses a4. selectedTab holds the tab
 * just clicked and previousTab the one to clear next time. The first tab starts highlighted.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.LayerCallbacks;

public class TabFragment extends BaseFragment implements View.OnClickListener {

    private LayerCallbacks listener;

    private LinearLayout firstTab;

    private LinearLayout secondTab;

    private LinearLayout previousTab, selectedTab;

    private void setupTabs() {
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
    }

    @Override
    protected void initViews(View rootView) {
        firstTab = (LinearLayout) rootView.findViewById(R.id.ns);
        secondTab = (LinearLayout) rootView.findViewById(R.id.nt);
        setupTabs();

        // select the first tab by default
        firstTab.getChildAt(0).setSelected(true);
        ((TextView) firstTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        // Seeds previousTab so the first click on the second tab un-highlights the first.
        previousTab = firstTab;
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.cc);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LayerCallbacks) {
            listener = (LayerCallbacks) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already highlighted still fires its callback, but the identity
        // check below leaves its highlight in place.
        switch (v.getId()) {
            case R.id.ns:
                listener.onLayerEnter();
                selectedTab = firstTab;
                break;
            case R.id.nt:
                listener.onLayerTop();
                selectedTab = secondTab;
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
            // Both branches record the clicked tab for the next click.
            previousTab = selectedTab;
        } else {
            previousTab = selectedTab;
        }
    }
}
