/*
 * Exercises MainActivity's sticker and material tools, each opened from its button on an editor
 * started by MainActivityTest.open. openWith registers bundled materials as downloaded before any
 * tool opens. list settles and lays out the window so rows exist for ListTaps.tap, and drag sends
 * single touch events. Events in stickerController are checked through the current event, through
 * count, which tallies them by class, and through field, which reads private fields by reflection.
 * tearDown also empties the static localMaterials list that the chest test fills.
 */
package com.lorrelio.manly_pro.main.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.caldalix.dlib.FaceDet;
import com.caldalix.dlib.VisionDetRet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.color.Palette;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.FaceDetector;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.main.fragment.double_list.DoubleListFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.materials.MaterialsRepository;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;
import com.lorrelio.manly_pro.widget.BeardFrameView;
import com.lorrelio.manly_pro.weight.FullScreenStickerView;
import com.lorrelio.manly_pro.weight.StickerView;

import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ClearMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.ColorMaskEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.model.MiArrayPair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The sticker and material tools (beard, hair, tattoo, colours), each from its button on a made photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialToolsTest {

    @After
    public void tearDown() {
        FaceDetector.detector = null;
        MainActivity.beardSelectActive = false;
        ManlyApplication.localMaterials.clear();
    }

    private static Object field(Object event, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = event.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(event);
    }

    private static int count(MainActivity activity, Class<?> type) {
        int n = 0;
        for (GlQueneEvent event : activity.stickerController.getEvents()) {
            // isInstance counts subclasses of the given type as well.
            n += type.isInstance(event) ? 1 : 0;
        }
        return n;
    }

    /** Opens the editor with the bundled materials of that type already on the device. */
    private static MainActivity openWith(List<MaterialsInfoEntity> bundled) throws Exception {
        MainActivity activity = MainActivityTest.open(MainActivityTest.photo(400, 600));
        for (MaterialsInfoEntity entity : bundled) {
            // originalUrl must start with the 22-character asset prefix, and what remains is the
            // asset path, for example beard/1.png.
            ListTaps.downloaded(activity, entity, entity.originalUrl.substring("file:///android_asset/".length()));
        }
        return activity;
    }

    private static void drag(View view, float x, float y, int action) {
        // Every event uses down time 0 and meta state 0, with one pointer. It goes through the
        // view's own dispatch as a real touch would.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static RecyclerView list(MainActivity activity) throws Exception {
        // Settles first so the DoubleListFragment's view exists, then lays out the decor view,
        // since a RecyclerView creates no rows until it is measured and laid out.
        MainActivityTest.settle(activity);
        RecyclerView list = activity.panel(DoubleListFragment.class).getView().findViewById(R.id.lv);
        ListTaps.layout(activity.getWindow().getDecorView());
        return list;
    }

    @Test
    public void beardFramesTheFaceTakesAColourAndASecondBeardAndTheNoneRowClearsIt() throws Exception {
        MainActivity activity = openWith(MaterialsRepository.getInstance().getBeardMaterials());
        activity.findViewById(R.id.b6).performClick();
        // opened from its button, the list puts on its first beard by itself
        RecyclerView beards = list(activity);
        // The extra settle lets the automatic pick of the first beard finish before the current
        // event is read.
        MainActivityTest.settle(activity);
        BeardEvent beard = (BeardEvent) activity.stickerController.getCurrentEvent();
        assertEquals(1, activity.findFrames().size());
        assertSame(activity.beardFrameView, activity.findFrames().get(0));
        assertTrue(activity.beardFrameView.getFaceViewFocusHelper().isFocused());
        // The bitmap id is kept to show later that another beard swaps the image on the same
        // event.
        Object bmp = field(beard, "mBmpId");

        RecyclerView colours = activity.colorList;
        assertEquals(View.VISIBLE, colours.getVisibility());
        ListTaps.tap(colours, 2);
        // Row 2 of the colour list is darkTones[2], and the mask stores channels as fractions of
        // 255, so a red of 0x80 would read 128 / 255 ≈ 0.502.
        assertEquals(Color.red(Color.parseColor(Palette.darkTones[2])) / 255f, beard.getMaskColor()[0], 1e-6);

        // a drag of the frame re-sketches the beard in one undo step
        float[] corners = beard.getLTRBArray().clone();
        float[] quad = activity.beardFrameView.getPointArray();
        // The grab point lies midway between the quad's first and fourth points, at indices 0, 1
        // and 6, 7. Down, a move by (30, 20) and up make one drag.
        float x = (quad[0] + quad[6]) / 2, y = (quad[1] + quad[7]) / 2;
        drag(activity.beardFrameView, x, y, MotionEvent.ACTION_DOWN);
        drag(activity.beardFrameView, x + 30, y + 20, MotionEvent.ACTION_MOVE);
        drag(activity.beardFrameView, x + 30, y + 20, MotionEvent.ACTION_UP);
        assertTrue(!Arrays.equals(corners, beard.getLTRBArray()));
        assertEquals(1, beard.undoSize());
        assertTrue(activity.undoButton.isSelected());
        activity.undoButton.performClick();
        assertArrayEquals(corners, beard.getLTRBArray(), 1e-4f);
        assertTrue(activity.redoButton.isSelected());

        // Row 2 keeps the same BeardEvent and changes only its image. Row 0 removes every
        // BeardEvent along with the frames.
        ListTaps.tap(beards, 2);
        MainActivityTest.settle(activity);
        assertSame(beard, activity.stickerController.getCurrentEvent());
        assertEquals(1, count(activity, BeardEvent.class));
        assertTrue(!bmp.equals(field(beard, "mBmpId")));

        ListTaps.tap(beards, 0);
        assertEquals(0, count(activity, BeardEvent.class));
        assertTrue(activity.findFrames().isEmpty());
    }

    @Test
    public void eachFaceGetsItsBeardFrameAndATapSelectsIt() throws Exception {
        FaceDetector.detector = new FaceDet(null) {
            @Override
            public List<VisionDetRet> detect(String path) {
                // Wraps the default detection and adds a second face whose landmarks are the first
                // face's divided by 3 with integer division, so (301, 450) becomes (100, 150): a
                // smaller face nearer the top-left.
                List<VisionDetRet> faces = new ArrayList<>(super.detect(path));
                ArrayList<Point> moved = new ArrayList<>();
                for (Point p : faces.get(0).getFaceLandmarks()) {
                    moved.add(new Point(p.x / 3, p.y / 3));
                }
                faces.add(new VisionDetRet(moved));
                return faces;
            }
        };
        MainActivity activity = openWith(MaterialsRepository.getInstance().getBeardMaterials());
        activity.findViewById(R.id.b6).performClick();
        list(activity);
        MainActivityTest.settle(activity);

        assertEquals(2, activity.faceDetList.size());
        List<BeardFrameView> frames = activity.findFrames();
        assertEquals(2, frames.size());
        assertSame(frames.get(0), activity.beardFrameView);
        // Each face gets a frame, but only one BeardEvent exists and the first frame starts
        // selected. Calling the second frame's click listener directly, as a tap on it would, must
        // make it beardFrameView.
        assertEquals(1, count(activity, BeardEvent.class));
        ((BeardFrameView.OnBeardClickListener) field(frames.get(1), "onBeardClickListener")).onBeardClick(frames.get(1).getPointArray());
        assertSame(frames.get(1), activity.beardFrameView);
    }

    @Test
    public void hairIsAStickerWithItsIntensityAndStar() throws Exception {
        MainActivity activity = openWith(MaterialsRepository.getInstance().getHairMaterials());
        activity.findViewById(R.id.bf).performClick();
        // the list puts on its first hair by itself; a second one takes the same sticker
        RecyclerView hairs = list(activity);
        MainActivityTest.settle(activity);
        StickerEvent hair = (StickerEvent) activity.stickerController.getCurrentEvent();
        // The hair is a StickerEvent of type HAIR, and its tool shows both the intensity bar and
        // the star.
        assertEquals(StickerEvent.HAIR, field(hair, "mType"));
        assertEquals(View.VISIBLE, activity.intensitySeekBar.getVisibility());
        assertEquals(View.VISIBLE, activity.favouriteButton.getVisibility());
        // the hair's aspect; a drag over the face moves it in one undo step
        float[] quad = activity.stickerView.getPointArray().clone();
        Bitmap bmp = activity.bitmapProvider.loadFrame((Integer) field(hair, "mBmpId"));
        float x = (quad[0] + quad[6]) / 2, y = (quad[1] + quad[7]) / 2;
        // The sticker's width over height, (quad[2] - quad[0]) / (quad[5] - quad[1]), must match
        // the bitmap's within 0.01; a 300 by 150 bitmap gives a quad twice as wide as tall.
        assertEquals(bmp.getWidth() / (float) bmp.getHeight(), (quad[2] - quad[0]) / (quad[5] - quad[1]), 0.01);
        // The drag goes to ratioLayout, not stickerView, so the layout must route the touch to the
        // hair.
        drag(activity.ratioLayout, x, y, MotionEvent.ACTION_DOWN);
        drag(activity.ratioLayout, x + 30, y + 20, MotionEvent.ACTION_MOVE);
        drag(activity.ratioLayout, x + 30, y + 20, MotionEvent.ACTION_UP);
        MainActivityTest.settle(activity);
        assertEquals(1, hair.getRedoUndoAnnouncer().undoCount());
        ListTaps.tap(hairs, 2);
        MainActivityTest.settle(activity);
        assertSame(hair, activity.stickerController.getCurrentEvent());
        assertEquals(1, count(activity, StickerEvent.class));
        activity.setIntensity(0.4f);
        // Intensity lands in the fourth entry of the mask colour, so 0.4 reads back as
        // mMaskColor[3].
        assertEquals(0.4f, ((float[]) field(hair, "mMaskColor"))[3], 1e-6);
        assertEquals(View.VISIBLE, activity.colorList.getVisibility());

        // the star leaves with the starred hair and comes back unlit with a tattoo picked
        activity.favouriteButton.performClick();
        assertTrue(activity.favouriteButton.isSelected());
        activity.findViewById(R.id.bb).performClick();
        assertEquals(View.GONE, activity.favouriteButton.getVisibility());
        MaterialsInfoEntity tattoo = addTattoo(activity);
        assertEquals(View.VISIBLE, activity.favouriteButton.getVisibility());
        assertFalse(activity.favouriteButton.isSelected());
        assertSame(tattoo, activity.getSelectedMaterial());
    }

    /** A tattoo picked in the tattoo list, its file on the device. */
    private static MaterialsInfoEntity addTattoo(MainActivity activity) throws Exception {
        // photo always writes photo.png, so it is renamed. onMaterialDownloaded then takes the
        // file as a finished download of type tattoo, and settle lets the sticker be built.
        File file = new File(activity.getCacheDir(), "tattoo.png");
        assertTrue(MainActivityTest.photo(64, 64).renameTo(file));
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.type = "tattoo";
        activity.onMaterialDownloaded(entity, file, 0, "tattoo");
        MainActivityTest.settle(activity);
        return entity;
    }

    @Test
    public void tattooViewMovesItsStickerAndTheColourToolTintsIt() throws Exception {
        MainActivity activity = openWith(new ArrayList<MaterialsInfoEntity>());
        activity.findViewById(R.id.bb).performClick();
        addTattoo(activity);
        StickerEvent tattoo = (StickerEvent) activity.stickerController.getCurrentEvent();
        // The tattoo's view is the last child added to stickerContainer.
        FullScreenStickerView view = (FullScreenStickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
        // The first vertex's PointF is held and read again after the callback, so the check passes
        // only if the event updates that same point in place.
        PointF corner = ((MiArrayPair) field(tattoo, "mMiArrayPair")).getVertexList().get(0).getPoint();
        view.getStickerCallback().onPointArrayChanged(new float[]{0, 0, 30, 0, 30, 30, 0, 30});
        float x = corner.x;
        // This quad is the first one moved 15 px right, so the vertex's x must grow.
        view.getStickerCallback().onPointArrayChanged(new float[]{15, 0, 45, 0, 45, 30, 15, 30});
        assertTrue(corner.x > x);

        activity.findViewById(R.id.b7).performClick();
        activity.findViewById(R.id.bd).performClick();
        MainActivityTest.settle(activity);
        ListTaps.tap(activity.colorList, 3);
        // Row 3 is warmTones[3], and index 2 of the mask colour is blue as a fraction of 255, so
        // 0xC0 would read 192 / 255 ≈ 0.753.
        assertEquals(Color.blue(Color.parseColor(Palette.warmTones[3])) / 255f, ((float[]) field(tattoo, "mMaskColor"))[2], 1e-6);

        // the paint brush: the first stroke makes the mask; undo after paint, erase, paint takes the last paint back
        activity.findViewById(R.id.be).performClick();
        ListTaps.tap(activity.colorList, 1);
        // Picking a brush colour alone adds no ColorMaskEvent. The first stroke creates it, with
        // that colour as its content.
        assertEquals(0, count(activity, ColorMaskEvent.class));
        stroke(activity);
        ColorMaskEvent paint = (ColorMaskEvent) activity.stickerController.getCurrentEvent();
        assertEquals(Color.parseColor(Palette.warmTones[1]), paint.getContentColor());
        activity.findViewById(R.id.ed).performClick();
        stroke(activity);
        activity.findViewById(R.id.eb).performClick();
        stroke(activity);
        activity.undoButton.performClick();
        shadowOf(getMainLooper()).idle();
        // After the undo, the paint event still holds the step from its first stroke and the
        // eraser its one step, so both buttons stay lit.
        assertEquals(1, paint.getRedoUndoAnnouncer().undoCount());
        assertEquals(1, activity.eraserEvent.getRedoUndoAnnouncer().undoCount());
        assertTrue(activity.redoButton.isSelected() && activity.undoButton.isSelected());
    }

    private static void stroke(MainActivity activity) {
        // Two onPointCleared calls and one onPointChanged, at coordinates between 0.45 and 0.5,
        // make one short stroke. idle runs what the brush listener posts.
        activity.brushListener.onPointCleared(0.45f, 0.5f);
        activity.brushListener.onPointCleared(0.5f, 0.5f);
        activity.brushListener.onPointChanged(0.5f, 0.5f);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-mdpi")
    public void absFromTheStoreIsOfferedBesideTheBundledOnesAndEraseErases() throws Exception {
        // The fixed qualifiers give a 360 by 780 dp mdpi screen, so layout sizes are the same on
        // every run.
        MainActivity activity = openWith(new ArrayList<MaterialsInfoEntity>());
        // what the store leaves on the device: the material's row and its downloaded file
        ChestItem row = new ChestItem();
        row.setUniqueID(101);
        row.setType("abs");
        row.setOriginalUrl("http://127.0.0.1:9/files/abs/abs1.png");
        // The row is written to Realm between getRealm and closeRealm, and the file is put where
        // MaterialsInfoEntity.getFile expects this entity's download, so the tool finds a
        // downloaded store material.
        RealmManager.getInstance().getRealm(activity);
        RealmManager.getInstance().executeTransaction(row, null, null);
        RealmManager.getInstance().closeRealm();
        MaterialsInfoEntity abs = new MaterialsInfoEntity();
        abs.setData(row);
        // The 80 px height marks this file, so a loaded frame 80 high later shows the sticker uses
        // it.
        assertTrue(MainActivityTest.photo(48, 80).renameTo(MaterialsInfoEntity.getFile(activity, abs)));

        activity.findViewById(R.id.p9).performClick();
        activity.findViewById(R.id.f9).performClick();
        MainActivityTest.settle(activity);
        DoubleListFragment store = (DoubleListFragment) activity.contourFragment.getChildFragmentManager().findFragmentById(R.id.contour_store);
        // The store list is the child DoubleListFragment in contour_store, and its adapter's row 1
        // must hold the material written above.
        assertEquals(101, ((BaseListAdapter) ((RecyclerView) store.getView().findViewById(R.id.lv)).getAdapter()).getItem(1).uniqueID);
        // the list puts its first material on the contour's sticker by itself, as on the other material tools
        StickerEvent sticker = (StickerEvent) activity.stickerController.getCurrentEvent();
        assertEquals(1, count(activity, StickerEvent.class));
        assertEquals(80, activity.bitmapProvider.loadFrame((Integer) field(sticker, "mBmpId")).getHeight());
        // a pick from the bundled list (here its none row) has no server material: no star
        assertEquals(View.VISIBLE, activity.favouriteButton.getVisibility());
        activity.contourFragment.onMaterialSelected(null, null);
        assertEquals(View.GONE, activity.favouriteButton.getVisibility());

        // the eraser tab's "Erase" erases with the finger, also a stroke that starts on the sticker, which stays put
        activity.findViewById(R.id.pq).performClick();
        MainActivityTest.settle(activity);
        // The sticker mode is static, so it is saved before erasing to check that Magic restores
        // this exact value.
        StickerView.Mode mode = StickerView.mode;
        activity.findViewById(R.id.ee).findViewById(R.id.eb).performClick();
        MainActivityTest.settle(activity);
        // touchView is shown once Erase is on. The drag below starts at the sticker's grab point
        // and moves twice before lifting.
        assertEquals(View.VISIBLE, activity.touchView.getVisibility());
        float[] corners = activity.stickerView.getPointArray().clone();
        float x = (corners[0] + corners[6]) / 2, y = (corners[1] + corners[7]) / 2;
        drag(activity.ratioLayout, x, y, MotionEvent.ACTION_DOWN);
        drag(activity.ratioLayout, x + 20, y + 15, MotionEvent.ACTION_MOVE);
        drag(activity.ratioLayout, x + 40, y + 30, MotionEvent.ACTION_MOVE);
        drag(activity.ratioLayout, x + 40, y + 30, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.stickerController.getCurrentEvent() instanceof ClearMaskEvent);
        assertEquals(1, activity.stickerController.getCurrentEvent().getRedoUndoAnnouncer().undoCount());
        assertArrayEquals(corners, activity.stickerView.getPointArray(), 0.01f);
        // "Magic" turns the erase brush off and gives the stickers their mode back
        activity.findViewById(R.id.ec).findViewById(R.id.eb).performClick();
        assertEquals(View.GONE, activity.touchView.getVisibility());
        assertEquals(mode, StickerView.mode);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-mdpi")
    public void absTappedRightAfterChestOpensAbs() throws Exception {
        MainActivity activity = openWith(new ArrayList<MaterialsInfoEntity>());
        activity.findViewById(R.id.p9).performClick();
        activity.findViewById(R.id.fh).performClick();
        // the chest's tabs are up; their default tab comes 50 ms later, after the chest has gone
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.f9).performClick();
        MainActivityTest.settle(activity);
        assertEquals("abs", activity.contourFragment.getCategory());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-mdpi")
    @SuppressWarnings("unchecked")
    public void chestPutsTheBundledStickerAtThePresetPoints() throws Exception {
        MainActivity activity = openWith(new ArrayList<MaterialsInfoEntity>());
        // the bundled stickers, as the splash screen reads them
        try (Reader in = new InputStreamReader(activity.getAssets().open("sticker/chest/config.json"))) {
            // The TypeToken keeps the generic element type, so Gson builds LocalMaterialInfoEntity
            // objects from the JSON array. The cast of that result is what the unchecked
            // suppression covers.
            ManlyApplication.localMaterials.addAll((List<LocalMaterialInfoEntity>) new Gson().fromJson(in,
                    new TypeToken<ArrayList<LocalMaterialInfoEntity>>() { }.getType()));
        }
        activity.findViewById(R.id.p9).performClick();
        activity.findViewById(R.id.fh).performClick();
        MainActivityTest.settle(activity);
        StickerEvent chest = (StickerEvent) activity.stickerController.getCurrentEvent();
        assertEquals(StickerEvent.MUSCLE, field(chest, "mType"));
        // Point 0's x must sit at DEFAULT_PRESET_B[0] times the layout width, within 1 px; a
        // fraction of 0.3 on a layout 360 px wide gives 108.
        assertEquals(FullScreenStickerView.DEFAULT_PRESET_B[0] * activity.ratioLayout.getWidth(),
                activity.stickerView.getPointArray()[0], 1);
        // with nothing chosen, the list puts its first sticker on the default one
        assertEquals(1, count(activity, StickerEvent.class));
        int slot = (Integer) field(chest, "mBmpId");
        assertTrue(slot != 111 && activity.bitmapProvider.loadFrame(slot).getWidth() > 5);

        // a drag of the sticker is one undo step; undo puts the sticker and its view back
        float[] placed = chest.cache(), corners = activity.stickerView.getPointArray().clone();
        float x = (corners[0] + corners[6]) / 2, y = (corners[1] + corners[7]) / 2;
        drag(activity.stickerView, x, y, MotionEvent.ACTION_DOWN);
        // Settling after ACTION_DOWN lets what the press posts run before the move arrives.
        MainActivityTest.settle(activity);
        drag(activity.stickerView, x + 40, y + 30, MotionEvent.ACTION_MOVE);
        drag(activity.stickerView, x + 40, y + 30, MotionEvent.ACTION_UP);
        MainActivityTest.settle(activity);
        assertEquals(1, chest.getRedoUndoAnnouncer().undoCount());
        assertTrue(activity.undoButton.isSelected());
        activity.undoButton.performClick();
        assertArrayEquals(placed, chest.cache(), 1e-5f);
        assertArrayEquals(corners, activity.stickerView.getPointArray(), 0.01f);
    }
}
