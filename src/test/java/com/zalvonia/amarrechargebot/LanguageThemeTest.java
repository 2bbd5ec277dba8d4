/*
 * Checks that the stored language and theme settings reach what the user sees. The language test
 * stores Bengali and expects a context with a bn locale and a font change that keeps bold text
 * bold. The theme test stores dark and then light and reads the background colour of a newly
 * launched screen each time.
 */
package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalvonia.amarrechargebot.activity.SplashScreen;
import com.zalvonia.amarrechargebot.theme_language.LanguageManager;
import com.zalvonia.amarrechargebot.theme_language.ThemeManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Launched screens are torn down by AppTestBase after each test.
 */
public class LanguageThemeTest extends AppTestBase {

    @Test
    public void storedLanguageSetsLocaleAndFont() {
        Context app = RuntimeEnvironment.getApplication();
        // A one-child layout gives applyFontForLanguage a tree to walk.
        LinearLayout root = new LinearLayout(app);
        TextView bold = new TextView(app);
        // Starting bold lets the test check that the style survives the font change.
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(bold);

        // True stores Bengali; the locale check below expects the language code bn.
        LanguageManager.setLanguage(app, true);
        // setLocale returns a context whose configuration lists bn first.
        assertEquals("bn", LanguageManager.setLocale(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
        LanguageManager.applyFontForLanguage(app, root);
        // Checks that the bundled font resource loads in this environment.
        Typeface kalpurush = ResourcesCompat.getFont(app, R.font.kalpurush);
        assertNotNull(kalpurush);
        // The typeface must have been replaced, yet its style must still be bold.
        assertNotEquals(Typeface.DEFAULT_BOLD, bold.getTypeface());
        assertEquals(Typeface.BOLD, bold.getTypeface().getStyle());
    }

    /** The background colour the theme of a newly started screen gives. */
    private float startedScreenBackgroundLuminance() {
        // A new screen for each call, so its theme reflects the setting stored at the moment of
        // launch.
        SplashScreen screen = launch(SplashScreen.class, null).get();
        TypedValue background = new TypedValue();
        // With resolveRefs true, data holds the final colour value rather than a reference.
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Luminance runs from 0 for black to 1 for white.
        return Color.luminance(background.data);
    }

    @Test
    public void storedDarkThemeDarkensTheScreensAndLightBringsThemBack() {
        Context app = RuntimeEnvironment.getApplication();
        // Dark is stored before launch, so the screen is created with the dark theme.
        ThemeManager.setTheme(app, true);
        // The 0.2 and 0.8 limits accept any dark or light background rather than one exact colour.
        assertTrue(startedScreenBackgroundLuminance() < 0.2f);

        ThemeManager.setTheme(app, false);
        assertTrue(startedScreenBackgroundLuminance() > 0.8f);
    }
}
