/*
 * Tests the splash screen LogoActivity, launched with the package's launcher intent. With storage
 * granted it must open HomeActivity with start_type 5588 no sooner than 3 s after launch, finish
 * itself and fill ManlyApplication's two material lists. Stopped before then, it opens home only
 * once restarted. With storage refused it stays and shows a toast. The timer needs real time, so
 * the tests poll the main looper in real time instead of advancing simulated time.
 */
package com.lorrelio.manly_pro.logo;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lists are static and outlive a test, so they are emptied first; the later non-empty
        // checks then reflect this launch alone.
        ManlyApplication.localMaterials.clear();
        ManlyApplication.downloadedMaterials.clear();
    }

    private LogoActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
    }

    /** Lets real time pass while the main looper runs what the app's threads and timer post. */
    private Intent nextActivityWithin(long ms) throws InterruptedException {
        // The looper is idled on each pass so work the app's threads and timer post runs while
        // real time passes.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes each intent it returns, so any start other than
            // HomeActivity is dropped while waiting.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                return next;
            }
            Thread.sleep(50);
        }
        // Null means no HomeActivity start within the given time.
        return null;
    }

    @Test
    public void withStoragePermissionTheSplashOpensHomeAfterItsTimer() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        long start = System.currentTimeMillis();
        LogoActivity logo = launch();

        Intent home = nextActivityWithin(8000);

        assertNotNull("home opened", home);
        // At least 3000 ms of real time must pass between just before the launch and the home
        // start.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(5588, home.getIntExtra("start_type", 0));
        assertTrue(logo.isFinishing());
        assertFalse(ManlyApplication.localMaterials.isEmpty());
        assertFalse(ManlyApplication.downloadedMaterials.isEmpty());
    }

    @Test
    public void aSplashLeftBeforeItsTimerOpensHomeWhenTheUserComesBack() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LogoActivity> splash = Robolectric.buildActivity(LogoActivity.class, launcher).setup();
        splash.pause().stop();

        // While stopped, 4 s pass with no home start, past the 3 s the running splash needs.
        assertNull(nextActivityWithin(4000));

        // Coming back to the foreground must start home within 1 s and finish the splash.
        splash.restart().resume();
        assertNotNull(nextActivityWithin(1000));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void refusedStoragePermissionKeepsTheSplash() throws Exception {
        LogoActivity logo = launch();
        assertNotNull(shadowOf(logo).getLastRequestedPermission());

        // Request code 1 is passed as the activity's code, with both storage permissions denied.
        logo.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertNull(nextActivityWithin(4000));
        assertFalse(logo.isFinishing());
        // The refusal must be reported by a toast with exactly this text.
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }
}
