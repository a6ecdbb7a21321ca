// Stand-in for Realm's RealmObject (Realm 1.x is not served here): the base of stored classes.
package io.realm;

public abstract class RealmObject {
}
