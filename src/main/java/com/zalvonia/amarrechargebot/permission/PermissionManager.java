package com.zalvonia.amarrechargebot.permission;

/**
 * Asks for the runtime permissions the app needs to work and reports the outcome.
 */
public interface PermissionManager {

    boolean hasRequiredPermissions();

    /**
     * Shows the system request; the callback hears once all answers are in.
     */
    void requestRequiredPermissions();

    interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
