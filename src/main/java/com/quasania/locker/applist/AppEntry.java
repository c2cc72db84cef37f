package com.quasania.locker.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One row of the lock list: an app, a category header or an entrance. Types: 1 launcher app, 2
 * apps header, 3 system app, 4 system header, 7 important app, 8 important header, 9 entrance,
 * 10 entrance header. Rows sort by group, then locked (selected) first, then label.
 */
public class AppEntry implements Comparable<AppEntry> {

    /**
     * Group rank by type, in list order: entrance header, entrance, important header, important,
     * system header, system, apps header, apps.
     */
    private static final int[] GROUP_RANK = {0, 7, 6, 5, 4, 0, 0, 3, 2, 1, 0};

    public String key;
    public boolean selected;
    public String packageName;
    public String title;
    private final int type;
    /**
     * Rows the list adds itself (headers, entrances), which are never locked.
     */
    private final boolean fixed;
    private PackageItemInfo info;
    private Drawable icon;
    private String description;
    private int iconResId;

    public AppEntry(String label, ApplicationInfo app) {
        this(label, app, 1);
    }

    public AppEntry(String label, PackageItemInfo info, int type) {
        this(label, info, type, null);
    }

    public AppEntry(String label, PackageItemInfo info, int type, Drawable icon) {
        this.title = label;
        this.info = info;
        this.type = type;
        this.icon = icon;
        this.fixed = false;
        this.packageName = info.packageName;
        this.key = info.packageName;
    }

    public AppEntry(String title, boolean fixed, int type) {
        this.title = title;
        this.fixed = fixed;
        this.type = type;
    }

    public AppEntry(String label, String description, int count, String entranceKey, boolean fixed, int type,
                    int iconResId) {
        this(label, fixed, type);
        this.description = description;
        this.key = entranceKey;
        this.iconResId = iconResId;
    }

    public boolean isApp() {
        return type == 1 || type == 3 || type == 7;
    }

    public boolean isCategory() {
        return type == 2 || type == 4 || type == 8 || type == 10;
    }

    public boolean isEntrance() {
        return type == 9;
    }

    public boolean isToggleable() {
        return !fixed;
    }

    public String getLabel(PackageManager pm) {
        return title;
    }

    public Drawable getIcon(PackageManager pm) {
        if (icon == null && info != null) {
            icon = info.loadIcon(pm);
        }
        return icon;
    }

    public String getEntranceKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public int compareTo(AppEntry other) {
        if (GROUP_RANK[type] != GROUP_RANK[other.type]) {
            return GROUP_RANK[type] - GROUP_RANK[other.type];
        }
        if (selected != other.selected) {
            return selected ? -1 : 1;
        }
        return title.compareToIgnoreCase(other.title);
    }

    /**
     * Rows with the same key (package or entrance) are one row, so the list's set keeps an
     * important or system app once, not again among the launcher apps. Headers have no key.
     */
    @Override
    public boolean equals(Object o) {
        return key != null && o instanceof AppEntry ? key.equals(((AppEntry) o).key) : this == o;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : System.identityHashCode(this);
    }
}
