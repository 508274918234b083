/*
 * Robolectric tests drive SettingActivity through its photo-size, video-course and feedback
 * entries, and then drive the screens those entries open. Before each test, StoreHost.setUp(null)
 * runs, and StoreHost.tearDown runs after it. Started screens are read from the application
 * shadow's queue of started intents, and each one is then rebuilt with Robolectric from that same
 * intent. Results are checked in two ways: values saved in the "setting" preferences, and
 * SettingChangeEvent objects received by a listener on the shared EventBus.
 */
package com.lorrelio.manly_pro.setting;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.activity.RateDialogActivity;
import com.lorrelio.manly_pro.common.EventBus;
import com.lorrelio.manly_pro.common.ResUtil;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The shadow of this application records every startActivity call, so tests pop the next
     * started intent from it in the order the intents were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test and is paired with the tearDown call below, so each test starts
        // and ends with the same StoreHost state.
        StoreHost.setUp(null);
    }

    @After
    public void tearDown() {
        StoreHost.tearDown();
    }

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks when this returns.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks the view with the given id and returns the intent the click started.
     * getNextStartedActivity also removes that intent from the queue, so later calls see only
     * newer starts.
     */
    private Intent clickAndGetStarted(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out, and
     * findViewHolderForAdapterPosition returns null for unbound rows. The fixed 280 by 400 box
     * makes the rows findable by position.
     */
    private static RecyclerView laidOutOptions(PhotoSizeDialog dialog) {
        RecyclerView options = dialog.findViewById(R.id.n6);
        options.measure(0, 0);
        options.layout(0, 0, 280, 400);
        return options;
    }

    @Test
    public void eachEntryOpensItsScreen() {
        SettingActivity activity = open();
        activity.findViewById(R.id.setting_photo_size).performClick();
        // The photo-size entry shows a dialog rather than starting an activity, so it is checked
        // through ShadowDialog instead of the started-intent queue.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoSizeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(VideoCourseActivity.class.getName(), clickAndGetStarted(activity, R.id.setting_video_course).getComponent().getClassName());
        assertEquals(RateDialogActivity.class.getName(), clickAndGetStarted(activity, R.id.setting_feedback).getComponent().getClassName());
    }

    /**
     * Collects every SettingChangeEvent that the bus delivers to it, so a test can count the
     * announcements.
     */
    public static class Listener {
        final List<SettingChangeEvent> events = new ArrayList<>();

        @Subscribe
        public void onChange(SettingChangeEvent event) {
            events.add(event);
        }
    }

    @Test
    public void aPhotoSizeChoiceIsSavedAndAnnounced() {
        Listener listener = new Listener();
        // The listener is registered before the activity opens so that no event is missed. The
        // finally block unregisters it even when an assertion fails, which keeps it off the
        // singleton bus for later tests.
        EventBus.getInstance().register(listener);
        try {
            SettingActivity activity = open();
            activity.findViewById(R.id.setting_photo_size).performClick();
            PhotoSizeDialog dialog = (PhotoSizeDialog) ShadowDialog.getLatestDialog();
            RecyclerView options = laidOutOptions(dialog);
            assertEquals(3, options.getAdapter().getItemCount());
            // Picks the second of the three sizes. Idling the main looper then runs any work the
            // click posted, such as the save, the event and the dismissal, before the checks.
            options.findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(getMainLooper()).idle();

            // The row at position 1 stores the string "2048" under key_setting_photosize in the
            // "setting" preferences.
            assertEquals("2048", ResUtil.getPrefs("setting").getString("key_setting_photosize", null));
            assertEquals(1, listener.events.size());
            assertFalse(dialog.isShowing());
        } finally {
            EventBus.getInstance().unregister(listener);
        }
    }

    @Test
    public void aQuickSecondTapOnAPhotoSizeIsIgnored() {
        SettingActivity activity = open();
        activity.findViewById(R.id.setting_photo_size).performClick();
        PhotoSizeDialog dialog = (PhotoSizeDialog) ShadowDialog.getLatestDialog();
        // Row 2 is clicked twice with no looper idling in between. The stored value must still be
        // that row's "1024".
        View row = laidOutOptions(dialog).findViewHolderForAdapterPosition(2).itemView;
        row.performClick();
        row.performClick();

        assertEquals("1024", ResUtil.getPrefs("setting").getString("key_setting_photosize", null));
    }

    @Test
    public void theCourseListShowsTheBundledCoursesAndATapOpensThatCourse() {
        Intent list = clickAndGetStarted(open(), R.id.setting_video_course);
        VideoCourseActivity courses = Robolectric.buildActivity(VideoCourseActivity.class, list).setup().get();
        // Advances the main looper by 100 ms so the course list can fill in before its rows are
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recycler = courses.findViewById(R.id.a);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Position 1 is the second of the two bundled courses. Its started intent is then used to
        // build SingleVideoCourseActivity, which must show that course's title and description.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleVideoCourseActivity.class.getName(), course.getComponent().getClassName());

        SingleVideoCourseActivity single = Robolectric.buildActivity(SingleVideoCourseActivity.class, course).setup().get();
        assertEquals("Chest course", ((TextView) single.findViewById(R.id.s2)).getText().toString());
        assertEquals("How to add a chest to a body photo", ((TextView) single.findViewById(R.id.rg)).getText().toString());
    }

    @Test
    public void feedbackRateOpensTheStorePageAndNotNowIsCounted() {
        // The expected store URI is built from the package name. Only the data URIs are compared,
        // not the actions.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        Intent feedback = clickAndGetStarted(open(), R.id.setting_feedback);

        RateDialogActivity rate = Robolectric.buildActivity(RateDialogActivity.class, feedback).setup().get();
        // Clicking bu must start the store page and set key_has_feedback_once.
        rate.findViewById(R.id.bu).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        assertTrue(ResUtil.getPrefs("setting").getBoolean("key_has_feedback_once", false));

        // A second RateDialogActivity is built from the same feedback intent. Clicking bt there
        // raises key_feedback_count_notnow from its default 0 to 1.
        RateDialogActivity again = Robolectric.buildActivity(RateDialogActivity.class, feedback).setup().get();
        again.findViewById(R.id.bt).performClick();
        assertEquals(1, ResUtil.getPrefs("setting").getInt("key_feedback_count_notnow", 0));
    }
}
