package io.realm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Realm database (not served, and it needs Gradle's bytecode transformer): the
 * objects are stored for real in an SQLite file, one table per model class, one column per
 * declared field. Values always go in as parameters.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private final SQLiteDatabase db;

    private Realm(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Opens the database file, migrates a stored one that is older than schemaVersion, and creates
     * the tables that are missing.
     */
    @SafeVarargs
    public static Realm getInstance(Context context, String name, long schemaVersion, RealmMigration migration,
                                    Class<? extends RealmObject>... models) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        long stored = db.getVersion();
        boolean hasTables = false;
        for (Class<? extends RealmObject> model : models) hasTables |= tableExists(db, tableName(model));
        db.beginTransaction();
        try {
            // A stored version above schemaVersion is overwritten without error, and an older file
            // with no migration simply gets the new version, where Realm itself throws
            // IllegalArgumentException or RealmMigrationNeededException.
            if (hasTables && stored < schemaVersion && migration != null) {
                migration.migrate(new DynamicRealm(db), stored, schemaVersion);
            }
            for (Class<? extends RealmObject> model : models) {
                if (!tableExists(db, tableName(model))) db.execSQL(createTableSql(model));
            }
            db.setVersion((int) schemaVersion);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return new Realm(db);
    }

    public void close() {
        db.close();
    }


    /** Runs the transaction in one database transaction, then tells how it ended. */
    public void executeTransaction(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        // Runs on the calling thread and hands any Throwable to onError, while Realm's
        // executeTransactionAsync with these callbacks runs the transaction on a background
        // thread.
        Throwable failure = null;
        db.beginTransaction();
        try {
            transaction.execute(this);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            failure = t;
        } finally {
            db.endTransaction();
        }
        if (failure == null) {
            if (onSuccess != null) onSuccess.onSuccess();
        } else if (onError != null) {
            onError.onError(failure);
        }
    }

    /** Writes the object; a row with the same primary key is updated in place. */
    public void insertOrUpdate(RealmObject object) {
        // There is no check for an open write transaction here, unlike Realm, which throws
        // IllegalStateException outside one.
        Class<?> model = object.getClass();
        ContentValues values = new ContentValues();
        Field key = null;
        try {
            for (Field f : columns(model)) {
                Object v = f.get(object);
                String column = "\"" + f.getName() + "\"";
                if (v == null) values.putNull(column);
                else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(column, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(column, ((Number) v).longValue());
                else values.put(column, v.toString());
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
            }
            String table = tableName(model);
            if (key != null && db.update(table, values, "\"" + key.getName() + "\" = ?",
                    new String[]{String.valueOf(key.get(object))}) > 0) {
                return;
            }
            db.insertOrThrow(table, null, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored objects whose field equals value, in the order they were first written. */
    public <T extends RealmObject> List<T> findAll(Class<T> model, String field, Object value) {
        column(model, field);
        if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
        Cursor c = db.query(tableName(model), null, "\"" + field + "\" = ?", new String[]{String.valueOf(value)},
                null, null, "rowid");
        // The list is read once and does not follow later writes, unlike Realm's live
        // RealmResults.
        List<T> result = new ArrayList<>();
        try {
            while (c.moveToNext()) result.add(read(model, c));
        } finally {
            c.close();
        }
        return result;
    }

    public <T extends RealmObject> T findFirst(Class<T> model, String field, Object value) {
        List<T> all = findAll(model, field, value);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T> T read(Class<T> model, Cursor c) {
        try {
            Constructor<T> ctor = model.getDeclaredConstructor();
            ctor.setAccessible(true);
            T object = ctor.newInstance();
            for (Field f : columns(model)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) continue;
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) f.set(object, c.getInt(i));
                else if (t == long.class || t == Long.class) f.set(object, c.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(object, c.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(object, c.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(object, c.getDouble(i));
                else f.set(object, c.getString(i));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return "TEXT";
    }

    static String tableName(Class<?> model) {
        RealmClass named = model.getAnnotation(RealmClass.class);
        return named != null && named.name().length() > 0 ? named.name() : model.getSimpleName();
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static String createTableSql(Class<?> model) {
        StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(tableName(model)).append("\" (");
        List<Field> fields = columns(model);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.isAnnotationPresent(PrimaryKey.class)) sql.append(" PRIMARY KEY");
        }
        return sql.append(')').toString();
    }

    private static Field column(Class<?> model, String name) {
        for (Field f : columns(model)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("No field " + name + " in " + model.getSimpleName());
    }

    private static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }
}
