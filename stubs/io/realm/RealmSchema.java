package io.realm;

import android.database.sqlite.SQLiteDatabase;

/** Stand-in: the tables of the database, by their schema (table) name. */
public class RealmSchema {
    private final SQLiteDatabase db;

    RealmSchema(SQLiteDatabase db) {
        this.db = db;
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema(db, className);
    }
}
