package com.galtenor.kxqp.util;

/**
 * Listeners for runtime permission requests, and the one pending listener of each kind. The
 * activity that made the request hands its onRequestPermissionsResult to the pending listener and
 * clears it.
 */
public class ListenerHelper {

    /**
     * Outcome of a permission request. Implementers override either onGranted/onDenied or
     * onPermissionGranted/onPermissionDenied; the result is always delivered through
     * onPermissionGranted/onPermissionDenied, which by default pass on to onGranted/onDenied.
     */
    public interface PermissionListener {
        default void onGranted() {
        }

        default void onDenied() {
        }

        default void onPermissionGranted() {
            onGranted();
        }

        default void onPermissionDenied() {
            onDenied();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** Waits for the result of a request made through PermissionDialogUtil with a PermissionListener. */
    public static PermissionListener permissionListener;

    /** Waits for the result of a request made through PermissionDialogUtil with a PermissionCallback. */
    public static PermissionCallback permissionCallback;
}
