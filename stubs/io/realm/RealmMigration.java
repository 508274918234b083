package io.realm;

/** Stand-in: called when a stored database is older than the schema version asked for. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
