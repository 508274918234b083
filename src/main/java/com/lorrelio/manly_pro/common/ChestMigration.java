/*
 * Upgrades the "Chest" schema by adding a required extraConfig string column, but only for a step
 * from version 0 to version 1. Every other pair of versions leaves the schema unchanged.
 */
package com.lorrelio.manly_pro.common;

import android.util.Log;

import io.realm.FieldAttribute;

class ChestMigration implements io.realm.RealmMigration {

    @Override
    public void migrate(io.realm.DynamicRealm realm, long oldVersion, long newVersion) {
        io.realm.RealmSchema schema = realm.getSchema();
        Log.e("msc","oldVersion = "+oldVersion+"  newVersion = "+newVersion);
        if (oldVersion == 0 && newVersion == 1){


            schema.get("Chest")
                        .addField("extraConfig", String.class, FieldAttribute.REQUIRED).transform(new io.realm.RealmObjectSchema.Function() {
                    @Override
                    public void apply(io.realm.DynamicRealmObject element) {

                    }
                })
                    .setRequired("extraConfig", true);

        }



    }

    /**
     * Every instance is equal and hashes to the same constant, so Realm configurations built with
     * separate migration instances still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChestMigration;
    }

    @Override
    public int hashCode() {
        return 37;
    }
}
