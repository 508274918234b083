/*
 * Turns each incoming FCM data payload into a custom notification, unless the app process is in
 * the foreground. For each message it increments the shared ManlyApplication.counter and copies
 * the known payload fields into instance fields. It stores message_id and any unrecognised keys in
 * materialCache under the new counter value, where ClickActivity later finds them. It then logs an
 * analytics event, reports receipt through getPush type 1, builds RemoteViews with an icon and an
 * optional header picture, and posts the notification. Picture downloads use Picasso's blocking
 * get(), which relies on onMessageReceived being called off the main thread.
 */
package com.lorrelio.manly_pro.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.alphatech.ManlyAndroid.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrelio.manly_pro.ManlyApplication;
import com.lorrelio.manly_pro.common.FileUtils;
import com.lorrelio.manly_pro.common.ResUtil;
import com.lorrelio.manly_pro.common.StringUtil;
import com.lorrelio.manly_pro.config.HomeConfigLookup;
import com.lorrelio.manly_pro.entity.HomeConfigEntity;
import com.lorrelio.manly_pro.home.HomeConfigParser;
import com.lorrelio.manly_pro.utils.analytic.AnalyticsTracker;
import com.lorrelio.manly_pro.utils.apimanager.RESTfulFactory;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private AnalyticsTracker analytics;

    @SuppressWarnings("deprecation")
    public static boolean isAppInForeground() {

        // A process counts only if its name equals the package name exactly and its importance is
        // IMPORTANCE_FOREGROUND. A null process list is treated as not in the foreground.
        ActivityManager am = (ActivityManager) ResUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        String myPackage = ResUtil.getAppContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> runningTaskInfo = am.getRunningAppProcesses();
        // get the info from the currently running task
        if (runningTaskInfo == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo temp : runningTaskInfo) {
            if (temp.processName.equals(myPackage)
                    && temp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否显示本地图片
     *
     * @return boolean => true: 显示； false：不显示
     */
    private boolean shouldShowLocalPicture() {
        int percentage = 0;
        List<HomeConfigEntity> homeConfigEntities = HomeConfigLookup.entries;
        if (homeConfigEntities != null) {
            for (HomeConfigEntity entity : homeConfigEntities) {
                // Only the first entry with this key is used, because of the break below.
                if (entity != null && "notificationShowLocalPictureOrOnline".equals(entity.key)) {
                    try {
                        // If parsing throws, percentage stays 0.
                        percentage = HomeConfigParser.parseInt(entity.value);
                    } catch (Exception e) {
                        if (ManlyApplication.isDebug()) e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // nextInt(100) returns 0 to 99. A value of 30 gives true on about 30% of calls. A value of
        // 0 or less, or a missing key, never gives true, and 100 or more always does.
        return new Random().nextInt(100) < percentage;
    }

    /**
     * These live on the service instance, are reset for each message and are then overwritten
     * only by non-blank payload values. A value therefore does not carry into later messages
     * handled by the same instance.
     */
    String title = ResUtil.getString(R.string.fd);
    String body = "";
    String messageId = "";
    String imageUrl = "";
    String iconUrl = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Only the data map drives the notification. A notification payload is only logged.
        showNotification(remoteMessage.getData());

    }

    private void showNotification(Map<String, String> data) {
        // Returning here skips the counter increment, the cache writes and the receipt report, so
        // foreground messages leave no trace for ClickActivity.
        if (isAppInForeground()) {
            //app is running , don't need the notification show
            return;
        }
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        Intent intent = new Intent(this, ClickActivity.class);
        // Every notification wraps this same intent with request code 0 and FLAG_UPDATE_CURRENT.
        // So all of them share one PendingIntent, and tapping any of them reaches ClickActivity,
        // which reads only the latest cache entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The increment comes before parsing so storeMessageParam writes into a fresh slot. For
        // example, if the counter is 4 it becomes 5, and this message's message_id is stored in
        // materialCache under 5.
        ManlyApplication.counter++;
        title = ResUtil.getString(R.string.fd);
        body = "";
        messageId = "";
        imageUrl = "";
        iconUrl = "";
        for(Map.Entry<String, String> keyValue : data.entrySet()) {
            // A blank key or value is skipped, so the matching field keeps the default it was
            // reset to just above.
            if (StringUtil.isBlank(keyValue.getKey()) || StringUtil.isBlank(keyValue.getValue())) {
                continue;
            }
            if(keyValue.getKey().equals("icon")) {
                iconUrl = keyValue.getValue();
            } else if(keyValue.getKey().equals("imgUrl")) {
                imageUrl = keyValue.getValue();
            } else if(keyValue.getKey().equals("message")) {
                body = keyValue.getValue();
            } else if(keyValue.getKey().equals("message_title")) {
                title = keyValue.getValue();
            } else if(keyValue.getKey().equals("message_id")) {
                messageId = keyValue.getValue();
                // message_id is kept both in the field and in the cache. icon, imgUrl, message and
                // message_title are kept only in fields.
                storeMessageParam(keyValue.getKey(), keyValue.getValue());
            } else {
                storeMessageParam(keyValue.getKey(), keyValue.getValue());
            }
        }
        // The tracker is created lazily, once per service instance, and reused for later messages.
        if(analytics == null) {
            analytics = new AnalyticsTracker(this);
        }
        Bundle bu = new Bundle();
        // messageId is an empty string when the payload had no non-blank message_id, and it is
        // logged and reported that way.
        bu.putString("event_param_firebase_notification", messageId);
        analytics.logEventWithParams("event_name_firebase_notification", bu);
        String channelId = "com.manly";
        // Notification channels exist only from Android O, so older versions skip this. The
        // channel is created with the same ID on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel One",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(0xFFFF0000);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

        }
        // Creates the PendingIntent
        PendingIntent intent2 = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Log.d("MyFirebaseMsgService", "sendNotification");
        // Type 1 reports receipt. It is sent before any picture is downloaded, so it goes out even
        // if building the notification later fails.
        RESTfulFactory.getInstance().createJson(PushApi.class)
                .getPush(1, messageId).subscribeOn(Schedulers.io()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject object) {

            }
        });
        final String head = imageUrl;
        final String urlImg = iconUrl;

        try {
            RemoteViews remoteViews;
            // The layout is chosen by whether an imgUrl was present: dh has room for a header
            // picture, dg does not.
            if(head == null || head.equals("")) {
                //no head picture
                remoteViews = new RemoteViews(getPackageName(), R.layout.dg);
            } else {
                //with head picture
                remoteViews = new RemoteViews(getPackageName(), R.layout.dh);
            }
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, body);
            Bitmap bitmap2 = null;
            try {
                Bitmap bitmap = null;
                File dir = FileUtils.getAlbumDirectory();
                // Icon order: when showLocal holds and the album directory has files, the last
                // entry returned by listFiles is used. Otherwise the icon URL is used if given,
                // and otherwise null, which then becomes drawable o5.
                boolean showLocal = shouldShowLocalPicture();
                if(showLocal) {
                    if(dir.exists()) {
                        File []fathers = dir.listFiles();
                        if(fathers.length >0) {
                            // listFiles returns entries in no guaranteed order, so this picks
                            // whichever file comes last.
                            File files = fathers[fathers.length - 1];
                            bitmap2 = Picasso.with(ManlyApplication.getAppContext())
                                    .load(files)
                                    .get();
                        } else if (urlImg == null || urlImg.equals("")) {
                            bitmap2 = bitmap;
                        } else {
                            bitmap2 = Picasso.with(ManlyApplication.getAppContext())
                                    .load(urlImg)
                                    .get();
                        }
                    } else if (urlImg == null || urlImg.equals("")) {
                        bitmap2 = bitmap;
                    } else {
                        bitmap2 = Picasso.with(ManlyApplication.getAppContext())
                                .load(urlImg)
                                .get();
                    }
                } else {
                    if(urlImg == null || urlImg.equals("")) {
                        bitmap2 = bitmap;
                    } else {
                        bitmap2 = Picasso.with(ManlyApplication.getAppContext())
                                .load(urlImg)
                                .get();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if( bitmap2 == null) {
                bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.o5);
            }
            remoteViews.setImageViewBitmap(R.id.icon, bitmap2);
            // If this download throws, the notification is still posted without the head picture.
            if(head != null && !head.equals("")) {
                //with head picture
                Bitmap bitmap = null;
                try {
                    bitmap = Picasso.with(ManlyApplication.getAppContext())
                            .load(head)
                            .get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If the header download fails, the ky view keeps whatever the layout itself
                // shows.
                if(bitmap != null) {
                    remoteViews.setImageViewBitmap(R.id.ky, bitmap);
                }
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // With a header picture, the custom view is set only as the expanded (big)
                // content, so the collapsed form uses the standard title and text.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setChannelId(channelId)
                                .setSmallIcon(R.drawable.o6)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(false)
                                .setOngoing(false)
                                .setSound(defaultSoundUri)
                                .setContentIntent(intent2)
                                .setCustomBigContentView(remoteViews);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // A random ID makes each message a separate notification instead of replacing the
                // previous one. Only a repeated ID would overwrite an earlier one.
                notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());
            } else {
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Without a header picture, setContent makes the custom layout the collapsed view
                // itself.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.o6)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setAutoCancel(false)
                                .setOngoing(false)
                                .setChannelId(channelId)
                                .setSound(defaultSoundUri)
                                .setContentIntent(intent2)
                                .setContent(remoteViews);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeMessageParam(String key, String value) {
        // The map for the current counter is created on first use. So a message gets a cache entry
        // only if it has message_id or at least one non-blank key this class does not store in a
        // field.
        if(!ManlyApplication.materialCache.containsKey(ManlyApplication.counter)) {
            ManlyApplication.materialCache.put(ManlyApplication.counter, new HashMap<String, String>());
        }
        HashMap<String, String> msg = ManlyApplication.materialCache.get(ManlyApplication.counter);
        msg.put(key, value);
    }
}
