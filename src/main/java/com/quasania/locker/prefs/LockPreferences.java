package com.quasania.locker.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasania.locker.R;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Settings live in "com.quasania.locker.prefs.default", the file SettingsActivity's
 * PreferenceManager uses. Locked packages live in "com.quasania.locker.prefs.locked", each package
 * stored as true. Keys are string resource ids; values are stored under the key's text. Writes
 * collect in one editor until commit or apply.
 */
public class LockPreferences {

    private final Context context;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public LockPreferences(Context context) {
        this.context = context;
        this.prefs = getDefault(context);
    }

    public static SharedPreferences getDefault(Context context) {
        return context.getSharedPreferences("com.quasania.locker.prefs.default", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.quasania.locker.prefs.locked", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return getPreferences(context);
    }

    /**
     * Returns null when the key is unset.
     */
    public String getString(int key) {
        return getString(context.getString(key));
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getStringWithDefault(int key, int defRes) {
        return prefs.getString(context.getString(key), context.getString(defRes));
    }

    public boolean getBoolean(int key, int defRes) {
        return prefs.getBoolean(context.getString(key), context.getResources().getBoolean(defRes));
    }

    /**
     * The value is stored as text, as list preferences store it, and parsed here.
     */
    public int getIntWithDefault(int key, int defRes) {
        return Integer.parseInt(getStringWithDefault(key, defRes));
    }

    /**
     * Returns null when the key is unset.
     */
    public Long getLong(int key) {
        String name = context.getString(key);
        return prefs.contains(name) ? Long.valueOf(prefs.getLong(name, 0)) : null;
    }

    public void put(int key, Object value) {
        putValue(context.getString(key), value);
    }

    public LockPreferences putString(int key, String value) {
        editor().putString(context.getString(key), value);
        return this;
    }

    /**
     * Stores the text of the value resource.
     */
    public LockPreferences putString(int key, int valueRes) {
        return putString(key, context.getString(valueRes));
    }

    public void putValue(String key, Object value) {
        if (value instanceof Boolean) {
            editor().putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor().putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor().putInt(key, (Integer) value);
        } else {
            editor().putString(key, String.valueOf(value));
        }
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public void commit() {
        commit(editor());
    }

    public void apply() {
        apply(editor());
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static Set<String> getLockedPackages(Context context) {
        Set<String> packages = new HashSet<String>();
        for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                packages.add(entry.getKey());
            }
        }
        return packages;
    }

    /**
     * The lock-switch preference holds the chosen switch names joined by commas.
     */
    public static Set<String> getEnabledSwitches(Context context) {
        Set<String> switches = new HashSet<String>();
        String value = getDefault(context).getString(context.getString(R.string.pref_key_lock_switches), "");
        for (String name : value.split(",")) {
            if (name.length() > 0) {
                switches.add(name);
            }
        }
        return switches;
    }

    /**
     * Eight random digits, so the code can be dialled.
     */
    public static String generateRecoveryCode(Context context) {
        return String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * The lock type: 1 password, 2 pattern, 0 none.
     */
    public int getLockMode() {
        String type = getString(R.string.pref_key_lock_type);
        if (context.getString(R.string.pref_val_lock_type_password).equals(type)) {
            return 1;
        }
        return context.getString(R.string.pref_val_lock_type_pattern).equals(type) ? 2 : 0;
    }

    /**
     * The language index: 1 Chinese traditional, 2 English, 0 none chosen.
     */
    public int getLanguageIndex() {
        String language = getString(R.string.pref_key_language_name);
        if (context.getString(R.string.pref_val_language_chinese_traditional).equals(language)) {
            return 1;
        }
        return context.getString(R.string.pref_val_language_english).equals(language) ? 2 : 0;
    }

    public boolean needsLockSetup() {
        return getString(R.string.pref_key_password) == null && getString(R.string.pref_key_pattern) == null;
    }

    public boolean isGoHomeEnabled() {
        return getBoolean(R.string.pref_key_go_home, R.bool.pref_def_go_home);
    }

    /**
     * -1 until a rating hint was counted.
     */
    public int getRateShowCount() {
        return prefs.getInt("rate_show_count", -1);
    }

    public long getRateShowTime() {
        return prefs.getLong("rate_show_time", 0);
    }

    public void setRateShowTime(long time) {
        editor().putLong("rate_show_time", time);
        commit();
    }

    public int getLastChannel() {
        return prefs.getInt("last_channel", -1);
    }

    public void setLastChannel(int channel) {
        editor().putInt("last_channel", channel);
        commit();
    }
}
