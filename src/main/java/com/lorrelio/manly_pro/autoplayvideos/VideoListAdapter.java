/*
 * Builds each RecyclerView row in code (a vertical LinearLayout with a 16:9 video view and two
 * text lines) and fills it from the AutoplayVideo at that position. onCreateViewHolder makes the
 * views once and VideoHolder keeps them. onBindViewHolder rewrites the texts, the image and the
 * click listener each time a row is reused. A tap passes the item's getThumbnail() to
 * SingleVideoCourseActivity.launch.
 */
package com.lorrelio.manly_pro.autoplayvideos;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelio.manly_pro.setting.SingleVideoCourseActivity;

import java.io.File;
import java.util.List;

/**
 * The course list's adapter: one row per course with its video (first frame until it plays), name
 * and description; a tap opens that course.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {
    /**
     * Tag put on every row's video view; it is package-visible, so other classes in this package
     * can compare against it.
     */
    static final String VIDEO_TAG = "aah_video";
    private final Activity activity;
    private final List<AutoplayVideo> videos;

    public VideoListAdapter(Activity activity, List<AutoplayVideo> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final AAH_VideoImage video;
        final TextView name;
        final TextView info;

        VideoHolder(LinearLayout row, AAH_VideoImage video, TextView name, TextView info) {
            super(row);
            this.video = video;
            this.name = name;
            this.info = info;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // 8 dp in pixels: a density of 2.0 gives 16 px on each side; the cast truncates, so a
        // density of 1.5 gives 12.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AAH_VideoImage video = new AAH_VideoImage(activity);
        video.setTag(VIDEO_TAG);
        // Height of a 16:9 frame across the screen width: a 1080 px screen gives 1080 * 9 / 16 =
        // 607 px, because integer division drops the fraction.
        int height = activity.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        row.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView name = new TextView(activity);
        name.setTextColor(Color.BLACK);
        name.setTextSize(16);
        row.addView(name);
        TextView info = new TextView(activity);
        info.setTextColor(Color.DKGRAY);
        row.addView(info);
        return new VideoHolder(row, video, name, info);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        final AutoplayVideo item = videos.get(position);
        holder.itemView.setTag(item.getSubtitle());
        holder.name.setText(item.getPath());
        holder.info.setText(item.getDuration());
        // Made visible on every bind, whatever state the reused row left it in.
        holder.video.getImageView().setVisibility(View.VISIBLE);
        // The image is set only when the uri's path exists on disk; a null uri or a missing file
        // clears the image and shows gray instead.
        if (item.getUri() != null && new File(item.getUri().getPath()).exists()) {
            holder.video.getImageView().setImageURI(item.getUri());
        } else {
            holder.video.getImageView().setImageDrawable(null);
            holder.video.getImageView().setBackgroundColor(Color.GRAY);
        }
        // item is final, so the listener keeps the item bound now; each bind replaces the previous
        // listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleVideoCourseActivity.launch(activity, item.getThumbnail());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
