package com.zalvonia.amarrechargebot.room_database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A payment SMS kept on the phone until it reaches the server. syncStatus 0 means pending;
 * receivedAt is epoch milliseconds.
 */
@Entity(tableName = "sms_messages")
public class SmsMessageEntity {

    @PrimaryKey(autoGenerate = true)
    private long id;
    private String smsId;
    private String sender;
    private String message;
    private int syncStatus;
    private long receivedAt;

    public SmsMessageEntity(long id, String smsId, String sender, String message, int syncStatus, long receivedAt) {
        this.id = id;
        this.smsId = smsId;
        this.sender = sender;
        this.message = message;
        this.syncStatus = syncStatus;
        this.receivedAt = receivedAt;
    }

    public long getId() {
        return id;
    }

    public String getSmsId() {
        return smsId;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public long getReceivedAt() {
        return receivedAt;
    }
}
