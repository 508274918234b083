/*
 * Encodes video when executed as a Runnable, usually on a worker thread: it initializes
 * CodecHolder, takes its encoder, wraps it in a VideoEncoder and encodes with the stored frame
 * callback.
 */
package com.uxcam.video.screen;

import com.uxcam.video.screen.codec.encoder.core.EncoderCore;

final class CaptureRunnable implements Runnable {
  
  final ScreenCapture screenCapture;
  final com.uxcam.callback.FrameCallback callback;
  
  CaptureRunnable(ScreenCapture screenCapture, com.uxcam.callback.FrameCallback frameCallback) {
    this.screenCapture = screenCapture;
    this.callback = frameCallback;
    
  }
  
  @Override
  public final void run() {
    // Initialization runs on every call to run, before the encoder is fetched.
    CodecHolder.initialize();
    EncoderCore videoEncoder = CodecHolder.getEncoder();
    VideoEncoder videoScreenEncoder = new VideoEncoder(videoEncoder);
    videoScreenEncoder.encode(callback);
  }
}
