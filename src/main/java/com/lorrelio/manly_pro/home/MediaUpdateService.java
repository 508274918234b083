package com.lorrelio.manly_pro.home;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.manly_pro.common.EmptyHolder;
import com.lorrelio.manly_pro.common.EventBus;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Reads the pictures of the platform's media store into BucketManager2, newest first, and tells
 * the home screen (EmptyHolder) when it is done.
 */
public class MediaUpdateService extends Service {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE};

    /** The screens that have asked for the storage permission, so a refusal isn't asked again at once. */
    private static final Map<Activity, Boolean> asked = new WeakHashMap<>();

    /**
     * Starts an update. Without the storage permission it asks for it instead when askPermission
     * is set, once per screen; the caller's onResume starts the update again once it is granted.
     */
    public static void start(Activity activity, boolean askPermission) {
        if (!EasyPermissions.hasPermissions(activity, STORAGE)) {
            if (askPermission && asked.put(activity, true) == null) {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.hk), 124, STORAGE);
            }
            return;
        }
        activity.startService(new Intent(activity, MediaUpdateService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    update(MediaUpdateService.this);
                    EventBus.getInstance().post(new EmptyHolder());
                } finally {
                    stopSelf(startId);
                }
            }
        }, "media-update").start();
        return START_NOT_STICKY;
    }

    /** Builds the buckets aside and swaps them in whole, so the grid never sees half a list. */
    static synchronized void update(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        BucketManager2.initBackup();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path == null || cursor.getLong(11) <= 0) continue;
                    String parent = new File(path).getParent();
                    ImageEntity entity = new ImageEntity(cursor.getString(0), path, cursor.getString(2),
                            cursor.getLong(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6),
                            cursor.getInt(7), cursor.getInt(8), parent);
                    entity.setBucket(new BucketEntity(cursor.getString(10), cursor.getInt(9), parent));
                    BucketManager2.addToBackupBucket(entity);
                }
            } finally {
                cursor.close();
            }
        }
        BucketManager2.restoreBackup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
