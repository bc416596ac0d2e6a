// Stand-in for com.akexorcist.localizationactivity (LocalizationActivity), which no registry here
// serves: an AppCompatActivity whose setLanguage applies that locale to the screen's resources,
// remembers it, and recreates the screen when it changes after the screen was built; every screen
// starts in the remembered language.
package com.akexorcist.localizationactivity.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {
    private static final String PREFS = "localization_activity", KEY_LANGUAGE = "language";
    private boolean built;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String saved = prefs().getString(KEY_LANGUAGE, null);
        if (saved != null && !saved.equals(currentLanguage())) applyLocale(saved);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        built = true;
    }

    /** Applies and remembers the language; a screen already built is recreated in it. */
    public void setLanguage(String language) {
        if (language == null || language.isEmpty()) return;
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
        if (language.equals(currentLanguage())) return;
        applyLocale(language);
        if (built) recreate();
    }

    private SharedPreferences prefs() {
        return getApplicationContext().getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private String currentLanguage() {
        Locale locale = getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getLanguage();
    }

    @SuppressWarnings("deprecation")
    private void applyLocale(String language) {
        Locale locale = new Locale(language);
        for (Resources res : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(locale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }
}
