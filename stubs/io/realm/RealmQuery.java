// Stand-in for Realm's RealmQuery (Realm 1.x is not served here): it finds all of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        // A snapshot of the store at this call, unlike Realm's live results, which update as the
        // store changes.
        RealmResults<E> results = new RealmResults<>(clazz);
        synchronized (Realm.store) {
            List<RealmObject> stored = Realm.store.get(clazz);
            if (stored != null) {
                for (RealmObject object : stored) {
                    results.add(clazz.cast(object));
                }
            }
        }
        return results;
    }
}
