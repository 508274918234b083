/*
 * Runs one GL thread that draws each registered TextureView surface through its GlRenderer. run
 * waits on lock until a surface is added or quit is called, creates the shared EglCore once, then
 * enters renderFrames. renderFrames makes each surface current and lets its renderer update, and
 * draw and swap when dirty. Passes are spaced at least 14 ms apart, and the loop waits on lock
 * whenever a pass draws nothing. requestRender, addSurface and quit wake it by notifying lock.
 */
package cn.beltevo.slamtexture.render;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Log;
import android.view.TextureView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGL10;

import cn.beltevo.slamtexture.waaaaahhh.egl.EglCore;
import cn.beltevo.slamtexture.waaaaahhh.egl.EglSurfaceBase;
import cn.beltevo.slamtexture.waaaaahhh.egl.EglWindowSurface;
import cn.beltevo.slamtexture.waaaaahhh.renderer.GlRenderer;

public class TextureRenderThread extends Thread {

    /**
     * Monitor used to wait and to wake the render loop. requestRender and quit set their flags
     * under it.
     */
    private Object lock = new Object();

    private boolean quitting;
    /**
     * Starts true so the first pass after a surface arrives tries to draw.
     */
    private boolean needsRedraw = true;
    /**
     * When true, passes draw every renderer whether dirty or not and never wait on lock.
     */
    private boolean suspended = false;

    /**
     * Copy-on-write, so addSurface can add while renderFrames iterates.
     */
    private List<TextureSurfaceListener> surfaces = new CopyOnWriteArrayList<>();

    /**
     * Starts true and is never assigned in this class. It decides whether a destroyed
     * SurfaceTexture is left to TextureView or released by release().
     */
    private static volatile boolean sKeepTextures = true;

    private EglCore eglCore;

    private static FrameTimer sFrameTimer = new FrameTimer("---------frameh-------");

    private long lastFrameTime = 0;

    public TextureRenderThread() {
        super("TextureViewGL Renderer");
    }

    /**
     * latestTexture follows the TextureView callbacks, while surfaceTexture is the one the current
     * EGL surface was built on. createEglSurface, called from renderFrames, brings the two into
     * line.
     */
    public static class TextureSurfaceListener implements TextureView.SurfaceTextureListener{
        private GlRenderer renderer;

        private SurfaceTexture surfaceTexture;
        private EglWindowSurface eglSurface;
        private SurfaceTexture latestTexture;


        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            latestTexture = surface;
            if (renderer != null) {
                renderer.setSurfaceSize(width, height);
                renderer.requestRender();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing this makes the next createEglSurface drop the EGL surface, and
            // requestRender makes that pass happen soon.
            latestTexture = null;
            if (sKeepTextures) {
                // We won't destroy the texture; we'll let the consumer do that
                // eventually.
                Log.i("hhhhgltexture", "Allowing TextureView to release SurfaceTexture");
            } else {
                surfaceTexture = null;
            }
            if (renderer != null) {
                renderer.requestRender();
            }

            // Returning true tells TextureView to release the SurfaceTexture itself.
            return sKeepTextures;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            latestTexture = surface;
            if (renderer != null) {
                renderer.setSurfaceSize(width, height);
                renderer.requestRender();
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        public void setRenderer(GlRenderer renderer) {
            this.renderer = renderer;
        }

        public void createEglSurface(EglCore eglCore) {
            // A changed or vanished texture invalidates the EGL surface built on the old one, so
            // that surface is released first.
            if (latestTexture != surfaceTexture || surfaceTexture == null) {
                if (eglSurface != null) {
                    eglSurface.release();
                    eglSurface = null;
                }
                surfaceTexture = latestTexture;
            }

            if (eglSurface == null) {
                if (surfaceTexture != null) {
                    eglSurface = new EglWindowSurface(eglCore, surfaceTexture);
                }
            }
        }

        public void release() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            if (!sKeepTextures) {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
            }
        }
    }

    private boolean renderFrames() {
        while (true) {
            sFrameTimer.logStep("\n start" + (needsRedraw || suspended));
            if (quitting) {
                return true;
            }
            // Returning false sends run back to waiting for a surface, keeping the EglCore.
            if (surfaces.isEmpty()) {
                return false;
            }
            long now = SystemClock.elapsedRealtime();
            boolean shouldWait = true;
            if (needsRedraw || suspended) {
                synchronized (lock) {
                    // Cleared before drawing, so a requestRender arriving mid-pass sets it again
                    // and forces another pass.
                    needsRedraw = false;
                }
                shouldWait = !suspended;
                // With lastFrameTime 1000 and now 1006, this sleeps 8 ms.
                if (now < lastFrameTime + 14) {
                    try {
                        try {
                            sFrameTimer.logStep("sleep" + (lastFrameTime + 14 - now));
                            Thread.sleep(lastFrameTime + 14 - now);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        now = SystemClock.elapsedRealtime();
                    }
                }
                lastFrameTime = now;

                for (TextureSurfaceListener surface : surfaces) {
                    surface.createEglSurface(eglCore);

                    EglSurfaceBase eglSurface = surface.eglSurface;
                    if (eglSurface == null) {
                        sFrameTimer.logStep("eglsurface is null");
                        continue;
                    }
                    GlRenderer renderer = surface.renderer;
                    SurfaceTexture surfaceTexture = surface.surfaceTexture;

                    int width = eglSurface.getWidth();
                    int height = eglSurface.getHeight();

                    synchronized (lock) {
                        if (surfaceTexture == null) {
                            sFrameTimer.logStep("surfacetexture is null");
                            continue;
                        }
                    }

                    try {
                        eglSurface.makeCurrent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If makeCurrent fails, the surface is retried on the next pass instead of
                        // waiting on lock.
                        needsRedraw = true;
                        shouldWait = false;
                        continue;
                    }

                    sFrameTimer.logStep("confirm surface");
                    MyGl.checkGlError("prepare");
                    if (renderer == null) {
                        continue;
                    }

                    sFrameTimer.logStep("confirm render");
                    MyGl.checkGlError("prepare");
                    // Called on every pass where the surface is current. isDirty then decides
                    // whether draw and swap run.
                    renderer.updateFrame();

                    boolean readyToDraw = renderer.isDirty() || suspended;
                    if (!readyToDraw) {
                        sFrameTimer.logStep("confirm lock");
                    } else {
                        // Resizes only when the EGL surface size differs from the renderer's, as
                        // after a TextureView size change.
                        boolean renderSizeChanged = width != renderer.getWidth() || height != renderer.getHeight();
                        if (renderSizeChanged) {
                            renderer.resize(
                                    eglSurface.getWidth(),
                                    eglSurface.getHeight());
                        }

                        MyGl.checkGlError("prepare");

                        sFrameTimer.logStep("confirm before draw");

                        renderer.draw();

                        sFrameTimer.logStep("confirm draw");
                        MyGl.checkGlError("prepare");
                        eglSurface.swapBuffers();
                        sFrameTimer.logStep("confirm swap");
                        // A frame was drawn, so the loop passes again at once (still 14 ms spaced)
                        // until the renderer stops being dirty.
                        shouldWait = false;
                        needsRedraw = true;
                    }

                    sFrameTimer.logStep("confirm end");
                }
            }

            // Nothing was drawn, so sleep until requestRender, addSurface or quit notifies lock,
            // unless one of them already arrived during the pass.
            if (shouldWait) {
                synchronized (lock) {
                    if (!needsRedraw && !quitting) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                continue;
            }
            lastFrameTime = now;
        }
    }

    /**
     * Wakes a thread in lock.wait, in run or at the end of renderFrames.
     */
    private void wakeRenderer() {
        if (surfaces != null) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public void addSurface(TextureSurfaceListener surfaceTexture) {
        if (surfaces.contains(surfaceTexture))
            return;
        surfaces.add(surfaceTexture);
        // draw the newly added surface right away
        requestRender();
    }

    public void requestRender() {
        synchronized (lock) {
            needsRedraw = true;
        }
        wakeRenderer();
    }

    @Override
    public void run() {
        label:
        while (true) {
            synchronized (lock) {
                // Loops on the condition to absorb spurious wakeups. An interrupt here ends the
                // thread with a RuntimeException.
                while (!quitting && surfaces.size() == 0) {
                    try {
                        lock.wait(); // wait until there is work to do
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (quitting) {
                    break label;
                }
            }
            if (eglCore == null) {
                eglCore = new EglCore(EGL10.EGL_NO_CONTEXT, 2);
            }
            // A true result means quit: every surface is released before the EglCore they were
            // built on.
            if (renderFrames()) {
                for (TextureSurfaceListener surface : surfaces) {
                    surface.release();
                }
                eglCore.release();

                eglCore = null;
                break;
            }
        }
        Log.d("hhhhgltexture", "Renderer thread exiting");
    }

    /**
     * Only sets the flag. The thread exits at its next check of quitting.
     */
    public void quit() {
        synchronized (lock) {
            quitting = true;
            lock.notify();
        }
    }
}
