/*
 * Wires one FrameRenderer and its event list to a single TextureRenderThread that draws two
 * TextureViews: the main display, and a magnifier whose PreviewRender samples the renderer's
 * preview frame through adjustable corners. The constructor registers both surfaces, and the
 * thread starts when the first of them becomes available. Beard, color lens and sticker events are
 * built bound to the same frameRenderer. addEvent appends an event and makes it current. step
 * undoes or redoes on the current event, or on the last queued one when none is current.
 */
package com.lorrelio.manly_pro.main.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.render.TextureRenderThread;
import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ColorLensEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoAnnouncer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;
import cn.beltevo.slamtexture.waaaaahhh.renderer.GlRenderer;

import com.lorrelio.debug.TouchView;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The editor's engine controller: one FrameRenderer holding the photo and its event queue, drawn
 * by one TextureRenderThread into the display TextureView and, magnified, into the preview view.
 * getRenderer() and getEngine() are this object, which makes the events on the renderer.
 */
class StickerController {
    final FrameRenderer frameRenderer;
    final TextureRenderThread renderThread = new TextureRenderThread();
    final TextureView textureView;
    final TouchView displayView;
    final PreviewView previewView;
    private final CoordinateMapper coordinateMapper = new CoordinateMapper();
    /**
     * Set by addEvent to the event it just queued; step falls back to the list's last event while
     * this is null.
     */
    GlQueneEvent currentEvent;
    /** Set by the editor: the undo and redo buttons follow the stickers it adds. */
    RedoUndoAnnouncer.Listener stickerListener;

    StickerController(FrameRenderer frameRenderer, TextureView textureView, TouchView displayView, PreviewView previewView) {
        this.frameRenderer = frameRenderer;
        this.textureView = textureView;
        this.displayView = displayView;
        this.previewView = previewView;
        // Gives the renderer its thread before any surface is added, so the renderer's
        // requestRender calls can reach that thread.
        frameRenderer.setRenderThread(renderThread);
        renderThread.addSurface(attach(textureView, frameRenderer));
        // The magnifier shares this renderer; PreviewRender.requestRender only forwards once this
        // is set.
        previewView.previewRender.frameRenderer = frameRenderer;
        renderThread.addSurface(attach(previewView, previewView.previewRender));
    }

    /** The GL thread starts with the first surface that the views get. */
    private TextureRenderThread.TextureSurfaceListener attach(TextureView view, GlRenderer renderer) {
        TextureRenderThread.TextureSurfaceListener listener = new TextureRenderThread.TextureSurfaceListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Both views share this listener code, so whichever surface arrives second finds
                // the thread already running; a second Thread.start would throw
                // IllegalThreadStateException.
                if (renderThread.getState() == Thread.State.NEW) {
                    renderThread.start();
                }
                super.onSurfaceTextureAvailable(surface, width, height);
            }
        };
        listener.setRenderer(renderer);
        view.setSurfaceTextureListener(listener);
        return listener;
    }

    /** The photo under every event. */
    void setBackground(File photo, Bitmap bitmap) {
        frameRenderer.setBackground(photo, bitmap, 0, 0);
        android.util.DisplayMetrics screen = textureView.getResources().getDisplayMetrics();
        // Before the first layout the view's width and height are 0, so the screen size stands in
        // to keep the renderer from getting a 0 by 0 view.
        frameRenderer.onViewChanged(textureView.getWidth() > 0 ? textureView.getWidth() : screen.widthPixels,
                textureView.getHeight() > 0 ? textureView.getHeight() : screen.heightPixels);
        requestRender();
    }

    StickerController getRenderer() {
        return this;
    }

    StickerController getEngine() {
        return this;
    }

    CoordinateMapper getCoordinateMapper() {
        return coordinateMapper;
    }

    TouchView getDisplayView() {
        return displayView;
    }

    List<GlQueneEvent> getEvents() {
        return frameRenderer.getEvents();
    }

    /** The event of the open tool; null when the tool has made none yet. */
    GlQueneEvent getCurrentEvent() {
        return currentEvent;
    }

    void addEvent(GlQueneEvent event) {
        // Binds the event to the renderer before it enters the list that the renderer draws from.
        event.setFreedomRender(frameRenderer);
        getEvents().add(event);
        currentEvent = event;
        // Some events have no announcer; for those, no listener is told of the addition.
        if (event.getRedoUndoAnnouncer() != null) {
            event.getRedoUndoAnnouncer().notifyListener();
        }
        requestRender();
    }

    void requestRender() {
        frameRenderer.requestRender();
    }

    /** Redraws every event from the background, as after a replaced texture. */
    void refresh() {
        frameRenderer.markDirty();
        requestRender();
    }

    /** Undoes (or redoes) the last step of the current event; false when it has none. */
    boolean step(boolean undo) {
        List<GlQueneEvent> events = getEvents();
        // With no current event and events [a, b], b is used; with an empty list, event stays null
        // and the check below returns false.
        GlQueneEvent event = currentEvent != null || events.isEmpty() ? currentEvent : events.get(events.size() - 1);
        if (event instanceof BeardEvent) {
            // a beard keeps its frame's steps without an announcer
            BeardEvent beard = (BeardEvent) event;
            // For example, undo with undoSize() 0 returns false and nothing is redrawn.
            if (undo ? beard.undoSize() <= 0 : beard.redoSize() <= 0) {
                return false;
            }
            if (undo) {
                beard.undo();
            } else {
                beard.redo();
            }
            requestRender();
            return true;
        }
        if (event == null || event.getRedoUndoAnnouncer() == null
                || !(undo ? event.getRedoUndoAnnouncer().canUndo() : event.getRedoUndoAnnouncer().canRedo())) {
            return false;
        }
        try {
            // The method is found by name at run time, and getMethod sees only public methods. A
            // class without a public no-argument undo or redo raises NoSuchMethodException, which
            // is rethrown unchecked.
            event.getClass().getMethod(undo ? "undo" : "redo").invoke(event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Notifies after the step, so listeners read the new canUndo and canRedo state.
        event.getRedoUndoAnnouncer().notifyListener();
        requestRender();
        return true;
    }

    void release() {
        // Stops the one thread that draws both views.
        renderThread.quit();
    }

    /**
     * Builds the event but does not queue it; it joins the drawn list only through addEvent.
     */
    BeardEvent createBeardEvent(float[] faceFloatsYFlipped, int texId, int width, int height) {
        return new BeardEvent(frameRenderer, texId, width, height, faceFloatsYFlipped);
    }

    ColorLensEvent createLeftColorLens(List<float[]> eyeLandmarks, int slot, int width, int height, float[] faceFloatsYFlipped) {
        return new ColorLensEvent(frameRenderer, eyeLandmarks, slot, width, height, faceFloatsYFlipped);
    }

    ColorLensEvent createRightColorLens(List<float[]> eyeLandmarks, int slot, int width, int height, float[] faceFloatsYFlipped) {
        return new ColorLensEvent(frameRenderer, eyeLandmarks, slot, width, height, faceFloatsYFlipped);
    }

    /** Queues a sticker on the quad; its view's callback then keeps the quad up to date. */
    StickerEvent addSticker(float[] pointArray, int type, int slot) {
        // A null quad becomes eight zeros, all four x, y corners at the origin, until the
        // sticker's view supplies real points.
        StickerEvent event = new StickerEvent(frameRenderer, type, slot, pointArray == null ? new float[8] : pointArray);
        // The listener is set before addEvent, so the notifyListener call inside addEvent already
        // reaches the editor's buttons.
        event.getRedoUndoAnnouncer().setListener(stickerListener);
        addEvent(event);
        return event;
    }

    /** Maps points from the view's 0..1 space into the photo's, through the renderer's transform. */
    class CoordinateMapper {
        /**
         * The transform is read on every call, so the mapping follows the renderer's current
         * state; mapPoints gives the same result.
         */
        float[] map(float[] points) {
            return frameRenderer.getTransform().toImageCoords(points);
        }

        float[] mapPoints(float[] points) {
            return map(points);
        }
    }

    /** The magnifier: draws the part of the photo given by the preview render's four corners. */
    public static class PreviewView extends TextureView {
        /**
         * Created with the view, so the render exists before StickerController attaches it to the
         * thread.
         */
        final PreviewRender previewRender = new PreviewRender();

        public PreviewView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Non-opaque, so whatever the GL draw leaves transparent shows the views beneath.
            setOpaque(false);
        }

        PreviewRender getPreviewRender() {
            return previewRender;
        }

        void requestRender() {
            previewRender.requestRender();
        }
    }

    static class PreviewRender implements GlRenderer {
        FrameRenderer frameRenderer;
        /**
         * Cloned so that this render's changes never alter the shared MyGl array.
         */
        private float[] pointArray = MyGl.TEXTURE_COORDS.clone();
        private int width, height;
        private boolean dirty = true;

        /** Corners left-top, left-bottom, right-top, right-bottom in the photo's 0..1 space. */
        void setPointArray(float[] points) {
            // Takes the input as four x, y pairs p0 to p3 and stores them in the order p1, p3, p0,
            // p2. For example, (0,0), (1,0), (0,1), (1,1) are stored as (1,0), (1,1), (0,0),
            // (0,1). At least eight floats are required.
            pointArray = new float[]{points[2], points[3], points[6], points[7], points[0], points[1], points[4], points[5]};
            requestRender();
        }

        float[] getPointArray() {
            return pointArray;
        }

        @Override
        public void setSurfaceSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void requestRender() {
            // The flag is set even before frameRenderer is attached; only the wake-up of the
            // shared thread needs the renderer.
            dirty = true;
            if (frameRenderer != null) {
                frameRenderer.requestRender();
            }
        }

        @Override
        public void updateFrame() {
        }

        @Override
        public boolean isDirty() {
            return dirty;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void resize(int width, int height) {
            setSurfaceSize(width, height);
        }

        @Override
        public void draw() {
            // Cleared before drawing, so a requestRender that arrives during the draw marks it
            // dirty again.
            dirty = false;
            // Samples the preview frame's texture over the full VERTICES quad, using pointArray as
            // texture coordinates, into a viewport the size of this surface.
            frameRenderer.getDrawer().draw(0, frameRenderer.getPreviewFrame().getInputTexture().getTextureId(), new int[]{0, 0, width, height},
                    MyGl.toFloatBuffer(MyGl.VERTICES), MyGl.toFloatBuffer(pointArray));
        }

        @Override
        public Collection<? extends GlQueneEvent> getEvents() {
            // The photo's events belong to frameRenderer, so this render has none of its own to
            // process.
            return Collections.<GlQueneEvent>emptyList();
        }
    }
}
