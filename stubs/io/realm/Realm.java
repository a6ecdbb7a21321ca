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

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (store) {
            if (!store.containsKey(object.getClass())) {
                store.put(object.getClass(), new ArrayList<RealmObject>());
            }
            store.get(object.getClass()).add(object);
        }
        return object;
    }
}
