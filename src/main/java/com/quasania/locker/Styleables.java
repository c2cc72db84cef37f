package com.quasania.locker;

/**
 * Attribute sets for obtainStyledAttributes.
 */
public final class Styleables {

    /**
     * The attributes of com.quasania.pref.LionShoutDialogPreference, in the order its
     * loadAttributes reads them: mode, entries, entry summaries, title, entry values, summary
     * format. obtainStyledAttributes needs the ids in ascending order; aapt numbers the attrs in
     * the order res/values/attrs.xml declares them, which is this order (0x7f010000 to
     * 0x7f010005).
     */
    public static final int[] LionShoutDialogPreference = {
            R.attr.choiceMode,
            R.attr.choiceEntries,
            R.attr.choiceEntrySummaries,
            R.attr.choiceTitle,
            R.attr.choiceEntryValues,
            R.attr.choiceSummaryFormat
    };
}
