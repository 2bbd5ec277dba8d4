package com.zalvonia.amarrechargebot.theme_language;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalvonia.amarrechargebot.R;
import com.zalvonia.amarrechargebot.helper.SharedPrefManager;

public class FontManager {

    /**
     * Sets the stored language's font on every TextView in the tree under view: Kalpurush for
     * Bengali, Poppins for English. Each view keeps its own bold or italic style.
     */
    public static void applyFont(Context context, View view) {
        boolean bangla = SharedPrefManager.getInstance(context).getAppLanguage();
        Typeface font = ResourcesCompat.getFont(context, bangla ? R.font.kalpurush : R.font.poppins_regular);
        applyTypeface(view, font);
    }

    private static void applyTypeface(View view, Typeface font) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), font);
            }
        }
    }
}
