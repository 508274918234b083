package com.lorrelio.manly_pro.main.fragment.double_list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.main.fragment.double_list.materials.BaseListAdapter;
import com.lorrelio.manly_pro.utils.bmpprovider.FilterCache;
import com.lorrelio.manly_pro.utils.data_service.FilterMaterialsInfoEntity;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    private MaterialsInfoEntity filter(int id) throws Exception {
        MaterialsInfoEntity entity = new MaterialsInfoEntity();
        entity.uniqueID = id;
        entity.type = MaterialsInfoEntity.TYPE_DATA_FILTER;
        entity.originalUrl = "http://127.0.0.1/filter/" + id + ".png";
        ListTaps.downloaded(host, entity, "filter/filter13.png");
        return entity;
    }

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
        tap(1);
        assertEquals(Arrays.asList("11@" + 2f / 3), host.picks);

        // the engine asks the cache for the filter by its id, off the main thread
        final AtomicReference<GPUImageFilter> made = new AtomicReference<>();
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
}
