package com.zalvonia.amarrechargebot.room_database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {SmsMessageEntity.class}, version = 1, exportSchema = false)
public abstract class SmsRoomDatabase extends RoomDatabase {

    private static volatile SmsRoomDatabase instance;

    public abstract SmsMessageDao smsMessageDao();

    public static SmsRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SmsRoomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), SmsRoomDatabase.class, "sms_room_database").build();
                }
            }
        }
        return instance;
    }
}
