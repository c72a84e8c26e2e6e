// Stand-in for io.realm.RealmConfiguration (library Realm, not served): configuration of a Realm.
package io.realm;

/**
 * Configuration handed to Realm. The stand-in keeps every row in one in-memory store, so there is
 * no file and no schema to migrate.
 */
public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        /**
         * Accepted for compatibility: an in-memory store never holds rows of an older schema, so
         * there is never anything to delete.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
