package com.quasania.common;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's resources to the chosen language.
 */
public final class LocaleHelper {

    /**
     * index is the language setting: 1 Chinese traditional, 2 English. Other values change nothing.
     */
    public static void applyLocale(Resources resources, int index) {
        Locale locale;
        switch (index) {
            case 1:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            default:
                return;
        }
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
