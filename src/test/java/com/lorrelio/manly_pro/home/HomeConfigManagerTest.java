/*
 * Checks that HomeConfigManager.loadCachedConfig fills HomeConfigLookup so the key maps to 50
 * after StoreHost is set up. It also checks that after StoreHost is torn down and the lookup
 * cleared, a second load still yields 50.
 */
package com.lorrelio.manly_pro.home;

import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.config.HomeConfigLookup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The home configuration comes from the server, and from the cache when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class HomeConfigManagerTest {
    private static final String KEY = "notificationShowLocalPictureOrOnline";

    @After
    public void tearDown() {
        StoreHost.tearDown();
        HomeConfigLookup.entries = null;
    }

    /**
     * Polls up to 250 times 20 ms, about 5 s, because the value may arrive after loadCachedConfig
     * returns; the default −1 cannot match the expected 50.
     */
    private static void awaitValue(int expected) throws InterruptedException {
        for (int i = 0; i < 250 && HomeConfigLookup.getConfigInt(KEY, -1) != expected; i++) Thread.sleep(20);
        assertEquals(expected, HomeConfigLookup.getConfigInt(KEY, -1));
    }

    @Test
    public void theServersConfigurationIsUsedAndCachedForTheNextStart() throws Exception {
        HomeConfigLookup.entries = null;
        StoreHost.setUp(null);
        new HomeConfigManager().loadCachedConfig();
        awaitValue(50);

        StoreHost.tearDown();
        // With StoreHost torn down and the lookup cleared again, the 50 must come from what the
        // first load kept.
        HomeConfigLookup.entries = null;
        new HomeConfigManager().loadCachedConfig();
        awaitValue(50);
    }
}
