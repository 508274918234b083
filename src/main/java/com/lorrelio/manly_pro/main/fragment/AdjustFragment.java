package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;

/**
 * The adjust tool's eight parameters, in AdjustFilter's order: brightness, contrast, saturation,
 * sharpness, warmth, highlights, shadows and vignette. A tap picks the one that the editor's
 * slider sets; the first is picked at the start.
 */
public class AdjustFragment extends BaseFragment {

    private AdjustListener listener;
    private ViewGroup items;

    @Override
    public void initParams() {
        setLayoutId(R.layout.tools_adjust);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AdjustListener) {
            listener = (AdjustListener) context;
        }
    }

    @Override
    protected void initViews(View v) {
        items = findView(v, R.id.tools_adjust_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setOnClickListener(this);
        }
        items.getChildAt(0).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setSelected(items.getChildAt(i) == v);
        }
        listener.onAdjustSelected(items.indexOfChild(v));
    }

    public interface AdjustListener {
        /** index: 0..7, the parameter's place in the adjust params. */
        void onAdjustSelected(int index);
    }
}
