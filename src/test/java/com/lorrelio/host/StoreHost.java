package com.lorrelio.host;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.lorrelio.contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The store's and home's part of the host: the local content server (data folder -Dmanly.data,
 * default ContentServer.DEFAULT_DATA), the media store serving the pictures of a folder
 * (-Dmanly.media), the Play Store's page for the app (market://), and running the services the app starts, as Android would.
 */
public final class StoreHost {
    private static ContentServer server;

    private StoreHost() {
    }

    /** Starts the content server (pointing the app at it) and installs the media store of folder. */
    public static ContentServer setUp(File mediaFolder) throws IOException {
        if (server == null) {
            server = ContentServer.start(new File(System.getProperty("manly.data", ContentServer.DEFAULT_DATA)), 0);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        MediaStoreProvider.folder = mediaFolder;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // the Play Store app, which shows the app's store page (market://) when asked to rate it
        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), playStore);
        return server;
    }

    public static void tearDown() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs each service the app has started, waiting up to 10 s for those that stop themselves. */
    public static void runStartedServices(Application app) throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls;
            if (intent.getComponent() == null) {
                java.util.List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
                if (found.isEmpty() || !app.getPackageName().equals(found.get(0).serviceInfo.packageName)) continue;
                intent.setClassName(app, found.get(0).serviceInfo.name);
            }
            if (!app.getPackageName().equals(intent.getComponent().getPackageName())) continue;
            try {
                cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ShadowService service = shadowOf(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            for (long end = System.currentTimeMillis() + 10000; !service.isStoppedBySelf() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                idleMainLooper();
            }
            idleMainLooper();
        }
    }

    /** Writes a PNG picture of one colour. */
    public static File picture(File folder, String name, int width, int height, int rgb) throws IOException {
        folder.mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        File file = new File(folder, name);
        ImageIO.write(image, "png", file);
        return file;
    }
}
