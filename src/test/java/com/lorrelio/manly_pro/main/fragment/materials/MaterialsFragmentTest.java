/*
 * Drives the tattoo materials grid under Robolectric: how it reloads from the content server and
 * cached Realm rows, how its paging counter advances as a list is scrolled to its end, and how
 * taps on free and VIP rows and the store button reach the host. The nested Host activity gives
 * the fragment a container and records downloads and store opens. The helpers build tattoo
 * entities, add the fragment with type "tattoo", poll the adapter count while idling the main
 * looper, and read the private page field by reflection.
 */
package com.lorrelio.manly_pro.main.fragment.materials;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.common.ChestItem;
import com.lorrelio.manly_pro.common.RealmManager;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.pro.ProActivity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialsFragmentTest {

    /** Stands where the editor hosts the tattoo and accessories grid. */
    public static class Host extends FragmentActivity implements MaterialActionListener {
        /**
         * Each download is recorded as id:stickerType:category:fileExists, so a tap on downloaded
         * free tattoo 51 yields "51:2:tattoo:true".
         */
        final List<String> added = new ArrayList<>();
        int stores;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout panel = new FrameLayout(this);
            panel.setId(R.id.ot + 1);
            setContentView(panel);
        }

        @Override
        public void openStore() {
            stores++;
        }

        @Override
        public void onMaterialDownloaded(MaterialsInfoEntity entity, File file, int stickerType, String category) {
            added.add(entity.uniqueID + ":" + stickerType + ":" + category + ":" + file.exists());
        }
    }

    private static MaterialsInfoEntity tattoo(int id, int vip) {
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.uniqueID = id;
        entity.type = "tattoo";
        entity.isVip = vip;
        entity.originalUrl = "http://127.0.0.1:9/tattoo/" + id + ".png";
        return entity;
    }

    private static MaterialsFragment open(Host host) {
        MaterialsFragment fragment = new MaterialsFragment();
        Bundle args = new Bundle();
        // The fragment takes its category from the "type" argument; with "tattoo" the header reads
        // "Tattoo", as the second test asserts.
        args.putString("type", "tattoo");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(R.id.ot + 1, fragment).commitNow();
        return fragment;
    }

    private static void waitForCount(MaterialsAdapter adapter, int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each round so posted
        // adapter updates land; if the target count never arrives, the assert fails showing the
        // count reached.
        for (int i = 0; i < 500 && adapter.getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, adapter.getItemCount());
    }

    /** The page that the grid's paging has asked for last. */
    private static int page(MaterialsFragment fragment) throws Exception {
        // Read by reflection because the field is private, so renaming pageNumber breaks these
        // tests only at run time, with NoSuchFieldException.
        Field page = MaterialsFragment.class.getDeclaredField("pageNumber");
        page.setAccessible(true);
        return page.getInt(fragment);
    }

    /** Shows count rows at the top of the grid, then scrolls to their end. */
    private static void scrollThrough(RecyclerView grid, int count) {
        List<MaterialsInfoEntity> rows = new ArrayList<>();
        // Ids from 1000 up keep these rows apart from the ids 9999, 51 and 52 used elsewhere in
        // this file.
        for (int i = 0; i < count; i++) rows.add(tattoo(1000 + i, 0));
        ((MaterialsAdapter) grid.getAdapter()).setItems(rows);
        // Going to 0 and idling first, then to the last row, gives the grid a real move to its
        // end, which the tests rely on to make the fragment ask for its next page.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.scrollToPosition(count - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServersPageReplacesTheCachedGridOnEachLoadAndEachListPagesOn() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Starts the content server the grid loads from; the tearDown in finally runs even when an
        // assert fails, so later tests do not inherit it.
        StoreHost.setUp(host.getCacheDir());
        try {
            MaterialsFragment fragment = open(host);
            RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.ot);
            MaterialsAdapter adapter = (MaterialsAdapter) grid.getAdapter();
            // The server's first page holds two tattoo rows.
            waitForCount(adapter, 2);

            // a cached row that the server no longer lists shows until the "All" reload's page 1 comes
            ChestItem gone = new ChestItem();
            gone.setUniqueID(9999);
            gone.setType("tattoo");
            gone.setSubType("tattoo_old");
            RealmManager.getInstance().getRealm(host);
            // Writes the row straight into Realm with no callbacks, with the realm opened just
            // before and closed just after.
            RealmManager.getInstance().executeTransaction(gone, null, null);
            RealmManager.getInstance().closeRealm();
            fragment.onDownloaded("All");
            // Right after onDownloaded, before the looper runs, the grid shows the two server rows
            // plus cached row 9999, so 3; once the reloaded page arrives, the wait sees 2.
            assertEquals(3, adapter.getItemCount());
            waitForCount(adapter, 2);

            // Records the page already reached, since the earlier loads have moved the counter.
            int asked = page(fragment);
            scrollThrough(grid, 40);
            // Scrolling 40 rows to their end asks for one more page; replacing them with 20 rows
            // and scrolling again asks once more, so the counter reads asked+1 and then asked+2.
            assertEquals(asked + 1, page(fragment));
            // a new, shorter list asks for its own next page; a subtype's list starts again at page 1
            scrollThrough(grid, 20);
            assertEquals(asked + 2, page(fragment));
            fragment.onDownloaded("tattoo_arm");
            // A subtype's onDownloaded resets the counter to 1 at once, with no idling needed.
            assertEquals(1, page(fragment));
        } finally {
            StoreHost.tearDown();
        }
    }

    @Test
    public void tattooGridAddsADownloadedTattooAndGatesVipAndStore() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MaterialsFragment fragment = open(host);
        assertEquals("Tattoo", ((TextView) fragment.getView().findViewById(R.id.oq)).getText().toString());

        MaterialsInfoEntity free = tattoo(51, 0);
        // Marks tattoo 51 as already downloaded, backed by the bundled chest sticker file, so the
        // tap hands the host a file that exists.
        ListTaps.downloaded(host, free, "sticker/chest/chest_1.png");
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.ot);
        ((MaterialsAdapter) grid.getAdapter()).setItems(new ArrayList<>(Arrays.asList(free, tattoo(52, 1))));
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping free row 0 reports sticker type 2 and category tattoo.
        ListTaps.tap(grid, 0);
        assertEquals(Collections.singletonList("51:2:tattoo:true"), host.added);
        // VIP row 1 (isVip 1) without pro status starts ProActivity instead of downloading, so the
        // host still holds just one entry.
        ListTaps.tap(grid, 1);
        assertEquals(ProActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, host.added.size());

        // A click on this view reaches the host's openStore exactly once.
        fragment.getView().findViewById(R.id.cq).performClick();
        assertEquals(1, host.stores);
    }
}
