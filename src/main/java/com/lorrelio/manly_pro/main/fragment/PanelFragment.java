/*
 * Shows a label and three buttons that call the clear, add and group actions on the host
 * activity's ShapeCallbacks. The label text is stored, so setText works both before and after the
 * view exists. setButtonsEnabled can dim the second button and make it unclickable.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.callback.ShapeCallbacks;

public class PanelFragment extends BaseFragment {

    private TextView label;
    /**
     * Kept so that initViews can apply text set before the view was created.
     */
    private String text;
    private ShapeCallbacks panelListener;

    private View firstButton, secondButton, thirdButton;

    /**
     * Each handler calls panelListener directly, so the host activity must implement
     * ShapeCallbacks.
     */
    private void bindClicks() {
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelListener.onShapeClear();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelListener.onShapeAdd();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panelListener.onShapeGroup();
            }
        });
    }

    public void setText(String text) {
        this.text = text;

        // label is null before initViews; until then only the stored value changes.
        if (label != null)
            label.setText(text);
    }

    public void setReserved(boolean reserved) {

    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bl);
    }

    public String getText() {
        return text;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ShapeCallbacks)
            panelListener = (ShapeCallbacks) context;
    }

    @Override
    public void initViews(View contentView) {
        firstButton = contentView.findViewById(R.id.c7);
        secondButton = contentView.findViewById(R.id.d7);
        thirdButton = contentView.findViewById(R.id.iv);

        ImageView icon = (ImageView) contentView.findViewById(R.id.bl);
        label = (TextView) contentView.findViewById(R.id.bm);

        if (text != null)
            label.setText(text);

        // bind click listeners
        bindClicks();

        // display color indicators
        if (ManlyApplication.isDebug()) {
            // In debug builds the first two buttons get a solid background color.
            firstButton.setBackgroundColor(getResources().getColor(R.color.am));
            secondButton.setBackgroundColor(getResources().getColor(R.color.am));
        }
    }

    /**
     * Only the second button is affected: alpha 1 and clickable when enabled, alpha 0.3 and not
     * clickable when disabled. It uses secondButton directly, so call it only after initViews.
     */
    public void setButtonsEnabled(boolean enabled) {
        if (enabled) {
            secondButton.setAlpha(1f);
        } else {
            secondButton.setAlpha(0.3f);
        }

        secondButton.setClickable(enabled);
    }
}
