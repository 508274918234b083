package com.lorrelio.manly_pro.common;

import android.util.Log;

import io.realm.FieldAttribute;

class ChestMigration implements io.realm.r {

    @Override
    public void a(io.realm.b_2 realm, long oldVersion, long newVersion) {
        io.realm.y schema = realm.F();
        Log.e("msc","oldVersion = "+oldVersion+"  newVersion = "+newVersion);
        // Only the 0 to 1 step changes the schema. Any other version pair passes through with just
        // the log line.
        if (oldVersion == 0 && newVersion == 1){


            schema.a("Chest")
                        .a("extraConfig", String.class, FieldAttribute.REQUIRED).a(new io.realm.v.c() {
                    @Override
                    public void a(io.realm.c element) {

                    }
                })
                    .a("extraConfig", true);

        }



    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChestMigration;
    }

    @Override
    public int hashCode() {
        return 37;
    }
}
