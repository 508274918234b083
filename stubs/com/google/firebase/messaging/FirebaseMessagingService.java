package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service (Firebase is not rebuilt and connects to nothing): the
 * host delivers a message by starting the service with the message as extras; it is handed to
 * onMessageReceived on a worker thread, as Firebase does.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RemoteMessage message = new RemoteMessage(intent == null ? null : intent.getExtras());
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(message);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
