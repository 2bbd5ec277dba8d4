/*
 * Sends form-encoded POST requests to an endpoint built from the domain saved in
 * SharedPrefManager. The request type goes in the URL as a query value and the parameters go in
 * the form body. The caller hears back through ApiCallback: onSuccess with the raw response text,
 * or onError with a short message. That message comes either from a missing domain or from
 * handleVolleyError after Volley gives up.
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
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private final RequestQueue requestQueue;
    private final Context context;
    private SharedPrefManager sharedPrefManager;

    public interface ApiCallback {
        void onSuccess(String response);
        void onError(String message);
    }

    public ApiRequest(Context context) {
        // Storing the application context keeps the queue from holding a reference to a passed-in
        // activity.
        this.context = context.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.context);
        sharedPrefManager = SharedPrefManager.getInstance(context);
    }

    public void post(String type, Map<String, String> params, ApiCallback callback) {

        String savedDomain = sharedPrefManager.getDomain();
        // The domain is read on every call, so a domain saved later takes effect without a new
        // ApiRequest; a blank value fails at once with no network call.
        if (savedDomain == null || savedDomain.trim().isEmpty()) {
            callback.onError("Domain not configured");
            return;
        }

        String cleanDomain = savedDomain
                .trim()
                .replace("https://", "")
                .replace("http://", "");

        if (cleanDomain.endsWith("/")) {
            cleanDomain = cleanDomain.substring(0, cleanDomain.length() - 1);
        }

        String baseUrl = "https://" + cleanDomain + "/Amar_Recharge_API/index.php?type=";

        // Uri.encode escapes the type, so a value such as "a b" is sent as a%20b and cannot add
        // query parameters of its own.
        String fullUrl = baseUrl + Uri.encode(type);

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

        // Each attempt waits 20 seconds, and one retry is allowed; Volley grows the timeout by the
        // multiplier of 1, so the retry waits 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1f
        ));

        requestQueue.add(request);
    }

    private void handleVolleyError(VolleyError error, ApiCallback callback) {

        String message;

        // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested first or
        // an offline device would report Network error.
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
