/*
 * Shows two style tabs and an eraser control, keeps at most one tab highlighted and reports each
 * choice to the host's StyleCallback. selectedTab holds the target of a tap and previousTab the
 * last highlighted tab; updateSelection moves the highlight from one to the other. Choosing an
 * eraser side clears the tab highlight, and tapping a tab resets the eraser first.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.widget.EraserView;

public class StyleFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout firstTab, secondTab;

    private LinearLayout selectedTab, previousTab;

    private StyleCallback callback;

    private EraserView eraserView;

    /**
     * Stored so that a hide requested before the view exists is applied in initViews.
     */
    private boolean firstTabHidden = false;

    /**
     * Example: with secondTab highlighted as previousTab, tapping firstTab highlights it, clears
     * secondTab and sets previousTab to firstTab. With selectedTab null, only previousTab is
     * cleared, and previousTab becomes null.
     */
    private void updateSelection() {
        if (selectedTab != null) {
            selectedTab.getChildAt(0).setSelected(true);
            ((TextView)selectedTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        }

        if (previousTab != null && previousTab != selectedTab) {
            previousTab.getChildAt(0).setSelected(false);
            ((TextView)previousTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.a4));
            previousTab = selectedTab;
        } else {
            previousTab = selectedTab;
        }
    }

    private void bindClicks() {
        secondTab.setOnClickListener(this);
        firstTab.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bj);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof StyleCallback) {
            callback = (StyleCallback) context;
        }
    }

    /**
     * A tab tap always reports to the callback, even when that tab is already selected; callback
     * must be set, since it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bd:
                eraserView.reset();
                callback.onFirstOptionSelected();
                selectedTab = firstTab;
                break;

            case R.id.be:
                eraserView.reset();
                callback.onSecondOptionSelected();
                selectedTab = secondTab;
                break;
        }

        updateSelection();
    }

    @Override
    protected void initViews(View contentView) {
        secondTab = (LinearLayout) findView(contentView, R.id.be);
        firstTab = (LinearLayout) findView(contentView, R.id.bd);

        if (firstTabHidden) {
            firstTab.setVisibility(View.GONE);
        }

        eraserView = (EraserView) findView(contentView, R.id.bc);
        eraserView.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                // Both eraser sides clear the tab highlight; the left side reports true, the right
                // side false.
                selectedTab = null;
                updateSelection();
                callback.onEraserToggled(true);
            }

            @Override
            public void onRightSelected() {
                selectedTab = null;
                updateSelection();
                callback.onEraserToggled(false);
            }
        });

        bindClicks();

        // make second tab selected as default
        secondTab.getChildAt(0).setSelected(true);
        ((TextView)secondTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        // previousTab is seeded here so that the first tap on firstTab clears the default
        // highlight on secondTab.
        previousTab = secondTab;
    }

    public void setFirstTabHidden(boolean hidden) {
        this.firstTabHidden = hidden;

        // Before the view exists only the flag is stored.
        if (!isAdded() || firstTab == null) {
            return;
        }

        firstTab.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
