package com.quasania.locker.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quasania.locker.R;
import com.quasania.locker.lock.LockConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Lock type, language, pattern size and lock switches read back from what the settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPreferencesTest {

    @Test
    public void lockTypeLanguageAndSwitchesReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        LockConfig config = new LockConfig(context);
        assertEquals(0, config.lockMode);
        assertEquals(0, config.lockType);
        assertEquals(0, config.languageIndex);
        assertEquals(3, config.patternSize);
        assertTrue(new LockPreferences(context).needsLockSetup());
        assertTrue(LockPreferences.getEnabledSwitches(context).isEmpty());

        // as LockViewActivity saves a password, then a pattern
        LockPreferences prefs = new LockPreferences(context);
        prefs.put(R.string.pref_key_password, "1234");
        prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_password);
        prefs.commit();
        config = new LockConfig(context);
        assertEquals(1, config.lockMode);
        assertEquals(2, config.lockType);
        assertEquals("1234", config.password);

        prefs = new LockPreferences(context);
        prefs.put(R.string.pref_key_pattern, "\0\1\2\5");
        prefs.putString(R.string.pref_key_lock_type, R.string.pref_val_lock_type_pattern);
        prefs.put(R.string.pref_key_pattern_size, String.valueOf(4));
        prefs.commit();
        config = new LockConfig(context);
        assertEquals(2, config.lockMode);
        assertEquals(1, config.lockType);
        assertEquals(4, config.patternSize);

        // as SettingsActivity saves the language choice
        prefs = new LockPreferences(context);
        prefs.putString(R.string.pref_key_language_name, R.string.pref_val_language_chinese_traditional);
        prefs.apply();
        assertEquals(1, new LockConfig(context).languageIndex);
        prefs.putString(R.string.pref_key_language_name, R.string.pref_val_language_english);
        prefs.apply();
        assertEquals(2, new LockConfig(context).languageIndex);

        // the multi-choice lock-switch preference stores its values joined by commas
        LockPreferences.getDefault(context).edit().putString(context.getString(R.string.pref_key_lock_switches),
                context.getString(R.string.switchname_wifi) + "," + context.getString(R.string.switchname_bluetooth)).commit();
        assertEquals(new HashSet<String>(Arrays.asList("switchname_wifi", "switchname_bluetooth")),
                LockPreferences.getEnabledSwitches(context));
    }
}
