/*
 * TextureView that starts non-opaque and registers itself as its own SurfaceTexture listener.
 * Every callback is empty, so the view renders nothing on its own.
 */
package com.lorrelio.debug;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class TestTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public TestTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOpaque(false);
        setSurfaceTextureListener(this);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Rect screenRect = new Rect();
        Rect wallpaperRect = new Rect();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture once it is destroyed,
        // since nothing here keeps using it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


}
