package com.zalvonia.amarrechargebot.api;

import android.content.Context;

import java.util.Map;

/**
 * Entry point for calls to the admin server at the saved domain. The request itself is sent by
 * ApiRequest.post.
 */
public class ApiManager {

    private final ApiRequest apiRequest;

    public ApiManager(Context context) {
        this.apiRequest = new ApiRequest(context);
    }

    public void connect_to_server(String type, Map<String, String> params, ApiRequest.ApiCallback callback) {
        apiRequest.post(type, params, callback);
    }
}
