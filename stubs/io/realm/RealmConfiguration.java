// Stand-in for Realm's RealmConfiguration (Realm 1.x is not served here).
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    public static class Builder {
        /**
         * Settings are ignored and every configuration shares one in-memory store, unlike Realm,
         * which keeps a file per configuration.
         */
        public Builder(Context context) {
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
