/*
 * Base class for fragments that watch device connectivity and show a no-internet dialog while
 * offline. onCreate takes the context, looks up the ConnectivityManager and builds the
 * PremiumDialog. It then shows the dialog at once if there is no usable network and registers a
 * default-network callback, which onDestroy unregisters. Network changes arrive through
 * onDeviceInternetAvailable and onDeviceInternetLost, which subclasses may override, and both move
 * to the UI thread before touching the dialog.
 */
package com.zalvonia.amarrechargebot.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvonia.amarrechargebot.helper.PremiumDialog;

public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected PremiumDialog dialog;
    /**
     * Static and shared by every instance, so isDeviceInternetAvailable can be called without a
     * fragment, but it returns false until some fragment has run onCreate.
     */
    private static ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = requireContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        dialog = new PremiumDialog(context);
        if (!isDeviceInternetAvailable()) {
            showNoInternetDialog();
        }

        registerNetworkCallback();
    }

    private void registerNetworkCallback() {
        if (connectivityManager != null) {
            // Follows the system default network: onAvailable fires when a network becomes the
            // default and onLost when it goes away.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    onDeviceInternetAvailable();
                }

                @Override
                public void onLost(@NonNull Network network) {
                    onDeviceInternetLost();
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
    }

    protected void onDeviceInternetAvailable() {
        // Connectivity callbacks do not arrive on the main thread by default, so dialog changes
        // are posted to the UI thread.
        requireActivity().runOnUiThread(() -> {
            if (dialog != null && dialog.isShowingNoInternetDialog()) {
                dialog.noInternetDialogDismiss();
            }
        });
    }

    protected void onDeviceInternetLost() {
        requireActivity().runOnUiThread(this::showNoInternetDialog);
    }

    protected void showNoInternetDialog() {
        // Returning early when the dialog is already up keeps repeated lost events from stacking
        // dialogs.
        if (dialog == null || dialog.isShowingNoInternetDialog()) return;
        dialog.showNoInternetDialog(
                "No Internet Connection",
                "Internet connection not available. Please check your network settings and try again.",
                "Internet still not available. Please try again.",
                "Retry",
                btnRetry -> {
                    // Retry closes the dialog only once a network is back; otherwise the dialog
                    // stays open.
                    if (connectivityManager != null && isDeviceInternetAvailable()) {
                        dialog.noInternetDialogDismiss();
                    }
                },
                "Close",
                btnClose -> {
                    dialog.noInternetDialogDismiss();
                    // Close ends the whole host activity, not just this fragment.
                    requireActivity().finish();
                }
        );
    }


    public static boolean isDeviceInternetAvailable() {
        // Example: on Wi-Fi with capabilities reported this returns true; with no active network,
        // or one whose transport is none of Wi-Fi, cellular or Ethernet, it returns false. Only
        // the transport type is checked, not whether the network reaches the internet.
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stop network callbacks once the fragment is gone; they call requireActivity()
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        super.onDestroy();
    }
}
