/*
 * Keeps one shared Realm handle for the app's materials and counts how many callers hold it.
 * getRealm opens the handle on first use and raises the count, and closeRealm lowers the count and
 * closes the handle when it reaches zero. The query and write helpers reuse the handle, opening it
 * with the application context if needed, without touching the count.
 */
package com.lorrelio.manly_pro.common;

import android.content.Context;

import com.lorrelio.manly_pro.utils.data_service.TypeInfoEntity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * The app's material database (schema version 1, migrated by ChestMigration). Callers open it with
 * getRealm, then query and write, then closeRealm; the calls nest.
 */
public class RealmManager {
    private static final RealmManager instance = new RealmManager();
    private Realm realm;
    /**
     * Number of getRealm calls not yet matched by a closeRealm call.
     */
    private int openCount;

    public static RealmManager getInstance() {
        return instance;
    }

    public synchronized Realm getRealm(Context context) {
        openCount++;
        return realm(context);
    }

    public synchronized void closeRealm() {
        // Example: two getRealm calls and then two closeRealm calls take the count 2, 1, 0, and
        // only the second close shuts the handle; an extra close drives it below zero, so it is
        // reset to 0.
        if (--openCount <= 0 && realm != null) {
            openCount = 0;
            realm.close();
            realm = null;
        }
    }

    private Realm realm(Context context) {
        if (realm == null) {
            realm = Realm.getInstance(context.getApplicationContext(), "manly.realm", 1, new ChestMigration(),
                    ChestItem.class, DescItem.class, TypeInfoEntity.class);
        }
        return realm;
    }

    private Realm realm() {
        return realm(ResUtil.getAppContext());
    }

    /** Inserts the object, or updates the stored one with its key. */
    public synchronized void executeTransaction(final RealmObject object, Realm.Transaction.OnSuccess onSuccess,
                                                Realm.Transaction.OnError onError) {
        realm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(object);
            }
        }, onSuccess, onError);
    }

    public synchronized <T extends RealmObject> List<T> queryList(Class<T> clazz, String field, String value, Comparator<T> order) {
        List<T> list = realm().findAll(clazz, field, value);
        // The list from findAll is sorted in place; with a null comparator it keeps the order
        // Realm returned.
        if (order != null) Collections.sort(list, order);
        return list;
    }

    public synchronized <T extends RealmObject> List<T> queryListByInt(Class<T> clazz, String field, int value, Comparator<T> order) {
        List<T> list = realm().findAll(clazz, field, value);
        if (order != null) Collections.sort(list, order);
        return list;
    }

    public synchronized <T extends RealmObject> T queryFirst(Class<T> clazz, String field, int value) {
        return realm().findFirst(clazz, field, value);
    }

    /** Flips the isFavourite flag of the stored object whose keyField equals key. */
    public synchronized <T extends RealmObject> void toggleBooleanField(Class<T> clazz, String keyField, int key) {
        final T object = realm().findFirst(clazz, keyField, key);
        if (object == null) return;
        try {
            // The field is looked up on clazz itself, so a class without its own isFavourite field
            // fails with IllegalArgumentException.
            Field flag = clazz.getDeclaredField("isFavourite");
            flag.setAccessible(true);
            flag.setBoolean(object, !flag.getBoolean(object));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        // The flipped object is saved through executeTransaction without callbacks; this nested
        // synchronized call works because Java locks are reentrant.
        executeTransaction(object, null, null);
    }
}
