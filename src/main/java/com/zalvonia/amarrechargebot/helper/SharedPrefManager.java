/*
 * Keeps app state in one private SharedPreferences file behind a single shared instance: a
 * server-connection flag, a token, business name, user type, domain, and two boolean settings.
 * Each setter writes one key with apply(), which updates the in-memory copy at once and writes to
 * disk in the background, so a getter called right after sees the new value. Getters fall back to
 * false or an empty string, never null, when a key was never written or after clearing.
 */
package com.zalvonia.amarrechargebot.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    /**
     * Name of the preference file; every key below lives in it, so clearing the file removes all
     * of them together.
     */
    private static final String APP_PREF = "app_state_pref";

    // Keys
    private static final String KEY_SERVER_CONNECTED = "server_connected";
    private static final String KEY_TOKEN = "admin_or_super_admin_token";
    private static final String KEY_BUSINESS_NAME = "business_name";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_DOMAIN = "domain";

    private static final String KEY_APP_LANGUAGE = "app_language";

    private static final String KEY_THEME = "app_theme";

    // Instance of SharedPreferences
    private SharedPreferences appPref;

    // Singleton instance
    private static SharedPrefManager instance;

    // Private constructor
    private SharedPrefManager(Context context) {
        appPref = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
    }

    // Singleton getInstance
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context backs the preferences, so the long-lived instance holds
            // no Activity. The method is synchronized, so concurrent first calls still create just
            // one instance.
            instance = new SharedPrefManager(context.getApplicationContext());
        }
        return instance;
    }

    // ===== Save / Read methods =====

    public void setServerConnected(boolean serverStatus) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putBoolean(KEY_SERVER_CONNECTED, serverStatus);
        editor.apply();
    }

    public boolean getServerConnected() {
        return appPref.getBoolean(KEY_SERVER_CONNECTED, false);
    }

    public void setDomain(String domain) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putString(KEY_DOMAIN, domain);
        editor.apply();
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    public String getToken() {
        return appPref.getString(KEY_TOKEN, "");
    }

    public void setBusinessName(String businessName) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putString(KEY_BUSINESS_NAME, businessName);
        editor.apply();
    }

    public void setUserType(String userType) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putString(KEY_USER_TYPE, userType);
        editor.apply();
    }

    public void setAppLanguage(boolean language) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putBoolean(KEY_APP_LANGUAGE, language);
        editor.apply();
    }

    public boolean getAppLanguage() {
        return appPref.getBoolean(KEY_APP_LANGUAGE, false);
    }


    public void setAppTheme(boolean theme) {
        SharedPreferences.Editor editor = appPref.edit();
        editor.putBoolean(KEY_THEME, theme);
        editor.apply();
    }

    public boolean getAppTheme() {
        return appPref.getBoolean(KEY_THEME, false);
    }

    public String getBusinessName() {
        return appPref.getString(KEY_BUSINESS_NAME, "");
    }

    public String getUserType() {
        return appPref.getString(KEY_USER_TYPE, "");
    }

    public String getDomain() {
        return appPref.getString(KEY_DOMAIN, "");
    }

    // ===== Clear session method =====
    public void clearSession() {
        SharedPreferences.Editor editor = appPref.edit();
        editor.clear();
        editor.apply();
    }


    /**
     * Has the same effect as clearSession, since it only delegates to it.
     */
    public void clearAppState() {
        clearSession();
    }
}
