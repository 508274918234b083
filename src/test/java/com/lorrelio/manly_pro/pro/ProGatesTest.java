/*
 * Checks that a VIP material opens without a detour to the store when the cached pro flag is set
 * and no inventory is loaded. An adapter for "accessories" gets one VIP entity, HONOR is written
 * true in the "setting" preferences, and a holder is created and bound by hand, so the click goes
 * straight to the bound handler. The test passes when no activity has been started after the
 * click.
 */
package com.lorrelio.manly_pro.pro;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.lorrelio.manly_pro.main.fragment.materials.MaterialViewHolder;
import com.lorrelio.manly_pro.main.fragment.materials.MaterialsAdapter;
import com.lorrelio.manly_pro.utils.data_service.MaterialsInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What a pro user meets: a subscription verified earlier unlocks the VIP materials. */
@RunWith(RobolectricTestRunner.class)
public class ProGatesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the singleton's inventory cleared, the cached flag is what decides pro status.
        BillingManagerTest.setInventory(null);
    }

    @Test
    public void aCachedSubscriptionUnlocksAVipMaterial() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialsInfoEntity vip = new MaterialsInfoEntity();
        vip.isVip = 1;
        vip.uniqueID = 7;
        vip.originalUrl = "http://127.0.0.1/abs_7.png";
        vip.thumbnailUrl = "file:///android_asset/abs/abs_plain_thumb.png";
        MaterialsAdapter adapter = new MaterialsAdapter(activity, "accessories");
        adapter.setItems(new ArrayList<>(Collections.singletonList(vip)));
        // The flag is written before the view is bound and before the click.
        app.getSharedPreferences("setting", 0).edit().putBoolean("HONOR", true).commit();
        MaterialViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);

        Thread.sleep(550); // the app's 500 ms click debounce is shared by every view, also a click of the test before
        holder.itemView.performClick();

        // No started activity means the tap did not go to ProActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
