/*
 * Shows the device's SIM details, up to thirty recent inbox SMS that pass a payment check, and the
 * automation server owner's status, with a navigation drawer that opens two message fragments.
 * onCreate runs the setup in a fixed order: initView finds every view before the SMS adapter, SIM
 * reader and message loader write into them, and the drawer adapter is built before it is
 * attached. Two AppState LiveData streams drive later updates: the payment method list rebuilds
 * the SMS list, and the owner data either fills the header and status cards or clears saved state
 * and restarts at ConnectedServer. Back stack changes switch between the top layout and the
 * fragment container, and update checks run on resume and when internet becomes available.
 */
package com.zalvonia.amarrechargebot.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zalvonia.amarrechargebot.AppUpdateManager;
import com.zalvonia.amarrechargebot.BaseActivity;
import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.adapter.DrawerAdapter;
import com.zalvonia.amarrechargebot.adapter.SMSShowAdapter;
import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;
import com.zalvonia.amarrechargebot.fragments.RoomMessageFragment;
import com.zalvonia.amarrechargebot.fragments.ServerMessageFragment;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.GlobalServerConfig;
import com.zalvonia.amarrechargebot.helper.GlobalShimmerHelper;
import com.zalvonia.amarrechargebot.helper.PremiumDialog;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.AutomationServerOwnerModel;
import com.zalvonia.amarrechargebot.model.MenuModel;
import com.zalvonia.amarrechargebot.model.SMSModel;
import com.zalvonia.amarrechargebot.model.SubMenuModel;
import com.zalvonia.amarrechargebot.services.SmsSyncService;
import com.zalvonia.amarrechargebot.utils.TransactionParser;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    // -----------------------------------[-recyclerView--------------------------------------------
    private SMSShowAdapter adapter;
    /**
     * Shared by reference with the adapter, so loadLastSomeDeviceMessages clears and refills this
     * same object and then notifies; assigning a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList<SMSModel> smsList = new ArrayList<>();
    private RecyclerView recyclerViewSmsShow;
    // -----------------------------[-Header----------------------------------------------
    private TextView headerBusinessName, headerServerType, headerLevel;
    private MaterialCardView cardHeaderLogoImage;
    private ImageView headerLogoImage;
    private View headerview;
    //---------------------------[-main MENU-------------------------------------------
    private List<MenuModel> menuList = new ArrayList<>();
    /**
     * Created in mainMenuAndSubMenuClickEvents and must exist before setupMainMenuSubMenu attaches
     * it to recyclerViewMenu.
     */
    private DrawerAdapter drawerAdapter;

    // -----------------------------[-other View----------------------------------------------

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerViewMenu;
    private FrameLayout fragment_containerMainActivity;
    private SharedPrefManager sharedPrefManager;
    private TextView tvNoMessage, tvServerStatus, tvAdminStatus;
    private MaterialToolbar materialToolbar;
    /**
     * Set by loadSimInfo and read when each message is labelled SIM 1 or SIM 2; they stay null,
     * and simSubscriptionId1 stays 0, when no SIM could be read.
     */
    private String simNumber1, simNumber2;
    private int simSubscriptionId1;
    private LinearLayout layTopLayout;
    /**
     * One dialog helper serves the reset confirmation, its progress indicator and the exit
     * confirmation.
     */
    private PremiumDialog dialog;
    private TextView tvSim01Operator, tvSim01Number, tvSim02Operator, tvSim02Number, tvNoSimInfo;
    private LinearLayout layoutSimInfo;
    private TextView connectionType, serverTypeText;

    private AppUpdateManager updateManager;

    @Override
    @SuppressLint("ServiceCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedPrefManager = SharedPrefManager.getInstance(this);
        dialog = new PremiumDialog(this);
        updateManager = new AppUpdateManager(this);
        // The sync service is started on every creation of this activity, before any view is set
        // up.
        SmsSyncService.startService(this);

        // The back callback reads drawerLayout only when back is pressed, so registering it before
        // initView assigns that field is fine.
        setupBackPressed();
        // Must run before the three loaders below, which write into the views it looks up.
        initView();

        setupSMSShowAdapter();
        loadSimInfo();
        loadLastSomeDeviceMessages();

        // Builds the drawer toggle and the menu; recyclerViewMenu must already be found by
        // initView.
        setupDrawerAndToolbar();

        loadAutomationServerOwnerData();

        // Fires on pushes and pops alike, including pops from the back callback, so container and
        // top layout visibility always follow the back stack count.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateUIView);

    }

    @Override
    protected void onDeviceInternetAvailable() {
        super.onDeviceInternetAvailable();
        // The check is posted to the UI thread, so it runs there whichever thread delivers this
        // callback.
        runOnUiThread(() -> updateManager.checkUpdate());

    }

    private void initView() {
        materialToolbar = findViewById(R.id.materialToolbar);
        // ------------------------------------------[GET ALL ID'S]----------------------------------------------
        tvSim01Operator = findViewById(R.id.tvSim01Operator);
        tvSim01Number = findViewById(R.id.tvSim01Number);
        tvSim02Operator = findViewById(R.id.tvSim02Operator);
        tvSim02Number = findViewById(R.id.tvSim02Number);
        tvNoSimInfo = findViewById(R.id.tvNoSimInfo);
        layoutSimInfo = findViewById(R.id.layoutSimInfo);

        tvNoMessage = findViewById(R.id.tvNoMessage);
        recyclerViewSmsShow = findViewById(R.id.recyclerViewSmsShow);

        tvServerStatus = findViewById(R.id.tvServerStatus);
        tvAdminStatus = findViewById(R.id.tvAdminStatus);
        connectionType = findViewById(R.id.connectionType);
        serverTypeText = findViewById(R.id.serverTypeText);

        setSupportActionBar(materialToolbar);

        // Starts hidden; only showError makes it visible.
        tvNoSimInfo.setVisibility(View.GONE);

        // The business name is saved by updateUIDataServerOwner, so on a later launch the toolbar
        // shows it before any server data arrives; a null or empty name keeps the default title.
        if (sharedPrefManager.getBusinessName() != null && !sharedPrefManager.getBusinessName().isEmpty()) {
            materialToolbar.setTitle(sharedPrefManager.getBusinessName());
        }
        //------------------------------------------------[Drawer Menu View]--------------------------------------------------------

        drawerLayout = findViewById(R.id.drawerLayout);
        recyclerViewMenu = findViewById(R.id.recyclerViewMenu);
        headerview = findViewById(R.id.headerLayout);
        layTopLayout = findViewById(R.id.layTopLayout);
        fragment_containerMainActivity = findViewById(R.id.fragment_containerMainActivity);


        // The header widgets are looked up inside headerview rather than the whole window.
        headerBusinessName = headerview.findViewById(R.id.headerBusinessName);
        headerServerType = headerview.findViewById(R.id.headerServerType);
        headerLevel = headerview.findViewById(R.id.headerLevel);
        headerLogoImage = headerview.findViewById(R.id.headerLogoImage);
        cardHeaderLogoImage = headerview.findViewById(R.id.cardHeaderLogoImage);
    }

    // --------------------------------------[SMS Recyclerview---------------------------------------------------------------
    private void setupSMSShowAdapter() {
        recyclerViewSmsShow.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives smsList itself, which is why the list is only ever mutated in
        // place.
        adapter = new SMSShowAdapter(this, smsList, new SMSShowAdapter.OnSMSActionListener() {
            @Override
            public void onSMSClickEvents(SMSModel smsModel) {

            }
        });

        recyclerViewSmsShow.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen checks for an update again.
        updateManager.checkUpdate();
    }

    @SuppressLint("MissingPermission")
    private void loadSimInfo() {
        // Each failing check calls showError, which hides the SIM layout and shows the reason
        // instead, then returns.
        try {

            SubscriptionManager subscriptionManager = getSystemService(SubscriptionManager.class);

            if (subscriptionManager == null) {
                showError("SIM service not available");
                return;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                showError("Permission required to read SIM Info.");
                return;
            }

            // The first entry is labelled SIM 1 and the second SIM 2; any further entries are
            // ignored.
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

            if (subscriptionInfoList == null || subscriptionInfoList.isEmpty()) {
                showError("No Device SIM detected");
                return;
            }

            tvNoSimInfo.setVisibility(View.GONE);
            layoutSimInfo.setVisibility(View.VISIBLE);

            // Clears all four labels first so a second SIM's old text cannot remain when only one
            // SIM is now active.
            tvSim01Operator.setText("");
            tvSim01Number.setText("");
            tvSim02Operator.setText("");
            tvSim02Number.setText("");

            // -------------------------
            // SIM 1
            // -------------------------
            if (subscriptionInfoList.size() >= 1) {
                SubscriptionInfo sim1 = subscriptionInfoList.get(0);
                tvSim01Operator.setText(sim1.getCarrierName());

                simNumber1 = sim1.getNumber();
                // Only the first SIM's subscription id is kept; message labelling compares against
                // it alone.
                simSubscriptionId1 = sim1.getSubscriptionId();
                // A null or empty number, which carriers often leave unset, is shown as Not
                // Available.
                tvSim01Number.setText(simNumber1 != null && !simNumber1.isEmpty() ? simNumber1 : "Not Available");
            }

            // -------------------------
            // SIM 2
            // -------------------------
            if (subscriptionInfoList.size() >= 2) {
                SubscriptionInfo sim2 = subscriptionInfoList.get(1);
                tvSim02Operator.setText(sim2.getCarrierName());

                simNumber2 = sim2.getNumber();
                tvSim02Number.setText(simNumber2 != null && !simNumber2.isEmpty() ? simNumber2 : "Not Available");
            }

        } catch (Exception e) {
            // Any exception, including a SecurityException, ends up as text in the no-SIM view
            // with its message appended.
            showError("Error loading SIM info\n\n" + e.getMessage());
        }
    }


    private void showError(String message) {
        tvNoSimInfo.setVisibility(View.VISIBLE);
        layoutSimInfo.setVisibility(View.GONE);
        tvNoSimInfo.setText(message);
    }


    @SuppressLint({"Range", "MissingPermission"})
    private void loadLastSomeDeviceMessages() {

        // Each emission rebuilds the list, so a repeated emission does not append the same rows.
        AppState.getPaymentMethodList().observe(this, list -> {
            smsList.clear();

            // With no payment methods no SMS is read at all, and the empty-state text names the
            // cause.
            if (list == null || list.isEmpty()) {
                showNoMessage("No Payment Method Found");
                return;
            }

            Cursor cursor = null;
            try {

                ContentResolver contentResolver = getContentResolver();
                // Rows come newest first, so the thirty kept are the most recent messages that
                // pass every check below.
                Uri uri = Uri.parse("content://sms/inbox");

                cursor = contentResolver.query(uri, null, null, null, "date DESC");

                if (cursor == null) {
                    showNoMessage("Unable to read SMS");
                    // The finally block still runs on this return, but the adapter is not
                    // notified.
                    return;
                }

                // getColumnIndex returns -1 for a missing column, and every read below checks for
                // -1 before using an index.
                int idIndex = cursor.getColumnIndex(Telephony.Sms._ID);
                int bodyIndex = cursor.getColumnIndex(Telephony.Sms.BODY);
                int addressIndex = cursor.getColumnIndex(Telephony.Sms.ADDRESS);
                int dateIndex = cursor.getColumnIndex(Telephony.Sms.DATE);
                int typeIndex = cursor.getColumnIndex(Telephony.Sms.TYPE);//- Inbox, Sent, Draft, Outbox;
                int readIndex = cursor.getColumnIndex(Telephony.Sms.READ);
                int subIdIndex = cursor.getColumnIndex(Telephony.Sms.SUBSCRIPTION_ID);

                int count = 0;
                // count rises only for accepted rows, so the loop ends after thirty accepted
                // messages or at the end of the cursor; skipped rows do not use up the limit.
                while (cursor.moveToNext() && count < 30) {

                    // Without an id column every row is skipped and the list ends up empty.
                    if (idIndex == -1) {
                        continue;
                    }

                    int id = cursor.getInt(idIndex);
                    String body = bodyIndex != -1 ? cursor.getString(bodyIndex) : null;

                    // Messages with a null or blank body or sender are dropped before the payment
                    // check.
                    if (body == null || body.trim().isEmpty()) {
                        continue;
                    }

                    String address = addressIndex != -1 ? cursor.getString(addressIndex) : null;

                    if (address == null || address.trim().isEmpty()) {
                        continue;
                    }

                    // The sender is trimmed once here, so both the payment check and the 16216
                    // comparison see it without surrounding spaces.
                    address = address.trim();

                    // -----------------------------------------------------
                    // Validate Payment Message Here
                    // -----------------------------------------------------
                    boolean isInitialValidMessage = TransactionParser.checkInitialPaymentInfoValidation(
                            this,
                            body,
                            address
                    );

                    // Only messages accepted by TransactionParser for this sender and body are
                    // listed.
                    if (!isInitialValidMessage) {
                        continue;
                    }

                    // A missing date column falls back to the current time. A missing type falls
                    // back to Inbox, and a missing read flag counts as unread.
                    long dateMillis = dateIndex != -1 ? cursor.getLong(dateIndex) : System.currentTimeMillis();

                    // The pattern gives a 12-hour clock with a marker, so 14:05:09 is written
                    // 02:05:09 PM; a new formatter is built for each row.
                    String date = new SimpleDateFormat(
                            "yyyy-MM-dd hh:mm:ss a",
                            Locale.ENGLISH
                    ).format(new Date(dateMillis));

                    int type = typeIndex != -1 ? cursor.getInt(typeIndex) : Telephony.Sms.MESSAGE_TYPE_INBOX;
                    // Only the Inbox and Sent type codes get their own label; draft, outbox and
                    // every other code become Other.
                    String smsType = (type == Telephony.Sms.MESSAGE_TYPE_INBOX) ? "Inbox" : (type == Telephony.Sms.MESSAGE_TYPE_SENT) ? "Sent" : "Other";          //- Inbox, Sent, Draft, Outbox

                    int isRead = readIndex != -1 ? cursor.getInt(readIndex) : 0;
                    // Only the value 1 counts as read; 0 or any other value is Unread.
                    String readStatus = (isRead == 1) ? "Read" : "Unread";

                    int subId = subIdIndex != -1 ? cursor.getInt(subIdIndex) : -1;

                    // Only the first SIM's subscription id is labelled SIM 1. Every other id is
                    // labelled SIM 2, including the -1 used when the column is missing. The number
                    // part can read "null" when the SIM exposes no number.
                    String simNumber = subId == simSubscriptionId1 ? "SIM 1 - " + simNumber1 : "SIM 2 - " + simNumber2;

                    // This one sender is relabelled after validation, so TransactionParser still
                    // saw the raw address.
                    if (address.equalsIgnoreCase("16216")) {
                        address = "Rocket";
                    }

                    SMSModel smsModel = new SMSModel(id, address, body, date, smsType, readStatus, simNumber);

                    smsList.add(smsModel);

                    count++;
                }

            } catch (SecurityException e) {
                showNoMessage("SMS permission is required.\n\n" + e.getMessage());

            } catch (Exception e) {
                showNoMessage("Error loading messages.\n\n" + e.getMessage());

            } finally {

                // Closes the cursor on every exit path, including the early return when no payment
                // method check fails and after exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Runs after a caught exception too, so if some rows were added before the failure the
            // list is shown and the error text is hidden again below.
            adapter.notifyDataSetChanged();

            if (smsList.isEmpty()) {
                showNoMessage("No Payment Message Found from this device");
            } else {
                tvNoMessage.setVisibility(View.GONE);
                recyclerViewSmsShow.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * The message text and the list are never visible together; this shows the text and hides the
     * list.
     */
    private void showNoMessage(String message) {
        tvNoMessage.setVisibility(View.VISIBLE);
        recyclerViewSmsShow.setVisibility(View.GONE);
        tvNoMessage.setText(message);
    }


    // ----------------------------------[Drawer Menu and Sub Menu ---------------------------------------

    private void setupDrawerAndToolbar() {

        // The action bar was already set in initView; it is set again here right before the toggle
        // binds to the toolbar.
        setSupportActionBar(materialToolbar);

        // The toggle turns the toolbar's navigation icon into the drawer button and animates it
        // with the drawer through the listener added next.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, materialToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        // Matches the icon to the drawer's current open or closed state, then colours it white.
        toggle.syncState();
        toggle.getDrawerArrowDrawable().setColor(Color.WHITE);

        recyclerViewMenu.setLayoutManager(new LinearLayoutManager(this));

        // Fills menuList, builds the adapter and attaches it to the layout manager set just above.
        setupMainMenuSubMenu();
    }


    private void setupMainMenuSubMenu() {
        // The ids 1001 and 1002 are what onMainMenuClick matches on; neither item has a sub-menu.
        MenuModel roomMenuModel = new MenuModel(1001, "Activity", "Room DB Message", R.drawable.flash_on_24px, null);
        menuList.add(roomMenuModel);
        MenuModel serverMenuModel = new MenuModel(1002, "Activity", "Server Sync Messages", R.drawable.flash_on_24px, null);
        menuList.add(serverMenuModel);

        // Creates drawerAdapter; without this call the next line would attach a null adapter.
        mainMenuAndSubMenuClickEvents();

        recyclerViewMenu.setAdapter(drawerAdapter);
    }

    private void mainMenuAndSubMenuClickEvents() {
        drawerAdapter = new DrawerAdapter(this, menuList, new DrawerAdapter.DrawerClickListener() {

            @Override
            public void onMainMenuClick(MenuModel menuModel) {
                // Any other id opens nothing, but the drawer still closes.
                if (menuModel.id() == 1001) {
                    loadRoomMessageFragment();
                } else if (menuModel.id() == 1002) {
                    loadServerMessageFragment();
                }
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            @Override
            public void onSubMenuClick(SubMenuModel subMenuModel) {
                // Sub-menu clicks only close the drawer.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }


    private void loadServerMessageFragment() {

        ServerMessageFragment fragment = new ServerMessageFragment();

        // Visibility is switched at once because the back stack listener fires only after the
        // commit is applied.
        fragment_containerMainActivity.setVisibility(View.VISIBLE);
        layTopLayout.setVisibility(View.GONE);

        // The four animations cover enter, exit, pop enter and pop exit; each tap adds another
        // back stack entry, and each back press pops one.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragment_containerMainActivity, fragment).addToBackStack("SERVER_MESSAGE").commit();
    }

    private void loadRoomMessageFragment() {

        RoomMessageFragment fragment = new RoomMessageFragment();

        fragment_containerMainActivity.setVisibility(View.VISIBLE);
        layTopLayout.setVisibility(View.GONE);

        // Same transaction as the server fragment, only the fragment and back stack name differ.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.fragment_containerMainActivity, fragment).addToBackStack("ROOM_MESSAGE").commit();
    }

    private void updateUIView() {
        // Any entry on the back stack means a fragment covers the screen; at zero the top layout
        // with SIM and SMS information returns.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            fragment_containerMainActivity.setVisibility(View.VISIBLE);
            layTopLayout.setVisibility(View.GONE);
        } else {
            fragment_containerMainActivity.setVisibility(View.GONE);
            layTopLayout.setVisibility(View.VISIBLE);
        }
    }

    // ----------------------------------------[Menu Option item Name and events --------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the reset item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.appReset) {
            openAppResetDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openAppResetDialog() {
        dialog.dialogAppReset(getString(R.string.app_reset_title), getString(R.string.app_reset_message), getString(R.string.app_reset_yes), view -> {
            // App state is cleared immediately, and the progress dialog stays up for the 2000 ms
            // delay before navigation.
            dialog.showProgressDialog(getString(R.string.app_reset_progress), false);
            sharedPrefManager.clearAppState();
            new Handler().postDelayed(() -> {
                dialog.hideProgressDialog();
                Intent intent = new Intent(MainActivity.this, ConnectedServer.class);
                // Clearing the task removes this and every other activity, so back from
                // ConnectedServer cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }, 2000);
        }, getString(R.string.app_reset_no), view -> {
        });
    }


    // ============================================[Device Information Show Using data type]=============================================
    private void loadAutomationServerOwnerData() {

        // Shimmer covers these views until owner data arrives; every branch of the observer below
        // hides it again.
        GlobalShimmerHelper.show(
                connectionType,
                serverTypeText,
                tvServerStatus,
                tvAdminStatus,
                headerBusinessName,
                headerServerType,
                headerLevel,
                cardHeaderLogoImage
        );

        AppState.getAutomationServerOwnerData().observe(MainActivity.this, serverOwnerData -> {

            // A null emission only stops the shimmer and leaves the views and stored state
            // untouched.
            if (serverOwnerData == null) {

                GlobalShimmerHelper.hide(
                        connectionType,
                        serverTypeText,
                        tvServerStatus,
                        tvAdminStatus,
                        headerBusinessName,
                        headerServerType,
                        headerLevel,
                        cardHeaderLogoImage
                );

                return;
            }

            // The owner data counts as valid only with device status 1, automation service 1 and a
            // non-null device id; anything else resets the app.
            if (serverOwnerData.getDeviceStatus() == 1 && serverOwnerData.getAutomationService() == 1 && serverOwnerData.getDeviceId() != null) {

                // On an emission where the server type is still unset, the type is stored first;
                // the header and status views are filled on every emission.
                if (GlobalServerConfig.getServerType() == null) {
                    // A user type equal to the ADMIN value, ignoring case, gives ADMIN; every
                    // other value gives SUPER_ADMIN.
                    if (serverOwnerData.getUserType().equalsIgnoreCase(GlobalServerType.ADMIN.getValue())) {
                        GlobalServerConfig.setServerType(GlobalServerType.ADMIN);
                    } else {
                        GlobalServerConfig.setServerType(GlobalServerType.SUPER_ADMIN);
                    }
                }
                updateUIDataServerOwner(serverOwnerData);

            } else {

                GlobalShimmerHelper.hide(
                        connectionType,
                        serverTypeText,
                        tvServerStatus,
                        tvAdminStatus,
                        headerBusinessName,
                        headerServerType,
                        headerLevel,
                        cardHeaderLogoImage
                );

                // Saved state is cleared before navigating so ConnectedServer starts from an empty
                // setup, and the cleared task keeps this screen off the back stack.
                sharedPrefManager.clearAppState();

                startActivity(new Intent(this, ConnectedServer.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });
    }


    private void updateUIDataServerOwner(AutomationServerOwnerModel serverOwnerData) {

        // Hide all shimmer views
        GlobalShimmerHelper.hide(
                connectionType,
                serverTypeText,
                tvServerStatus,
                tvAdminStatus,
                headerBusinessName,
                headerServerType,
                headerLevel,
                cardHeaderLogoImage
        );

        // Only status 1 counts as active; any other value shows Inactive in the unverified colour.
        boolean isAdminActive = serverOwnerData.getStatus() == 1;
        // Comparing from the literal means a null server status gives false instead of throwing.
        boolean isServerStatusConnected = "Connected".equalsIgnoreCase(serverOwnerData.getServerStatus());

        // -----------------------------
        // Admin Status
        // -----------------------------
        tvAdminStatus.setText(isAdminActive ? "Active" : "Inactive");
        tvAdminStatus.setTextColor(ContextCompat.getColor(this, isAdminActive ? R.color.status_verified : R.color.status_unverified));

        // -----------------------------
        // Server Status
        // -----------------------------
        tvServerStatus.setText(serverOwnerData.getServerStatus());
        tvServerStatus.setTextColor(ContextCompat.getColor(this, isServerStatusConnected ? R.color.status_verified : R.color.status_unverified));

        // -----------------------------
        // Connection Type
        // -----------------------------

        if (GlobalServerConfig.isAdmin()) {
            connectionType.setText(GlobalServerType.ADMIN.getValue() + " Level Connection");
        } else {
            connectionType.setText(GlobalServerType.SUPER_ADMIN.getValue() + " Level Connection");
        }

        // Uses the server status colour, not the admin status colour.
        connectionType.setTextColor(ContextCompat.getColor(this, isServerStatusConnected ? R.color.status_verified : R.color.status_unverified));

        // -----------------------------
        // Server Type
        // -----------------------------
        serverTypeText.setText("Server Type - " + serverOwnerData.getServerType());

        // -----------------------------
        // Save Data
        // -----------------------------
        sharedPrefManager.setBusinessName(serverOwnerData.getBusinessName());
        sharedPrefManager.setDomain(serverOwnerData.getDomainName());
        sharedPrefManager.setUserType(serverOwnerData.getUserType());

        // -----------------------------
        // Header UI
        // -----------------------------
        headerBusinessName.setText(serverOwnerData.getBusinessName());
        headerServerType.setText(serverOwnerData.getServerType());
        headerLevel.setText(serverOwnerData.getUserType());

        // The bundled logo is shown while loading and also when the URL fails to load.
        Picasso.get().load(serverOwnerData.getBusinessLogo())
                .placeholder(R.drawable.logo)
                .error(R.drawable.logo)
                .into(headerLogoImage);
    }

    // -------------------------------------------[Back BUtton Action Control]------------------------------------------------
    private void setupBackPressed() {
        // The callback is created enabled, so it handles every back press while this activity is
        // active.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // Priority order: an open drawer closes first, then a shown fragment is popped,
                // and only then is the exit dialog offered.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                }

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    return;
                }

                dialog.dialogLogoutAndExit(getString(R.string.exit_title), getString(R.string.exit_message), getString(R.string.exit_yes), view -> {
                    // finishAffinity closes this task's activities, then System.exit ends the
                    // process.
                    finishAffinity();
                    System.exit(0);
                }, getString(R.string.exit_no), view -> {
                });
            }
        };

        // Registered against this activity's lifecycle, so the dispatcher drops it when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }
}
