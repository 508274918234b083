/*
 * Shows a title whose string resource id is read from the "stringId" argument when the view is
 * built; setTitleResource can replace it later.
 */
package com.lorrelio.manly_pro.main.fragment;

import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.base.BaseFragment;

public class TitleFragment extends BaseFragment {

    private TextView titleView;

    @Override
    public void initViews(View contentView) {
        // The stringId argument is read next; if getArguments() returns null, this throws.
        titleView = (TextView) findView(contentView, R.id.g2);

        // by default set the resource
        setTitleResource(getArguments().getInt("stringId"));
    }

    public void setTitleResource(int res) {
        if (titleView != null) {
            titleView.setText(res);
        }
    }

    @Override
    public void initParams() {
        setLayoutId(R.layout.bw);
    }
}
