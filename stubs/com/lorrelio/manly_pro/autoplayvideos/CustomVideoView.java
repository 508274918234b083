package com.lorrelio.manly_pro.autoplayvideos;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the autoplay-videos library's video view (not served): a VideoView that plays a
 * video of the app's assets, copied once to the cache because a VideoView takes only paths.
 */
public class CustomVideoView extends VideoView {
    private Activity activity;
    private boolean looping;

    public CustomVideoView(Context context) {
        super(context);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
            }
        });
    }

    public void set_act(Activity activity) {
        this.activity = activity;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Plays the asset at path (e.g. "video/course1.mp4"). */
    public void setAssetsPath(String path) {
        Context context = activity != null ? activity : getContext();
        File file = new File(context.getCacheDir(), "videos/" + path);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(path); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        setVideoPath(file.getPath());
        start();
    }
}
