/*
 * Renders an edited photo offscreen and writes the result to disk. A caller packs the files, size,
 * rotation, crop rect and the renderer's events into a Bundle with packArguments, and save reads
 * them back into the fields through readArguments. If the events include a CleanerEvent, save
 * first inpaints the input photo into a JPEG at the output path and uses that file as the new
 * input. It then sizes the picture with scaleClipRect and computeSize, replays the events on a
 * FrameRenderer, draws once into an offscreen EGL surface, and reads the pixels back into a Bitmap
 * that DerImageIo saves.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Bundle;

import cn.beltevo.slamtexture.render.BitmapFileHelper;
import cn.beltevo.slamtexture.render.DerImageIo;
import cn.beltevo.slamtexture.render.FilterProvider;
import cn.beltevo.slamtexture.render.FrameBitmapSource;
import cn.beltevo.slamtexture.render.FrameTimer;
import cn.beltevo.slamtexture.render.TransformHelper;
import cn.beltevo.slamtexture.waaaaahhh.event.CleanerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StretchEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.RedoUndoProxy;
import cn.beltevo.slamtexture.waaaaahhh.egl.EglCore;
import cn.beltevo.slamtexture.waaaaahhh.renderer.GlRenderer;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import com.caldalix.dlib.ESInpaintNode;
import com.caldalix.dlib.PedestrianDet;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

public class ImageSaver {
    private File inputFile;
    private File outputFile;
    /**
     * Editing steps that are replayed on the renderer; save removes the cleaner events from this
     * list before replaying it.
     */
    private ArrayList<GlQueneEvent> events;
    private float[] clipRect;
    private float rotate;
    private FilterProvider params;
    private FrameBitmapSource source;
    /**
     * Target edge length that computeSize caps the output to.
     */
    private int picSize;

    public ImageSaver(FrameBitmapSource source, FilterProvider params) {
        new FrameTimer("saveparser");
        this.source = source;
        this.params = params;
    }

    /**
     * The keys written here must match those read in readArguments; both files are required, while
     * rect is stored as is and may be null.
     */
    public static Bundle packArguments(Bundle bundle, int picSize, File in, File out, float rotate, float[] rect,
                                       GlRenderer renderer) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (in == null) {
            throw new RuntimeException("int can not be null");
        }
        if (out == null) {
            throw new RuntimeException("out can not be null");
        }
        bundle.putInt("picsize", picSize);
        bundle.putFloat("rotate", rotate);
        bundle.putFloatArray("cliprect", rect);
        bundle.putSerializable("input_file", in);
        bundle.putSerializable("output_file", out);
        // Copied into a new ArrayList because putParcelableArrayList takes an ArrayList, and so
        // the bundle does not hold the renderer's own list.
        ArrayList<GlQueneEvent> d = new ArrayList<>();
        d.addAll(renderer.getEvents());
        bundle.putParcelableArrayList("freedon_events", d);
        return bundle;
    }

    /**
     * A missing key yields null for the files, events and rect, and 0 for picSize and rotate.
     */
    public void readArguments(Bundle bundle) {
        inputFile = (File) bundle.getSerializable("input_file");
        outputFile = (File) bundle.getSerializable("output_file");
        events = bundle.getParcelableArrayList("freedon_events");
        picSize = bundle.getInt("picsize");
        rotate = bundle.getFloat("rotate");
        clipRect = bundle.getFloatArray("cliprect");
    }

    // adjusts the height so the aspect follows every stretch event
    private void scaleClipRect(float[] rect) {
        if (events != null) {
            // For each StretchEvent, dwith cancels the old rect[1], so the new height is rect[0]
            // divided by the stretch's width/height. Because the loop runs backwards, the
            // StretchEvent nearest the start of the list is applied last and decides the result.
            // Example: rect 400x600 with a current stretch of 300x150 (ratio 2) gives 600 *
            // (400/600) / 2 = 200, so the rect becomes 400x200.
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i) instanceof StretchEvent) {
                    StretchEvent e = (StretchEvent) events.get(i);
                    RedoUndoProxy<StretchEvent.Stretch> ppp = e.getRedoUndoProxy();
                    if (ppp != null) {
                        StretchEvent.Stretch st = ppp.getCurrent();
                        float ratio = st.getWidth() / st.getHeight();
                        float dwith = rect[0] / rect[1];
                        rect[1] = rect[1] * dwith / ratio;
                    }
                }
            }
        }
    }

    public interface SaveCallback {
    }

    /**
     * Returns the absolute path of the saved file, or "" when the intent has no extras or the file
     * is missing after the write; exceptions from inpainting or rendering propagate to the caller.
     */
    public String save(Intent intent, SaveCallback callback) throws Exception {
        //parse intent
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return "";
        }
        {
            readArguments(bundle);
        }
        CleanerEvent be = null;
        // Only the first CleanerEvent is used. Its presence selects the inpaint path; the other
        // events are then replayed on the cleaned photo.
        for (GlQueneEvent e : events) {
            if (e instanceof CleanerEvent) {
                be = (CleanerEvent) e;
                break;
            }
        }
        if (be != null) {
            int texture_id = source.saveFrame(inputFile, 0, 0);
            Bitmap bitmap = source.loadFrame(texture_id);
            List<ESInpaintNode> nodeList = be.getNodeList(bitmap);
            Bitmap newBitmap;
            // The inpaint call gets a mutable ARGB_8888 copy of the frame and the node array. With
            // no nodes, the plain copy is written unchanged.
            if (nodeList != null && nodeList.size() > 0) {
                ESInpaintNode nodes[] = new ESInpaintNode[nodeList.size()];
                Bitmap bt = bitmap;
                newBitmap = new PedestrianDet().test(bt.copy(Bitmap.Config.ARGB_8888, true), nodeList.toArray(nodes));
            } else {
                newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (newBitmap != null) {
                // Overwrites outputFile with a quality-100 JPEG; the finally closes the stream
                // even if compress throws, and the bitmap is recycled only after that.
                FileOutputStream fos = new FileOutputStream(outputFile);
                try {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
                newBitmap.recycle();
            }
            // The cleaned photo is the input of the render path below, without the cleaner events.
            // When newBitmap was null there is no such file, and the save reports an error.
            inputFile = outputFile;
            // The Iterator's remove drops every CleanerEvent, not just the first, while iterating,
            // so none of them reaches restoreEvents.
            for (Iterator<GlQueneEvent> it = events.iterator(); it.hasNext(); ) {
                if (it.next() instanceof CleanerEvent) {
                    it.remove();
                }
            }
        }
        {
            FrameTimer t = new FrameTimer("save_checker");
            t.logStep("start");
            //normal save
            FrameRenderer r = new FrameRenderer(source, params);
            r.setBackground(inputFile, null, 0, 0);
            r.getTransform().setRotation(rotate);
            r.getTransform().setClipRect(clipRect);
            t.logStep("setbg");
            float[] d2 = new float[2];
            // d2 is the source width and height, taken from the der file when DerImageIo finds one
            // for inputFile and otherwise from the image file.
            File derFile = DerImageIo.findDerFile(inputFile);
            if (derFile != null) {
                d2 = DerImageIo.readDimensions(derFile);
            } else {
                BitmapFileHelper.readSize(d2, inputFile.getAbsolutePath());
            }
            // d is a copy because scaleClipRect edits its argument in place, and d2 must keep the
            // unstretched size.
            float[] d = d2.clone();
            scaleClipRect(d);
            // The saved picture (d, then ll) is the crop of the turned photo: the transform's
            // display size times the rect. 400x600 turned 90 degrees gives 600x400, a 1:1 crop
            // of it 400x400. drawFrame fits the crop aspect to the surface, so it fills it.
            TransformHelper transform = r.getTransform();
            transform.setSize(d);
            d = new float[]{transform.getDisplayWidth() * Math.abs(transform.getSrcRect().width()),
                    transform.getDisplayHeight() * Math.abs(transform.getSrcRect().height())};
            // computeSize writes into its second argument, so size is d2 itself and ll is d
            // itself; the old values are overwritten.
            float[] size = computeSize(picSize, d2, d2[0], d2[1]);
            float[] ll = computeSize(picSize, d, d[0], d[1]);
            int width2 = Math.round(size[0]);
            int height2 = Math.round(size[1]);
            int saveWidth = Math.round(ll[0]);
            int saveHeight = Math.round(ll[1]);
            t.logStep("caculate_size " + width2 + " @ " + height2);
            // The surface gets the crop size, while the view gets the whole photo's size;
            // computeSize has capped both.
            r.setSurfaceSize(saveWidth, saveHeight);
            r.onViewChanged(width2, height2);
            r.restoreEvents(events);
            t.logStep("prepare_event");
            //env
            EglCore core = new EglCore(EGL10.EGL_NO_CONTEXT, 2);
            EGLSurface surface = core.createOffscreenSurface(saveWidth, saveHeight);
            core.makeCurrent(surface);
            t.logStep("make glcore");
            //update
            r.runPendingTasks();
            t.logStep("render update");
            //draw
            r.drawFrame(true);
            t.logStep("render draw");
            // One int per pixel holds the 4 bytes that glReadPixels writes for GL_RGBA with
            // GL_UNSIGNED_BYTE.
            IntBuffer rawData = IntBuffer.allocate(saveWidth * saveHeight);
            GLES20.glReadPixels(0, 0, saveWidth, saveHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rawData);
            t.logStep("read pixel");
            {
                //restore
                r.restoreAll();
            }
            Bitmap b = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.ARGB_8888);
            b.copyPixelsFromBuffer(rawData);
            // The finally recycles the bitmap and releases the EGL surface and context even when
            // the file is missing and "" is returned.
            try {
                // The render goes to the der counterpart of outputFile, which is also the path
                // returned; the cleaner step's JPEG stays at outputFile.
                DerImageIo.saveBitmap(b.getWidth(), b.getHeight(), b, DerImageIo.toDerFile(outputFile));
                if (!DerImageIo.toDerFile(outputFile).exists()) {
                    return "";
                }
            } finally {
                b.recycle();
                t.logStep("compress");
                //release
                core.releaseSurface(surface);
                core.release();
            }
            return DerImageIo.toDerFile(outputFile).getAbsolutePath();
        }
    }

    /**
     * Scales width x height to fit picSize. For ratios between 1/3 and 3, the longer side becomes
     * picSize. For more extreme ratios, the area is held near picSize²·2/3, so the long side can
     * exceed picSize: with picSize 1200, 4000x1000 gives about 1959.6x489.9. Since aw/ah equals
     * the source ratio, the result is either the source size unchanged or a scaled-down copy with
     * the same aspect: 4000x3000 becomes 1200x900, while 800x600 stays 800x600. A non-null _r is
     * overwritten and returned.
     */
    public static final float[] computeSize(int picSize, float[] _r, float width, float height) {
        float ratio = width / height;
        // Integer arithmetic: picSize 1200 gives 960000.
        int pixelSize = picSize * picSize * 2 / 3;
        float aw;
        float ah;
        //step 0 get width/height
        if (ratio > 3 || ratio < 1 / 3f) {
            aw = (float) Math.sqrt(pixelSize * ratio);
            ah = (float) Math.sqrt(pixelSize / ratio);
        } else {
            if (!(ratio > 1)) {
                //narrow
                ah = picSize;
                aw = ah * ratio;
            } else {
                //wide
                aw = picSize;
                ah = aw / ratio;
            }
        }
        // keep the source size when its height is below the target height
        if (height < ah) {
            ah = height;
        } else {
            width = aw;
        }
        if (_r == null)
            _r = new float[2];
        _r[0] = width;
        _r[1] = ah;
        return _r;
    }
}
