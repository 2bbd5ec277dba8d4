/*
 * Fetches the automation server owner's details from the super-admin server for BaseRepository's
 * sync, following the device repository's pattern but with its own action name, model and cache
 * key. requestSync reads the saved token, posts it as "token" to
 * get_automation_server_owner_details and turns the response's "data" object into a list holding
 * at most one AutomationServerOwnerModel. Each branch written here makes a single callback call,
 * success or error, so sync can clear its busy flag.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.repository;

import android.content.Context;

import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.AutomationServerOwnerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AutomationServerOwnerRepository extends BaseRepository<AutomationServerOwnerModel> {

    /**
     * Key under which MemoryCache holds this list and under which EventCenter reports its change
     * and error events.
     */
    public static final String CACHE_KEY = "AutomationServerOwnerRepository";

    private final ApiManagerSuperAdmin apiManagerSuperAdmin;
    private final SharedPrefManager sharedPrefManager;

    public AutomationServerOwnerRepository(Context context) {
        super(CACHE_KEY);
        Context appContext = context.getApplicationContext();
        this.apiManagerSuperAdmin = new ApiManagerSuperAdmin(appContext);
        this.sharedPrefManager = SharedPrefManager.getInstance(appContext);
    }

    @Override
    protected void requestSync(final RepositoryCallback<List<AutomationServerOwnerModel>> callback) {
        String token = sharedPrefManager.getToken();
        if (token == null || token.trim().isEmpty()) {
            // No saved token counts as a successful sync of an empty list rather than an error, so
            // any cached owner record is replaced by an empty list.
            callback.onSuccess(new ArrayList<AutomationServerOwnerModel>());
            return;
        }

        Map<String, String> postData = new HashMap<>();
        postData.put("token", token);

        apiManagerSuperAdmin.connect_to_server("get_automation_server_owner_details", postData, new ApiRequestSuperAdmin.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONObject data = response.optJSONObject("data");

                    List<AutomationServerOwnerModel> remoteList = new ArrayList<>();
                    // An absent or non-object "data" field gives an empty list, while a present
                    // one gives exactly one item.
                    if (data != null) {
                        remoteList.add(parseAutomationServerOwnerInfo(data));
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
     * user_status, automation_service and device_status are read as ints that default to 0 when
     * missing; the other fields default to an empty string.
     */
    private AutomationServerOwnerModel parseAutomationServerOwnerInfo(JSONObject data) {
        return new AutomationServerOwnerModel(
                data.optString("user_id"),
                data.optString("name"),
                data.optString("user_level"),
                data.optString("business_name"),
                data.optString("domain_name"),
                data.optString("server_status"),
                data.optString("server_type"),
                data.optString("business_logo"),
                data.optString("device_id"),
                data.optString("device_name"),
                data.optInt("user_status"),
                data.optInt("automation_service"),
                data.optInt("device_status")
        );
    }
}
