/*
 * Drives SplashScreen under Robolectric through its permission outcomes. With every permission
 * granted it opens ConnectedServer, or MainActivity when the server-connected flag is saved. A
 * refusal shows a Permissions Required dialog: the negative button requests again, the positive
 * one opens the app's settings page, and on resume the screen checks again. The main looper is
 * idled by hand, so delayed and posted work runs where each test chooses.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvonia.amarrechargebot.activity.ConnectedServer;
import com.zalvonia.amarrechargebot.activity.MainActivity;
import com.zalvonia.amarrechargebot.activity.SplashScreen;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashScreenTest extends AppTestBase {

    /**
     * The full set the splash asks for in one request. The refused-permission test checks this
     * length against that request, so adding or removing a permission in the activity breaks it.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};

    private SplashScreen startSplash() {
        SplashScreen splash = launch(SplashScreen.class, null).get();
        // The logo animation, then the 1.5 s hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void freshInstallShowsVersionThenGoesToTheScanner() {
        // Granted before launch, so no permission request stands between the splash and the next
        // screen.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashScreen splash = startSplash();

        assertEquals("Version 1.0 (1)", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals("Automation App", ((TextView) splash.findViewById(R.id.tvAppName)).getText().toString());
        launchNext(splash, ConnectedServer.class);
    }

    @Test
    public void connectedPhoneGoesToTheMainScreen() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the connected flag saved, the splash skips the scanner and opens MainActivity.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setServerConnected(true);
        SplashScreen splash = startSplash();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsTheDialogWhoseRetryAsksAgain() {
        // Nothing is granted here, so the splash requests all permissions once its wait ends.
        SplashScreen splash = startSplash();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, first.requestedPermissions.length);

        answerPermissions(splash, first, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permissions Required", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idled so the work the click posts to the main thread runs before the new request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest second = shadowOf(splash).getLastRequestedPermission();
        // A different request object shows the retry really asked again, not that the first
        // request was read back.
        assertNotEquals(first, second);
        // The application is granted the permissions as well as the answer being reported granted,
        // so both agree when the splash continues.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        answerPermissions(splash, second, PackageManager.PERMISSION_GRANTED);
        launchNext(splash, ConnectedServer.class);
    }

    @Test
    public void goToSettingsOpensTheAppsPageAndComingBackGrantedGoesOn() {
        ActivityController<SplashScreen> controller = launch(SplashScreen.class, null);
        SplashScreen splash = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        answerPermissions(splash, shadowOf(splash).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // Intents started earlier are skipped until the settings one is reached.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(splash).getNextStartedActivity();
        }
        // The settings page is opened for this app's own package.
        assertEquals("package:com.zalvonia.amarrechargebot", settings.getData().toString());

        // Back without the permissions: the dialog is there again.
        Dialog first = ShadowDialog.getLatestDialog();
        // Pausing and resuming plays the return from settings; with permissions still missing, a
        // new dialog is shown, not the old one.
        controller.pause().resume();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Now granted, the same resume carries the splash on to ConnectedServer.
        controller.pause().resume();
        launchNext(splash, ConnectedServer.class);
    }
}
