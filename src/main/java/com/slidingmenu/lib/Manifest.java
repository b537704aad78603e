/*
 * Holds the permission name string used for cloud-to-device push messages.
 */
package com.slidingmenu.lib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="nl.quamevo.permission.C2D_MESSAGE";        
    }
}
