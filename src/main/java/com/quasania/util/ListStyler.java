package com.quasania.util;

import android.widget.ListView;

/**
 * Styles the list of the choice dialogs.
 */
public class ListStyler {

    /**
     * Sets the gap between the rows, in dp.
     */
    public void apply(ListView listView, int dividerDip) {
        listView.setDividerHeight(DensityUtil.dipToPx(listView.getContext(), dividerDip));
    }

}
