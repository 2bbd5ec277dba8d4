package com.zalvonia.amarrechargebot.theme_language;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.zalvonia.amarrechargebot.helper.SharedPrefManager;

import java.util.Locale;

public class LanguageManager {

    /**
     * Builds a context whose resources use the stored language: true means Bengali ("bn"), false
     * means English. Callers must use the returned context. Locale.setDefault also changes the
     * process-wide default locale.
     */
    public static Context setLocale(Context context) {

        SharedPrefManager pref =
                SharedPrefManager.getInstance(context);

        String language =
                pref.getAppLanguage()
                        ? "bn"
                        : "en";

        Locale locale =
                new Locale(language);

        Locale.setDefault(locale);

        Configuration config = new Configuration();

        config.setLocale(locale);

        return context.createConfigurationContext(config);
    }

    /**
     * Only stores the choice. It takes effect the next time setLocale wraps a context.
     */
    public static void setLanguage(
            Context context,
            boolean bangla
    ) {

        SharedPrefManager.getInstance(context)
                .setAppLanguage(bangla);
    }

    public static void applyFontForLanguage(
            Context context,
            View rootView) {

        FontManager.applyFont(
                context,
                rootView
        );
    }
}
