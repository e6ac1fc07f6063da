/*
 * Holds the app-specific cloud-to-device message permission name as a constant.
 */
package me.melsaro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="me.melsaro.gcm.permission.C2D_MESSAGE";
    }
}
