package com.zalvonia.amarrechargebot.room_database;

import android.content.Context;

import androidx.work.ListenableWorker;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the stored SMS rows off the main thread; results arrive on a background thread.
 */
public class SmsRoomRepository {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final SmsMessageDao smsMessageDao;

    public interface PendingMessagesCallback {
        ListenableWorker.Result onResult(List<SmsMessageEntity> pendingMessages);
    }

    public SmsRoomRepository(Context context) {
        this.smsMessageDao = SmsRoomDatabase.getInstance(context).smsMessageDao();
    }

    public void getPendingMessages(PendingMessagesCallback callback) {
        executor.execute(() -> callback.onResult(smsMessageDao.getPendingMessages()));
    }
}
