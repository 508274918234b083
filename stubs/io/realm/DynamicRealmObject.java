package io.realm;

/** Stand-in: one stored row handed to a migration's transform function. */
public class DynamicRealmObject {
    final long rowId;

    DynamicRealmObject(long rowId) {
        this.rowId = rowId;
    }
}
