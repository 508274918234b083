package io.realm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Stand-in: one table of the database, changed in place by a migration. */
public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final SQLiteDatabase db;
    private final String table;

    RealmObjectSchema(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
    }

    /** Adds a column; a REQUIRED one is NOT NULL with the type's empty value for stored rows. */
    public RealmObjectSchema addField(String field, Class<?> type, FieldAttribute... attributes) {
        boolean required = attributes.length > 0;
        String sqlType = Realm.sqlType(type);
        String column = "\"" + field + "\" " + sqlType;
        if (required) column += " NOT NULL DEFAULT " + ("TEXT".equals(sqlType) ? "''" : "0");
        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + column);
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        Cursor c = db.rawQuery("SELECT rowid FROM \"" + table + "\"", null);
        try {
            while (c.moveToNext()) function.apply(new DynamicRealmObject(c.getLong(0)));
        } finally {
            c.close();
        }
        return this;
    }

    /** A required text column gets "" where a row holds null. */
    public RealmObjectSchema setRequired(String field, boolean required) {
        if (required) {
            ContentValues values = new ContentValues();
            values.put(field, "");
            db.update(table, values, "\"" + field + "\" IS NULL", null);
        }
        return this;
    }
}
