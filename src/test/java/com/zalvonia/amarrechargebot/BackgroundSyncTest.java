/*
 * Checks background syncing after an owner's device has been connected and approved on the
 * backend. Launching SplashScreen must move SyncManager to RUNNING and fill AppState with the
 * owner, the device and the payment methods. Leaving the foreground stops the sync. While
 * SmsSyncService runs, the sync continues in the background and picks up a status changed on the
 * server.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.zalvonia.amarrechargebot.activity.SplashScreen;
import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.mr_data_sync_system.core.SyncManager;
import com.zalvonia.amarrechargebot.mr_data_sync_system.core.SyncState;
import com.zalvonia.amarrechargebot.services.SmsSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * All backend state and the reset between tests come from AppTestBase.
 */
public class BackgroundSyncTest extends AppTestBase {

    @Test
    public void foregroundStartSyncsOwnerDeviceAndPaymentMethodsIntoAppStateAndLeavingStopsIt() throws Exception {
        // The request is approved before the app starts, so the first sync already finds an
        // approved device.
        connectDevice(SUPER_ADMIN_TOKEN, "Approved");
        // The token is stored before the screen is launched, so the first sync already has it.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setToken(SUPER_ADMIN_TOKEN);

        ActivityController<SplashScreen> splash = launch(SplashScreen.class, null);
        // Checked straight after setup, with no idling: the foreground start alone moves the
        // manager to RUNNING.
        assertEquals(SyncState.RUNNING, SyncManager.getInstance().getState());

        // The 5 s refresh brings the data in.
        waitFor(() -> {
            // Each round moves the main looper's clock 500 ms, so the 5 s refresh comes due within
            // about ten rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The backend's payment method list for this owner holds three entries.
            return AppState.getAutomationServerOwnerData().getValue() != null
                    && AppState.getAutomationDeviceData().getValue() != null
                    && AppState.getPaymentMethodListSnapshot().size() == 3;
        });
        assertEquals("Super Admin", AppState.getAutomationServerOwnerData().getValue().getUserType());
        assertEquals("Approved", AppState.getAutomationDeviceData().getValue().getRequestStatus());

        // The screen is paused and stopped but not destroyed, which is how Home leaves it.
        splash.pause().stop();
        // One second is longer than the delay ProcessLifecycleOwner waits before it reports the
        // process stopped, so the stop has reached the app when the next line checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SyncState.STOPPED, SyncManager.getInstance().getState());
    }

    @Test
    public void smsSyncServiceRunsInTheForegroundFeedsAppStateAndKeepsSyncingInTheBackground() throws Exception {
        connectDevice(ADMIN_TOKEN, "Approved");
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setToken(ADMIN_TOKEN);

        // The app is in the foreground when its main screen starts the service.
        ActivityController<SplashScreen> splash = launch(SplashScreen.class, null);
        // Robolectric only records the start request, so the service is built from that recorded
        // intent and driven by hand.
        SmsSyncService.startService(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create, then onStartCommand with flags 0 and start id 1, as the system would call them.
        SmsSyncService service = Robolectric.buildService(SmsSyncService.class, started).create().startCommand(0, 1).get();

        // The service is expected to have called startForeground with this notification.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Monitoring payment SMS", notification.extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> AppState.getAutomationServerOwnerData().getValue() != null
                && AppState.getPaymentMethodListSnapshot().size() == 3);
        assertEquals("Admin", AppState.getAutomationServerOwnerData().getValue().getUserType());
        assertEquals(SyncState.RUNNING, SyncManager.getInstance().getState());

        // Home: the app leaves the foreground, and the service's sync still reaches the server.
        splash.pause().stop();
        // This lets ProcessLifecycleOwner's delayed stop reach the app before the server changes
        // the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The status changes on the server only after the app has left the foreground, so Declined
        // can only arrive through syncing that continues there.
        answerRequest(ADMIN_TOKEN, "Declined");
        waitFor(() -> {
            // Advancing the clock keeps the service's periodic sync coming due while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return AppState.getAutomationDeviceData().getValue() != null
                    && "Declined".equals(AppState.getAutomationDeviceData().getValue().getRequestStatus());
        });
    }
}
