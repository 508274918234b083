package com.lorrelio.manly_pro.autoplayvideos;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the autoplay-videos library's list (not served): after each scroll it plays the
 * video of the first visible row (or of every visible row) and stops the others. Videos play
 * from the app's assets; nothing is downloaded.
 */
public class AAH_CustomRecyclerView extends RecyclerView {
    private Activity activity;
    private boolean playOnlyFirstVideo;

    public AAH_CustomRecyclerView(Context context) {
        super(context);
    }

    public AAH_CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPlayOnlyFirstVideo(boolean playOnlyFirstVideo) {
        this.playOnlyFirstVideo = playOnlyFirstVideo;
    }

    /** Only assets are played, so there is no file type to check. */
    public void setCheckForMp4(boolean checkForMp4) {
    }

    /** Nothing is downloaded (see setDownloadVideos). */
    public void setDownloadPath(String path) {
    }

    public void setDownloadVideos(boolean downloadVideos) {
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        boolean playing = false;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            AAH_VideoImage video = row.findViewWithTag(VideoListAdapter.VIDEO_TAG);
            if (video == null) continue;
            CustomVideoView view = video.getCustomVideoView();
            if (!playing || !playOnlyFirstVideo) {
                playing = true;
                if (!view.isPlaying()) {
                    view.set_act(activity);
                    view.setAssetsPath((String) row.getTag());
                    video.getImageView().setVisibility(View.GONE);
                }
            } else {
                view.stopPlayback();
                video.getImageView().setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopVideos() {
        for (int i = 0; i < getChildCount(); i++) {
            AAH_VideoImage video = getChildAt(i).findViewWithTag(VideoListAdapter.VIDEO_TAG);
            if (video != null) video.getCustomVideoView().stopPlayback();
        }
    }
}
