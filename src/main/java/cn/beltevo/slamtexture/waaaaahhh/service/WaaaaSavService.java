/*
 * Runs one save per queued intent on the IntentService worker thread. startTask tags the arguments
 * with a task name and starts the service. onHandleIntent broadcasts start, goes to the
 * foreground, runs ImageSaver with the source and params that the subclass builds from the extras,
 * then broadcasts end with either the saved path or an error. Every broadcast carries the
 * request's task name so WaaaaSavReceiver can filter. Subclasses supply the notification text and
 * icons as well as the render inputs.
 */
package cn.beltevo.slamtexture.waaaaahhh.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.beltevo.slamtexture.render.FilterProvider;
import cn.beltevo.slamtexture.render.FrameBitmapSource;

import java.io.File;

public abstract class WaaaaSavService extends IntentService {
    /**
     * Checked and cleared after each intent. When it is set, stopSelf() without a start id ends
     * the service even if more intents are queued.
     */
    public static boolean stopRequested = false;

    public interface SaveOptions {
        File getOutputFile();

        int getQuality();

        boolean isFlipped();

        void putState(Bundle arg, String key);
    }

    /**
     * Adds savetask to the caller's own bundle. The action must be non-null, or onHandleIntent
     * does nothing. On API 26+, startForegroundService requires the service to call
     * startForeground promptly, which onHandleIntent does before saving. Start failures are only
     * printed.
     */
    public static void startTask(Context ctx, String taskName, Class clazz, Bundle arg, String action) {
        Intent it = new Intent(ctx, clazz);
        arg.putString("savetask", taskName);
        it.putExtras(arg);
        it.setAction(action);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                ctx.startForegroundService(it);
            } else {
                ctx.startService(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WaaaaSavService() {
        // IntentService uses this name for its worker thread.
        super("cn.beltevo.slamtexture.waaaaahhh.service.WaaaaSavService");
    }

    public abstract String getContentTitle();

    public abstract String getContentText();

    @DrawableRes
    public abstract int getSmallIconRes();

    public abstract Bitmap getLargeIcon();

    public abstract FilterProvider createParams(Bundle bundle);

    public abstract FrameBitmapSource createSource(Bundle args);

    /**
     * Both branches use id 12346 so that stopForeground can remove the notification. Recreating an
     * existing channel id does not add a second channel. getNotification covers APIs below 16,
     * where build() does not exist.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("my_channel_01", "行为", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("正在绘制中");
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(getContentTitle())
                    .setContentText(getContentText())
                    .setSmallIcon(getSmallIconRes())
                    .setLargeIcon(getLargeIcon())
                    .setChannelId("my_channel_01")
                    .build();
            startForeground(12346, notification);
        } else {
            Notification.Builder b = new Notification.Builder(this);
            b.setSmallIcon(getSmallIconRes())
                    .setLargeIcon(getLargeIcon());
            b.setContentTitle(getContentTitle());
            b.setContentText(getContentText());
            startForeground(12346, Build.VERSION.SDK_INT < 16 ? b.getNotification() : b.build());
        }
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Returns before any broadcast or notification, so a receiver gets no start or end for
        // this intent.
        if (intent == null)
            return;
        if (intent.getAction() == null) {
            return;
        }
        {
            //send broadcast
            broadcast(intent, new Intent("action_glsaver_start"));
        }

        //show notification
        startForegroundNotification();
        //save
        Exception ex = null;
        String path = null;
        try {
            // Source and params are both built from the same extras bundle that save reads.
            ImageSaver s = new ImageSaver(createSource(intent.getExtras()), createParams(intent.getExtras()));
            path = s.save(intent, new ImageSaver.SaveCallback() {
            });
        } catch (Exception e) {
            Log.e("manly", "" + e.getMessage());
            ex = e;
        }
        {
            //send broadcast
            Intent it = new Intent("action_glsaver_end");
            // SaverPath is set only after a save without an exception that produced an existing
            // file. Otherwise ERROR carries the exception message, which may be null, or "invalid
            // path". WaaaaSavReceiver treats a missing SaverPath as an error.
            if (ex == null && path != null && !path.isEmpty() && new File(path).exists()) {
                it.putExtra("SaverPath", path);
            } else {
                if (ex != null) {
                    it.putExtra("ERROR", ex.getMessage());
                } else {
                    //empty path
                    it.putExtra("ERROR", "invalid path");
                }
            }
            broadcast(intent, it);
        }
        stopForegroundNotification();
        System.gc();
        if (stopRequested) {
            stopRequested = false;
            // send quit
            if (Build.VERSION.SDK_INT >= 26) {
                stopForeground(true);
                stopSelf();
            } else {
                stopSelf();
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Copies savetask from the request so the receiver's task filter matches; from must carry
     * extras, as intents built by startTask do.
     */
    private void broadcast(Intent from, Intent to) {
        Bundle b = from.getExtras();
        String task = b.getString("savetask");
        to.putExtra("savetask", task);
        sendBroadcast(to);
    }
}
