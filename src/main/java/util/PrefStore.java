package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, kept in one SharedPreferences file. Absent keys give
 * null for strings, false for booleans and 0 for ints; the language and the country are never
 * null.
 */
public class PrefStore {

    private static final String PREF_FILE = "TagAndTrackPrefs";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";
    /** English, the first entry of the language spinners. */
    private static final String DEFAULT_LANGUAGE = "en";
    /** No country chosen yet; the account screen then shows its hint entry. */
    private static final String DEFAULT_COUNTRY = "";

    private final SharedPreferences preferences;

    public PrefStore(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getLang() {
        String lang = preferences.getString(KEY_LANGUAGE, null);
        return lang == null || lang.isEmpty() ? DEFAULT_LANGUAGE : lang;
    }

    public void saveLang(String lang) {
        saveString(KEY_LANGUAGE, lang);
    }

    public String getCountry() {
        return preferences.getString(KEY_COUNTRY, DEFAULT_COUNTRY);
    }

    public void saveCountry(String country) {
        saveString(KEY_COUNTRY, country);
    }

    /**
     * Drops the given keys; used by the logout in BaseActivity.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
