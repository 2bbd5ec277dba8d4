/*
 * Supplies BaseRepository's sync with the automation device record held by the super-admin server,
 * as a list of zero or one items. requestSync reads the saved token, posts it to the
 * get_automation_server_device_details action and parses the response's "data" object into one
 * AutomationDeviceModel. BaseRepository then diffs that list against the cache stored under
 * CACHE_KEY. Every branch written here ends in a single call to onSuccess or onError, which sync
 * needs in order to clear its busy flag.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.repository;

import android.content.Context;

import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.AutomationDeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AutomationDeviceRepository extends BaseRepository<AutomationDeviceModel> {

    public static final String CACHE_KEY = "AutomationDeviceDataRepository";

    private final ApiManagerSuperAdmin apiManagerSuperAdmin;
    private final SharedPrefManager sharedPrefManager;

    public AutomationDeviceRepository(Context context) {
        super(CACHE_KEY);
        // Only the application context is kept, so the API manager and preferences helper do not
        // hold on to the Context that was passed in.
        Context appContext = context.getApplicationContext();
        this.apiManagerSuperAdmin = new ApiManagerSuperAdmin(appContext);
        this.sharedPrefManager = SharedPrefManager.getInstance(appContext);
    }

    @Override
    protected void requestSync(final RepositoryCallback<List<AutomationDeviceModel>> callback) {
        String token = sharedPrefManager.getToken();
        if (token == null || token.trim().isEmpty()) {
            // With no token the sync still succeeds with an empty list, so a device already in the
            // cache is replaced by nothing.
            callback.onSuccess(new ArrayList<AutomationDeviceModel>());
            return;
        }

        Map<String, String> postData = new HashMap<>();
        postData.put("token", token);

        apiManagerSuperAdmin.connect_to_server("get_automation_server_device_details", postData, new ApiRequestSuperAdmin.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // optJSONObject yields null when "data" is absent or is not an object, and
                    // that case produces an empty list rather than an error.
                    JSONObject data = response.optJSONObject("data");

                    List<AutomationDeviceModel> remoteList = new ArrayList<>();
                    if (data != null) {
                        remoteList.add(parseAutomationDevice(data));
                    }
                    callback.onSuccess(remoteList);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(new Exception(error));
            }
        });
    }

    /**
     * Missing keys fall back to org.json defaults instead of throwing: 0 for optInt, NaN for
     * optDouble and an empty string for optString.
     */
    private AutomationDeviceModel parseAutomationDevice(JSONObject data) {
        return new AutomationDeviceModel(
                data.optInt("id"),
                data.optString("user_id"),
                data.optString("user_type"),
                data.optString("device_id"),
                data.optString("device_name"),
                data.optString("android_id"),
                data.optString("model"),
                data.optString("brand"),
                data.optInt("version_code"),
                data.optString("app_version"),
                data.optString("ip_address"),
                data.optString("country"),
                data.optString("city"),
                data.optDouble("latitude"),
                data.optDouble("longitude"),
                data.optString("request_title"),
                data.optString("request_message"),
                data.optString("request_status"),
                data.optString("server_type"),
                data.optString("server_status"),
                data.optInt("is_active"),
                data.optString("created_at"),
                data.optString("updated_at")
        );
    }
}
