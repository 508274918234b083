/*
 * Presents eight tool buttons, keeps the tapped one selected and reports each choice to a
 * ToolListener. The listener comes from the parent fragment or, failing that, the host activity.
 * initViews routes every button to this fragment's onClick. It then preselects the eraser and
 * notifies the listener straight away, so a listener must already be found by the time the views
 * are built. onClick maps the tapped id to a button and a listener method, then marks that button
 * selected and clears the rest.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.content.Context;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool for editing images
 */
public class ToolSelectFragment extends BaseFragment implements View.OnClickListener {

    private View eraserButton;
    private View blurButton;
    private View stickerButton;
    private View textButton;
    private View shapeButton;
    private View maskButton;
    private View colorButton;
    private View effectButton;

    private ToolListener toolListener;

    @Override
    protected void initViews(View rootView) {
        eraserButton = findView(rootView, R.id.pe);
        blurButton = findView(rootView, R.id.pc);
        stickerButton = findView(rootView, R.id.pm);
        maskButton = findView(rootView, R.id.pg);
        colorButton = findView(rootView, R.id.po);
        effectButton = findView(rootView, R.id.pr);
        textButton = findView(rootView, R.id.pp);
        shapeButton = findView(rootView, R.id.ph);
        eraserButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        maskButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);

        eraserButton.setSelected(true);
        // Needs the listener found in onAttach, since this first notification has no null check,
        // unlike onClick.
        toolListener.onEraserClicked();
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first; if neither implements ToolListener the field stays
        // null and onClick ignores taps.
        if (getParentFragment() instanceof ToolListener) {
            toolListener = (ToolListener) getParentFragment();
        } else if (context instanceof ToolListener) {
            toolListener = (ToolListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps after the fragment is detached or when no listener was found.
        if (!isAdded() || toolListener == null) return;
        View selected = null;
        // Rebuilt on each click so the loop below can rewrite the selection on all eight buttons.
        List<View> views = new ArrayList<>();
        views.add(eraserButton);
        views.add(blurButton);
        views.add(stickerButton);
        views.add(maskButton);
        views.add(colorButton);
        views.add(effectButton);
        views.add(textButton);
        views.add(shapeButton);
        // Listener methods do not follow the button field names: stickerButton calls
        // onFlipClicked, effectButton calls onStickerClicked and shapeButton calls
        // onRotateClicked.
        switch (v.getId()) {
            case R.id.pe:
                selected = eraserButton;
                toolListener.onEraserClicked();
                break;
            case R.id.pc:
                selected = blurButton;
                toolListener.onBlurClicked();
                break;
            case R.id.pm:
                selected = stickerButton;
                toolListener.onFlipClicked();
                break;
            case R.id.pg:
                selected = maskButton;
                toolListener.onMaskClicked();
                break;
            case R.id.po:
                selected = colorButton;
                toolListener.onColorClicked();
                break;
            case R.id.pr:
                selected = effectButton;
                toolListener.onStickerClicked();
                break;
            case R.id.pp:
                selected = textButton;
                toolListener.onTextClicked();
                break;
            case R.id.ph:
                selected = shapeButton;
                toolListener.onRotateClicked();
                break;
            // An unmatched id leaves selected null, so the loop below deselects every button.
            default:
        }
        for (View view : views) {
            // Each button's selected state is rewritten, so the previous choice is cleared without
            // being tracked separately.
            if (view.equals(selected)) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Receives one callback per tool tap, and one at startup for the preselected eraser.
     */
    public interface ToolListener {
        void onFlipClicked();

        void onRotateClicked();

        void onMaskClicked();

        void onEraserClicked();

        void onBlurClicked();

        void onTextClicked();

        void onStickerClicked();

        void onColorClicked();
    }
}
