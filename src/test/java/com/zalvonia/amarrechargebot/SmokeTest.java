package com.zalvonia.amarrechargebot;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalvonia.amarrechargebot.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        SplashScreen a = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Version 1.0 (1)", ((TextView) a.findViewById(R.id.tvVersion)).getText().toString());
    }
}
