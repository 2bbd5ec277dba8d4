/*
 * Sends form-encoded POST requests to a fixed admin endpoint and reports back through its own
 * ApiCallback. The request type goes in as an escaped query value and the parameters go in the
 * form body. It follows the same request, retry and error-mapping steps as ApiRequest. It reads no
 * saved domain, so it needs no setup before use.
 */
package com.zalvonia.amarrechargebot.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ApiRequestSuperAdmin {

    /**
     * The caller's type is appended directly after type=, so this constant must keep ending with
     * that query key.
     */
    private static final String BASE_URL =
            "https://backend.example/Amar_Recharge_Admin/index.php?type=";

    private final RequestQueue requestQueue;
    private final Context context;

    public interface ApiCallback {
        void onSuccess(String response);
        void onError(String message);
    }

    public ApiRequestSuperAdmin(Context context) {
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    public void post(String type, Map<String, String> params, ApiCallback callback) {

        // No domain check is needed here; the URL is complete once the escaped type is added.
        String fullUrl = BASE_URL + Uri.encode(type);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                fullUrl,
                response -> callback.onSuccess(response),
                error -> handleVolleyError(error, callback)
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params != null ? params : new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // This gives a 20 second timeout and one retry at 40 seconds, since Volley grows the
        // timeout by the multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1f
        ));

        requestQueue.add(request);
    }

    private void handleVolleyError(VolleyError error, ApiCallback callback) {

        String message;

        // NoConnectionError extends NetworkError, so this order keeps offline failures from being
        // reported as Network error.
        if (error instanceof TimeoutError) {
            message = "Request timed out";
        } else if (error instanceof NoConnectionError) {
            message = "No internet connection";
        } else if (error instanceof ServerError) {
            message = "Server error";
        } else if (error instanceof NetworkError) {
            message = "Network error";
        } else if (error instanceof AuthFailureError) {
            message = "Authentication failed";
        } else {
            message = "Unknown error";
        }

        Log.e("VolleyError", message + " -> " + error.toString());
        callback.onError(message);
    }
}
