/*
 * Loads the full list of payment methods for BaseRepository's sync, each with its nested extended
 * bank entries. requestSync posts the saved token to the get_all_payment_methods action. It uses
 * the admin API manager when GlobalServerConfig.isAdmin() is true and the super-admin manager
 * otherwise. Both callbacks parse the "data" array the same way through parsePaymentMethod. Each
 * branch written here ends in one onSuccess or onError call, so sync can release its busy flag.
 */
package com.zalvonia.amarrechargebot.mr_data_sync_system.repository;

import android.content.Context;

import com.zalvonia.amarrechargebot.api.ApiManager;
import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequest;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.helper.GlobalServerConfig;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.ExtendedActivePaymentBank;
import com.zalvonia.amarrechargebot.model.PaymentMethodModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodRepository extends BaseRepository<PaymentMethodModel> {

    /**
     * Key for this list in MemoryCache and for its EventCenter notifications.
     */
    public static final String CACHE_KEY = "payment_methods";

    private final ApiManagerSuperAdmin apiManagerSuperAdmin;
    /**
     * Two API managers are held because the server used depends on the admin check made at each
     * sync, not at construction.
     */
    private final ApiManager apiManager;
    private final SharedPrefManager sharedPrefManager;

    public PaymentMethodRepository(Context context) {
        super(CACHE_KEY);
        Context appContext = context.getApplicationContext();
        this.apiManagerSuperAdmin = new ApiManagerSuperAdmin(appContext);
        this.apiManager = new ApiManager(appContext);
        this.sharedPrefManager = SharedPrefManager.getInstance(appContext);
    }

    @Override
    protected void requestSync(final RepositoryCallback<List<PaymentMethodModel>> callback) {
        String token = sharedPrefManager.getToken();
        if (token == null || token.trim().isEmpty()) {
            // No saved token counts as a successful empty result, so sync empties the cached
            // payment method list.
            callback.onSuccess(new ArrayList<PaymentMethodModel>());
            return;
        }

        Map<String, String> postData = new HashMap<>();
        postData.put("token", token);

        // The request and the parsing are the same in both branches; only the API manager and its
        // callback type differ.
        if (GlobalServerConfig.isAdmin()) {
            apiManager.connect_to_server("get_all_payment_methods", postData, new ApiRequest.ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // A missing or non-array "data" field gives an empty list rather than an
                        // error.
                        JSONArray dataArray = response.optJSONArray("data");

                        List<PaymentMethodModel> remoteList = new ArrayList<>();
                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObj = dataArray.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped, so the list
                                // can be shorter than the array: [obj, 5, obj] gives two methods.
                                if (dataObj != null) {
                                    remoteList.add(parsePaymentMethod(dataObj));
                                }
                            }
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
            // Returning here keeps the admin path from also sending the super-admin request.
            return;
        }

        // On the non-admin path the same action and token are sent through the super-admin
        // manager.
        apiManagerSuperAdmin.connect_to_server("get_all_payment_methods", postData, new ApiRequestSuperAdmin.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray dataArray = response.optJSONArray("data");

                    List<PaymentMethodModel> remoteList = new ArrayList<>();
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.optJSONObject(i);
                            if (dataObj != null) {
                                remoteList.add(parsePaymentMethod(dataObj));
                            }
                        }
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
     * Builds one PaymentMethodModel after first collecting its extended_payment_banks objects; a
     * missing array gives an empty bank list and non-object entries are skipped.
     */
    private PaymentMethodModel parsePaymentMethod(JSONObject dataObj) {
        ArrayList<ExtendedActivePaymentBank> extendedBanks = new ArrayList<>();
        JSONArray extBanksArray = dataObj.optJSONArray("extended_payment_banks");
        if (extBanksArray != null) {
            for (int j = 0; j < extBanksArray.length(); j++) {
                JSONObject b = extBanksArray.optJSONObject(j);
                if (b != null) {
                    // Every bank field is read with optString, so missing keys become empty
                    // strings rather than failures.
                    extendedBanks.add(new ExtendedActivePaymentBank(
                            b.optString("id"),
                            b.optString("super_admin_id"),
                            b.optString("payment_method_id"),
                            b.optString("bank_slug"),
                            b.optString("bank_code"),
                            b.optString("bank_name"),
                            b.optString("bank_slug"),
                            b.optString("status"),
                            b.optString("bank_message"),
                            b.optString("created_at"),
                            b.optString("updated_at")
                    ));
                }
            }
        }

        // is_active defaults to 0 when absent and fee_percent to NaN, per org.json's opt getters;
        // string fields default to an empty string.
        return new PaymentMethodModel(
                dataObj.optString("id"),
                dataObj.optString("payment_name"),
                dataObj.optString("payment_type"),
                dataObj.optString("account_type"),
                dataObj.optString("account_name"),
                dataObj.optString("account_number"),
                dataObj.optString("bank_name"),
                dataObj.optString("branch_name"),
                dataObj.optString("instructions"),
                dataObj.optInt("is_active", 0),
                dataObj.optDouble("fee_percent"),
                dataObj.optString("bangla_qr_image_url"),
                dataObj.optString("message_format"),
                dataObj.optString("ibanking_message_format"),
                dataObj.optString("created_at"),
                dataObj.optString("updated_at"),
                extendedBanks
        );
    }
}
