package com.quasania.update;

import android.app.Dialog;

/**
 * Supplies the dialog shown during an UpdateManager download. Returning null means no download
 * starts.
 */
public interface DialogProvider {
  public Dialog createDialog();
}
