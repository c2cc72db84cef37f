package com.quasania.util;

import android.app.AlertDialog;
import android.content.Context;

import com.quasania.locker.R;

/**
 * Shows what changed in this version.
 */
public class ChangeLogDialog {
    private final Context context;

    public ChangeLogDialog(Context context) {
        this.context = context;
    }

    public void showChangeLog(boolean force) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.changelog_title)
                .setMessage(R.string.changelog_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
