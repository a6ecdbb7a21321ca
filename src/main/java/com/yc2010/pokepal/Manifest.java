/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.yc2010.pokepal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.yc2010.pokepal.permission.C2D_MESSAGE";
    }
}
