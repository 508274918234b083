/*
 * Shows one beauty-type tab and an eraser control, and reports changes to the host activity. The
 * tab icon follows the current TYPE. The tab and the eraser exclude each other: picking an eraser
 * side clears the tab, and tapping the tab again resets the eraser. setType may be called before
 * or after the view exists; before, it only stores the type, which initViews then applies through
 * updateIcon.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.widget.EraserView;

public class BeautyFragment extends BaseFragment {

    /**
     * Set only when the host activity implements BeautyCallback; otherwise every callback call is
     * skipped.
     */
    private BeautyCallback callback;

    private LinearLayout typeTab;

    private EraserView eraserView;

    /**
     * Points at typeTab while the tab is active and is null while an eraser side is chosen; the
     * tab click checks it to ignore repeat taps.
     */
    private LinearLayout selectedTab;

    private TYPE type = TYPE.SMOOTH;

    /**
     * Returns early until the fragment is attached and its views exist, so setType can be called
     * at any time.
     */
    private void updateIcon() {
        if (!isAdded() || typeTab == null) {
            return;
        }

        switch (type) {
            case SMOOTH:
                ((ImageView)typeTab.getChildAt(0)).setImageDrawable(ResUtil.getDrawable(R.drawable.dk));
                break;
            case POUCH:
                ((ImageView)typeTab.getChildAt(0)).setImageDrawable(ResUtil.getDrawable(R.drawable.dj));
                break;
            case TEETH:
                ((ImageView)typeTab.getChildAt(0)).setImageDrawable(ResUtil.getDrawable(R.drawable.dl));
                break;
            default:
                break;
        }
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bh);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the activity is checked, not a parent fragment.
        if (context instanceof BeautyCallback) {
            callback = (BeautyCallback) context;
        }
    }

    @Override
    protected void initViews(View contentView) {
        typeTab = (LinearLayout) findView(contentView, R.id.b2);
        updateIcon();
        eraserView = (EraserView) findView(contentView, R.id.b3);
        eraserView.setContent(R.drawable.ql, R.drawable.m7, getResources().getString(R.string.ik));

        setupListeners();

        // default is selected
        typeTab.getChildAt(0).setSelected(true);
        ((TextView)typeTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        selectedTab = typeTab;
    }

    private void setupListeners() {
        // set press panel actions
        typeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already active tab does nothing, so onBeautyChanged fires only when
                // coming back from eraser mode.
                if (selectedTab != null && selectedTab == typeTab) {
                    return;
                }

                typeTab.getChildAt(0).setSelected(true);
                ((TextView)typeTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
                selectedTab = typeTab;

                // action
                eraserView.reset();

                if (callback != null) {
                    callback.onBeautyChanged();
                }
            }
        });

        // set eraser click actions
        eraserView.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                // Both eraser sides clear the tab highlight; the left side reports the eraser
                // active (true), the right side reports false.
                typeTab.getChildAt(0).setSelected(false);
                ((TextView)typeTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.a4));
                selectedTab = null;

                // action
                if (callback != null) {
                    callback.setEraserActive(true);
                }
            }

            @Override
            public void onRightSelected() {
                typeTab.getChildAt(0).setSelected(false);
                ((TextView)typeTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.a4));
                selectedTab = null;

                // action
                if (callback != null) {
                    callback.setEraserActive(false);
                }
            }
        });
    }

    /**
     * Also forces the tab back to selected and resets the eraser, so changing type leaves eraser
     * mode; the callback is not notified here.
     */
    public void setType(TYPE type) {
        this.type = type;
        updateIcon();

        // Without views only the stored type is kept; initViews applies it later.
        if (!isAdded() || typeTab == null || eraserView == null) {
            return;
        }

        // default is selected
        typeTab.getChildAt(0).setSelected(true);
        if (typeTab.getChildAt(1) != null) {
            ((TextView)typeTab.getChildAt(1)).setTextColor(getContext().getResources().getColor(R.color.am));
        }

        selectedTab = typeTab;
        eraserView.reset();
    }

    public enum TYPE {
        TEETH, SMOOTH, POUCH
    }
}
