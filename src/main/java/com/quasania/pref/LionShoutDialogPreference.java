/*
 * A preference that stores a string chosen in a custom dialog: one entry value in mode 0, or
 * several joined by commas in mode 1. Entries, values, summaries, title and summary format come
 * from XML attributes. A click opens SingleChoiceDialog or MultiChoiceDialog. On dismissal,
 * onDismiss turns the dialog's selection back into entry values and passes them to setValue.
 * setValue then persists the string, notifies the change listener and, in single mode, updates the
 * summary.
 */
package com.quasania.pref;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quasania.locker.R;

import java.util.ArrayList;
import java.util.List;

public class LionShoutDialogPreference extends Preference implements DialogInterface.OnDismissListener {
    private int mode = 0;
    private Dialog dialog;
    private String title = null;
    private CharSequence[] entries = null;
    private CharSequence[] entrySummaries = null;
    private String value = null;
    private CharSequence[] entryValues = null;
    /**
     * Tells the first setValue apart from later ones, so an initial value equal to the current
     * null value is still persisted.
     */
    private boolean valueSet;

    private int summaryFormatResId = 0;
    private Context context;

    public LionShoutDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public LionShoutDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        loadAttributes(attrs);

    }

    private int getSelectedIndex() {
        return findValueIndex(value);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LionShoutDialogPreference);

        mode = a.getInt(R.styleable.LionShoutDialogPreference_choiceMode, 0);
        entries = a.getTextArray(R.styleable.LionShoutDialogPreference_choiceEntries);
        entrySummaries = a.getTextArray(R.styleable.LionShoutDialogPreference_choiceEntrySummaries);
        title = a.getString(R.styleable.LionShoutDialogPreference_choiceTitle);
        entryValues = a.getTextArray(R.styleable.LionShoutDialogPreference_choiceEntryValues);
        summaryFormatResId = a.getResourceId(R.styleable.LionShoutDialogPreference_choiceSummaryFormat, 0);
        a.recycle();
    }


    private List getSelectedIndices() {
        List<Integer> list = new ArrayList<Integer>();
        if (value == null) return list;
        // Splits the stored comma list back into indices. A part that matches no entry value
        // becomes -1; for example, "a,x" with entryValues [a,b] gives [0,-1].
        String[] values = value.split(",");
        for (String val : values) {
            int i = findValueIndex(val);
            list.add(i);
        }
        return list;
    }

    public int findValueIndex(String val) {
        if (val == null || entryValues == null) return -1;

        // The search runs from the end, so if a value appears twice the higher index wins.
        for (int i = entryValues.length - 1; i >= 0; i--) {
            CharSequence charVal = entryValues[i];
            if (charVal.equals(val)) {
                return i;
            }
        }
        return -1;
    }

    protected void showDialog(Bundle state) {

        // The preference's context must be an Activity, or this cast throws.
        Activity context = (Activity) getContext();
        if (mode == 0) {
            dialog = new SingleChoiceDialog(context, entries, entrySummaries, getSelectedIndex(), title);
        } else if (mode == 1) {
            dialog = new MultiChoiceDialog(context, entries, entrySummaries, getSelectedIndices(), title);
        } else {
            throw new RuntimeException("Choice mode is invalid.");
        }

        dialog.setOnDismissListener(this);

        // Showing is skipped while the activity is finishing. Any exception from show() is
        // printed, not rethrown.
        if (!context.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setValue(String value) {
        // TextUtils.equals treats two nulls as equal.
        final boolean changed = !TextUtils.equals(this.value, value);
        if (changed || !valueSet) {
            this.value = value;
            valueSet = true;

            persistString(value);
            if (changed) {
                OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                if (listener != null) {
                    listener.onPreferenceChange(this, value);
                }
            }
        }
        // In single mode the summary is refreshed on every call, even when the value is unchanged;
        // multi mode never sets it here.
        if (mode == 0) {
            int index = findValueIndex(value);
            if (index == -1) {
                setSummary(null);
            } else {
                if (summaryFormatResId == 0) {
                    setSummary(entries[index]);
                } else {
                    // For example, a format "Every %s" with the entry "hour" gives "Every hour".
                    setSummary(getContext().getString(summaryFormatResId, entries[index]));
                }
            }
        }
    }


    @Override
    protected void onClick() {
        // Clicks are ignored while a dialog is open. onDismiss clears the field afterwards.
        if (dialog != null && dialog.isShowing()) return;

        showDialog(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mode == 0) {
            SingleChoiceDialog singleChoiceDialog = ((SingleChoiceDialog) dialog);
            int index = singleChoiceDialog.getSelectedIndex();
            // With no selection the first entry is used, so single mode always stores an entry
            // value.
            index = (index != -1) ? index : 0;
            String value = entryValues[index].toString();
            setValue(value);

        } else {
            MultiChoiceDialog multiChoiceDialog = ((MultiChoiceDialog) dialog);
            List<Integer> checkedIndices = multiChoiceDialog.getCheckedIndices();
            String value = "";
            // Indices come back in ascending order, so values are joined in entry order: indices
            // [0,2] over [a,b,c] give "a,c". If nothing is checked, the result has no values.
            for (int i = 0; i < checkedIndices.size(); i++) {
                value += entryValues[checkedIndices.get(i)].toString();
                if (i < checkedIndices.size() - 1) {
                    value += ",";
                }
            }
            setValue(value);
        }

        this.dialog = null;
    }


    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current value (null before any set) is the fallback if nothing has
        // been persisted.
        setValue(restoreValue ? getPersistedString(value) : ((String) defaultValue));
    }

}
