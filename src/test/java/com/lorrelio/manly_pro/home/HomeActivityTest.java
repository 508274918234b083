/*
 * Drives the home screen with Robolectric. Each test makes picture files in a temporary media
 * folder, gives that folder to StoreHost and starts HomeActivity. It then runs the services the
 * activity started and idles the main looper, so the photos reach the grid. Next it clicks views
 * by id and checks the grid's adapter, view visibility or the next started activity's intent.
 * Where a click follows another click, the test first sleeps 550 ms of real time, matching the
 * click debounce the tests' own comments name.
 */
package com.lorrelio.manly_pro.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.camera.PotoCameraActivity;
import com.lorrelio.manly_pro.gallery.FolderAdapter;
import com.lorrelio.manly_pro.gallery.ImageGridAdapter;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.setting.SettingActivity;
import com.lorrelio.manly_pro.store.StoreActivity;
import com.lorrelio.manly_pro.widget.CycleViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, from HomeActivity as the app starts it, on a media store of two folders (three in the folder list test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    /**
     * A fresh folder for each test, deleted after it, so each test starts on its own media files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Kept as fields so the tests can match grid entries against these paths and delete the files
     * when a test needs an empty store.
     */
    private File beach1, beach2, gym1;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File media = tmp.newFolder("media");
        long now = System.currentTimeMillis();
        // Two pictures in Beach and one in Gym make the two folders; each call returns the File
        // the later assertions compare with.
        beach1 = StoreHost.picture(new File(media, "Beach"), "b1.png", 40, 30, 0xff0000);
        beach2 = StoreHost.picture(new File(media, "Beach"), "b2.png", 30, 40, 0x00ff00);
        gym1 = StoreHost.picture(new File(media, "Gym"), "g1.png", 50, 50, 0x0000ff);
        // One shared base time with distinct offsets fixes the order by modification time: beach2
        // (−10 s) is newest, then gym1 (−20 s), then beach1 (−30 s). That is the order
        // gridShowsThePhotosNewestFirst expects at positions 1, 2 and 3.
        beach1.setLastModified(now - 30000);
        gym1.setLastModified(now - 20000);
        beach2.setLastModified(now - 10000);
        StoreHost.setUp(media);
        BucketManager2.initBackup();
        BucketManager2.restoreBackup();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, passed or failed, so StoreHost's setup never carries
        // over to the next test.
        StoreHost.tearDown();
    }

    /**
     * Grants come first so they are in place when setup() runs create, start and resume. Then the
     * started services run and 600 ms of looper time passes, letting posted work reach the views.
     */
    private HomeActivity start(boolean granted) throws Exception {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StoreHost.runStartedServices(app);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /**
     * The tests read this view's adapter as an ImageGridAdapter.
     */
    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.gx);
    }

    @Test
    public void gridShowsThePhotosNewestFirst() throws Exception {
        HomeActivity activity = start(true);
        ImageGridAdapter adapter = (ImageGridAdapter) grid(activity).getAdapter();
        // Three photos give four items. The photos sit at positions 1 to 3, and position 0 is not
        // checked.
        assertEquals(4, adapter.getItemCount());
        assertEquals(beach2.getPath(), adapter.getEntityAt(1).getUrl());
        assertEquals(gym1.getPath(), adapter.getEntityAt(2).getUrl());
        assertEquals(beach1.getPath(), adapter.getEntityAt(3).getUrl());
        // With photos present the kb view must be GONE; the empty-store test checks the opposite
        // case.
        assertEquals(View.GONE, activity.findViewById(R.id.kb).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-mdpi") // the app's run screen, all six rows on it
    public void folderListSwitchesToTheChosenFolderAndEachRowShowsItsOwnPicture() throws Exception {
        // six rows, one more than the pool of recycled rows holds, so that rows come back bound to other folders
        StoreHost.picture(new File(tmp.getRoot(), "media/Party"), "p1.png", 50, 50, 0xff00ff);
        HomeActivity activity = start(true);
        // Clicking g3 must show the g4 list, whose thumbnails are checked before any row is
        // chosen.
        activity.findViewById(R.id.g3).performClick();
        RecyclerView folders = activity.findViewById(R.id.g4);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertThumbnails(folders);
        FolderAdapter adapter = (FolderAdapter) folders.getAdapter();
        // Rows are matched by the folder bound to each child, not by child index, because layout
        // and recycling decide which child holds which folder.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("Gym".equals(adapter.getFolder(folders.getChildAdapterPosition(folders.getChildAt(i))).getBucketName())) {
                folders.getChildAt(i).performClick();
            }
        }
        // Lets the work posted by the row click run before the grid is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        ImageGridAdapter grid = (ImageGridAdapter) grid(activity).getAdapter();
        // Gym holds one photo, so two items: gym1 at position 1 plus the item at 0. This matches
        // the full grid's four items for three photos.
        assertEquals(2, grid.getItemCount());
        assertEquals(gym1.getPath(), grid.getEntityAt(1).getUrl());
        // Choosing a row must close the list and put the folder's name in g3's title.
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals("Gym", ((com.lorrelio.manly_pro.widget.BucketView) activity.findViewById(R.id.g3)).getTitleView().getText().toString());

        Thread.sleep(550); // the click debounce
        // Reopening after the switch checks the thumbnails again, now on rows recycled from the
        // first showing.
        activity.findViewById(R.id.g3).performClick();
        assertThumbnails(folders);
    }

    /** Each folder row on screen shows its folder's first photo, and an empty folder (CAMERA, PICTURES) no picture. */
    private static void assertThumbnails(RecyclerView folders) throws Exception {
        // Twenty rounds of a 20 ms real sleep and 100 ms of looper time, about 0.4 s real and 2 s
        // simulated. This gives work that needs real time a chance to post its results before the
        // rows are read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        FolderAdapter adapter = (FolderAdapter) folders.getAdapter();
        // All six rows must be laid out at once; on a shorter screen this count fails before any
        // thumbnail is checked.
        assertEquals(6, folders.getChildCount());
        for (int i = 0; i < folders.getChildCount(); i++) {
            ImageView thumbnail = folders.getChildAt(i).findViewById(R.id.gr);
            // The folder comes from the child's current adapter position, so the check follows
            // whatever folder a recycled row is bound to now.
            ImageBucket folder = adapter.getFolder(folders.getChildAdapterPosition(folders.getChildAt(i)));
            if (folder.getImages().isEmpty()) {
                // The folder name is the failure message, so a failed check names its row.
                assertNull(folder.getBucketName(), thumbnail.getDrawable());
            } else {
                Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                // Pixel (0,0) of the shown bitmap must equal that of the folder's first file
                // decoded from disk. The folders' first pictures are made with different colour
                // arguments, so a row showing another folder's picture fails here.
                assertEquals(folder.getBucketName(), BitmapFactory.decodeFile(folder.getImages().get(0).getFile().getPath()).getPixel(0, 0), shown.getPixel(0, 0));
            }
        }
    }

    @Test
    public void tapOnAPhotoOpensTheEditorWithItsPathAndStartType() throws Exception {
        // The test expects start_type 77 given to HomeActivity to reach the editor's intent
        // unchanged.
        Intent extras = new Intent(app, HomeActivity.class).putExtra("start_type", 77);
        // Only storage is granted, so opening a photo must work without the camera permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, extras).setup().get();
        StoreHost.runStartedServices(app);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        Thread.sleep(550); // the grid's click debounce is shared by every cell
        // In the newest-first order position 2 is gym1 (beach2 at 1, gym1 at 2, beach1 at 3).
        grid(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(gym1.getPath(), editor.getStringExtra("path"));
        assertEquals(77, editor.getIntExtra("start_type", 0));
    }

    @Test
    public void cameraResultOpensTheEditorAndTheOtherEntryOpensTheCameraPlainly() throws Exception {
        HomeActivity activity = start(true);
        // hf must start PotoCameraActivity for a result, with a non-null EXTRA_OUTPUT Uri.
        activity.findViewById(R.id.hf).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PotoCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        File taken = StoreHost.picture(tmp.newFolder("camera"), "shot.png", 20, 20, 0x808080);
        // The reply carries the file in result_path, and the editor must be opened on exactly that
        // path.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("result_path", taken.getPath()));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(taken.getPath(), editor.getStringExtra("path"));

        // gj also opens PotoCameraActivity, but through a plain start. Request code −1 is what
        // Activity.startActivity passes to startActivityForResult, so no result comes back here.
        activity.findViewById(R.id.gj).performClick();
        ShadowActivity.IntentForResult plain = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PotoCameraActivity.class.getName(), plain.intent.getComponent().getClassName());
        assertEquals(-1, plain.requestCode);
    }

    @Test
    public void cameraResultStillOpensTheEditorAfterTheHomeScreenIsRecreated() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No services are run and the looper is not idled: this round trip is checked without
        // photos loaded.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.hf).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.recreate(); // e.g. turned while the camera screen is open

        File taken = StoreHost.picture(tmp.newFolder("camera"), "shot.png", 20, 20, 0x808080);
        // The result goes straight to the new instance's onActivityResult with the request code
        // the first instance used, as Android delivers it after recreation. The new instance must
        // still accept that code and open the editor on the path.
        controller.get().onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().putExtra("result_path", taken.getPath()));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(taken.getPath(), editor.getStringExtra("path"));
    }

    @Test
    public void storeButtonOpensTheStore() throws Exception {
        HomeActivity activity = start(true);
        activity.findViewById(R.id.ie).performClick();
        // Only the started component is checked, not any extras.
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsButtonOpensTheSettings() throws Exception {
        HomeActivity activity = start(true);
        activity.findViewById(R.id.gi).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerPagesComeFromTheServerAndATapOpensTheStoreForItsType() throws Exception {
        HomeActivity activity = start(true);
        CycleViewPager banner = activity.findViewById(R.id.dj);
        // Polls up to 100 rounds of a 20 ms real sleep plus a looper idle, about 2 s, and stops as
        // soon as the banner has data.
        for (int i = 0; i < 100 && (banner.getData() == null || banner.getData().isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Three pages are expected from the server.
        assertEquals(3, banner.getData().size());
        android.support.v4.view.ViewPager pager = banner.findViewById(R.id.dk);
        pager.getChildAt(0).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The test maps the pager's current item onto the three pages by modulo; for example, item
        // 4 maps to page 1. That page's type must equal the store intent's type extra.
        assertEquals(banner.getData().get(pager.getCurrentItem() % 3).getType(), store.getStringExtra("type"));
    }

    @Test
    public void emptyMediaStoreShowsTheEmptyViewAndResumeAsksForPhotosAgain() throws Exception {
        // assertTrue on each delete makes a failed delete fail the test instead of leaving photos
        // in the store.
        for (File f : new File[]{beach1, beach2, gym1}) assertTrue(f.delete());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        StoreHost.runStartedServices(app);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // kb is looked up from the root view reached through gx, and must be VISIBLE when the
        // store has no photo.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.gx).getRootView().findViewById(R.id.kb).getVisibility());

        // A new file in Beach's folder; the grid is checked only after pause, resume and another
        // service run.
        StoreHost.picture(beach1.getParentFile(), "new.png", 10, 10, 0xffffff);
        controller.pause().resume();
        StoreHost.runStartedServices(app);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // One photo gives two items: the photo plus the item at position 0.
        assertEquals(2, grid(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void withoutStoragePermissionItAsksOnceAndShowsThePhotosOnceGranted() throws Exception {
        // Nothing is granted, so setup() must ask for storage.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        StoreHost.runStartedServices(app);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        // Every asked permission is denied, answered with the request's own code.
        controller.get().onRequestPermissionsResult(request.requestCode, asked, refused);
        controller.pause().resume();
        StoreHost.runStartedServices(app);
        // The same request object means resume asked no second time.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
        // Without access the grid holds only the one item that no photo fills.
        assertEquals(1, grid(controller.get()).getAdapter().getItemCount());

        // A grant made outside any request, followed by a resume, must load the three photos,
        // giving four items.
        shadowOf(app).grantPermissions(asked);
        controller.pause().resume();
        StoreHost.runStartedServices(app);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(4, grid(controller.get()).getAdapter().getItemCount());
    }
}
