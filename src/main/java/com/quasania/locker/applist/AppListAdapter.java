/*
 * Shows a list of recommendation cards, one for each group list that is non-null: social (type 1),
 * system (type 0) and other (type 2). Each card's grid is backed by its own RecommendListAdapter.
 * The constructor marks every entry selected, gathers all entries into allApps and indexes them by
 * key in appMap. getSelectedEntries later reads the selected flags back out of appMap. Selection
 * lives on the AppEntry objects themselves, which the lists, sub-adapters, appMap and the click
 * listeners all share, so a flag set through any of them is seen by the others.
 */
package com.quasania.locker.applist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasania.locker.R;
import com.quasania.util.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Cards are added in the order social, system, other, and adapter positions follow that order
     * rather than the type numbers. With all three lists present, position 0 is type 1 and
     * position 1 is type 0.
     */
    private List groups;
    private List allApps;
    List systemApps;
    List socialApps;
    List otherApps;
    private PackageManager packageManager;
    /**
     * Keyed by AppEntry.key. If two groups hold entries with the same key, the one added last
     * wins, in the order social, then system, then other.
     */
    Map appMap;

    /**
     * A sub-adapter stays null when its list is null; getView only selects the sub-adapter for a
     * group that was actually added.
     */
    RecommendListAdapter socialAdapter;
    RecommendListAdapter systemAdapter;
    RecommendListAdapter otherAdapter;

    public AppListAdapter(Context context, List socialApps, List systemApps, List otherApps) {
        this.context = context;
        groups = new ArrayList();
        allApps = new ArrayList();
        packageManager = context.getPackageManager();
        this.socialApps = socialApps;
        this.systemApps = systemApps;
        this.otherApps = otherApps;
        if (this.socialApps!=null) {
            groups.add(new RecommendGroup(1,
                    context.getString(R.string.recommend_social_apps_description_title),
                    context.getString(R.string.recommend_social_apps_description_text),
                    this.socialApps));
            socialAdapter = new RecommendListAdapter(context, this.socialApps);
            // checkAll runs here so every recommended app starts out selected before any card is
            // drawn.
            checkAll(socialAdapter);
            allApps.addAll(this.socialApps);
        }
        if (this.systemApps!=null) {
            groups.add(new RecommendGroup(0,
                    context.getString(R.string.recommend_system_apps_description_title),
                    context.getString(R.string.recommend_system_apps_description_text),
                    this.systemApps));
            systemAdapter = new RecommendListAdapter(context, this.systemApps);
            checkAll(systemAdapter);
            allApps.addAll(this.systemApps);
        }
        if (this.otherApps!=null) {
            groups.add(new RecommendGroup(2,
                    context.getString(R.string.recommend_other_apps_description_title),
                    context.getString(R.string.recommend_other_apps_description_text),
                    this.otherApps));
            otherAdapter = new RecommendListAdapter(context, this.otherApps);
            checkAll(otherAdapter);
            allApps.addAll(this.otherApps);
        }
        appMap = new HashMap();
        AppEntry entry;
        // Runs after all three groups are merged into allApps, so appMap covers every entry that
        // was passed in.
        Iterator iterator = allApps.iterator();
        while (iterator.hasNext()) {
            entry = (AppEntry)iterator.next();
            appMap.put(entry.key, entry);
        }
    }

    /**
     * Sets selected to false on every entry of the given adapter, then notifies it so the grid
     * hides its lock images. The adapter must be non-null, because getCount is called on it.
     */
    void clearChecks(RecommendListAdapter adapter) {
        for (int i=0;i<adapter.getCount();i++) {
            adapter.getEntry(i).selected = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirror of clearChecks that sets every entry selected. The constructor calls it for each
     * group it adds.
     */
    final void checkAll(RecommendListAdapter adapter) {
        for (int i=0;i<adapter.getCount();i++) {
            adapter.getEntry(i).selected = true;
        }
        adapter.notifyDataSetChanged();
    }

    public RecommendGroup getGroup(int index) {
        return (RecommendGroup)groups.get(index);
    }
    public Map getAppMap() {
        return appMap;
    }

    /**
     * Package name to entry, for the entries that are selected.
     */
    public Map<String, AppEntry> getSelectedEntries() {
        // Walks appMap's values, so an entry displaced by a duplicate key is never counted. The
        // result is keyed by packageName, so if two selected entries share a package name only one
        // of them is kept.
        Map<String, AppEntry> selected = new HashMap<String, AppEntry>();
        for (Object entry : appMap.values()) {
            if (((AppEntry) entry).selected) {
                selected.put(((AppEntry) entry).packageName, (AppEntry) entry);
            }
        }
        return selected;
    }
    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View inflate = null;
        RecommendGroup group = getGroup(position);
        // A fresh card is inflated on every call and convertView is ignored, so each card gets
        // newly created listeners bound to the current group.
        inflate = LayoutInflater.from(context).inflate(R.layout.recommend_card, null);
        GridView lv = (GridView) inflate.findViewById(R.id.imp_list);
        TextView textView = (TextView) inflate.findViewById(R.id.noti_info);
        // The notice text is formatted with the number of apps in this group, for example 4 for a
        // four-app list.
        textView.setText(context.getString(R.string.recommend_notice_info, group.getApps().size()));
        // The group type picks both the sub-adapter and the list that ItemClickListener indexes. A
        // type other than 0, 1 or 2 leaves the grid without an adapter.
        switch (group.getType()) {
            case 1:
                lv.setAdapter(socialAdapter);
                lv.setOnItemClickListener(new ItemClickListener(this, 1));
                break;
            case 0:
                lv.setAdapter(systemAdapter);
                lv.setOnItemClickListener(new ItemClickListener(this, 0));
                break;
            case 2:
                lv.setAdapter(otherAdapter);
                lv.setOnItemClickListener(new ItemClickListener(this, 2));
                break;
        }
        View unlockBtn = inflate.findViewById(R.id.unlock_all);
        View lockBtn = inflate.findViewById(R.id.lock_all);
        // Both buttons get the same kind of listener; BulkClickListener tells lock from unlock by
        // the clicked view's id.
        unlockBtn.setOnClickListener(new BulkClickListener(this, group.getType()));
        lockBtn.setOnClickListener(new BulkClickListener(this, group.getType()));
        TextView title = (TextView) inflate.findViewById(R.id.describe_title);
        title.setText(group.getTitle());
        TextView discribe = (TextView) inflate.findViewById(R.id.describe_text);
        discribe.setText(group.getDescription());
        return inflate;
    }

    @Override
    public void onClick(View v) {

    }
}
