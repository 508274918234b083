/*
 * Runs FilterFragment in a stub host that serves a tiny preview bitmap and a FilterCache, checking
 * what a filter tap reports and how previews come back. The host records each reported pick as
 * id@progress. Filters are made from one bundled asset copied to their download files and set as
 * the list's category, with row 0 left for the none row. The second test calls PreviewLoader
 * directly and polls the main looper until each callback has run.
 */
package com.lorrelio.manly_pro.main.fragment.double_list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.main.fragment.double_list.filter.PreviewLoader;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.beltevo.gpuimageplus.filter.LutFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    /** Stands where the editor hosts the filter list: records what the list reports. */
    public static class Host extends FragmentActivity implements FilterFragment.FilterHost, MaterialSelectionListener {
        /**
         * Returned by getBitmapProvider; the first test reads filter 11 back from it.
         */
        final FilterCache cache = new FilterCache();
        final List<String> picks = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout panel = new FrameLayout(this);
            panel.setId(R.id.lv + 1);
            setContentView(panel);
        }

        @Override
        public void onMaterialSelected(FilterMaterialsInfoEntity entity, File file, float progress, boolean user) {
            picks.add(entity.uniqueID + "@" + progress);
        }

        @Override
        public Bitmap getPreviewBitmap() {
            // Returns a fresh 8x8 ARGB bitmap on each call, enough for the preview code to run on.
            return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        }

        @Override
        public FilterCache getBitmapProvider() {
            return cache;
        }

        @Override
        public void clearSelection() {
        }

        @Override
        public void applyMaterial(MaterialsInfoEntity info, File file, boolean needsPurchase, int[] availableColors) {
        }

        @Override
        public MaterialsInfoEntity getSelectedMaterial() {
            return null;
        }

        @Override
        public void applyDefault() {
        }

        @Override
        public void setMaterialsReady(boolean ready) {
        }
    }

    private Host host;
    private RecyclerView list;

    /**
     * Copies a bundled filter asset to the entity's download file, so each made filter is ready
     * without a network.
     */
    private MaterialsInfoEntity filter(int id) throws Exception {
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.uniqueID = id;
        entity.type = MaterialsInfoEntity.TYPE_DATA_FILTER;
        entity.originalUrl = "http://127.0.0.1/filter/" + id + ".png";
        ListTaps.downloaded(host, entity, "filter/filter13.png");
        return entity;
    }

    /**
     * Adds the fragment, sets the given filters as its rows after the none row, and idles so the
     * adapter's posted updates land.
     */
    private void open(MaterialsInfoEntity... filters) throws Exception {
        FilterFragment fragment = new FilterFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.lv + 1, fragment).commitNow();
        list = (RecyclerView) fragment.getView().findViewById(R.id.lv);
        ((BaseListAdapter) list.getAdapter()).setCategory(Arrays.asList(filters), "All");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) throws InterruptedException {
        ListTaps.tap(list, position);
    }

    private FilterFragment fragment() {
        return (FilterFragment) host.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void tappedFilterComesAsItsLutFilterWithTwoThirdsStrength() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        open(filter(11), filter(12));
        // Tapping row 1 reports filter 11 at a strength of 2f/3.
        tap(1);
        assertEquals(Arrays.asList("11@" + 2f / 3), host.picks);

        // the engine asks the cache for the filter by its id, off the main thread
        final AtomicReference<GPUImageFilter> made = new AtomicReference<>();
        // The lookup runs on its own thread and is joined before the check, so the result is set
        // by the time it is read; the cache is expected to hand back a LutFilter for 11.
        Thread engine = new Thread(new Runnable() {
            @Override
            public void run() {
                made.set(host.cache.getFilter(11));
            }
        });
        engine.start();
        engine.join();
        assertTrue(made.get() instanceof LutFilter);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPreviewComesOnTheMainThreadAlsoWhenTheEngineStillHoldsIt() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        open(filter(11));
        // Row 1 holds filter 11 as a FilterMaterialsInfoEntity.
        FilterMaterialsInfoEntity shown = (FilterMaterialsInfoEntity) ((BaseListAdapter) list.getAdapter()).getItem(1);
        final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        PreviewLoader.PreviewCallback callback = new PreviewLoader.PreviewCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Records whether each success callback runs on the main looper.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onFail() {
            }
        };
        // the list opened once more makes a new loader with an empty cache of its own
        for (int made = 1; made <= 2; made++) {
            // Each pass waits up to about five seconds, idling the main looper, until that pass's
            // callback has arrived; both callbacks must come on the main thread.
            new PreviewLoader(host.getPreviewBitmap(), "1101").loadPreview(shown.getFilterEntity(), callback);
            for (int i = 0; i < 500 && onMainThread.size() < made; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(Arrays.asList(true, true), onMainThread);
    }
}
