// Stand-in for io.realm.RealmResults (library Realm, not served): the rows a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the stored objects a query matched, in query order. The items are the stored
 * objects themselves, so changing one inside a transaction changes the stored row.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        // A snapshot copy: later writes do not show up, unlike Realm's auto-updating results.
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
