/*
 * Tests StoreActivity against a local ContentServer, which StoreHost.setUp starts for each test
 * and StoreHost.tearDown stops. Lists and downloads finish on other threads and post their results
 * to the main looper. For that reason open() waits until the materials grid, the type strip and
 * the subtype list all have rows, and checks in the tests poll through await. Material records are
 * read back from Realm by uniqueID to find each material's local file and URL. The tests cover
 * subtype filtering, paging, downloading and usage reports, favourites, VIP and rating gates,
 * failed downloads, two editor fragments, and lists served from the database once the server is
 * gone.
 */
package com.lorrelio.manly_pro.store;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.google.gson.JsonObject;
import com.lorrelio.contentserver.ContentServer;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.activity.RateDialogActivity;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.main.fragment.double_list.DoubleListFragment;
import com.lorrelio.manly_pro.main.fragment.double_list.DoubleListFragmentTest;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialViewHolder;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialsFragment;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialsFragmentTest;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's jobs, from StoreActivity opened with a type, on the local content server's data. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private Application app;
    /**
     * Kept so that tests can read the reports the server has received.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StoreHost.setUp(null);
    }

    @After
    public void tearDown() {
        StoreHost.tearDown();
    }

    /**
     * Polls up to 400 times, sleeping 20 ms in real time and then idling the main looper on each
     * pass. Real sleeping lets background threads finish, and idling runs the callbacks they
     * posted. The loop sleeps at most about 8 seconds in total. If the condition holds at the
     * first check, nothing sleeps. The final assert fails the test if the condition never became
     * true.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private ActivityController<StoreActivity> open(String type) throws Exception {
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class).putExtra("type", type)).setup();
        final StoreActivity activity = store.get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Subtypes must show more than one row before the store counts as loaded; for
                // example, "beard" shows three.
                return materials(activity).getAdapter().getItemCount() > 0 && types(activity).getAdapter().getItemCount() > 0
                        && subTypes(activity).getAdapter().getItemCount() > 1;
            }
        });
        return store;
    }

    private static RecyclerView materials(StoreActivity activity) {
        return activity.findViewById(R.id.store_materials);
    }

    private static RecyclerView types(StoreActivity activity) {
        return activity.findViewById(R.id.store_types);
    }

    private static RecyclerView subTypes(StoreActivity activity) {
        return activity.findViewById(R.id.store_subtypes);
    }

    /** Taps a material cell (or one of its views), after the app's 500 ms click debounce. */
    private void tap(StoreActivity activity, int position, int viewId) throws InterruptedException {
        // Both the real 550 ms sleep and the 600 ms advance of the looper clock exceed the 500 ms
        // click window. The row is then looked up again by position, and a viewId of 0 clicks the
        // whole cell instead of a child view.
        Thread.sleep(550);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView.ViewHolder holder = materials(activity).findViewHolderForAdapterPosition(position);
        (viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId)).performClick();
    }

    /**
     * Opens Realm for the activity, copies the first ChestItem with this uniqueID into a new
     * entity, and closes Realm again. The same getRealm, query, closeRealm order is used inline in
     * the favourite test.
     */
    private static MaterialsInfoEntity entityOf(StoreActivity activity, int uniqueID) {
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        RealmManager.getInstance().getRealm(activity);
        entity.setData(RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", uniqueID));
        RealmManager.getInstance().closeRealm();
        return entity;
    }

    private static File fileOf(StoreActivity activity, int uniqueID) {
        return MaterialsInfoEntity.getFile(activity, entityOf(activity, uniqueID));
    }

    @Test
    public void storeOpenedWithATypeShowsItsSubtypesAndMaterials() throws Exception {
        StoreActivity activity = open("beard").get();
        // For "beard" the strip has 9 types, and there are 3 subtype rows and 3 materials. Tapping
        // subtype row 2 narrows the grid to 1 material.
        assertEquals(9, types(activity).getAdapter().getItemCount());
        assertEquals(3, subTypes(activity).getAdapter().getItemCount());
        assertEquals(3, materials(activity).getAdapter().getItemCount());

        subTypes(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> materials(activity).getAdapter().getItemCount() == 1);

        // the last type's row is scrolled into view
        final RecyclerView strip = types(open("Overlay").get());
        // Position 8 is the ninth and last type, and its holder is non-null only once that row has
        // been laid out.
        await(() -> strip.findViewHolderForAdapterPosition(8) != null);
    }

    @Test
    public void aSecondPageIsAppendedWhenTheGridReachesItsEnd() throws Exception {
        StoreActivity activity = open("abs").get();
        // The first page of "abs" holds 8 materials. Scrolling far past the end must load a second
        // page, for 10 in all.
        assertEquals(8, materials(activity).getAdapter().getItemCount());
        materials(activity).scrollBy(0, 10000);
        await(() -> materials(activity).getAdapter().getItemCount() == 10);
    }

    @Test
    public void aTapDownloadsTheMaterialRecordsAndReportsItThenSelectsItForAPhoto() throws Exception {
        final StoreActivity activity = open("beard").get();
        // 114 is the uniqueID of the first "beard" material. The first tap downloads it, and its
        // bytes must match files/beard/beard1.png in the server's data directory.
        final int id = 114;
        tap(activity, 0, 0);
        final File file = fileOf(activity, id);
        await(file::exists);
        assertArrayEquals(Files.readAllBytes(new File(ContentServer.DEFAULT_DATA, "files/beard/beard1.png").toPath()),
                Files.readAllBytes(file.toPath()));
        await(() -> {
            // Looks for a report whose path is manly/materialUsed, whose type is "0" and whose id
            // is "114". All three are compared as strings.
            for (JsonObject r : server.reports()) {
                if (r.get("path").getAsString().equals("manly/materialUsed") && r.get("type").getAsString().equals("0")
                        && r.get("id").getAsString().equals(String.valueOf(id))) return true;
            }
            return false;
        });

        // The second tap on the material, now downloaded, must start PhotoSelectActivity instead
        // of downloading again.
        tap(activity, 0, 0);
        assertEquals(PhotoSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStarTogglesTheFavouriteFlagInTheDatabase() throws Exception {
        final StoreActivity activity = open("hair").get();
        // The star is tapped only after material 117 has been downloaded and its file exists.
        tap(activity, 0, 0);
        final File file = fileOf(activity, 117);
        await(file::exists);
        tap(activity, 0, R.id.ov);
        RealmManager.getInstance().getRealm(activity);
        assertTrue(RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", 117).getIsFavourite());
        RealmManager.getInstance().closeRealm();
        // The Realm flag is true at this point, and idling for 100 ms lets the row redraw so that
        // its star view shows as selected.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(materials(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ov).isSelected());

        tap(activity, 0, R.id.ov);
        RealmManager.getInstance().getRealm(activity);
        assertFalse(RealmManager.getInstance().queryFirst(ChestItem.class, "uniqueID", 117).getIsFavourite());
        RealmManager.getInstance().closeRealm();
    }

    @Test
    public void vipMaterialsOpenProAndLimitedFreeOnesAskForARatingOnceCommentsAreDue() throws Exception {
        // Sets launch to 5 in the "launch_count" preferences before the store opens. With that
        // count, tapping the limited free material at position 2 opens RateDialogActivity, while
        // the VIP material at position 1 opens ProActivity.
        ResUtil.getPrefs("launch_count").edit().putInt("launch", 5).commit();
        StoreActivity activity = open("abs").get();
        tap(activity, 1, 0);
        assertEquals(ProActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(activity, 2, 0);
        assertEquals(RateDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedDownloadLeavesTheRowReadyToTryAgain() throws Exception {
        StoreActivity activity = open("tattoo").get();
        // The server is stopped after the lists have loaded, so the download of material 119
        // fails. The test waits until FileDownloader no longer lists the material's URL as
        // downloading, then checks that the lock icon is visible and that no file was written.
        StoreHost.tearDown();
        tap(activity, 0, 0);
        await(() -> !FileDownloader.isDownloading(entityOf(activity, 119).originalUrl));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        MaterialViewHolder row = (MaterialViewHolder) materials(activity).findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.lockIcon.getVisibility());
        assertFalse(fileOf(activity, 119).exists());
    }

    @Test
    public void theEditorsListPutsOnABundledBeardThatTheSplashHasNotCopiedYet() throws Exception {
        final DoubleListFragmentTest.Host host = Robolectric.buildActivity(DoubleListFragmentTest.Host.class).setup().get();
        DoubleListFragment list = new DoubleListFragment();
        Bundle args = new Bundle();
        args.putString("type", "beard");
        list.setArguments(args);
        // The static flag is set before the fragment is committed, and the fragment is placed in
        // the host's view whose id is R.id.lv + 1.
        MainActivity.beardSelectActive = true;
        host.getSupportFragmentManager().beginTransaction().replace(R.id.lv + 1, list).commitNow();
        await(() -> host.getSelectedMaterial() != null);
        // The bundled material 900001 must be selected, and its local file must exist once the
        // selection is made.
        assertEquals(900001, host.getSelectedMaterial().uniqueID);
        assertTrue(MaterialsInfoEntity.getFile(host, host.getSelectedMaterial()).exists());
    }

    @Test
    public void theEditorsAccessoriesGridShowsTheTypesMaterialsOnItsFirstLoad() throws Exception {
        MaterialsFragmentTest.Host host = Robolectric.buildActivity(MaterialsFragmentTest.Host.class).setup().get();
        MaterialsFragment fragment = new MaterialsFragment();
        Bundle args = new Bundle();
        args.putString("type", "accessories");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(R.id.ot + 1, fragment).commitNow();
        final RecyclerView grid = fragment.getView().findViewById(R.id.ot);
        // The accessories grid must reach 2 items on its first load.
        await(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void fetchedListsAreShownFromTheDatabaseOnTheNextOpen() throws Exception {
        // The first open fetches the "chest" lists and the activity is finished. The server is
        // then stopped, so the second open can only show what was saved in the database. Its
        // counts are checked right after setup, with no waiting.
        open("chest").get().finish();
        StoreHost.tearDown();
        StoreActivity again = Robolectric.buildActivity(StoreActivity.class,
                new Intent(app, StoreActivity.class).putExtra("type", "chest")).setup().get();
        assertEquals(3, materials(again).getAdapter().getItemCount());
        assertEquals(2, subTypes(again).getAdapter().getItemCount());
    }
}
