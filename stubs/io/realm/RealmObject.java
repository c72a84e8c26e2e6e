// Stand-in for io.realm.RealmObject (library Realm, not served): the base class of the models.
package io.realm;

/**
 * Base class of stored models. The stand-in keeps the model objects themselves in its store, so a
 * subclass needs nothing from here.
 */
public abstract class RealmObject {
}
