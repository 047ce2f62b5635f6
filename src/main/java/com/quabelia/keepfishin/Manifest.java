/*
 * Exposes a single permission name as a compile-time string constant.
 */
package com.quabelia.keepfishin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quabelia.unity.permission.C2D_MESSAGE";
    }
}
