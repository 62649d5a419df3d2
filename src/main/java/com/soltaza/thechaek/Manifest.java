/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.soltaza.thechaek;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.soltaza.thechaek.permission.C2D_MESSAGE";
    }
}
