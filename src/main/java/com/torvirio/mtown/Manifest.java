/*
 * Holds the custom permission name used for push message delivery.
 */
package com.torvirio.mtown;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torvirio.mtown.permission.C2D_MESSAGE";
    }
}
