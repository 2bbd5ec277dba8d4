package com.zalvonia.amarrechargebot;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvonia.amarrechargebot.helper.PremiumDialog;

/**
 * Base for activities that show a no-internet dialog at creation when offline and follow
 * default-network changes until destroyed.
 */
public abstract class  BaseActivity extends AppCompatActivity {


    /**
     * Static and reassigned by every activity's onCreate. isDeviceInternetAvailable returns false
     * until some BaseActivity has been created.
     */
    private static ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private PremiumDialog dialog ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        dialog= new PremiumDialog(this);

        if (!isDeviceInternetAvailable()) {
            showNoInternetDialog();
        }

        registerNetworkCallback();
    }


    private void registerNetworkCallback() {

        // Without a ConnectivityManager no callback is registered, so onDestroy has nothing to
        // unregister.
        if (connectivityManager == null) return;

        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                onDeviceInternetAvailable();
            }

            @Override
            public void onLost(Network network) {
                onDeviceInternetLost();
            }
        };

        // The callback runs on a ConnectivityManager thread, which is why the hooks below switch
        // to the UI thread.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }


    /**
     * Subclasses may override these hooks. The dialog is dismissed only if it is currently shown.
     */
    protected void onDeviceInternetAvailable() {

        runOnUiThread(() -> {

            if (dialog != null && dialog.isShowingNoInternetDialog()) {
                dialog.noInternetDialogDismiss();

            }
        });
    }


    protected void onDeviceInternetLost() {

        runOnUiThread(() -> {

            showNoInternetDialog();

        });
    }


    private void showNoInternetDialog() {

        // A dialog cannot be shown on a finishing or destroyed activity's window.
        if (isFinishing() || isDestroyed()) return;

        // Prevents stacking a second no-internet dialog on top of one already shown.
        if (dialog != null && !dialog.isShowingNoInternetDialog()) {

            dialog.showNoInternetDialog("No Internet Connection", "Internet connection not available. Please check your network settings and try again.", "Internet still not available. Please try again.", "Retry", view -> {

                // Retry closes the dialog only once a network is available again. Otherwise it
                // stays open.
                if (connectivityManager != null && isDeviceInternetAvailable()) {
                    dialog.noInternetDialogDismiss();
                }


            }, "Close", view -> {
                dialog.noInternetDialogDismiss();
                // Close also finishes this activity.
                finish();

            });

        }
    }



    public static boolean isDeviceInternetAvailable() {

        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities =
                connectivityManager.getNetworkCapabilities(network);

        // Only Wi-Fi, cellular and Ethernet transports count. Any other transport is treated as
        // offline, and actual internet reachability is not checked.
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }



    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {
        // Release this activity's network callback so it is not leaked
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignored) {
            }
            networkCallback = null;
        }
        super.onDestroy();
    }

}
