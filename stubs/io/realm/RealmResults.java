// Stand-in for Realm's RealmResults (Realm 1.x is not served here): a list of what is stored.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Class<E> clazz;

    RealmResults(Class<E> clazz) {
        this.clazz = clazz;
    }

    public void deleteAllFromRealm() {
        synchronized (Realm.store) {
            List<RealmObject> stored = Realm.store.get(clazz);
            if (stored != null) {
                // Needs no transaction and leaves this list's own elements in place, unlike Realm,
                // where deleted objects leave the results.
                stored.removeAll(this);
            }
        }
    }
}
