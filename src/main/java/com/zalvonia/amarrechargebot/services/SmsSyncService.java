package com.zalvonia.amarrechargebot.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.helper.AppState;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that keeps the sync system running in the background and copies synced owner,
 * device and payment-method data into AppState.
 */
public class SmsSyncService extends Service {

    private static final String CHANNEL_ID = "Automation_App_SMS_Monitoring_Service";
    private static final int NOTIF_ID = 1001;
    private SharedPrefManager sharedPrefManager;

    private AutomationServerOwnerRepository automationServerOwnerRepository;
    private SyncListener<AutomationServerOwnerModel> automationServerOwnerSyncListener;

    private AutomationDeviceRepository automationDeviceRepository;
    private SyncListener<AutomationDeviceModel> automationDeviceSyncListener;

    private PaymentMethodRepository paymentMethodRepository;
    private SyncListener<PaymentMethodModel> paymentMethodSyncListener;


    /**
     * This service only runs when started; binding is not supported, so clients must start it
     * instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the notification needs an existing channel, so the channel is
        // created before startForeground.
        createChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Monitoring payment SMS")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
        // Moves the service to the foreground, which is required soon after
        // startForegroundService. The ongoing notification keeps it visible to the user.
        startForeground(NOTIF_ID, notification);
        sharedPrefManager = SharedPrefManager.getInstance(this);
        // Syncs every 10 s (10 * 1000 ms). syncOnStart is off because the first sync is started
        // explicitly below, once repositories and listeners exist.
        SyncManager.getInstance().init(this, SyncConfig.builder().intervalMillis(10 * 1000).syncOnStart(false).build());
        // Repositories and listeners are registered before the first sync so that its results
        // reach AppState.
        registerRepository();
        setupAutomationDeviceSyncListener();
        setupAutomationServerOwnerSyncListener();
        setupPaymentMethodSyncListener();
        // This first sync runs even without a token; only the periodic schedule waits for one.
        SyncManager.getInstance().syncNow();
        if (sharedPrefManager.getToken() != null) {
            SyncManager.getInstance().start();
        }
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "SMS Monitoring Service",
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Monitors incoming payment SMS");
            // The channel has high importance but no sound, so the long-running notification stays
            // silent.
            channel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it. The intent may then be null, which is
        // harmless because it is not read.
        return START_STICKY;
    }

    private void registerRepository() {
        automationDeviceRepository = new AutomationDeviceRepository(this);
        SyncManager.getInstance().registerRepository(automationDeviceRepository);

        automationServerOwnerRepository = new AutomationServerOwnerRepository(this);
        SyncManager.getInstance().registerRepository(automationServerOwnerRepository);

        paymentMethodRepository = new PaymentMethodRepository(this);
        SyncManager.getInstance().registerRepository(paymentMethodRepository);
    }

    private void setupPaymentMethodSyncListener() {
        paymentMethodSyncListener = new SyncListener<>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<PaymentMethodModel> diff) {
                // AppState gets its own copy, so later changes to the diff's list do not alter it.
                AppState.setPaymentMethodList(new ArrayList<>(diff.getCurrent()));
            }

            @Override
            public void onSyncError(String cacheKey, Throwable throwable) {

            }
        };
        // The repository's cache key links the listener to its data in EventCenter.
        EventCenter.getInstance().register(PaymentMethodRepository.CACHE_KEY, paymentMethodSyncListener);
    }

    private void setupAutomationServerOwnerSyncListener() {
        automationServerOwnerSyncListener = new SyncListener<>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<AutomationServerOwnerModel> diff) {
                List<AutomationServerOwnerModel> list = diff.getCurrent();
                // Only the first item is used. A null or empty result leaves the previous AppState
                // value in place.
                if (list != null && !list.isEmpty()) {
                    AppState.setAutomationServerOwner(list.get(0));
                }
            }

            @Override
            public void onSyncError(String cacheKey, Throwable throwable) {
            }
        };
        EventCenter.getInstance().register(AutomationServerOwnerRepository.CACHE_KEY, automationServerOwnerSyncListener);
    }

    private void setupAutomationDeviceSyncListener() {
        automationDeviceSyncListener = new SyncListener<>() {
            @Override
            public void onDataChanged(String cacheKey, DiffResult<AutomationDeviceModel> diff) {
                List<AutomationDeviceModel> list = diff.getCurrent();
                // Only the first item is used. A null or empty result leaves the previous AppState
                // value in place.
                if (list != null && !list.isEmpty()) {
                    AppState.setAutomationDevice(list.get(0));
                }
            }

            @Override
            public void onSyncError(String cacheKey, Throwable throwable) {
            }
        };
        EventCenter.getInstance().register(AutomationDeviceRepository.CACHE_KEY, automationDeviceSyncListener);
    }


    /**
     * On O and later the service must call startForeground shortly after this start, which
     * onCreate does.
     */
    public static void startService(Context context) {
        Intent intent = new Intent(context, SmsSyncService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
