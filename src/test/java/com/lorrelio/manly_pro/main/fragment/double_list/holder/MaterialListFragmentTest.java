/*
 * Checks, under Robolectric, that the sticker list for the "chest" category shows two rows,
 * selects its first sticker through the host's listener as soon as it opens, and reports a
 * selection with no entity when that first row is tapped. The nested Host activity gives the
 * fragment an empty container and records every selection in call order, so the test can read the
 * sequence of callbacks. Sticker configs must be loaded, and the app's downloaded materials
 * filled, before the fragment is added.
 */
package com.lorrelio.manly_pro.main.fragment.double_list.holder;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.logo.LogoActivity;
import com.lorrelio.manly_pro.main.fragment.ListTaps;
import com.lorrelio.manly_pro.utils.data_service.LocalMaterialInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialListFragmentTest {

    /** Stands where the contour tool hosts the bundled sticker list. */
    public static class Host extends FragmentActivity implements MaterialListFragment.FragmentListener {
        /**
         * Each selection is stored as the type string joined directly to the entity's origin file,
         * or to the text "null" when no entity comes, which is the form the asserts compare
         * against.
         */
        final List<String> picks = new ArrayList<>();
        LocalMaterialInfoEntity selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout panel = new FrameLayout(this);
            // The test adds the fragment under this same id, so the two must stay in step or the
            // transaction has no container to attach to.
            panel.setId(R.id.lv + 1);
            setContentView(panel);
        }

        @Override
        public void onMaterialSelected(LocalMaterialInfoEntity entity, String type) {
            selected = entity;
            picks.add(type + (entity == null ? null : entity.originFile));
        }

        @Override
        public void onRefreshRequested() {
        }

        @Override
        public LocalMaterialInfoEntity getSelectedMaterial() {
            return selected;
        }
    }

    @Test
    public void bundledChestListPutsOnItsFirstStickerAndTheHeaderClears() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        LogoActivity.loadStickerConfigs(host);
        // Polls for downloaded materials up to 200 times every 10 ms, about 2 s; if they never
        // appear the loop just ends and the count assert below fails.
        for (int i = 0; i < 200 && ManlyApplication.downloadedMaterials.isEmpty(); i++) {
            Thread.sleep(10);
        }
        MaterialListFragment fragment = MaterialListFragment.newInstance("chest");
        host.getSupportFragmentManager().beginTransaction().add(R.id.lv + 1, fragment).commitNow();
        // commitNow runs the fragment's lifecycle at once, but work it posts to the main looper
        // runs only when the looper is idled here, and the first pick is read only after that.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("sticker/chest/chest_1.png", host.picks.get(0));

        // Tapping row 0 reports a null entity, so the host ends with no selection.
        ListTaps.tap(list, 0);
        assertEquals("sticker/chest/null", host.picks.get(1));
        assertNull(host.selected);
    }
}
