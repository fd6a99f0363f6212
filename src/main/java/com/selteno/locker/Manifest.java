/*
 * Exposes one permission name string as a compile-time constant.
 */
package com.selteno.locker;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.evrotia.goscreenlock.theme.ultralocktheme.permission.C2D_MESSAGE";
    }
}
