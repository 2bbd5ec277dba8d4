/*
 * Runs the main screen on a phone that is already connected. The phone has two SIMs, an inbox of
 * four messages and an approved Super Admin connection on the backend. Each test opens
 * MainActivity, waits until the server status reads Connected, and then drives the drawer,
 * dialogs, back navigation and lists. Some tests change the server's answers while the screen is
 * open, through backend calls or NetworkHelper on a separate thread.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvonia.amarrechargebot.activity.ConnectedServer;
import com.zalvonia.amarrechargebot.activity.MainActivity;
import com.zalvonia.amarrechargebot.adapter.DrawerAdapter;
import com.zalvonia.amarrechargebot.enum_files.GlobalServerType;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.GlobalShimmerHelper;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.MenuModel;
import com.zalvonia.amarrechargebot.model.SubMenuModel;
import com.zalvonia.amarrechargebot.room_database.SmsRoomDatabase;
import com.zalvonia.amarrechargebot.utils.NetworkHelper;
import com.zalvonia.amarrechargebot.utils.TransactionData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

public class MainActivityTest extends AppTestBase {

    /**
     * The test's Application, taken when the test instance is created.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A phone connected to the Super Admin server through the QR flow, with two SIMs and an inbox. */
    @Before
    public void connectedPhone() throws Exception {
        // The approved request is made on the backend, and the token and connected flag are
        // stored, so the app starts as if the QR flow had finished.
        connectDevice(SUPER_ADMIN_TOKEN, "Approved");
        SharedPrefManager prefs = SharedPrefManager.getInstance(app);
        prefs.setToken(SUPER_ADMIN_TOKEN);
        prefs.setServerConnected(true);
        // The permissions SplashScreenTest uses are granted up front, so no permission request
        // interrupts the main screen.
        shadowOf((Application) app).grantPermissions(SplashScreenTest.PERMISSIONS);
        // SIM 2 has an empty number, which the screen shows as Not Available.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Grameenphone").setNumber("01711000111").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("Robi").setNumber("").buildSubscriptionInfo());

        // Calendar.set leaves the current milliseconds in place, so only times down to the second
        // are fixed; the messages below are timed 60 s, 30 s and 20 s before it and at it.
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.DECEMBER, 16, 10, 30, 0);
        // The static list is cleared because it keeps rows from earlier tests.
        InboxProvider.MESSAGES.clear();
        // A verification code rather than a payment, so the payment list must leave it out.
        InboxProvider.add("bKash", "Your bKash verification code is 482913", at.getTimeInMillis() - 60000);
        InboxProvider.add("16216", "You have received Tk 300.00 from A/C 017110009876. TxnID: 7RK3M2N1Q9. Balance Tk 900.00. 16/12/2026 10:25", at.getTimeInMillis() - 30000);
        InboxProvider.add("GP", "You have received Tk 500.00 from 01712345678. Fee Tk 0.00. Balance Tk 1,500.00. TrxID 1AB2C3D4E5 at 16/12/2026 10:29", at.getTimeInMillis() - 20000);
        InboxProvider.add("bKash", "You have received Tk 500.00 from 01712345678. Fee Tk 0.00. Balance Tk 1,500.00. TrxID 9LK2M3N4P5 at 16/12/2026 10:30", at.getTimeInMillis());
        // Registering the provider under the authority sms sends the app's inbox queries to
        // InboxProvider.
        Robolectric.buildContentProvider(InboxProvider.class).create("sms");
    }

    private MainActivity open() {
        return openController().get();
    }

    /**
     * Waits until the server status reads Connected, which means the first sync has finished and
     * the status shimmer is gone.
     */
    private ActivityController<MainActivity> openController() {
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        MainActivity main = controller.get();
        waitFor(() -> {
            // Each round moves the clock 500 ms, so periodic syncs come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The status views stand out of the layout while their shimmer shows.
            TextView status = main.findViewById(R.id.tvServerStatus);
            // The null check is needed because the status view is not in the layout while its
            // shimmer shows.
            return status != null && "Connected".contentEquals(status.getText());
        });
        return controller;
    }

    private static String text(View root, int id) {
        // The view must be a TextView under root, or the cast or the lookup fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void openDrawerItem(MainActivity main, int position) {
        // Only rows that are laid out have a holder, so the position must be on screen.
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mainLayout).performClick();
        // Runs the fragment transaction that the click queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsSimsMatchingPaymentSmsOwnerStatusAndDrawerHeader() {
        MainActivity main = open();

        assertEquals("Grameenphone", text(main.getWindow().getDecorView(), R.id.tvSim01Operator));
        assertEquals("01711000111", text(main.getWindow().getDecorView(), R.id.tvSim01Number));
        // SIM 2's empty number appears as Not Available.
        assertEquals("Not Available", text(main.getWindow().getDecorView(), R.id.tvSim02Number));

        RecyclerView sms = main.findViewById(R.id.recyclerViewSmsShow);
        // Two of the four inbox messages count as payments; both the adapter and the laid-out
        // children must reach 2.
        waitFor(() -> sms.getAdapter().getItemCount() == 2 && sms.getChildCount() == 2);
        assertEquals("Message From - bKash", text(sms.getChildAt(0), R.id.tvSmsSenderName));
        // The newest message is listed first, with its time formatted this way.
        assertEquals("16 Dec 2026, 10:30 AM", text(sms.getChildAt(0), R.id.tvSmsDate));
        assertEquals("Message From - Rocket", text(sms.getChildAt(1), R.id.tvSmsSenderName));
        // The payment methods come again (another sync): the same two messages, not four.
        AppState.setPaymentMethodList(AppState.getPaymentMethodListSnapshot());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sms.getAdapter().getItemCount());

        // The drawer header and connection labels come from the owner data of the Super Admin
        // connection.
        assertEquals("Active", text(main.getWindow().getDecorView(), R.id.tvAdminStatus));
        assertEquals("Super Admin Level Connection", text(main.getWindow().getDecorView(), R.id.connectionType));
        assertEquals("Zalvonia Recharge Hub", text(main.getWindow().getDecorView(), R.id.headerBusinessName));
        assertEquals("Super Admin", text(main.getWindow().getDecorView(), R.id.headerLevel));
        // The owner's user type is also stored in preferences.
        assertEquals("Super Admin", SharedPrefManager.getInstance(main).getUserType());
    }

    @Test
    public void shimmerPutsAViewBackAsItWasAndAHideBeforeItsSizeCancelsTheShow() {
        MainActivity main = open();
        LinearLayout row = new LinearLayout(main);
        TextView weighted = new TextView(main);
        weighted.setText("Connected");
        row.addView(weighted, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ((ViewGroup) main.findViewById(R.id.layTopLayout)).addView(row);
        // show takes the view out of its parent while the shimmer is shown.
        GlobalShimmerHelper.show(weighted);
        assertNull(weighted.getParent());
        // hide must put the view back with its original layout params, weight 1 included.
        GlobalShimmerHelper.hide(weighted);
        assertEquals(1f, ((LinearLayout.LayoutParams) weighted.getLayoutParams()).weight, 0);

        // Not laid out yet, so the show waits for a size; the hide that comes first cancels it.
        View box = new View(main);
        // The box is added but not yet laid out, so it has no size.
        row.addView(box, new LinearLayout.LayoutParams(0, 40, 1f));
        // With no size, show waits for a layout instead of acting at once.
        GlobalShimmerHelper.show(box);
        // A hide that comes before the size arrives cancels the waiting show.
        GlobalShimmerHelper.hide(box);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The layout has run by now, and the box is still in its row, so the cancelled show never
        // removed it.
        assertTrue(box.getWidth() > 0);
        assertSame(row, box.getParent());
    }

    @Test
    public void drawerRowOpensToItsWholeSubmenuAndARowRecycledMidAnimationStaysShut() {
        MainActivity main = open();
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        // Twelve copies of the word make a title that wraps over several lines at the drawer's
        // width.
        String longTitle = String.join(" ", Collections.nCopies(12, "Collections"));
        DrawerAdapter adapter = new DrawerAdapter(main, Arrays.asList(
                new MenuModel(1, "Reports", "Collections", R.drawable.flash_on_24px,
                        Arrays.asList(new SubMenuModel(longTitle), new SubMenuModel(longTitle))),
                new MenuModel(2, "Reports", "Devices", R.drawable.flash_on_24px, null)), null);
        // Row 0 has two submenu entries; row 1 has none.
        menu.setAdapter(adapter);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, and the idle lets its rows lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        openDrawerItem(main, 0);
        // One second is enough for the expand animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The titles wrap at the drawer's width; the open row holds them whole.
        ViewGroup subMenu = menu.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subMenuLayout);
        int shown = subMenu.getHeight();
        // Measures the submenu at its own width with no height limit; a shown height equal to this
        // means no wrapped line is cut off.
        subMenu.measure(View.MeasureSpec.makeMeasureSpec(subMenu.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(subMenu.getMeasuredHeight(), shown);

        // A holder bound to the open row starts its animation, then is bound to another row.
        DrawerAdapter.ViewHolder holder = adapter.onCreateViewHolder(menu, 0);
        // Binding to the open row starts its expand animation.
        adapter.onBindViewHolder(holder, 0);
        // Binding to the closed row before that animation ends must leave the submenu hidden.
        adapter.onBindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.subMenuLayout).getVisibility());
    }

    @Test
    public void appResetClearsTheStateAndReturnsToTheScanner() {
        MainActivity main = open();
        // The reset menu item must first ask for confirmation in a dialog with this title.
        shadowOf(main).clickMenuItem(R.id.appReset);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.app_reset_title), text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        dialog.findViewById(R.id.btnPositive).performClick();
        // Two seconds lets the reset clear its state and start the scanner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The token and the connected flag are cleared, and the scanner screen is started.
        assertEquals("", SharedPrefManager.getInstance(main).getToken());
        assertFalse(SharedPrefManager.getInstance(main).getServerConnected());
        launchNext(main, ConnectedServer.class);
    }

    @Test
    public void backClosesTheDrawerThenPopsTheScreenThenAsksToExit() {
        MainActivity main = open();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The drawer opens without animation, so only the close has to be animated.
        drawer.openDrawer(GravityCompat.START, false);
        main.getOnBackPressedDispatcher().onBackPressed();
        // The drawer slides shut frame by frame, as drawing would drive it.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty 16 ms frames cover about a second; computeScroll moves the closing drawer on,
            // because nothing is drawn here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // A drawer item opens a screen that adds one entry to the back stack.
        openDrawerItem(main, 0);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // The second back pops that screen and shows the main layout again.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layTopLayout).getVisibility());

        // With no drawer open and no back stack left, back asks for confirmation to exit.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(main.getString(R.string.exit_title), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    public void deviceSwitchedOffOnTheServerSendsThePhoneBackToTheScanner() throws Exception {
        MainActivity main = open();
        // A new request for the same token, answered Declined, stands for the server switching the
        // device off.
        connectDevice(SUPER_ADMIN_TOKEN, "Declined");
        // The periodic sync sees the change and finishes the screen.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return main.isFinishing();
        });
        // The connected flag is cleared before the scanner screen is started.
        assertFalse(SharedPrefManager.getInstance(main).getServerConnected());
        launchNext(main, ConnectedServer.class);
    }

    @Test
    public void roomDbMessageScreenListsPendingRowsOrItsEmptyCard() {
        MainActivity main = open();
        // Drawer item 0 opens the list of messages saved locally and not yet synced.
        openDrawerItem(main, 0);
        // With no saved rows, the empty card shows.
        waitFor(() -> main.findViewById(R.id.cardNoSMSShow) != null && main.findViewById(R.id.cardNoSMSShow).getVisibility() == View.VISIBLE);
        assertEquals("No Pending Payment Messages", text(main.getWindow().getDecorView(), R.id.noMessageTitle));
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 41 has syncStatus 0 and row 42 has syncStatus 1; only the row with status 0 counts
        // as pending.
        SmsRoomDatabase.getInstance(main).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO sms_messages (smsId, sender, message, syncStatus, receivedAt) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[]{"41", "bKash", "You have received Tk 500.00", 0, 1765859400000L,
                        "42", "Nagad", "Money Received.", 1, 1765859460000L});
        // The screen is opened again so that it reads the rows just inserted.
        openDrawerItem(main, 0);
        RecyclerView rows = main.findViewById(R.id.recyclerViewRoomDBSmsShow);
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("SMS ID - 41", text(rows.getChildAt(0), R.id.tvTrxID));
        assertEquals("Pending", text(rows.getChildAt(0), R.id.tvStatus));
    }

    @Test
    public void serverSyncMessagesScreenListsAndRefreshesTheServersSms() throws Exception {
        MainActivity main = open();
        // The backend process lives for the whole JVM and keeps earlier transactions, so the id is
        // made unique per run from the clock.
        String trxId = "SV" + System.nanoTime() % 100000000L;
        send(new TransactionData(GlobalServerType.SUPER_ADMIN, "500.0", "01712345678", trxId, "2026-12-16 10:30:00", "You have received Tk 500.00", "bKash"));

        // Drawer item 1 opens the list of messages held on the server.
        openDrawerItem(main, 1);
        RecyclerView rows = main.findViewById(R.id.recyclerViewServerSmsShow);
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0);
        int before = rows.getAdapter().getItemCount();
        // The transaction just sent is the last row, and its date uses the same format as the
        // inbox list.
        assertEquals("TrxID - " + trxId, text(rows.getChildAt(before - 1), R.id.tvTrxID));
        assertEquals("16 Dec 2026, 10:30 AM", text(rows.getChildAt(before - 1), R.id.tvSmsDate));

        // A second transaction is sent while the screen is open; refreshing must add exactly one
        // row.
        send(new TransactionData(GlobalServerType.SUPER_ADMIN, "200.0", "01812345678", trxId + "B", "2026-12-16 10:31:00", "Money Received.", "Nagad"));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return rows.getAdapter().getItemCount() == before + 1;
        });
    }

    @Test
    public void serverSyncMessagesScreenOpensWithNoUserTypeYetAndTakesAnAnswerAfterItIsLeft() {
        ActivityController<MainActivity> controller = openController();
        MainActivity main = controller.get();
        SharedPrefManager prefs = SharedPrefManager.getInstance(main);
        // An empty user type is the state this test checks the screen opens in.
        prefs.setUserType("");
        openDrawerItem(main, 1);
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The server refuses the token, and its answer comes after the app is left.
        prefs.setUserType("Super Admin");
        // The backend refuses this token, so the screen's request ends in its not-found message.
        prefs.setToken("expired");
        RecyclerView menu = main.findViewById(R.id.recyclerViewMenu);
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mainLayout).performClick();
        // The transaction runs now, so the fragment's title view exists before it is captured.
        main.getSupportFragmentManager().executePendingTransactions();
        TextView title = main.findViewById(R.id.noMessageTitle);
        // The activity is destroyed before the answer arrives; the captured view must still
        // receive the message without a crash.
        controller.pause().stop().destroy();
        waitFor(() -> "Server Message not Found".contentEquals(title.getText()));
    }

    /** NetworkHelper blocks its caller until the server answers, so it runs off the main thread. */
    static boolean send(TransactionData data) throws Exception {
        // A one-element array carries the result out of the lambda.
        boolean[] result = new boolean[1];
        // The sending thread blocks until the server answers.
        Thread sender = new Thread(() -> result[0] = NetworkHelper.sendTransactionBlocking(RuntimeEnvironment.getApplication(), data));
        sender.start();
        // waitFor idles the main looper while the thread runs, so work the call posts there still
        // runs; the result is read only after the thread ends.
        waitFor(() -> !sender.isAlive());
        return result[0];
    }

    @Test
    public void updateOfferIsShownAndDownloadedThroughDownloadManager() {
        MainActivity main = open();
        // The update offer appears without any action once the main screen is open.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_title) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New Update Available", text(offer.getWindow().getDecorView(), R.id.update_title));
        // The version text comes from the backend's update answer.
        assertTrue(text(offer.getWindow().getDecorView(), R.id.update_message).contains("1.1 (Build 2)"));

        // Accepting queues exactly one DownloadManager request.
        offer.findViewById(R.id.btnPositive).performClick();
        DownloadManager downloads = main.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void noInternetDialogShowsWhileOfflineAndCloseLeaves() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // No network and an inactive default network are set before launch, so the check during
        // startup finds the phone offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        MainActivity main = launch(MainActivity.class, null).get();

        // Other dialogs may be shown too, so the offline one is found by its retry button.
        Dialog offline = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.btnActionRetry) != null).findFirst().get();
        assertEquals("No Internet Connection", text(offline.getWindow().getDecorView(), R.id.tvTitle));
        // Retrying while still offline keeps the dialog and changes its message.
        offline.findViewById(R.id.btnActionRetry).performClick();
        assertEquals("Internet still not available. Please try again.", text(offline.getWindow().getDecorView(), R.id.tvMessage));
        // Close must finish the activity and dismiss the dialog.
        offline.findViewById(R.id.btnActionClose).performClick();
        assertTrue(main.isFinishing());
        assertFalse(offline.isShowing());
    }
}
