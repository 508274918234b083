/*
 * Shows two buttons and forwards their debounced, logged clicks to a CardActionListener picked up
 * when the fragment attaches. The listener can be the host activity or a parent fragment.
 * initParams supplies the layout and initViews wires both buttons. The listener reference lives
 * only between onAttach and onDetach.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.click.LoggingDebouncedClickListener;

public class CardFragment extends BaseFragment {

    private CardActionListener listener;

    private View firstButton;

    private View secondButton;

    @Override
    public void initParams() {
        setLayoutId(R.layout.c_);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first and the parent fragment second, so when both implement the
        // interface the parent fragment wins.
        if (getContext() instanceof CardActionListener) {
            listener = (CardActionListener) getContext();
        }
        if (getParentFragment() instanceof CardActionListener) {
            listener = (CardActionListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to its former host.
        listener = null;
    }

    @Override
    protected void initViews(View rootView) {
        firstButton = findView(rootView, R.id.bs);
        secondButton = findView(rootView, R.id.bx);
        firstButton.setOnClickListener(new LoggingDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onFirstAction();
            }
        });
        secondButton.setOnClickListener(new LoggingDebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onSecondAction();
            }
        });
    }

    public interface CardActionListener {
        void onFirstAction();

        void onSecondAction();
    }
}
