/*
 * Runs DoubleListFragment for several material types inside a stub host that records applies and
 * clears, checking the rows each type shows and what a tap leads to. Row 0 of each list is a none
 * row with a null item, and material rows follow it. A tap either applies a material whose file is
 * on disk, starts a gate activity for VIP or limited-free rows, or downloads first. Two tests run
 * a local StoreHost, poll the main looper until server rows or a download finish, and tear the
 * host down in finally.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.activity.RateDialogActivity;
import com.lorrelio.manly_pro.common.FileDownloader;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.main.activity.MainActivity;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.materials.MaterialsRepository;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.store.StoreActivity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoubleListFragmentTest {

    /** Stands where the editor hosts a material list: records what the list applies. */
    public static class Host extends FragmentActivity implements MaterialSelectionListener {
        /**
         * Holds the ids of every material passed to applyMaterial, in order; selected and clears
         * follow applyMaterial and clearSelection.
         */
        final List<Integer> applied = new ArrayList<>();
        MaterialsInfoEntity selected;
        int clears;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout panel = new FrameLayout(this);
            panel.setId(R.id.lv + 1);
            setContentView(panel);
        }

        @Override
        public void applyMaterial(MaterialsInfoEntity info, File file, boolean needsPurchase, int[] availableColors) {
            // Fails the test if the list applies a material before its file exists.
            assertTrue(file.exists());
            applied.add(info.uniqueID);
            selected = info;
        }

        @Override
        public MaterialsInfoEntity getSelectedMaterial() {
            return selected;
        }

        @Override
        public void applyDefault() {
        }

        @Override
        public void clearSelection() {
            clears++;
            selected = null;
        }

        @Override
        public void setMaterialsReady(boolean ready) {
        }
    }

    private Host host;

    /**
     * Replaces whatever fragment is in the container, so calling open again gives a fresh list;
     * the type argument picks which materials it loads.
     */
    private RecyclerView open(String type) {
        DoubleListFragment fragment = new DoubleListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.lv + 1, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) fragment.getView().findViewById(R.id.lv);
    }

    /**
     * Makes a hair entity with the given VIP and limited-free flags, used to reach the purchase
     * gates.
     */
    private static MaterialsInfoEntity item(int id, int vip, int limitedFree) {
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.uniqueID = id;
        entity.type = "hair";
        entity.isVip = vip;
        entity.isLimitedFree = limitedFree;
        entity.originalUrl = "http://127.0.0.1:9/hair/" + id + ".png";
        return entity;
    }

    @Test
    public void beardListShowsTheBundledBeardsAfterTheNoneRow() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        for (MaterialsInfoEntity beard : MaterialsRepository.getInstance().getBeardMaterials()) {
            // Bundled beards point into the assets, so stripping the asset prefix names the file
            // to copy to where the download would be.
            ListTaps.downloaded(host, beard, beard.originalUrl.substring("file:///android_asset/".length()));
        }
        // With the flag off, opening the list applies nothing.
        MainActivity.beardSelectActive = false;
        RecyclerView list = open("beard");
        BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
        // Expects three rows: the null none row, then beards 900001 and 900002.
        assertEquals(3, adapter.getItemCount());
        assertNull(adapter.getItem(0));
        assertEquals(900001, adapter.getItem(1).uniqueID);
        assertTrue(host.applied.isEmpty());

        ListTaps.tap(list, 2);
        assertEquals(Collections.singletonList(900002), host.applied);
        // Row 0 clears the selection once instead of applying anything.
        ListTaps.tap(list, 0);
        assertEquals(1, host.clears);

        // opened from the beard button, the list puts on its first beard once
        MainActivity.beardSelectActive = true;
        // Reopening with the flag on applies the first beard, 900001, after the earlier 900002,
        // and the list turns the flag back off.
        open("beard");
        assertEquals(Arrays.asList(900002, 900001), host.applied);
        assertTrue(!MainActivity.beardSelectActive);
    }

    @Test
    public void storeVipAndLimitedFreeGates() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = open("hair");
        BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();

        adapter.setCategory(Collections.singletonList(item(41, 1, 0)), "All");
        shadowOf(Looper.getMainLooper()).idle();
        // A VIP row starts ProActivity instead of applying.
        ListTaps.tap(list, 1);
        assertEquals(ProActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // the rate dialog gate counts launches; the device has its id
        ResUtil.getPrefs("launch_count").edit().putInt("launch", 5).commit();
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // With five launches and a device id set, a limited-free row starts RateDialogActivity;
        // neither gated row reaches applyMaterial.
        adapter.setCategory(Collections.singletonList(item(42, 0, 1)), "All");
        shadowOf(Looper.getMainLooper()).idle();
        ListTaps.tap(list, 1);
        assertEquals(RateDialogActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!host.applied.contains(41) && !host.applied.contains(42));

        // This is the first fragment's sub-type list; its row 0 opens StoreActivity for the same
        // type, hair.
        RecyclerView subTypes = (RecyclerView) host.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lt);
        ListTaps.tap(subTypes, 0);
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("hair", store.getStringExtra("type"));
    }

    /**
     * Skips null items, which are the none row.
     */
    private static List<Integer> ids(BaseListAdapter adapter) {
        List<Integer> ids = new ArrayList<>();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            if (adapter.getItem(p) != null) ids.add(adapter.getItem(p).uniqueID);
        }
        return ids;
    }

    @Test
    public void theServersAnswerIsCachedWithTheBundledChestsWhichShowOnceOnTheNextOpen() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        StoreHost.setUp(host.getCacheDir());
        try {
            BaseListAdapter adapter = (BaseListAdapter) open("chest").getAdapter();
            // Polls for up to about five seconds, idling the main looper each time, until server
            // row 111 shows. The first answer lists the bundled chest 900201 before the server's
            // three rows.
            for (int i = 0; i < 500 && !ids(adapter).contains(111); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Arrays.asList(900201, 111, 112, 113), ids(adapter));

            // opened again with the server out of reach, the list shows the cached rows, the bundled chest among them
            StoreHost.tearDown();
            // After half a second, the cached answer lists the server rows first and the bundled
            // chest last.
            adapter = (BaseListAdapter) open("chest").getAdapter();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(111, 112, 113, 900201), ids(adapter));
        } finally {
            // Stops the server even when an assertion fails.
            StoreHost.tearDown();
        }
    }

    @Test
    public void serverHairDownloadsOnTapThenApplies() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        StoreHost.setUp(host.getCacheDir());
        try {
            RecyclerView list = open("hair");
            BaseListAdapter adapter = (BaseListAdapter) list.getAdapter();
            int row = -1;
            for (int i = 0; i < 500 && row < 0; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                // Starts at 1 because row 0 holds no item; row stays -1 until server hair 117
                // appears.
                for (int p = 1; p < adapter.getItemCount(); p++) {
                    if (adapter.getItem(p).uniqueID == 117) row = p;
                }
            }
            MaterialsInfoEntity hair = adapter.getItem(row);
            File file = MaterialsInfoEntity.getFile(host, hair);
            // Before the tap, the material's file is absent.
            assertTrue(!file.exists());

            // The first tap starts the download. The test waits while FileDownloader reports it in
            // progress, then expects the file on disk but nothing applied yet.
            ListTaps.tap(list, row);
            for (int i = 0; i < 500 && FileDownloader.isDownloading(hair.originalUrl); i++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(file.exists());
            assertTrue(!host.applied.contains(117));

            // A second tap on the same row, now downloaded, applies 117.
            ListTaps.tap(list, row);
            assertEquals(117, (int) host.applied.get(host.applied.size() - 1));
        } finally {
            StoreHost.tearDown();
        }
    }
}
