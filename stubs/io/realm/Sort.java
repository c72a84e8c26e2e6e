// Stand-in for io.realm.Sort (library Realm, not served): sort order for RealmQuery.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
