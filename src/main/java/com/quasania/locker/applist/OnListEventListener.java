/*
 * Callbacks TextColorizer uses to report changes in sorted order and refreshed data.
 */
package com.quasania.locker.applist;

public interface OnListEventListener {
    void onSelectionChanged(boolean show);
    void onDataReady();
}
