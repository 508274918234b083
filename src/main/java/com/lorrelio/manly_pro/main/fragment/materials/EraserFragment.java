/*
 * Shows three EraserView toggles and forwards their selection to an EraserListener. The listener
 * is the parent fragment if it implements the interface, otherwise the host activity. Choosing a
 * side on one view resets the other two views. It then calls that view's listener method with true
 * for the right side and false for the left. Once all three handlers are registered, a
 * programmatic click on a child of the eraser view starts it in a chosen state.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.content.Context;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.widget.EraserView;

public class EraserFragment extends BaseFragment {
    private EraserListener eraserListener;
    private EraserView eraserView;
    private EraserView restoreView;
    private EraserView magicView;

    @Override
    public void initParams() {
        setLayoutId(R.layout.bm);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence over the activity, and in debug builds a missing
        // listener fails at attach time rather than at the first tap.
        if (getParentFragment() instanceof EraserListener) {
            eraserListener = (EraserListener) getParentFragment();
        } else if (context instanceof EraserListener) {
            eraserListener = (EraserListener) context;
        }
        if (ManlyApplication.isDebug() && eraserListener == null) {
            throw new RuntimeException("click listener null");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to its host after detaching; handlers firing
        // after this point would hit a null listener.
        eraserListener = null;
        super.onDetach();
    }

    @Override
    protected void initViews(View rootView) {
        eraserView = (EraserView) rootView.findViewById(R.id.ee);
        eraserView.setContent(R.drawable.kj, R.drawable.m7, ResUtil.getString(R.string.g1));
        restoreView = (EraserView) rootView.findViewById(R.id.ef);
        restoreView.setContent(R.drawable.kn, R.drawable.m7, ResUtil.getString(R.string.gj));
        magicView = (EraserView) rootView.findViewById(R.id.ec);
        magicView.setContent(R.drawable.kl, R.drawable.m7, ResUtil.getString(R.string.ap));
        eraserView.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                magicView.reset();
                restoreView.reset();
                eraserListener.onEraserToggled(false);
            }

            @Override
            public void onRightSelected() {
                magicView.reset();
                restoreView.reset();
                eraserListener.onEraserToggled(true);
            }
        });
        magicView.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                restoreView.reset();
                eraserView.reset();
                eraserListener.onMagicToggled(false);
            }

            @Override
            public void onRightSelected() {
                restoreView.reset();
                eraserView.reset();
                eraserListener.onMagicToggled(true);
            }
        });
        restoreView.setOnEraserClickListener(new EraserView.EraserClickListener() {
            @Override
            public void onLeftSelected() {
                magicView.reset();
                eraserView.reset();
                eraserListener.onRestoreToggled(false);
            }

            @Override
            public void onRightSelected() {
                magicView.reset();
                eraserView.reset();
                eraserListener.onRestoreToggled(true);
            }
        });
        // Runs only after all three handlers are set, so any callback the click produces reaches a
        // registered handler.
        eraserView.findViewById(R.id.ed).performClick();
    }

    /**
     * Receives mode changes; enable is true when the right side of the matching view is chosen and
     * false for the left side.
     */
    public interface EraserListener {
        void onEraserToggled(boolean enable);

        void onRestoreToggled(boolean enable);

        void onMagicToggled(boolean enable);
    }
}
