/*
 * Toggles one app's selection when its grid cell is tapped. The group type chooses which of the
 * adapter's lists the tapped position indexes, and the visibility of the cell's lock image serves
 * as the current state.
 */
package com.quasania.locker.applist;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quasania.locker.R;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final AppListAdapter adapter;
    private final int type;

    public ItemClickListener(final AppListAdapter adapter, final int type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppEntry entry = null;
        // The position indexes the group list directly; this lines up with RecommendListAdapter,
        // which serves cells from that same list.
        switch (type) {
            case 0:
                entry = (AppEntry) adapter.systemApps.get(position);
                break;
            case 1:
                entry = (AppEntry) adapter.socialApps.get(position);
                break;
            case 2:
                entry = (AppEntry) adapter.otherApps.get(position);
                break;
        }
        ImageView lockImage = (ImageView) view.findViewById(R.id.appLocked);
        // GONE means the app is currently unselected, so the tap selects it. This depends on
        // RecommendListAdapter.getView setting the visibility from entry.selected. The flag is
        // written to appMap's entry for the key, which is the tapped object unless another group
        // held the same key.
        if (lockImage.getVisibility() == View.GONE) {
            lockImage.setVisibility(View.VISIBLE);
            ((AppEntry) adapter.appMap.get(entry.key)).selected = true;
        } else {
            lockImage.setVisibility(View.GONE);
            ((AppEntry) adapter.appMap.get(entry.key)).selected = false;
        }
    }
}
