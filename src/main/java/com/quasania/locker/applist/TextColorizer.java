/*
 * Adapter for the main lock list, mixing app rows, category headers and a selfie entrance row. The
 * constructor queries launcher activities and starts a thread that calls loadMore. loadMore first
 * adds the entrance, important and system entries and the apps header to allEntries, once each. It
 * then adds launcher apps five at a time, scheduling each further batch through runOnUiThread.
 * When none are left, it sets the selected flags from the locked packages, copies allEntries to
 * visibleEntries and posts message 0; the handler then sorts, redraws and reports that data is
 * ready. toggleEntry saves a changed selection and restarts the lock service, and setFilter
 * narrows visibleEntries to label matches.
 */
package com.quasania.locker.applist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasania.applist.AppInfoDbHelper;
import com.quasania.locker.R;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;
import com.quasania.locker.lock.LockService;
import com.quasania.locker.ui.MainActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TextColorizer extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    /**
     * A HashSet, so entries that are equal under AppEntry's equals are stored once. visibleEntries
     * is always built from this set.
     */
    public Set allEntries;
    /**
     * Set only when a listener is present as message 0 is handled.
     */
    boolean dataReady;
    OnListEventListener listener;
    Handler handler;
    private boolean filtering = false;
    private boolean headerAdded = false;
    private boolean categoryAdded = false;
    private boolean entranceAdded = false;
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Replaced wholesale by loadMore, with every entry, or by setFilter, with only the matches.
     * getCount and getView read from it.
     */
    private List visibleEntries;
    private String filterText;
    /**
     * The last value sent to onSelectionChanged. It starts false, so a first report of false is
     * suppressed.
     */
    private boolean lastSelection;

    List resolveInfos;

    /**
     * Index in resolveInfos of the next launcher activity to load.
     */
    private int loadedCount = 0;


    /**
     * Highlights the first case-insensitive occurrence of part. With full "Google Maps" and part
     * "map", start is 7 and the span covers 7 to 10, which is "Map". With no match, the text comes
     * back uncolored.
     */
    public static SpannableStringBuilder colorize(Context context, String full, String part, int colorId) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
        SpannableStringBuilder builderText = new SpannableStringBuilder(full);
        int start = full.toLowerCase().indexOf(part.toLowerCase());
        if (start != -1) {
            builderText.setSpan(colorSpan, start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builderText;
    }

    public TextColorizer(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = context.getPackageManager();
        allEntries = new HashSet();
        visibleEntries = new ArrayList();
        prefsEditor = LockPreferences.getPreferences(context).edit();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Fixed at construction, so apps installed later do not appear until a new adapter is
        // created.
        resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // Must run last, because the loader thread reads the fields set above.
        initLoader();
    }

    @Override	public int getCount() {
        return visibleEntries.size();
    }

    @Override	public Object getItem(int position) {
        return visibleEntries.get(position);
    }

    @Override	public long getItemId(int position) {
        return 0;
    }

    static final int TYPE_APP = 0, TYPE_CATEGORY = 1;

    @Override
    public int getItemViewType(int position) {
        // Entrance rows are neither apps nor categories, so they also report TYPE_CATEGORY. This
        // is harmless because category and entrance views are always inflated fresh.
        return ((AppEntry) visibleEntries.get(position)).isApp() ? TYPE_APP : TYPE_CATEGORY;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null for an entry that is none of app, category or entrance.
        return ((AppEntry) visibleEntries.get(position)).isApp() ? getAppView(position, convertView, parent)
                : ((AppEntry) visibleEntries.get(position)).isCategory() ? getCategoryView(position, convertView, parent) : ((AppEntry) visibleEntries.get(position)).isEntrance() ? getEntranceView(position, convertView, parent) : null;
    }

    private View getCategoryView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = (AppEntry) visibleEntries.get(position);
        convertView = inflater.inflate(R.layout.applist_item_category, parent, false);
        TextView catName = (TextView) convertView.findViewById(R.id.listName);
        catName.setText(entry.title);

        return convertView;
    }

    @SuppressLint("NewApi")
    private void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }


    private View getAppView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = (AppEntry) visibleEntries.get(position);
        ViewHolder vh;
        // The first time, the row's children are found once and stored in a ViewHolder tag;
        // recycled rows reuse them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.applist_item_app, null);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.listIcon);
            vh.lockImage = (ImageView) convertView.findViewById(R.id.applist_item_image);
            vh.name = (TextView) convertView.findViewById(R.id.listName);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.lockImage.setVisibility(entry.selected ? View.VISIBLE : View.GONE);
        // filterText is assigned only in setFilter and never cleared, so after the first filter
        // every app label passes through colorize.
        CharSequence text = filterText != null ? colorize(context, entry.getLabel(packageManager), filterText, R.color.purple_blue_bkgr) : entry.getLabel(packageManager);
        vh.name.setText(text);
        Drawable icon = entry.getIcon(packageManager);
        // INVISIBLE keeps the icon's space so labels stay aligned when an icon is missing.
        if (icon == null) {
            vh.icon.setVisibility(View.INVISIBLE);
        } else {
            vh.icon.setVisibility(View.VISIBLE);
            setBackground(vh.icon, icon);
        }
        return convertView;
    }

    /**
     * Adds installed applications listed in the applist table as important entries and a few
     * default packages as system entries. A package that is both in the table and in the default
     * list gets only the important entry. Each section header is added only if at least one of its
     * apps was found.
     */
    private void addInstalledApps(Collection col) {
        List<String> pkgs = new ArrayList<String>();
        List<String> defaultwhitelist = Arrays.asList(
                "com.android.dialer",
                "com.android.vending",
                "com.android.settings",
                "com.android.packageinstaller"
        );
        List<ApplicationInfo> installedPkgs = packageManager.getInstalledApplications(0);
        boolean important = false, system = false;
        AppInfoDbHelper infoDbHelper = new AppInfoDbHelper(context, "APPINFOLIST", null, 3);
        SQLiteDatabase db = infoDbHelper.getReadableDatabase();
        // Every package name in the table is read into memory before the installed list is
        // scanned.
        Cursor cursor = db.rawQuery("select package_name from applist", null);
        if (cursor.moveToFirst()) {
            do {
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                pkgs.add(packageName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        for (ApplicationInfo appInfo : installedPkgs) {
            if (pkgs.contains(appInfo.packageName)) {
                col.add(new AppEntry(appInfo.loadLabel(packageManager).toString(), appInfo, 7));
                important = true;
            } else if (defaultwhitelist.contains(appInfo.packageName)) {
                col.add(new AppEntry(appInfo.loadLabel(packageManager).toString(), appInfo, 3));
                system = true;
            }
        }
        if (important) col.add(new AppEntry(context.getString(R.string.applist_tit_important), true, 8));
        if (system) col.add(new AppEntry(context.getString(R.string.applist_tit_system), true, 4));
    }

    /**
     * Calls the listener only when the state differs from the last one reported.
     */
    private void notifySelection(boolean state) {
        if (lastSelection != state) {
            lastSelection = state;
            if (listener != null) listener.onSelectionChanged(lastSelection);
        }
    }

    @SuppressWarnings("unchecked")
    public Set getMatchingEntries() {
        Set set = new HashSet();
        for (AppEntry entry : (Set<AppEntry>) allEntries) {
            if (entry.getLabel(packageManager).toLowerCase().contains(filterText.toLowerCase())) {
                set.add(entry);
            }
        }
        return set;
    }


    /**
     * 添加自拍入口
     */
    private void addSelfieEntries(Collection col) {
        File file = new File("/data/data/com.quasania.locker/files/selfie/");
        int count = 0;
        if (file.exists()) count = file.listFiles().length;
        col.add(new AppEntry(context.getString(R.string.entrance_label_name_selfie), context.getString(R.string.locker_menu_show_pics), count, context.getString(R.string.pref_key_entrance_selfie_time_line), true, 9, R.drawable.ic_action_selfie_icon));
        col.add(new AppEntry(context.getString(R.string.applist_tit_entrance), true, 10));
    }

    /**
     * Builds the entrance row. For the selfie key, a red dot follows whether selfie capture is
     * enabled, and the description's "%%" is replaced with the selfie count, with negative counts
     * shown as 0. Whatever text was set earlier, the row ends with that replaced description.
     */
    private View getEntranceView(int position, View convertView, ViewGroup parent) {
        AppEntry entry = (AppEntry) visibleEntries.get(position);
        String key = entry.getEntranceKey();
        convertView = inflater.inflate(R.layout.applist_item_entrance, parent, false);

        ImageView redPoint = (ImageView) convertView.findViewById(R.id.entrance_red_point);
        ImageView iconImages = (ImageView) convertView.findViewById(R.id.entranceIcon);
        iconImages.setBackgroundResource(entry.getIconResId());
        TextView entrName = (TextView) convertView.findViewById(R.id.entranceName);
        entrName.setText(entry.getLabel(packageManager));
        TextView entrDesc = (TextView) convertView.findViewById(R.id.entranceDescribe);
        entrDesc.setText(entry.getDescription());

        String value = entry.getDescription();
        if (context.getString(R.string.pref_key_entrance_selfie_time_line).equals(key)) {
            if (LockService.getSelfieEnabled()) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
            value = value.replace("%%", String.valueOf(MainActivity2.getSelfieCount() > 0 ? MainActivity2.getSelfieCount() : 0));
            // A negative count hides the row's item image.
            if (MainActivity2.getSelfieCount() < 0) {
                ImageView image = (ImageView) convertView.findViewById(R.id.entrance_item_image);
                image.setVisibility(View.INVISIBLE);
            } else {
                if (LockService.getSelfieEnabled()) {
                    redPoint.setVisibility(View.VISIBLE);
                    entrDesc.setText(context.getString(R.string.pref_def_selfie_entrance_summary, MainActivity2.getSelfieCount()));
                }
            }

        } else if (context.getString(R.string.pref_key_entrance_security_email).equals(key)) {
        }

        entrDesc.setText(value);
        return convertView;
    }

    /**
     * Handler() binds to the looper of the thread running the constructor, so the adapter must be
     * created on a thread that has a looper. Message 0 refreshes the list and reports that data is
     * ready.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        refresh();
                        if (listener != null) {
                            dataReady = true;
                            listener.onDataReady();
                        }
                        break;
                }
            }
        };
    }


    private void initLoader() {
        initHandler();
        // Number of launcher activities loaded per batch.
        int count = 5;            // 每次加载的图标个数
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The first batch runs on this background thread; later batches run on the UI
                // thread through runOnUiThread inside loadMore.
                loadMore(count);
                // Posted after the first batch whether or not loading is finished. Until the last
                // batch, visibleEntries is still the empty list from the constructor.
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    public void setListener(OnListEventListener lis) {
        listener = lis;
    }

    /**
     * The filter must be non-null, because trim is called on it. After trimming, the first branch
     * is taken and filterText is the trimmed text. An empty filter matches every entry, since
     * every label contains the empty string.
     */
    public void setFilter(String filter) {
        filtering = true;
        filter = filter.trim();

        if (filter != null || !filter.equals("")) {
            filterText = filter;
        } else {
            filterText = "a";
        }
        // Copied from a HashSet, so the order is arbitrary until the posted refresh sorts it.
        visibleEntries = new ArrayList(getMatchingEntries());
        handler.sendEmptyMessage(0);
    }

    /**
     * 切换条目
     */
    public void toggleEntry(AppEntry entry) {
        // Only apps and toggleable entries change state. The preference key is the entry's key: it
        // is stored as true when the entry becomes selected and removed when it is cleared.
        if (entry.isApp() || entry.isToggleable()) {
            entry.selected = !entry.selected;
            updatePrefs(entry.selected, entry.key);
            savePrefs();
        }
        // Reports true when visibleEntries no longer matches its sorted copy, and false when it
        // still does.
        List copy = new ArrayList(visibleEntries);
        Collections.sort(copy);        //判断排序列表
        notifySelection(!copy.equals(visibleEntries));
    }

    /**
     * Treats an absent key as unlocked, which is why clearing removes the key rather than storing
     * false. Exceptions are printed and swallowed.
     */
    void updatePrefs(boolean state, String... keys) {
        try {
            for (String key : keys) {
                if (state) {
                    prefsEditor.putBoolean(key, true);
                } else {
                    prefsEditor.remove(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
	public boolean loadMore(final int count) {
        if (!entranceAdded) {
            addSelfieEntries(allEntries);
            entranceAdded = true;
        }
        if (!categoryAdded) {
            addInstalledApps(allEntries);
            categoryAdded = true;
        }
        if (!headerAdded) {
            allEntries.add(new AppEntry(context.getString(R.string.applist_tit_apps), true, 2));
            headerAdded = true;
        }
        // Clamps the batch end to the list size: loadedCount 10 plus 5 gives 15, which is clamped
        // to 12.
        final int toLoad = loadedCount + count > resolveInfos.size() ? resolveInfos.size() : loadedCount + count;
        boolean allLoaded = loadedCount >= resolveInfos.size();
        if (!allLoaded) {
            for (int i = loadedCount; i < toLoad; i++) {
                ResolveInfo info = (ResolveInfo) resolveInfos.get(i);
                // Leaves out this app's own launcher activity.
                if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                    Drawable icon = info.activityInfo.loadIcon(packageManager);
                    AppEntry entry = new AppEntry(info.loadLabel(packageManager).toString(), info.activityInfo, 1, icon);
                    allEntries.add(entry);
                }
            }
            loadedCount = toLoad;

            // 在UI线程中继续加载下一批
            Thread thread = new Thread() {
                @Override
                public void run() {
                    TextColorizer.this.loadMore(count);
                }
            };
            // Later batches are scheduled only when the context is an Activity; otherwise loading
            // stops after the current batch.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(thread);
            }
            return false;
        } else {
            // Overwrites every selected flag, including those set earlier, with membership in the
            // stored locked packages, matched by entry key.
            Set<String> set = LockPreferences.getLockedPackages(context);
            for (AppEntry entry : (Set<AppEntry>) (allEntries)) {
                entry.selected = set.contains(entry.key);
            }
            visibleEntries = new ArrayList(allEntries);
            handler.sendEmptyMessage(0);
            return true;
        }
    }

    /**
     * Sorts by AppEntry's natural order, redraws, and resets the selection signal to false.
     */
    public void refresh() {
        Collections.sort(visibleEntries);
        notifyDataSetChanged();
        notifySelection(false);
    }

    /**
     * Commits the pending preference edits before restarting the lock service, so the restarted
     * service sees the new values.
     */
    void savePrefs() {
        LockPreferences.commit(prefsEditor);
        AppLockService.restartLockService(context);
    }
}
