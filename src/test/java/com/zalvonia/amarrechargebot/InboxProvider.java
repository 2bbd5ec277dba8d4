/*
 * Stands in a test process for the phone's SMS inbox. add keeps a static row list with the newest
 * row first, and query returns every row, whatever its arguments are. The list is static and
 * shared by all instances, so a test clears it before filling it; all write operations do nothing.
 */
package com.zalvonia.amarrechargebot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.ArrayList;
import java.util.List;

/** The phone's SMS inbox (content://sms/inbox), newest first as the query asks. */
public class InboxProvider extends ContentProvider {

    /**
     * Each row's values follow the column order of the cursor in query.
     */
    static final List<Object[]> MESSAGES = new ArrayList<>();

    /**
     * Inserted at the front, so the row added last comes first; ids count up from 1, so the third
     * message added gets id 3.
     */
    static void add(String address, String body, long date) {
        // Type 1 is Telephony's inbox type and read 0 is unread; the subscription id is 1 for
        // every row.
        MESSAGES.add(0, new Object[]{MESSAGES.size() + 1, address, body, date, 1, 0, 1});
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Uri, projection, selection and sort order are ignored; the cursor always has these seven
        // columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS,
                Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE, Telephony.Sms.READ, Telephony.Sms.SUBSCRIPTION_ID});
        // Rows are added in list order, that is, newest first.
        for (Object[] row : MESSAGES) cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
