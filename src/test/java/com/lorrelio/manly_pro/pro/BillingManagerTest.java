/*
 * Tests BillingManager's pro status, purchase results and connection, with the test class
 * subscribed to the app's Otto event bus for purchase and inventory-loaded events. The manager is
 * a singleton whose private inventory is set by reflection, and setUp and tearDown clear it so no
 * test sees another test's inventory. saveProStatus answers from the cached "HONOR" flag in the
 * "setting" preferences when there is no inventory, and otherwise from the inventory's
 * subscriptions, writing the flag back. Two tests bind PlayStoreHost and wait for the
 * inventory-loaded event before checking connection and inventory.
 */
package com.lorrelio.manly_pro.pro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.lorrelio.host.PlayStoreHost;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.logo.LogoActivity;
import com.lorrelio.manly_pro.utils.showme.BillingManager;
import com.lorrelio.manly_pro.utils.showme.Inventory;
import com.lorrelio.manly_pro.utils.showme.InventoryLoadedEvent;
import com.lorrelio.manly_pro.utils.showme.Purchase;
import com.lorrelio.manly_pro.utils.showme.PurchaseEvent;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The same instance serves every test, which is why its inventory is reset before and after
     * each one.
     */
    private final BillingManager billing = BillingManager.getInstance();
    private SharedPreferences setting;
    private final List<PurchaseEvent> purchases = new ArrayList<>();

    /** Puts an inventory in place as a refresh would (tests only: the manager keeps it private). */
    static void setInventory(Inventory inventory) throws Exception {
        Field field = BillingManager.class.getDeclaredField("inventory");
        field.setAccessible(true);
        // Throws NoSuchFieldException if the field is renamed; other test classes in this package
        // call this to clear the inventory too.
        field.set(BillingManager.getInstance(), inventory);
    }

    private static Inventory inventoryWith(String sku) throws Exception {
        Inventory inventory = new Inventory();
        // A null sku gives an empty inventory; any other sku gives one "subs" purchase whose JSON
        // names that sku with token "t".
        if (sku != null) {
            inventory.addPurchase(new Purchase("subs", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\"}", "sig"));
        }
        return inventory;
    }

    /**
     * Counts InventoryLoadedEvent posts so the wait helper can tell when a load has finished.
     */
    private int inventoryLoads;

    @Subscribe
    public void onPurchase(PurchaseEvent event) {
        purchases.add(event);
    }

    @Subscribe
    public void onInventory(InventoryLoadedEvent event) {
        inventoryLoads++;
    }

    @Before
    public void setUp() throws Exception {
        setting = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        setInventory(null);
        // Registered after the reset, and unregistered in tearDown, so the singleton bus stops
        // calling this test object once the test ends.
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unregister(this);
        setInventory(null);
    }

    @Test
    public void saveProStatusUsesTheSubscriptionsElseTheCachedFlag() throws Exception {
        // Fresh preferences and no inventory give false.
        assertFalse(billing.saveProStatus());
        setting.edit().putBoolean("HONOR", true).commit();
        assertTrue("no inventory: the cached flag", billing.saveProStatus());

        // An empty inventory overrides the cached true and writes HONOR back as false.
        setInventory(inventoryWith(null));
        assertFalse("no subscription", billing.saveProStatus());
        assertFalse(setting.getBoolean("HONOR", true));

        setInventory(inventoryWith("manly_1m"));
        assertTrue("monthly", billing.saveProStatus());
        assertTrue(setting.getBoolean("HONOR", false));

        setInventory(inventoryWith("manly_1y"));
        // Writing false first shows that the yearly result comes from the subscription, which then
        // writes the flag back to true.
        setting.edit().putBoolean("HONOR", false).commit();
        assertTrue("yearly", billing.saveProStatus());
        assertTrue(setting.getBoolean("HONOR", false));
    }

    @Test
    public void handleActivityResultCountsNoPurchaseThatTheStoreKeyDidNotSign() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String data = "{\"productId\":\"manly_1y\",\"purchaseToken\":\"t\"}";
        // These cover a null intent, a signature that fails verification, no signature, malformed
        // JSON, error codes and canceled or unknown result codes; none may post a PurchaseEvent or
        // turn pro status on.
        Intent unsigned = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        Intent noSignature = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
        Intent badJson = new Intent().putExtra("RESPONSE_CODE", 7).putExtra("INAPP_PURCHASE_DATA", "{").putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        Intent error = new Intent().putExtra("RESPONSE_CODE", 6);
        Intent canceled = new Intent().putExtra("RESPONSE_CODE", 1);

        billing.handleActivityResult(Activity.RESULT_OK, null, activity);
        billing.handleActivityResult(Activity.RESULT_OK, unsigned, activity);
        billing.handleActivityResult(Activity.RESULT_OK, noSignature, activity);
        billing.handleActivityResult(Activity.RESULT_OK, badJson, activity);
        billing.handleActivityResult(Activity.RESULT_OK, error, activity);
        billing.handleActivityResult(Activity.RESULT_CANCELED, canceled, activity);
        billing.handleActivityResult(5, canceled, activity);
        // Idling lets anything posted to the main looper arrive before the events are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, purchases.size());
        assertFalse(billing.saveProStatus());
    }

    private void waitForInventoryLoad() throws InterruptedException {
        // Up to 100 rounds of idle plus 20 ms sleep, about 2 s, ending early once an inventory
        // event has come, then one more idle so follow-up posts run.
        for (int i = 0; i < 100 && inventoryLoads == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSplashConnectsBillingAndTheAppLoadsTheInventory() throws Exception {
        // Binds the billing service before the splash starts, so the connect the splash triggers
        // finds it.
        PlayStoreHost.bind(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForInventoryLoad();

        assertTrue(billing.isConnected());
        assertTrue(billing.hasInventory());
        assertFalse(billing.hasYearlyPurchase() || billing.hasMonthlyPurchase());
    }

    @Test
    public void aPaidStandInStillFailsTheSignatureCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBillingService playStore = PlayStoreHost.bind(app);
        // setPaid makes the service report a subscription, but the verification below still
        // rejects it.
        playStore.setPaid(true);

        billing.connect();
        waitForInventoryLoad();

        assertTrue(billing.isConnected());
        assertNull("the unsigned subscription fails verification, so no inventory", billing.getInventory());
        assertFalse(billing.saveProStatus());
    }
}
