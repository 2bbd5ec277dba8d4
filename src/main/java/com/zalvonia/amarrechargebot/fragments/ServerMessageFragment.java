/*
 * Shows the payment SMS records that the server holds for the signed-in account, either as a list
 * or as a message card when there is nothing to list. The stored user type picks one of two
 * near-identical loaders. Each loader posts the token to its own endpoint through its own API
 * manager, parses the JSON reply into the shared smsList, and then chooses between the list and
 * the card. That choice also reads the latest device model pushed through AppState, so a non-empty
 * result is listed only when that model reports "Connected". AutoRefreshHelper repeats the same
 * load, and it is started in onResume and stopped in onPause.
 */
package com.zalvonia.amarrechargebot.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.adapter.ServerSMSShowAdapter;
import com.zalvonia.amarrechargebot.api.ApiManager;
import com.zalvonia.amarrechargebot.api.ApiManagerSuperAdmin;
import com.zalvonia.amarrechargebot.api.ApiRequest;
import com.zalvonia.amarrechargebot.api.ApiRequestSuperAdmin;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.AutoRefreshHelper;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.AutomationDeviceModel;
import com.zalvonia.amarrechargebot.model.ServerSMSModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessageFragment extends BaseFragment {

    private MaterialToolbar materialToolbar;
    private RecyclerView recyclerViewServerSmsShow;
    private MaterialCardView cardNoSMSShow;
    private TextView noMessageTitle;
    private TextView noMessageDesc;
    /**
     * Static, so its value is shared by every instance of this fragment and outlives each one.
     * Only "Admin" and "Super Admin" are ever assigned, and any other stored type leaves the
     * earlier value in place; until then it is empty and nothing loads.
     */
    private static String USER_TYPE = "";
    private Context context;
    private ApiManager apiManager;
    private ApiManagerSuperAdmin apiManagerSuperAdmin;
    private SharedPrefManager sharedPrefManager;
    /**
     * Created once with the fragment and only ever cleared and refilled, never reassigned. It
     * stays the same list object that setupSMSShowAdapter hands to the adapter.
     */
    private ArrayList<ServerSMSModel> smsList = new ArrayList<>();
    private ServerSMSShowAdapter adapter;
    /**
     * Holds the latest non-null value observed from AppState. Both loaders read it when deciding
     * whether a non-empty result is listed or hidden behind the card.
     */
    private AutomationDeviceModel automationDeviceModel;
    /**
     * Built in onCreateView and started or stopped from onResume and onPause. Those callbacks
     * therefore rely on onCreateView having run first.
     */
    private AutoRefreshHelper autoRefreshHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_message, container, false);

        // Kept in a field because the loader callbacks use it for color lookups after this method
        // has returned.
        context = requireContext();
        apiManager = new ApiManager(context);
        apiManagerSuperAdmin = new ApiManagerSuperAdmin(context);
        sharedPrefManager = SharedPrefManager.getInstance(context);

        // Views are looked up before any load is started, since the loader callbacks write to the
        // card, both texts and the recycler.
        initView(view);
        setupBasicData();
        setupSMSShowAdapter();
        loadAutomationDeviceData();

        // Re-runs the same user-type dispatch as setupBasicData, with 5000L as the helper's first
        // argument. While USER_TYPE is empty, neither branch matches and the task does nothing.
        autoRefreshHelper = new AutoRefreshHelper(5000L, () -> {

            if (USER_TYPE.contentEquals("Admin")) {
                loadAdminServerSmsMessage();
            } else if (USER_TYPE.contentEquals("Super Admin")) {
                loadSuperAdminServerSmsMessage();
            }
        });

        return view;
    }

    private void initView(View view) {
        materialToolbar = view.findViewById(R.id.materialToolbar);
        materialToolbar.setNavigationOnClickListener(v ->
                requireActivity().getOnBackPressedDispatcher().onBackPressed()
        );

        recyclerViewServerSmsShow = view.findViewById(R.id.recyclerViewServerSmsShow);

        cardNoSMSShow = view.findViewById(R.id.cardNoSMSShow);
        noMessageTitle = view.findViewById(R.id.noMessageTitle);
        noMessageDesc = view.findViewById(R.id.noMessageDesc);
    }

    private void setupSMSShowAdapter() {
        recyclerViewServerSmsShow.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ServerSMSShowAdapter(getContext(), smsList, new ServerSMSShowAdapter.OnSMSActionListener() {
            @Override
            public void onClick(ServerSMSModel sms) {
            }

            @Override
            public void onLongClick(ServerSMSModel sms) {

            }
        });
        recyclerViewServerSmsShow.setAdapter(adapter);
    }

    private void setupBasicData() {
        // Copies the stored type into USER_TYPE only when it is exactly "Admin" or "Super Admin".
        // contentEquals compares characters case-sensitively, so a stored "admin" matches neither
        // and leaves USER_TYPE unchanged.
        if (sharedPrefManager.getUserType().contentEquals("Admin")
                && !sharedPrefManager.getUserType().isEmpty()
                && sharedPrefManager.getUserType() != null) {
            USER_TYPE = sharedPrefManager.getUserType();
        } else if (sharedPrefManager.getUserType().contentEquals("Super Admin")
                && !sharedPrefManager.getUserType().isEmpty()
                && sharedPrefManager.getUserType() != null) {
            USER_TYPE = sharedPrefManager.getUserType();
        }

        // Load SMS based on user type
        if (USER_TYPE.contentEquals("Admin")) {
            loadAdminServerSmsMessage();
        } else if (USER_TYPE.contentEquals("Super Admin")) {
            loadSuperAdminServerSmsMessage();
        }
    }

    private void loadAutomationDeviceData() {
        // Observed with the view's lifecycle owner, so delivery follows the view rather than the
        // fragment. Null emissions are skipped, keeping the previous model in place.
        AppState.getAutomationDeviceData().observe(getViewLifecycleOwner(), model -> {
            if (model == null) return;
            automationDeviceModel = model;
        });
    }

    private void loadAdminServerSmsMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        // Sends only the stored token. The reply is read as a JSON object with a numeric "status"
        // and a "data" array of SMS rows.
        apiManager.connect_to_server("get_all_automation_payment_sms_admin", params, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing or non-numeric status defaults to 0, which takes the failure
                    // branch below.
                    int status = obj.optInt("status", 0);
                    JSONArray dataArray = obj.optJSONArray("data");

                    if (status == 1) {
                        // Clearing before refilling makes each reply replace the list instead of
                        // appending to it. For example, two polls that each return 3 rows leave 3
                        // rows, not 6.
                        smsList.clear();

                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject sms = dataArray.getJSONObject(i);

                                // Missing fields fall back to 0 from optInt and an empty string
                                // from optString, so an incomplete row is still added rather than
                                // rejected.
                                smsList.add(new ServerSMSModel(
                                        sms.optInt("id"),
                                        sms.optString("admin_id"),
                                        sms.optString("sms_sender"),
                                        sms.optString("amount"),
                                        sms.optString("from_number"),
                                        sms.optString("trx_id"),
                                        sms.optString("date_time"),
                                        sms.optString("body"),
                                        sms.optInt("status"),
                                        sms.optString("created_at"),
                                        sms.optString("updated_at")
                                ));
                            }
                            // Notified once after the whole loop, so the adapter redraws the
                            // refilled list in a single pass.
                            adapter.notifyDataSetChanged();

                            // Check if list is empty
                            if (smsList.isEmpty()) {
                                // The empty check runs before the connection check. An empty reply
                                // therefore shows the "no messages" card whatever the device's
                                // server status is.
                                cardNoSMSShow.setVisibility(View.VISIBLE);
                                recyclerViewServerSmsShow.setVisibility(View.GONE);
                                noMessageTitle.setText("No Admin Server Sync Messages");
                                noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary));
                                noMessageDesc.setText("You're all set. We'll notify you when new Admin server sync updates arrive.");
                                noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.status_verified));
                            } else {

                                // No device data yet counts as not connected
                                if (automationDeviceModel == null
                                        || !automationDeviceModel.getServerStatus().contentEquals("Connected")) {

                                    // Rows were parsed but stay hidden here. For example, 3 rows
                                    // with a server status of "Disconnected" leave the recycler
                                    // gone and the card showing the disconnected title.
                                    cardNoSMSShow.setVisibility(View.VISIBLE);
                                    recyclerViewServerSmsShow.setVisibility(View.GONE);
                                    noMessageTitle.setText("Admin Server Disconnected");
                                    noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));
                                    noMessageDesc.setText("No server sync messages available. Connect to the admin server to start receiving updates.");
                                    noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary));

                                } else {

                                    // Show normal list
                                    cardNoSMSShow.setVisibility(View.GONE);
                                    // Reached only when rows exist and the device model reports
                                    // exactly "Connected".
                                    recyclerViewServerSmsShow.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // Any status other than 1, including the default 0, leaves smsList and the
                        // adapter as they were. It only swaps the recycler for the card with the
                        // disconnected texts.
                        cardNoSMSShow.setVisibility(View.VISIBLE);
                        recyclerViewServerSmsShow.setVisibility(View.GONE);
                        noMessageTitle.setText("Server Disconnected");
                        noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));

                        noMessageDesc.setText("No server sync messages available. Connect to the server to start receiving updates.");
                        noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Follows the same flow as the admin loader, but uses the super-admin manager, its callback
     * type and its own endpoint. Only the texts and colors shown on the card differ.
     */
    private void loadSuperAdminServerSmsMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("token", sharedPrefManager.getToken());
        apiManagerSuperAdmin.connect_to_server("get_all_automation_payment_sms_super_admin", params, new ApiRequestSuperAdmin.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.optInt("status", 0);
                    JSONArray dataArray = obj.optJSONArray("data");

                    if (status == 1) {
                        // Cleared on each successful reply, as in the admin loader, so repeated
                        // polls never accumulate rows.
                        smsList.clear();

                        if (dataArray != null) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject sms = dataArray.getJSONObject(i);

                                smsList.add(new ServerSMSModel(
                                        sms.optInt("id"),
                                        sms.optString("admin_id"),
                                        sms.optString("sms_sender"),
                                        sms.optString("amount"),
                                        sms.optString("from_number"),
                                        sms.optString("trx_id"),
                                        sms.optString("date_time"),
                                        sms.optString("body"),
                                        sms.optInt("status"),
                                        sms.optString("created_at"),
                                        sms.optString("updated_at")
                                ));
                            }
                            adapter.notifyDataSetChanged();

                            // Check if list is empty
                            if (smsList.isEmpty()) {
                                cardNoSMSShow.setVisibility(View.VISIBLE); // show empty card
                                recyclerViewServerSmsShow.setVisibility(View.GONE); // hide recycler
                                // Same rule as the admin loader: an empty result shows this card
                                // before the device status is consulted.
                                noMessageTitle.setText("No Super Admin Server Sync Messages");
                                noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary));

                                noMessageDesc.setText("You're all set. We'll notify you when new Super Admin server sync updates arrive.");
                                noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.status_verified));
                            } else {

                                // No device data yet counts as not connected
                                if (automationDeviceModel == null
                                        || !automationDeviceModel.getServerStatus().contentEquals("Connected")) {

                                    cardNoSMSShow.setVisibility(View.VISIBLE);
                                    recyclerViewServerSmsShow.setVisibility(View.GONE);
                                    noMessageTitle.setText("Super Admin Server Disconnected");
                                    noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));
                                    noMessageDesc.setText("No server sync messages available. Connect to the super admin server to start receiving updates.");
                                    noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.colorPrimary));

                                } else {

                                    // Show normal list
                                    cardNoSMSShow.setVisibility(View.GONE);
                                    // As with the admin list, rows are visible only while the
                                    // observed device model reports "Connected".
                                    recyclerViewServerSmsShow.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // Unlike the admin loader, a failed status here is presented as no
                        // messages found rather than as a disconnection, with the title in the
                        // verified color.
                        cardNoSMSShow.setVisibility(View.VISIBLE);
                        recyclerViewServerSmsShow.setVisibility(View.GONE);
                        noMessageTitle.setText("Server Message not Found");
                        noMessageTitle.setTextColor(ContextCompat.getColorStateList(context, R.color.status_verified));

                        noMessageDesc.setText("You're all set. We'll notify you when new Super Admin server sync updates arrive.");
                        noMessageDesc.setTextColor(ContextCompat.getColorStateList(context, R.color.status_unverified));
                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the repeating load again. setupBasicData has already run one load
        // directly in onCreateView.
        autoRefreshHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with start in onResume, so the helper is told to run only between resume and
        // pause.
        autoRefreshHelper.stop();
    }
}
