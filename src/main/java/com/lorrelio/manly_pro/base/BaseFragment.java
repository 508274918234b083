/*
 * Base for fragments that inflate the layout held in layoutId and pass the inflated root to
 * subclass hooks. onCreateView calls initParams, inflates, then calls initViews. Subclasses that
 * opt in through needsEventBus are registered with EventBus in onCreate and unregistered in
 * onDestroy.
 */
package com.lorrelio.manly_pro.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrelio.manly_pro.common.EventBus;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

    private int layoutId;


    // Returning true registers this fragment with the event bus.
    protected boolean needsEventBus() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needsEventBus is checked again in onDestroy, so it must give the same answer both times
        // or registration and unregistration fall out of step.
        if (!needsEventBus()) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initParams runs before inflation, so a subclass can call setLayoutId there. If nothing
        // sets it, layoutId stays 0 and inflate is given 0.
        initParams();
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    public abstract void initParams();

    protected abstract void initViews(View view);

    @Override
    public void onClick(View view) {

    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!needsEventBus()) {
            return;
        }
        EventBus.getDefault().unregister(this);
    }

    protected <T extends View> T findView(@NonNull View root, @IdRes int id) {
        return root.findViewById(id);
    }
}
