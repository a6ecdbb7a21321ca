// Stand-in for Realm (Realm 1.x is not served here): it keeps the stored objects in memory for the
// life of the process, shared by every instance.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /** The store lives in memory for the whole process, so an instance holds nothing to release. */
    public void close() {
    }

    /**
     * Works outside a transaction and gives back the same object, unlike Realm, which needs a
     * write transaction and returns a new managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            if (!store.containsKey(object.getClass())) {
                store.put(object.getClass(), new ArrayList<RealmObject>());
            }
            // An object already stored is managed, and is returned as it is.
            if (!store.get(object.getClass()).contains(object)) {
                store.get(object.getClass()).add(object);
            }
        }
        return object;
    }
}
