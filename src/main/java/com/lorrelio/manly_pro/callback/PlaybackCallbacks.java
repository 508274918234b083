/*
 * Declares four parameterless hooks for playback state changes; none carries data or returns
 * anything.
 */
package com.lorrelio.manly_pro.callback;

/**
 * media playback callbacks
 */

public interface PlaybackCallbacks {
    public void onPlayPause();

    public void onPlayResume();

    public void onPlayStart();

    public void onPlayStop();
}
