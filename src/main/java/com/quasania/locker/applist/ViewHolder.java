/*
 * Holds an app row's icon, name and lock image so TextColorizer.getAppView can rebind recycled
 * rows without looking them up again.
 */
package com.quasania.locker.applist;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    ImageView icon;
    TextView name;
    ImageView lockImage;
}
