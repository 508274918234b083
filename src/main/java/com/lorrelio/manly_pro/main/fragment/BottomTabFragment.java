/*
 * Shows a row of seven tappable items, each sized from the screen width, and forwards each tap to
 * a BottomTabListener. onAttach picks the listener, preferring a parent fragment over the host
 * context. initViews then looks up the seven views, attaches one click handler per item and sets
 * the widths. Clicks are forwarded only while the fragment is added and a listener exists, so a
 * tap under a host that implements neither interface does nothing.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;
import com.lorrelio.manly_pro.common.ScreenUtils;

public class BottomTabFragment extends BaseFragment {

    /**
     * Null when neither the parent fragment nor the host context implements BottomTabListener;
     * every click handler checks for that before calling it.
     */
    private BottomTabListener listener;
    private View itemFirst;
    private View itemSecond;
    private View itemThird;
    private View itemFourth;
    private View itemFifth;
    private View itemSixth;
    private View itemSeventh;

    /**
     * Gives each item a width of the screen width divided by 4.5, truncated to int. If
     * getScreenWidth() returns 1080, each item gets 240, so about four and a half items fit across
     * the screen and the seven together span 1680. This needs all seven fields filled by initViews
     * first.
     */
    private void resizeItems() {
        ViewGroup.LayoutParams params = itemFirst.getLayoutParams();
        params.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemFirst.setLayoutParams(params);

        ViewGroup.LayoutParams params1 = itemSecond.getLayoutParams();
        params1.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemSecond.setLayoutParams(params1);

        ViewGroup.LayoutParams params3 = itemThird.getLayoutParams();
        params3.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemThird.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = itemFourth.getLayoutParams();
        params4.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemFourth.setLayoutParams(params4);

        ViewGroup.LayoutParams params5 = itemFifth.getLayoutParams();
        params5.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemFifth.setLayoutParams(params5);

        ViewGroup.LayoutParams params6 = itemSixth.getLayoutParams();
        params6.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemSixth.setLayoutParams(params6);

        ViewGroup.LayoutParams params7 = itemSeventh.getLayoutParams();
        params7.width = (int) (ScreenUtils.getScreenWidth() / 4.5f);
        itemSeventh.setLayoutParams(params7);
    }

    /**
     * Each handler maps one view to one listener method. The isAdded check drops taps that arrive
     * while the fragment is not attached to its host.
     */
    private void bindClicks() {
        itemFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null)
                    listener.onItemFirst();
            }
        });
        itemSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null)
                    listener.onItemSecond();
            }
        });
        itemThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null)
                    listener.onItemThird();
            }
        });
        itemFourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null)
                    listener.onItemFourth();
            }
        });
        itemFifth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null)
                    listener.onItemFifth();
            }
        });
        itemSixth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null) listener.onItemSixth();
            }
        });
        itemSeventh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdded() && listener != null)
                    listener.onItemSeventh();
            }
        });
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bz);
    }

    /**
     * The parent fragment is checked first. When this fragment is nested inside one that
     * implements BottomTabListener, that fragment receives the taps even if the activity
     * implements the interface too.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof BottomTabListener){
            listener = (BottomTabListener) getParentFragment();
        }else if (context instanceof BottomTabListener){
            listener = (BottomTabListener) context;
        }
    }

    @Override
    public void initViews(View v) {
        itemFirst = findView(v, R.id.pi);
        itemSecond = findView(v, R.id.p9);
        itemThird = findView(v, R.id.pn);
        itemFourth = findView(v, R.id.pa);
        itemFifth = findView(v, R.id.pf);
        itemSixth = findView(v, R.id.pd);
        itemSeventh = findView(v,R.id.pl);

        // Click binding and resizing both dereference the seven fields, so they must come after
        // the lookups above.
        bindClicks();

        // Forces the third item visible regardless of the visibility set in the layout.
        itemThird.setVisibility(View.VISIBLE);

        resizeItems();
    }

    /**
     * Callback contract for the seven items, with one method per item in the same order as the
     * item fields.
     */
    public interface BottomTabListener{
        void onItemFirst();
        void onItemSecond();
        void onItemThird();
        void onItemFourth();
        void onItemFifth();
        void onItemSixth();
        void onItemSeventh();
    }
}
