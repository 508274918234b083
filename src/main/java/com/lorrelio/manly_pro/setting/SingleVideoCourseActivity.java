/*
 * Plays one video course full screen, picked by an id string passed in the launch intent. On
 * create it reads the bundled asset "video/config.json" with Gson into AutoplayVideo items. It
 * keeps the first item whose thumbnail field equals that id, then shows the item's name and info
 * text and loops its asset video in the custom video view. If the id is missing or matches
 * nothing, the layout is shown without bound views or a close handler. Closing by button or back
 * key goes through finish, which plays the exit animation.
 */
package com.lorrelio.manly_pro.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lorrelio.manly_pro.autoplayvideos.AAH_VideoImage;
import com.lorrelio.manly_pro.autoplayvideos.AutoplayVideo;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.entity.VideoCourseEntity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SingleVideoCourseActivity extends AnalyticActivity {
    static {
        new Random().nextInt(10000);
    }

    private View closeView;
    private TextView titleView;
    private TextView descriptionView;
    private AAH_VideoImage videoView;
    private String videoType;
    private AutoplayVideo selectedVideo;
    private final List<AutoplayVideo> videoItems = new ArrayList<>();

    /**
     * The id travels as the "video_type" string extra; onCreate compares it with each entry's
     * video id. The first entry with that id wins.
     */
    public static void launch(Activity activity, String videoType) {
        Intent intent = new Intent(activity, SingleVideoCourseActivity.class);
        intent.putExtra("video_type", videoType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.a7, 0);
    }

    /**
     * Fills videoItems from the asset config. Each entry's fields land in AutoplayVideo setters
     * whose names differ from their contents: subtitle gets the asset path prefixed with "video/",
     * thumbnail the video id, duration the info text and path the video name. The uri points to a
     * PNG named after the video in the first-frame directory. On an IOException the list keeps
     * whatever was added before the failure.
     */
    private void loadVideos() {
        try {
            InputStream is = getAssets().open("video/config.json");
            JsonReader reader = new JsonReader(new InputStreamReader(is));

            Gson gson = new Gson();

            List<VideoCourseEntity> list = gson.fromJson(reader, new TypeToken<List<VideoCourseEntity>>() {
            }.getType());

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AutoplayVideo item = new AutoplayVideo();
                    item.setSubtitle("video/" + list.get(i).getVideoPath());
                    item.setThumbnail(list.get(i).getVideoID());
                    item.setDuration(list.get(i).getVideoInfo());
                    item.setPath(list.get(i).getVideoName());
                    item.setUri(Uri.fromFile(new File(FileUtils.getVideoFirstFrameDir() + "/" + FileUtils.toPngFileName(list.get(i).getVideoName()))));
                    videoItems.add(item);
                }
            }

            is.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridden so every exit, including the back key below, plays the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.aa);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        if (getIntent() != null) {
            videoType = getIntent().getStringExtra("video_type");
        }
        // With no id there is nothing to look up, so views stay unbound.
        if (TextUtils.isEmpty(videoType)) {
            return;
        }
        loadVideos();
        // Matching uses the thumbnail field because loadVideos stores the config's video id there.
        for (int i = 0; i < videoItems.size(); i++) {
            if (videoType.equals(videoItems.get(i).getThumbnail())) {
                selectedVideo = videoItems.get(i);
                break;
            }
        }

        // No match leaves the activity showing the bare layout; the close button gets no listener
        // in this case.
        if (selectedVideo == null) {
            return;
        }

        closeView = findViewCompat(R.id.j6);

        titleView = (TextView) findViewCompat(R.id.s2);
        descriptionView = (TextView) findViewCompat(R.id.rg);
        findViewCompat(R.id.hg);
        videoView = (AAH_VideoImage) findViewCompat(R.id.sd);

        // Path holds the video name and duration holds the info text, as filled in loadVideos.
        titleView.setText(this.selectedVideo.getPath());
        descriptionView.setText(this.selectedVideo.getDuration());

        // The player needs the activity before it is made visible and given the "video/..." asset
        // path; looping makes playback repeat until the screen closes.
        videoView.getCustomVideoView().set_act(this);
        videoView.getCustomVideoView().setVisibility(View.VISIBLE);
        videoView.getCustomVideoView().setAssetsPath(this.selectedVideo.getSubtitle());
        videoView.getCustomVideoView().setLooping(true);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }
}
