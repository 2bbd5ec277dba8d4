package com.zalvonia.amarrechargebot.theme_language;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalvonia.amarrechargebot.helper.SharedPrefManager;

public class ThemeManager {

    public static void applyTheme(Context context) {

        SharedPrefManager pref =
                SharedPrefManager.getInstance(context);

        boolean dark =
                pref.getAppTheme();

        // Applies to the whole process and always forces light or dark; it never follows the
        // system setting.
        AppCompatDelegate.setDefaultNightMode(
                dark
                        ? AppCompatDelegate.MODE_NIGHT_YES
                        : AppCompatDelegate.MODE_NIGHT_NO
        );
    }

    public static void setTheme(
            Context context,
            boolean dark
    ) {

        SharedPrefManager.getInstance(context)
                .setAppTheme(dark);

        // The value is saved first so that applyTheme reads the new choice.
        applyTheme(context);
    }

    /**
     * Reports the stored choice, not the mode currently on screen.
     */
    public static boolean isDark(Context context) {

        return SharedPrefManager
                .getInstance(context)
                .getAppTheme();
    }
}
