// Stand-in for io.realm.Realm (library Realm, not served; its native core cannot run on the JVM):
// one in-memory store shared by every instance in the process, keeping model objects by primary key.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Database handle. Every instance reads and writes the same static store: per model class, the
 * stored objects by the value of their {@link PrimaryKey} field, in insertion order. The stored
 * objects are the very objects handed to copyToRealmOrUpdate, so changing one that a query
 * returned changes the stored row. Writes need an open transaction on this instance.
 */
public class Realm {

    private static final Map<Class<?>, Map<Object, RealmObject>> STORE = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private boolean inTransaction;

    private Realm() {
    }

    /** Must run before Realm is used; the in-memory store needs nothing from the context. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        // Each call gives a new handle over the one static store, whatever the configuration. Real
        // Realm keeps a file per configuration and reuses counted instances per thread, which must
        // be closed.
        return new Realm();
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        // The flag is per instance, so two handles can both be writing at once, unlike Realm,
        // where a write transaction holds a lock that other writers wait on.
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        // Writes reach the shared store as they are made, so other handles see them before the
        // commit and nothing can be rolled back, unlike Realm.
        inTransaction = false;
    }

    /** Removes every stored row of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    /**
     * Stores the object itself, replacing any row of its class with the same primary key, and
     * returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Object key = primaryKey(object);
        synchronized (STORE) {
            Map<Object, RealmObject> rows = STORE.get(object.getClass());
            if (rows == null) {
                rows = new LinkedHashMap<>();
                STORE.put(object.getClass(), rows);
            }
            // Unlike Realm, which copies the object and returns a managed object, this stores and
            // returns the caller's own object. Later changes to it, even outside a transaction,
            // change the stored row.
            rows.put(key, object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** The stored rows of a class, in insertion order, as a new list. */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (STORE) {
            List<E> list = new ArrayList<>();
            Map<Object, RealmObject> rows = STORE.get(clazz);
            if (rows != null) {
                for (RealmObject row : rows.values()) {
                    list.add((E) row);
                }
            }
            return list;
        }
    }

    /** Reads a (possibly private) field of a model, looking through its superclasses. */
    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    private static Object primaryKey(Object object) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return fieldValue(object, field.getName());
                }
            }
        }
        throw new IllegalArgumentException(
                "A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
    }
}
