package com.lorrelio.host;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The host's side of the app's outside world, shared by the start command and the tests: the local content server,
 * the media store, the Play Store's billing service, and Play services' push delivery.
 */
public final class Host {
    private Host() {
    }

    /** Points the app at what the host provides. */
    public static com.lorrelio.contentserver.ContentServer server;

    public static void setUp(Application app) throws Exception {
        String photos = AppRunner.setting("photos", null);
        server = StoreHost.setUp(photos != null ? new java.io.File(photos) : null);
        PlayStoreHost.bind(app);
        CameraHost.setUp();
        PushHost.setForeground(app, true);
    }

    public static void tearDown() {
        StoreHost.tearDown();
    }

    /** Starts the app's service that the manifest names for this action, as Play services would. */
    public static Service startService(Application app, String action, Intent data) throws Exception {
        Intent intent = new Intent(data).setAction(action).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no service for " + action);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }
}
