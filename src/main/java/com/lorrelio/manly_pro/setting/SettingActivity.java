/*
 * Settings screen in which four views in the layout share this activity as their click listener.
 * onClick dispatches on the view id: the photo size dialog, VideoCourseActivity started with 0,
 * the feedback flow from RateDialogActivity, or closing the screen.
 */
package com.lorrelio.manly_pro.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.activity.RateDialogActivity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;

/**
 * The settings: the photo size, the video courses, and feedback / rating.
 */
public class SettingActivity extends AnalyticActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewCompat(R.id.setting_back).setOnClickListener(this);
        findViewCompat(R.id.setting_photo_size).setOnClickListener(this);
        findViewCompat(R.id.setting_video_course).setOnClickListener(this);
        findViewCompat(R.id.setting_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id is the only way to tell the four views apart, since they share one listener;
        // an id that was not registered in onCreate falls to default and does nothing.
        switch (v.getId()) {
            case R.id.setting_photo_size:
                PhotoSizeDialog.create(this).show();
                break;
            case R.id.setting_video_course:
                VideoCourseActivity.start(this, 0);
                break;
            case R.id.setting_feedback:
                RateDialogActivity.launchFeedback(this);
                break;
            case R.id.setting_back:
                finish();
                break;
            default:
                break;
        }
    }
}
