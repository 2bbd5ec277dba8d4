package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.zalvonia.amarrechargebot.theme_language.LanguageManager;
import com.zalvonia.amarrechargebot.theme_language.ThemeManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LanguageThemeTest extends AppTestBase {

    @Test
    public void storedLanguageSetsLocaleAndFontAndStoredThemeSetsNightMode() {
        Context app = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(app);
        TextView bold = new TextView(app);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(bold);

        LanguageManager.setLanguage(app, true);
        assertEquals("bn", LanguageManager.setLocale(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
        LanguageManager.applyFontForLanguage(app, root);
        Typeface kalpurush = ResourcesCompat.getFont(app, R.font.kalpurush);
        assertNotNull(kalpurush);
        assertNotEquals(Typeface.DEFAULT_BOLD, bold.getTypeface());
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());

        ThemeManager.setTheme(app, true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ThemeManager.setTheme(app, false);
    }
}
