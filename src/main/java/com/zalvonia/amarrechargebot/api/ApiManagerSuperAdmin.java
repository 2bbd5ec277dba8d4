package com.zalvonia.amarrechargebot.api;

import android.content.Context;

import java.util.Map;

/**
 * Entry point for calls to the super admin server. The request itself is sent by
 * ApiRequestSuperAdmin.post.
 */
public class ApiManagerSuperAdmin {

    private final ApiRequestSuperAdmin apiRequestSuperAdmin;

    public ApiManagerSuperAdmin(Context context) {
        this.apiRequestSuperAdmin = new ApiRequestSuperAdmin(context);
    }

    public void connect_to_server(String type, Map<String, String> params, ApiRequestSuperAdmin.ApiCallback callback) {
        apiRequestSuperAdmin.post(type, params, callback);
    }
}
