package io.realm;

import android.database.sqlite.SQLiteDatabase;

/** Stand-in: the database as seen by a migration, through its schema. */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(SQLiteDatabase db) {
        schema = new RealmSchema(db);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
