/*
 * Exercises push handling from end to end: messages delivered to the Firebase messaging service,
 * what is shown in the background versus the foreground, receipt and click reports sent to the
 * local content server, and token reports. setUp starts the server over a media folder in the
 * cache dir, and tearDown stops it. deliver starts the service with the message extras and waits
 * for it to stop itself; report polls the server's recorded reports for one with a given path,
 * type and field value.
 */
package com.lorrelio.manly_pro.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.alphatech.ManlyAndroid.R;
import com.google.gson.JsonObject;
import com.lorrelio.contentserver.ContentServer;
import com.lorrelio.host.Host;
import com.lorrelio.host.PushHost;
import com.lorrelio.host.StoreHost;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.logo.LogoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ContentServer server;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StoreHost.setUp(new File(app.getCacheDir(), "media"));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        StoreHost.tearDown();
    }

    /** Delivers a message as Play services would, and waits until the service has handled it. */
    private void deliver(String id, String... picture) throws Exception {
        // Every message has the same title, text and campaign "spring"; only the id and the
        // optional picture URL differ.
        Intent message = new Intent().putExtra("message_title", "New abs").putExtra("message", "Try them")
                .putExtra("message_id", id).putExtra("campaign", "spring");
        if (picture.length > 0) {
            message.putExtra("imgUrl", picture[0]);
        }
        Service service = Host.startService(app, "com.google.firebase.MESSAGING_EVENT", message);
        // Up to 500 checks at 20 ms, about 10 s; the test goes on even if the service never
        // stopped, and its asserts then fail.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
    }

    private JsonObject report(String path, String type, String key, String value) throws InterruptedException {
        // Up to 250 passes at 20 ms, about 5 s, then null, which is how a missing report is
        // asserted.
        for (int i = 0; i < 250; i++) {
            for (JsonObject r : server.reports()) {
                // A report matches only when path, type and the given key all hold the expected
                // values, compared as strings.
                if (path.equals(r.get("path").getAsString()) && type.equals(r.get("type").getAsString())
                        && r.has(key) && value.equals(r.get(key).getAsString())) {
                    return r;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aMessageInTheBackgroundIsNotifiedAndItsReceiptReported() throws Exception {
        PushHost.setForeground(app, false);
        deliver("m-1");

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // One notification on the "com.manly" channel, laid out with R.layout.dg.
        assertEquals("com.manly", shown.get(0).getChannelId());
        assertEquals(R.layout.dg, shown.get(0).contentView.getLayoutId());
        // Type "1" under user/getPush is the receipt report for message m-1.
        assertNotNull(report("user/getPush", "1", "messageid", "m-1"));
        // The campaign extra ends up in the app's material cache under the current counter.
        assertEquals("spring", ManlyApplication.materialCache.get(ManlyApplication.counter).get("campaign"));
    }

    @Test
    public void aMessageWithAPictureShowsItInTheBigLayout() throws Exception {
        PushHost.setForeground(app, false);
        // The picture is served by the local server, so the notification also gets the big layout.
        deliver("m-4", server.baseUrl() + "files/hair/hair1.png");

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.layout.dh, shown.bigContentView.getLayoutId());
    }

    @Test
    public void aMessageWhosePictureFailsToLoadIsStillNotified() throws Exception {
        PushHost.setForeground(app, false);
        deliver("m-5", server.baseUrl() + "files/hair/missing.png");

        // A missing file still yields exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aMessageInTheForegroundShowsNothing() throws Exception {
        PushHost.setForeground(app, true);
        deliver("m-2");

        assertEquals(0, shadowOf(notifications).size());
        // No receipt is reported in the foreground; report waits its full 5 s here before
        // returning null.
        assertNull(report("user/getPush", "1", "messageid", "m-2"));
    }

    @Test
    public void aTapReportsTheClickClearsTheNotificationsAndReopensTheApp() throws Exception {
        PushHost.setForeground(app, false);
        deliver("m-3");
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);

        // The content intent's saved intent opens ClickActivity just as a tap would.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ClickActivity click = Robolectric.buildActivity(ClickActivity.class, tap).setup().get();

        // Type "2" reports the click; the activity then clears the notifications, restarts
        // LogoActivity with CLEAR_TOP and finishes itself.
        assertNotNull(report("user/getPush", "2", "messageid", "m-3"));
        assertEquals(0, shadowOf(notifications).size());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(click.isFinishing());
    }

    @Test
    public void aNewPushTokenIsReported() throws Exception {
        // The token event alone is enough; its report goes under user/statistic with type "3" and
        // carries the token.
        Host.startService(app, "com.google.firebase.INSTANCE_ID_EVENT", new Intent().putExtra("token", "tok-42"));

        assertNotNull(report("user/statistic", "3", "push_token", "tok-42"));
    }
}
