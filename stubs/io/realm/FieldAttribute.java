package io.realm;

/** Stand-in for Realm's field attributes: a REQUIRED column is NOT NULL. */
public enum FieldAttribute {
    REQUIRED
}
