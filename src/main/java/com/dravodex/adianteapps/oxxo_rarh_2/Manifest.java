/*
 * Holds the C2D_MESSAGE permission name as a string constant, prefixed with this app's package
 * name.
 */
package com.dravodex.adianteapps.oxxo_rarh_2;

public final class  Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravodex.adianteapps.oxxo_rarh_2.permission.C2D_MESSAGE";
    }
}
