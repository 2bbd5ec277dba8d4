package com.zalvonia.amarrechargebot.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.permission.PermissionManager;
import com.zalvonia.amarrechargebot.permission.PermissionManagerImpl;

import java.util.Calendar;

public class SplashScreen extends AppCompatActivity {

    /**
     * Bound to the main looper so the delayed splash runnable runs on the UI thread; onDestroy
     * empties it.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());
    private Runnable splashRunnable;

    /**
     * Set only by the delayed runnable; until then onResume and startPermissionFlow return at
     * once, so coming back to the activity during the animation cannot skip ahead.
     */
    private boolean splashFinished = false;
    /**
     * Becomes true just before the single startActivity call; every navigation path checks it, so
     * a grant callback and onResume arriving close together start only one screen.
     */
    private boolean navigationStarted = false;
    /**
     * Keeps a second permission request from going out while one is pending; both callbacks clear
     * it so Retry can ask again.
     */
    private boolean permissionRequestStarted = false;
    /**
     * Marks that the user went to app settings from the dialog, so onResume knows to show the
     * dialog again if permissions are still missing.
     */
    private boolean settingsOpened = false;

    private TextView appVersionText;
    private TextView tvAppName;
    private TextView tvCopyright;
    private ImageView logo;

    private PermissionManager permissionManager;
    private SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Fetched before setBusinessInformation and the permission flow, which both read from it.
        sharedPrefManager = SharedPrefManager.getInstance(this);
        // Views are bound first because the later setup steps write text and animations into them.
        initView();
        setupPermissionManager();
        setupStatusBar();
        setAppVersionText();
        setBusinessInformation();
        startSplashAnimation();
    }

    private void initView() {
        appVersionText = findViewById(R.id.tvVersion);
        tvAppName = findViewById(R.id.tvAppName);
        tvCopyright = findViewById(R.id.tvCopyright);
        logo = findViewById(R.id.splash_logo);
    }

    private void setupPermissionManager() {
        permissionManager = new PermissionManagerImpl(this, new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Cleared before continuing so any later failed check can send a fresh request.
                permissionRequestStarted = false;
                continueAfterPermission();
            }

            @Override
            public void onPermissionDenied() {
                permissionRequestStarted = false;
                // A denial always leads back to the dialog; no path leaves the splash without the
                // permissions.
                showPermissionSettingsDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Does nothing while the splash is still animating, after navigation has begun, or before
        // the manager exists.
        if (!splashFinished || navigationStarted || permissionManager == null) {
            return;
        }

        // Continues only when every required permission is now granted; no new request is made
        // from here. Back from settings without them, the settings dialog shows again.
        if (permissionManager.hasRequiredPermissions()) {
            continueAfterPermission();
        } else if (settingsOpened) {
            settingsOpened = false;
            showPermissionSettingsDialog();
        }
    }

    private void showPermissionSettingsDialog() {
        // Only shows while the activity is alive, so a late callback does not put a dialog over a
        // finishing activity.
        if (isActivityInvalid()) return;

        // Not cancelable, so Back or a tap outside cannot close it; the two buttons are the only
        // ways out.
        new AlertDialog.Builder(this)
                .setTitle("Permissions Required")
                .setMessage("All permissions are strictly required for this app to function properly. Please enable them in app settings.")
                .setPositiveButton("Go to Settings", (dialog, which) -> {
                    dialog.dismiss();
                    // Set before leaving so the return through onResume checks again and shows the
                    // dialog if needed.
                    settingsOpened = true;
                    openAppSettings();
                })
                .setNegativeButton("Retry", (dialog, which) -> {
                    dialog.dismiss();
                    // Retry goes through the same guarded entry: it continues straight on if
                    // permissions were granted in the meantime, or otherwise requests them again.
                    startPermissionFlow();
                })
                .setCancelable(false)
                .show();
    }

    private void openAppSettings() {
        try {
            // Targets this app's system details page with a package: URI built from its own
            // package name; a failure to start it is only printed.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSplashAnimation() {
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation slideUpFadeIn = AnimationUtils.loadAnimation(this, R.anim.slide_up_fade_in);

        logo.startAnimation(fadeIn);
        tvAppName.startAnimation(slideUpFadeIn);

        // The listener is attached to the logo's fade-in only; the app-name slide is not waited
        // for.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isActivityInvalid()) return;

                // Kept in a field so onDestroy can remove it if the activity goes away during the
                // 1.5 s wait.
                splashRunnable = () -> {
                    // Checked again because the activity may have finished during the delay.
                    if (isActivityInvalid()) return;
                    splashFinished = true;

                    startPermissionFlow();
                };

                splashHandler.postDelayed(splashRunnable, 1500L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void startPermissionFlow() {
        // The delayed runnable and Retry both enter here; before the splash finishes or after
        // navigation has begun, nothing happens.
        if (isActivityInvalid() || !splashFinished || navigationStarted || permissionManager == null) {
            return;
        }

        // Already granted: go straight on without any system prompt.
        if (permissionManager.hasRequiredPermissions()) {
            continueAfterPermission();
            return;
        }

        // Sends one request at a time; the result comes back through the callbacks set up in
        // setupPermissionManager.
        if (!permissionRequestStarted) {
            permissionRequestStarted = true;
            permissionManager.requestRequiredPermissions();
        }
    }

    private void continueAfterPermission() {
        if (isActivityInvalid() || navigationStarted) {
            return;
        }

        // Example: a stored false for the server-connected flag sends the user to ConnectedServer,
        // and true sends them to MainActivity.
        if (!sharedPrefManager.getServerConnected()) {
            openConnectedServer();
        } else {
            openMainActivity();
        }
    }

    private void openConnectedServer() {
        if (isActivityInvalid() || navigationStarted) {
            return;
        }

        // Set before startActivity so any call that arrives again returns at the check above.
        navigationStarted = true;
        startActivity(new Intent(SplashScreen.this, ConnectedServer.class));
        // finish() takes the splash off the back stack, so Back from the next screen does not
        // return here; the fade pair replaces the default transition.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openMainActivity() {
        if (isActivityInvalid() || navigationStarted) {
            return;
        }

        // Same order as openConnectedServer, aimed at MainActivity.
        navigationStarted = true;
        startActivity(new Intent(SplashScreen.this, MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setBusinessInformation() {
        String businessName = sharedPrefManager.getBusinessName();
        // The year comes from the device clock at launch.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // A null or blank name falls back to generic texts. Example: a stored "  Shop A " is
        // trimmed to "Shop A", giving the title "Shop A" above "Automation App" and the line "©
        // <year> Shop A. All rights reserved."
        if (businessName == null || businessName.trim().isEmpty()) {
            tvAppName.setText("Automation App");
            tvCopyright.setText(String.format("© %d No Company Name. All rights reserved.", currentYear));
            return;
        }

        String finalBusinessName = businessName.trim();

        tvAppName.setText(String.format("%s\nAutomation App", finalBusinessName));
        tvCopyright.setText(String.format("© %d %s. All rights reserved.", currentYear, finalBusinessName));
    }

    private void setAppVersionText() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            String versionName = packageInfo.versionName;
            long versionCode;

            // getLongVersionCode exists from API 28; older releases read the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }

            // Example: versionName "2.1" with code 14 shows "Version 2.1 (14)"; a null or blank
            // name gives "Version N/A (14)".
            if (versionName == null || versionName.trim().isEmpty()) {
                versionName = "N/A";
            }

            appVersionText.setText(String.format("Version %s (%d)", versionName, versionCode));

        } catch (Exception e) {
            // Any failure, such as the package lookup throwing, shows the text with no code.
            appVersionText.setText("Version N/A");
        }
    }

    private void setupStatusBar() {
        Window window = getWindow();

        window.setStatusBarColor(getColor(android.R.color.white));

        // Dark status bar icons and text on the white background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Mask and value are both the light-status-bar bit, which turns that bit on and leaves
            // the other appearance bits as they were.
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else {
            View decorView = window.getDecorView();
            // Reads the current flags first so existing system UI flags are kept and only the
            // light-bar flag is added.
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(flags);
        }
    }

    private boolean isActivityInvalid() {
        // True once finish() was called or the activity is destroyed; the delayed and callback
        // paths check it before touching the UI or navigating.
        return isFinishing() || isDestroyed();
    }

    @Override
    protected void onDestroy() {
        // Resetting the flags and removing every posted callback keeps a pending splash runnable
        // from starting the permission flow after destruction.
        splashFinished = false;
        permissionRequestStarted = false;

        if (splashRunnable != null) {
            splashHandler.removeCallbacks(splashRunnable);
        }

        splashHandler.removeCallbacksAndMessages(null);

        // Stops any animation still running on the logo and the app name.
        if (logo != null) {
            logo.clearAnimation();
        }

        if (tvAppName != null) {
            tvAppName.clearAnimation();
        }

        super.onDestroy();
    }
}
