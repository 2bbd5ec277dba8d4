package com.zalvonia.amarrechargebot.utils;

import android.content.Context;
import android.util.Log;

import com.zalvonia.amarrechargebot.api.ApiManager;
import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequest;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Forwards a transaction to the admin or super-admin server and turns the asynchronous API
 * callback into a blocking true/false result.
 */
public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    private static final long REQUEST_TIMEOUT_SECONDS = 30;

    // =====================================================
    // PUBLIC API
    // =====================================================

    /**
     * Sends the transaction to the admin or super admin server and
     * blocks until the response arrives or the timeout elapses.
     *
     * NOTE:
     * This method MUST NOT run on Main Thread.
     *
     * @param context any Context
     * @param data    TransactionData object
     * @return true if server accepted transaction
     */
    public static boolean sendTransactionBlocking(
            Context context,
            TransactionData data
    ) {

        // Each of these checks returns false before any request is sent.
        if (context == null) {

            Log.e(TAG, "Context is null");

            return false;
        }

        if (data == null) {

            Log.e(TAG, "TransactionData is null");

            return false;
        }

        if (!data.isValid()) {

            Log.e(TAG, "TransactionData is invalid");

            return false;
        }

        // The application context is passed on so that a pending request does not hold an
        // Activity.
        Context appContext =
                context.getApplicationContext();

        SharedPrefManager prefManager =
                SharedPrefManager.getInstance(appContext);

        String token =
                prefManager.getToken();

        if (token == null || token.trim().isEmpty()) {

            Log.e(TAG, "Token missing");

            return false;
        }

        // Exactly one callback per request counts this down, whichever of success or error
        // arrives.
        CountDownLatch latch =
                new CountDownLatch(1);

        /*
         * Result holder written from the callback
         * (lambdas cannot assign local variables).
         */
        final boolean[] result =
                new boolean[]{false};

        /*
         * ===============================================
         * SUPER ADMIN
         * ===============================================
         */

        if (data.isSuperAdmin()) {

            // Super admin is checked first, so data flagged as both goes only to the super-admin
            // server.
            sendToSuperAdmin(
                    appContext,
                    token,
                    data,
                    success -> {

                        result[0] =
                                success;

                        // Because await() returns after countDown(), the write to result[0] just
                        // above is visible to the waiting thread.
                        latch.countDown();
                    }
            );
        }

        /*
         * ===============================================
         * ADMIN
         * ===============================================
         */

        else if (data.isAdmin()) {

            sendToAdmin(
                    appContext,
                    token,
                    data,
                    success -> {

                        result[0] =
                                success;

                        latch.countDown();
                    }
            );
        }

        /*
         * ===============================================
         * UNKNOWN
         * ===============================================
         */

        else {

            Log.e(TAG, "Unknown server type");

            return false;
        }

        /*
         * ===============================================
         * BLOCK BACKGROUND THREAD
         * ===============================================
         */

        try {

            // Waits at most 30 s. A callback that arrives after the timeout still writes
            // result[0], but nothing reads it and false has already been returned.
            boolean completed =
                    latch.await(
                            REQUEST_TIMEOUT_SECONDS,
                            TimeUnit.SECONDS
                    );

            if (!completed) {

                Log.e(TAG,
                        "Transaction request timeout");

                return false;
            }

        } catch (InterruptedException e) {

            // Restores the interrupt flag so that callers further up still see the interruption.
            Thread.currentThread().interrupt();

            Log.e(TAG,
                    "Transaction request interrupted",
                    e);

            return false;
        }

        return result[0];
    }

    // =====================================================
    // ADMIN REQUEST
    // =====================================================

    private static void sendToAdmin(
            Context context,
            String token,
            TransactionData data,
            SendCallback callback
    ) {

        // Admin and super-admin requests send the same parameters; only the API manager and
        // endpoint name differ.
        Map<String, String> params =
                buildParams(token, data);

        ApiManager apiManager =
                new ApiManager(context);

        apiManager.connect_to_server(
                "send_transaction_to_admin_server",
                params,
                new ApiRequest.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {

                        Log.d(TAG,
                                "Admin API response: "
                                        + response);

                        // Acceptance is decided from the response body, not from the call
                        // completing.
                        callback.onFinished(isSuccess(response));
                    }

                    @Override
                    public void onError(String error) {

                        Log.e(TAG,
                                "Admin API error: "
                                        + error);

                        callback.onFinished(false);
                    }
                }
        );
    }

    // =====================================================
    // SUPER ADMIN REQUEST
    // =====================================================

    private static void sendToSuperAdmin(
            Context context,
            String token,
            TransactionData data,
            SendCallback callback
    ) {

        Map<String, String> params =
                buildParams(token, data);

        ApiManagerSuperAdmin apiManager =
                new ApiManagerSuperAdmin(context);

        apiManager.connect_to_server(
                "send_transaction_to_super_admin_server",
                params,
                new ApiRequestSuperAdmin.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {

                        Log.d(TAG,
                                "Super Admin API response: "
                                        + response);

                        callback.onFinished(isSuccess(response));
                    }

                    @Override
                    public void onError(String error) {

                        Log.e(TAG,
                                "Super Admin API error: "
                                        + error);

                        callback.onFinished(false);
                    }
                }
        );
    }

    // =====================================================
    // PARAMETER BUILDER
    // =====================================================

    private static Map<String, String> buildParams(
            String token,
            TransactionData data
    ) {

        // Keys are the server's field names, including the mixed-case fromNumber and dateTime, and
        // must stay as the server expects them.
        Map<String, String> params =
                new HashMap<>();

        // Null values are sent as empty strings rather than being left out.
        params.put("token",
                safe(token));

        params.put("sms_sender",
                safe(data.getSmsSender()));

        params.put("amount",
                safe(data.getAmount()));

        params.put("fromNumber",
                safe(data.getFromNumber()));

        params.put("transaction_id",
                safe(data.getTrxID()));

        params.put("dateTime",
                safe(data.getDateTime()));

        params.put("body",
                safe(data.getBody()));

        return params;
    }

    // =====================================================
    // SUCCESS VALIDATION
    // =====================================================

    /**
     * Validate server response.
     *
     * status == 1 → accepted
     * other status → rejected
     */
    private static boolean isSuccess(String response) {

        // Only JSON with status 1 is accepted, for example {"status":1,"message":"ok"}. A missing
        // status defaults to 0, so {"message":"ok"} is rejected. A body that is not JSON is caught
        // below and also rejected.
        if (response == null ||
                response.trim().isEmpty()) {

            Log.e(TAG, "Empty server response");

            return false;
        }

        try {

            JSONObject json =
                    new JSONObject(response);

            int status =
                    json.optInt("status", 0);

            String message =
                    json.optString("message", "");

            if (status == 1) {

                Log.d(TAG,
                        "Transaction sent successfully: "
                                + message);

                return true;

            } else {

                Log.e(TAG,
                        "Server rejected transaction: "
                                + message);

                return false;
            }

        } catch (Exception e) {

            // Any parse failure counts as a rejection instead of reaching the caller.
            Log.e(TAG,
                    "Response parse error: "
                            + response,
                    e);

            return false;
        }
    }

    // =====================================================
    // SAFE VALUE
    // =====================================================

    private static String safe(String value) {

        return value == null
                ? ""
                : value;
    }

    // =====================================================
    // INTERNAL CALLBACK
    // =====================================================

    private interface SendCallback {

        /**
         * Called once per request with the server's verdict. False covers transport errors as well
         * as rejections.
         */
        void onFinished(boolean success);
    }
}
