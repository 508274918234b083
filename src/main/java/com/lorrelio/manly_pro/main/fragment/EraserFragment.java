/*
 * Drives an EraserView toolbar with four tabs, a reset button, a button that acts as the undo tab,
 * and two panels that switchPanel alternates between. Every tab click resets the eraser, notifies
 * the EraserListener host activity and moves the tab highlight. Choosing a side on the eraser view
 * clears the highlight instead. selectedTab and previousTab are shared by onClick, the reset
 * button and the eraser callbacks, and updateTabSelection turns them into visual state. initViews
 * must have run before switchPanel touches the panels.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.click.DebouncedClickListener;
import com.lorrelio.manly_pro.common.ScreenUtils;
import com.lorrelio.manly_pro.widget.EraserView;

public class EraserFragment extends BaseFragment implements View.OnClickListener {

    private EraserListener listener;

    private EraserView eraserView;

    private LinearLayout firstTab;

    private LinearLayout secondTab;

    private LinearLayout undoTab;

    private LinearLayout sizeTab;

    private LinearLayout previousTab;

    private LinearLayout selectedTab;

    private View resetButton;

    private View primaryPanel;

    private View secondaryPanel;

    /**
     * Gives six views the same width of a fixed share of the screen, truncated to int. For
     * example, 1080 px / 4.5 = 240 px, and 1000 px / 4.5 = 222.2, which becomes 222.
     */
    private void resizeTabs() {
        // sync tab width
        ViewGroup.LayoutParams leftParams = firstTab.getLayoutParams();
        leftParams.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        firstTab.setLayoutParams(leftParams);

        ViewGroup.LayoutParams rightParams = secondTab.getLayoutParams();
        rightParams.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        secondTab.setLayoutParams(rightParams);

        ViewGroup.LayoutParams eraserParams = eraserView.getLayoutParams();
        eraserParams.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        eraserView.setLayoutParams(eraserParams);

        ViewGroup.LayoutParams resetParams = resetButton.getLayoutParams();
        resetParams.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        resetButton.setLayoutParams(resetParams);

        ViewGroup.LayoutParams undoParams = undoTab.getLayoutParams();
        undoParams.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        undoTab.setLayoutParams(undoParams);

        ViewGroup.LayoutParams sizeParams = sizeTab.getLayoutParams();
        sizeParams.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        sizeTab.setLayoutParams(sizeParams);
    }

    /**
     * Highlighting works on two children of each tab: child 0 gets the selected state and child 1,
     * cast to TextView, gets colour am; un-highlighting uses colour a4. When selectedTab is null,
     * the previous tab is cleared and previousTab becomes null, so no tab stays highlighted.
     */
    private void updateTabSelection() {
        // select current tab
        if (selectedTab != null) {
            selectedTab.getChildAt(0).setSelected(true);
            ((TextView) selectedTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        }

        // deselect last tab
        if (previousTab != null && previousTab != selectedTab) {
            previousTab.getChildAt(0).setSelected(false);
            ((TextView) previousTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.a4));
            // Both branches record the current tab, so the next call knows which one to clear.
            previousTab = selectedTab;
        } else {
            previousTab = selectedTab;
        }
    }

    private void setTabListeners() {
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        undoTab.setOnClickListener(this);
        sizeTab.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.cf);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EraserListener) {
            listener = (EraserListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch resets the eraser before notifying the listener. The undo and size tabs move
        // the highlight to the first tab, not to themselves.
        switch (v.getId()) {
            case R.id.ow:
                eraserView.reset();
                listener.onFourthAction();
                selectedTab = firstTab;
                break;
            case R.id.ou:
                eraserView.reset();
                listener.onThirdAction();
                selectedTab = secondTab;
                break;
            case R.id.oh:
                eraserView.reset();
                // Reads the "type" string from the fragment arguments, so those must be supplied
                // when the fragment is created.
                listener.onTypeSelected(getArguments().getString("type"));
                selectedTab = firstTab;
                break;
            case R.id.oj:
                eraserView.reset();
                listener.onSecondAction();
                selectedTab = firstTab;
                break;
        }

        updateTabSelection();
    }

    @Override
    protected void initViews(View rootView) {
        primaryPanel = findView(rootView, R.id.j1);
        secondaryPanel = findView(rootView, R.id.j8);

        firstTab = (LinearLayout) findView(rootView, R.id.ow);
        secondTab = (LinearLayout) findView(rootView, R.id.ou);
        eraserView = (EraserView) findView(rootView, R.id.ok);
        undoTab = (LinearLayout) findView(rootView, R.id.oh);
        sizeTab = (LinearLayout) findView(rootView, R.id.oj);
        resetButton = findView(rootView, R.id.ol);

        resizeTabs();

        // Delegates to the undo tab, so this button runs the same onClick branch, including the
        // eraser reset and highlight change.
        findView(rootView, R.id.oi).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                undoTab.performClick();
            }
        });
        // selectedTab is left unchanged here, so updateTabSelection just reapplies the current
        // highlight. Before any tab click, selectedTab is null while previousTab is the first tab,
        // so a reset at that point clears the first tab's highlight.
        resetButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                eraserView.reset();
                updateTabSelection();
                listener.onReset();
            }
        });
        // Either side clears the tab highlight; the left side reports true and the right side
        // false as isOriginMode.
        eraserView.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                selectedTab = null;
                updateTabSelection();
                listener.onEraserToggle(true);
            }

            @Override
            public void onRightSelected() {
                selectedTab = null;
                updateTabSelection();
                listener.onEraserToggle(false);
            }
        });

        setTabListeners();

        // select the first tab by default
        firstTab.getChildAt(0).setSelected(true);
        ((TextView) firstTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        // Seeds previousTab (selectedTab stays null) so the first click on another tab
        // un-highlights the first tab.
        previousTab = firstTab;
    }

    /**
     * Makes exactly one panel visible: secondary when hasEdit, primary otherwise. It returns early
     * when the fragment is not added. The visibility check skips redundant updates.
     */
    public void switchPanel(boolean hasEdit) {
        if (!isAdded()) {
            return;
        }

        if (hasEdit) {
            if (secondaryPanel.getVisibility() != View.VISIBLE) {
                primaryPanel.setVisibility(View.GONE);
                secondaryPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (primaryPanel.getVisibility() != View.VISIBLE) {
                primaryPanel.setVisibility(View.VISIBLE);
                secondaryPanel.setVisibility(View.GONE);
            }
        }
    }
}
