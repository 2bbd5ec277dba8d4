package com.zalvonia.amarrechargebot;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.zalvonia.amarrechargebot.helper.AppState;
import com.zalvonia.amarrechargebot.helper.AutoRefreshHelper;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;
import com.zalvonia.amarrechargebot.model.AutomationDeviceModel;
import com.zalvonia.amarrechargebot.model.AutomationServerOwnerModel;
import com.zalvonia.amarrechargebot.model.PaymentMethodModel;
import com.zalvonia.amarrechargebot.mr_data_sync_system.core.SyncConfig;
import com.zalvonia.amarrechargebot.mr_data_sync_system.core.SyncManager;
import com.zalvonia.amarrechargebot.mr_data_sync_system.diff.DiffResult;
import com.zalvonia.amarrechargebot.mr_data_sync_system.event.EventCenter;
import com.zalvonia.amarrechargebot.mr_data_sync_system.event.SyncListener;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.AutomationDeviceRepository;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.AutomationServerOwnerRepository;
import com.zalvonia.amarrechargebot.mr_data_sync_system.repository.PaymentMethodRepository;
import com.zalvonia.amarrechargebot.theme_language.LanguageManager;
import com.zalvonia.amarrechargebot.theme_language.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies theme and locale, wires the sync repositories and their listeners, and runs periodic
 * sync only while the app is in the foreground.
 */
public class MyApp extends Application implements DefaultLifecycleObserver {

    private SharedPrefManager sharedPrefManager;
    private AutoRefreshHelper autoRefreshHelper;
    private AutomationDeviceRepository automationDeviceRepository;
    private SyncListener<AutomationDeviceModel> automationDeviceSyncListener;

    private AutomationServerOwnerRepository automationServerOwnerRepository;
    private SyncListener<AutomationServerOwnerModel> automationServerOwnerSyncListener;

    private PaymentMethodRepository paymentMethodRepository;
    private SyncListener<PaymentMethodModel> paymentMethodSyncListener;

    @Override
    public void onCreate() {

        super.onCreate();
        // Theme and locale are applied before any activity is created.
        ThemeManager.applyTheme(this);
        LanguageManager.setLocale(this);

        // ProcessLifecycleOwner calls onStart/onStop when the app as a whole enters or leaves the
        // foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        sharedPrefManager = SharedPrefManager.getInstance(MyApp.this);
        // SyncManager schedules its own sync every 10000 ms without syncing at start. The 5000 ms
        // refresh helper below adds syncNow calls on top of that.
        SyncManager.getInstance().init(this, SyncConfig.builder().intervalMillis(10000L).syncOnStart(false).build());

        automationDeviceRepository = new AutomationDeviceRepository(this);
        SyncManager.getInstance().registerRepository(automationDeviceRepository);

        automationServerOwnerRepository = new AutomationServerOwnerRepository(this);
        SyncManager.getInstance().registerRepository(automationServerOwnerRepository);

        paymentMethodRepository = new PaymentMethodRepository(this);
        SyncManager.getInstance().registerRepository(paymentMethodRepository);

        // Listeners are attached after all repositories are registered.
        setupAutomationDeviceSyncListener();
        setupAutomationServerOwnerSyncListener();
        setupPaymentMethodSyncListener();

        autoRefreshHelper = new AutoRefreshHelper(5000L, new AutoRefreshHelper.RefreshCallback() {
            @Override
            public void onRefresh() {

                // No sync is triggered while no token is stored.
                if (sharedPrefManager.getToken() != null) {
                    SyncManager.getInstance().syncNow();

                }

            }
        });


    }

    private void setupPaymentMethodSyncListener() {
        paymentMethodSyncListener = new SyncListener<PaymentMethodModel>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<PaymentMethodModel> diffResult) {
                // The current list is copied into AppState so later changes to the diff's list do
                // not reach it.
                AppState.setPaymentMethodList(new ArrayList<>(diffResult.getCurrent()));

            }

            @Override
            public void onSyncError(String cacheKey, Throwable error) {
            }
        };
        // Each listener registers under the cache key its repository publishes under.
        EventCenter.getInstance().register(PaymentMethodRepository.CACHE_KEY, paymentMethodSyncListener);

    }

    private void setupAutomationServerOwnerSyncListener() {

        automationServerOwnerSyncListener = new SyncListener<AutomationServerOwnerModel>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<AutomationServerOwnerModel> diffResult) {

                List<AutomationServerOwnerModel> automation_server_owner_list = diffResult.getCurrent();
                if (automation_server_owner_list != null && !automation_server_owner_list.isEmpty()) {
                    // Only the first entry is kept. A null or empty result leaves the previous
                    // AppState value in place.
                    AppState.setAutomationServerOwner(automation_server_owner_list.get(0));

                }
            }

            @Override
            public void onSyncError(String cacheKey, Throwable error) {
            }
        };
        EventCenter.getInstance().register(
                AutomationServerOwnerRepository.CACHE_KEY, automationServerOwnerSyncListener);

    }

    private void setupAutomationDeviceSyncListener() {

        automationDeviceSyncListener = new SyncListener<AutomationDeviceModel>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<AutomationDeviceModel> diffResult) {

                List<AutomationDeviceModel> automation_device_list = diffResult.getCurrent();
                if (automation_device_list != null && !automation_device_list.isEmpty()) {
                    AppState.setAutomationDevice(automation_device_list.get(0));

                }
            }

            @Override
            public void onSyncError(String cacheKey, Throwable error) {
            }
        };
        EventCenter.getInstance().register(
                AutomationDeviceRepository.CACHE_KEY, automationDeviceSyncListener);

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

        if (autoRefreshHelper != null) {
            // The refresh helper starts regardless of login. Its callback checks the token on
            // every tick.
            autoRefreshHelper.start();

        }


        // Without a token SyncManager is not started. A login while already in the foreground is
        // covered only by the helper's syncNow until the next onStart.
        if (sharedPrefManager.getToken() != null) {
            SyncManager.getInstance().start();
        }


    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

        if (autoRefreshHelper != null) {
            autoRefreshHelper.stop();

        }


        // The stop is also gated on a token being present at the moment the app leaves the
        // foreground.
        if (sharedPrefManager.getToken() != null) {
            SyncManager.getInstance().stop();
        }


    }


}
