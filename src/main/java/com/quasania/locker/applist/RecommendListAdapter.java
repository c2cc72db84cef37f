/*
 * Feeds one recommendation grid from a list of AppEntry objects. Each cell shows the app's icon as
 * a background, its label, and a lock image that is visible only when the entry is selected. The
 * list is held by reference, so flag changes made elsewhere appear once notifyDataSetChanged runs.
 */
package com.quasania.locker.applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasania.locker.R;

import java.util.List;

public class RecommendListAdapter extends BaseAdapter {
    private Context context;
    private List apps;

    public RecommendListAdapter(Context context, List apps) {
        this.context = context;
        this.apps = apps;
    }

    /**
     * Uses setBackgroundDrawable below API 16 and setBackground from API 16 on; the lint
     * suppression covers the newer call.
     */
    @SuppressLint("NewApi")
    private void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    public AppEntry getEntry(int index) {
        return (AppEntry)apps.get(index);
    }
    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = (AppEntry) apps.get(position);
        View inflate;
        // A recycled convertView is reused as is, and every child is rebound below, so it shows
        // the new entry and nothing left over from the old one.
        if (convertView == null) {
            inflate = LayoutInflater.from(context).inflate(R.layout.commend_item, null);
        } else {
            inflate = convertView;
        }
        boolean isSelected = entry.selected;
        Drawable icon = entry.getIcon(context.getPackageManager());
        setBackground(inflate.findViewById(R.id.appIcon), icon);
        TextView textView = (TextView) inflate.findViewById(R.id.appName);
        textView.setText(entry.getLabel(context.getPackageManager()));
        // ItemClickListener reads this visibility as the entry's current selection state.
        inflate.findViewById(R.id.appLocked).setVisibility(isSelected?View.VISIBLE:View.GONE);
        return inflate;
    }
}
