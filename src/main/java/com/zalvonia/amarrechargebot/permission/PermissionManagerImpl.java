package com.zalvonia.amarrechargebot.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests, through the activity's result API, what the app's own code reads: the SMS inbox, the
 * SIM state and numbers, the location, and from API 33 on the notification of the sync service.
 * The camera is left to the scanner screen. It must be created before the activity is started.
 */
public class PermissionManagerImpl implements PermissionManager {

    private final ComponentActivity activity;
    private final ActivityResultLauncher<String[]> launcher;

    public PermissionManagerImpl(ComponentActivity activity, PermissionCallback callback) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    // Any refusal counts as denied, so the app never runs with part of its
                    // permissions.
                    if (hasRequiredPermissions()) {
                        callback.onPermissionGranted();
                    } else {
                        callback.onPermissionDenied();
                    }
                });
    }

    private static String[] requiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_SMS);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.READ_PHONE_NUMBERS);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return permissions.toArray(new String[0]);
    }

    @Override
    public boolean hasRequiredPermissions() {
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void requestRequiredPermissions() {
        launcher.launch(requiredPermissions());
    }
}
