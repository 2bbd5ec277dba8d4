package com.zalvonia.amarrechargebot.room_database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SmsMessageDao {

    /**
     * Rows not yet sent to the server, newest first.
     */
    @Query("SELECT * FROM sms_messages WHERE syncStatus = 0 ORDER BY receivedAt DESC")
    List<SmsMessageEntity> getPendingMessages();
}
