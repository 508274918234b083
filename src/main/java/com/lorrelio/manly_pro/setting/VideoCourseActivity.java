/*
 * Lists every video course from the bundled "video/config.json" in an autoplaying RecyclerView.
 * onCreate loads the entries into AutoplayVideo items, hands them to a VideoListAdapter, and
 * configures the list to play only the first visible video from assets without downloading. It
 * then scrolls to the index passed as the "video_type" int extra and nudges the scroll by one
 * pixel each way. onStop halts playback.
 */
package com.lorrelio.manly_pro.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lorrelio.manly_pro.autoplayvideos.AAH_CustomRecyclerView;
import com.lorrelio.manly_pro.autoplayvideos.AutoplayVideo;
import com.lorrelio.manly_pro.autoplayvideos.VideoListAdapter;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.entity.VideoCourseEntity;
import com.lorrelio.manly_pro.utils.analytic.AnalyticActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoCourseActivity extends AnalyticActivity {

    /**
     * Here the "video_type" extra is an int used as the list position, unlike the string id
     * SingleVideoCourseActivity reads under the same key.
     */
    public static void start(Activity activity, int videoType) {
        if (activity != null) {
            Intent in = new Intent(activity, VideoCourseActivity.class);
            in.putExtra("video_type", videoType);
            activity.startActivity(in);
            activity.overridePendingTransition(R.anim.a7, 0);
        }
    }

    View backButton;
    AAH_CustomRecyclerView videoList;
    private final List<AutoplayVideo> videoItems = new ArrayList<>();

    /**
     * Uses the same field mapping as SingleVideoCourseActivity: subtitle holds the "video/" asset
     * path, thumbnail the id, duration the info text, path the name and uri the first-frame PNG.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        backButton = findViewCompat(R.id.hd);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoList = (AAH_CustomRecyclerView) findViewCompat(R.id.a);
        // Must run before the adapter is built so the adapter receives the filled list.
        loadVideos();

        VideoListAdapter adapter = new VideoListAdapter(this,
                videoItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(layoutManager);
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.setActivity(this);
        // Only one video plays at a time; videos are not checked for mp4 and none are downloaded,
        // so the download path is set but not used for fetching.
        videoList.setPlayOnlyFirstVideo(true);
        videoList.setCheckForMp4(false);
        videoList.setDownloadPath(Environment.getExternalStorageDirectory() + "/MyVideo");
        videoList.setDownloadVideos(false);
        videoList.setAdapter(adapter);

        if (getIntent() != null) {
            int position = getIntent().getIntExtra("video_type", 0);
            // Clamps the requested index into range: with 5 items an extra of 7 becomes 4 and -2
            // becomes 0. With an empty list the first check gives -1, which the second turns into
            // 0.
            if (position >= adapter.getItemCount()) position = adapter.getItemCount() - 1;
            if (position < 0) position = 0;
            videoList.scrollToPosition(position);
        }

        // Nudge the list so the visible video gets picked up for playback
        videoList.smoothScrollBy(0, 1);
        videoList.smoothScrollBy(0, -1);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback when the screen is no longer visible; the list is set in onCreate, so it
        // is non-null here.
        videoList.stopVideos();
    }
}
