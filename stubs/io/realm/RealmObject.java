package io.realm;

/**
 * Stand-in for Realm's model base class (the Realm database can't be had without its Gradle
 * transformer): a model is a plain object whose declared fields are the columns of its table.
 */
public abstract class RealmObject {
}
