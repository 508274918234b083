/*
 * Opens ProActivity under Robolectric as another activity would and checks both layouts. Without
 * pro status it shows a pulsing buy button and 14 feature rows, and a buy through PlayStoreHost
 * leaves the user unpaid; with the cached HONOR flag it shows the pro layout, whose button opens
 * this app's store page. Before each test, setUp sets a device id, clears BillingManager's
 * inventory and binds PlayStoreHost.
 */
package com.lorrelio.manly_pro.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.PlayStoreHost;
import com.lorrelio.manly_pro.utils.showme.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a device's id, which Robolectric leaves unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234567890abcdef");
        BillingManagerTest.setInventory(null);
        PlayStoreHost.bind(app);
    }

    private ProActivity open(boolean waitForInventory) throws Exception {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches from the given activity, and the intent it records is used to build
        // ProActivity, so any extras set by start reach it.
        ProActivity.start(store);
        ProActivity pro = Robolectric.buildActivity(ProActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        // When asked, polls up to 100 times at 20 ms for the inventory; the idle after the loop
        // runs posted work either way.
        for (int i = 0; waitForInventory && i < 100 && !BillingManager.getInstance().hasInventory(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return pro;
    }

    @Test
    public void notProScreenBuysThroughTheStoreAndTheBuyEndsUnpaid() throws Exception {
        ProActivity pro = open(true);
        View buy = pro.findViewById(R.id.lb);
        assertNull("not-pro layout has no rate button", pro.findViewById(R.id.jn));
        assertNotNull("the buy button pulses", buy.getAnimation());
        assertTrue(BillingManager.getInstance().isConnected());
        assertEquals(14, ((RecyclerView) pro.findViewById(R.id.pro_features)).getAdapter().getItemCount());

        buy.performClick();
        // The buy goes out as an IntentSender request with code 2353, which finishBuy answers on
        // the next line.
        assertEquals(2353, shadowOf(pro).getLastIntentSenderRequest().requestCode);
        assertTrue(PlayStoreHost.finishBuy(pro));
        // The purchase result is handled only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The buy's result neither closes the screen nor turns on pro status or the cached flag.
        assertFalse(pro.isFinishing());
        assertFalse(BillingManager.getInstance().saveProStatus());
        assertFalse(app.getSharedPreferences("setting", 0).getBoolean("HONOR", false));
    }

    @Test
    public void proUserSeesTheProLayoutWhoseRateButtonOpensTheStorePage() throws Exception {
        // A subscription verified earlier is cached; with no inventory loaded the cache answers.
        app.getSharedPreferences("setting", 0).edit().putBoolean("HONOR", true).commit();
        // No wait for the inventory, so pro status comes from the cached flag.
        ProActivity pro = open(false);

        assertNotNull(pro.findViewById(R.id.f6));
        Thread.sleep(550); // the app's 500 ms click debounce is shared by every view, also a click of the test before
        pro.findViewById(R.id.jn).performClick();

        Intent market = shadowOf(pro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
    }
}
