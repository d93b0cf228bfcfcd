/*
 * Exposes one permission name constant, prefixed with the same package string as APPLICATION_ID.
 */
package com.talredex.straxisuniversity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.ixrizo.FighterWing159.permission.C2D_MESSAGE";
    }
}
