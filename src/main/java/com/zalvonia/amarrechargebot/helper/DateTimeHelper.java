package com.zalvonia.amarrechargebot.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * The forms the SMS lists hand over: the inbox's 12-hour "yyyy-MM-dd hh:mm:ss a" and the
     * 24-hour "yyyy-MM-dd HH:mm:ss" of the Room rows and the server's date_time. The 12-hour form is
     * tried first, because the 24-hour one would also read its leading part.
     */
    private static final String[] INPUT_PATTERNS = {"yyyy-MM-dd hh:mm:ss a", "yyyy-MM-dd HH:mm:ss"};

    /**
     * Gives one readable form such as "16 Dec 2026, 10:30 AM". Text in none of the known forms,
     * null included, comes back unchanged.
     */
    public static String formatDateTime(String dateTime) {
        if (dateTime == null) return null;
        for (String pattern : INPUT_PATTERNS) {
            SimpleDateFormat input = new SimpleDateFormat(pattern, Locale.ENGLISH);
            input.setLenient(false);
            try {
                return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(input.parse(dateTime.trim()));
            } catch (ParseException ignored) {
            }
        }
        return dateTime;
    }
}
