/*
 * Handles a card's lock-all and unlock-all buttons. The clicked view's id chooses between checkAll
 * and clearChecks, and the card's group type chooses which of AppListAdapter's sub-adapters is
 * affected, using the same numbering: 0 system, 1 social, 2 other.
 */
package com.quasania.locker.applist;

import android.view.View;

import com.quasania.locker.R;

class BulkClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    private int type;

    public BulkClickListener( AppListAdapter adapter,  int type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Any other view id, or any type outside 0 to 2, does nothing.
        switch (v.getId()) {
            case R.id.lock_all:
                switch (type) {
                    case 0:
                        adapter.checkAll(adapter.systemAdapter);
                        break;
                    case 1:
                        adapter.checkAll(adapter.socialAdapter);
                        break;
                    case 2:
                        adapter.checkAll(adapter.otherAdapter);
                        break;
                }
                break;
            // clearChecks only clears flags and redraws; nothing is written to preferences here.
            case R.id.unlock_all:
                switch (type) {
                    case 0:
                        adapter.clearChecks(adapter.systemAdapter);
                        break;
                    case 1:
                        adapter.clearChecks(adapter.socialAdapter);
                        break;
                    case 2:
                        adapter.clearChecks(adapter.otherAdapter);
                        break;
                }
                break;
        }
    }
}
