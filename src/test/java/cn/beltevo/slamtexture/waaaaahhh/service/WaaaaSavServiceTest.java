/*
 * Runs the editor's save path from end to end in Robolectric. A FrameRenderer holding one event is
 * packed into save arguments by ImageSaver. TempSaverService is started with them, and the started
 * service intent is run through MainActivityTest.runSaveService. Every save must broadcast a start
 * and then an end carrying the task name. Each test reads the saved path or the error from the end
 * broadcast and checks the saved photo's size after rotation, cropping or inpainting.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;

import cn.beltevo.slamtexture.render.DerImageIo;
import cn.beltevo.slamtexture.waaaaahhh.event.BgSetEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.CleanerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.RCToken;
import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import com.caldalix.dlib.ESInpaintNode;
import com.lorrelio.manly_pro.main.activity.MainActivityTest;
import com.lorrelio.manly_pro.main.service.TempSaverService;
import com.lorrelio.manly_pro.utils.bmpprovider.TextureBmpEntity;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaaaaSavServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the editor's save service as the editor does and runs the intent it got. */
    private List<Intent> save(File in, File out, GlQueneEvent event) throws Exception {
        // Rotation 0 and a null rect ask for no turn and no crop.
        return save(in, out, event, 0, null);
    }

    /** As the editor does, with the transform's rotation and crop rect. */
    private List<Intent> save(File in, File out, GlQueneEvent event, float rotate, float[] rect) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The event is bound to a fresh renderer with no sources and added to its events. The
        // renderer is then passed to packArguments together with the files, rotation and rect.
        FrameRenderer renderer = new FrameRenderer(null, null);
        event.setFreedomRender(renderer);
        renderer.getEvents().add(event);
        Bundle params = ImageSaver.packArguments(null, 200, in, out, rotate, rect, renderer);
        TempSaverService.start(app, "task", new ArrayList<TextureBmpEntity>(),
                new ArrayList<FilterMaterialsInfoEntity>(), params, "save");
        // Robolectric records the started service instead of running it; its intent is taken from
        // the shadow application and run here.
        MainActivityTest.runSaveService(shadowOf(app).getNextStartedService());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts must arrive in order, start first and end second. The end one echoes the task
        // name given to start.
        assertEquals("action_glsaver_start", sent.get(0).getAction());
        assertEquals("action_glsaver_end", sent.get(1).getAction());
        assertEquals("task", sent.get(1).getStringExtra("savetask"));
        return sent;
    }

    @Test
    public void savesThePhotoWithItsEventsAndBroadcastsThePath() throws Exception {
        File in = new File(folder.getRoot(), "photo.der");
        // DerImageIo writes a 60x40 photo together with its size.
        DerImageIo.saveBitmap(60, 40, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), in);
        File out = new File(folder.getRoot(), "out.jpg");

        Intent end = save(in, out, new BgSetEvent(111)).get(1);
        assertNull(end.getStringExtra("ERROR"), end.getStringExtra("ERROR"));
        String path = end.getStringExtra("SaverPath");
        // The photo is saved to out's DER counterpart, not to out.jpg itself. Loaded back, it
        // keeps its 60-pixel width.
        assertEquals(DerImageIo.toDerFile(out).getAbsolutePath(), path);
        assertEquals(60, DerImageIo.loadDerBitmap(new File(path)).getWidth());
    }

    @Test
    public void theSavedPhotoHasTheTurnedAndCroppedSize() throws Exception {
        File in = new File(folder.getRoot(), "photo.der");
        DerImageIo.saveBitmap(60, 90, Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888), in);
        File out = new File(folder.getRoot(), "out.jpg");
        // turned 90 degrees the photo is 90x60; the rect keeps the top half of that
        float[] rect = {0, 0, 1, 0.5f};

        // The RCToken carries the same rotation and rect as the save arguments. 60x90 turned is
        // 90x60, and the top half of that is 90x30.
        Intent end = save(in, out, new RCToken(90, rect), 90, rect).get(1);
        Bitmap saved = DerImageIo.loadDerBitmap(new File(end.getStringExtra("SaverPath")));
        assertEquals(90, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    @Test
    public void aCleanerEventSavesTheInpaintedPhotoWithTheOtherEdits() throws Exception {
        File in = new File(folder.getRoot(), "photo.der");
        DerImageIo.saveBitmap(60, 40, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), in);
        File out = new File(folder.getRoot(), "out.jpg");
        // One inpaint node of radius 5 sits at the centre (30, 20) of the 60x40 photo.
        ESInpaintNode node = new ESInpaintNode();
        node.setBitmapWidth(60);
        node.setBitmapHeight(40);
        node.setPoint(new PointF(30, 20));
        node.setRadio(5);
        CleanerEvent cleaner = new CleanerEvent(null, in);
        cleaner.doCleaner(Arrays.asList(node), Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), new CleanerEvent.CleanerCallback() {
            public void onStarted() {
            }

            public void onFinished() {
            }
        });

        // the inpainted photo (a JPEG) goes through the render path with the crop: its top half
        Intent end = save(in, out, cleaner, 0, new float[]{0, 0, 1, 0.5f}).get(1);
        // out.jpg gets written. Its DER copy has the crop's size: 60x40 halved in height is 60x20.
        assertTrue(out.length() > 0);
        Bitmap saved = DerImageIo.loadDerBitmap(new File(end.getStringExtra("SaverPath")));
        assertEquals(60, saved.getWidth());
        assertEquals(20, saved.getHeight());
    }

    @Test
    public void aMissingPhotoBroadcastsTheError() throws Exception {
        // A missing input still produces both broadcasts. The end one carries ERROR and no
        // SaverPath.
        Intent end = save(new File(folder.getRoot(), "missing.der"), new File(folder.getRoot(), "out.jpg"), new BgSetEvent(111)).get(1);
        assertNull(end.getStringExtra("SaverPath"));
        assertTrue(end.getStringExtra("ERROR") != null);
    }
}
