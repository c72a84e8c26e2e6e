// Stand-in for io.realm.RealmQuery (library Realm, not served): filters and sorts stored rows.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Query over the rows of one model class. Conditions and the sort are applied when findAll runs.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<String> equalFields = new ArrayList<>();
    private final List<String> equalValues = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /** Keeps only rows whose field holds exactly this value. */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Field names are only checked when findAll reads a row, so a bad name passes unnoticed
        // while no rows are stored, whereas Realm rejects an unknown field here.
        equalFields.add(fieldName);
        equalValues.add(value);
        return this;
    }

    /** Orders the rows by the field's natural order (numbers, Strings); nulls come first. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : Realm.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < equalFields.size() && match; i++) {
                Object value = Realm.fieldValue(row, equalFields.get(i));
                match = value == null ? equalValues.get(i) == null : value.equals(equalValues.get(i));
            }
            if (match) {
                found.add(row);
            }
        }
        if (sortField != null) {
            final String field = sortField;
            Comparator<E> comparator = new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) Realm.fieldValue(a, field);
                    Comparable y = (Comparable) Realm.fieldValue(b, field);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : -1) : 1;
                    }
                    return x.compareTo(y);
                }
            };
            Collections.sort(found, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        }
        return new RealmResults<>(found);
    }
}
