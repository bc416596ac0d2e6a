package com.selvirex.selvirex.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (sign-in email and password, language, ...) as strings in
 * SharedPreferences.
 */
public class Preference {
    private static final String FILE = "selvirex";
    private static Preference instance = new Preference();

    public static Preference getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getValue(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
