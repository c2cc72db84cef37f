package com.quasania.locker.applist;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasania.locker.IAppLockService;
import com.quasania.locker.prefs.LockPreferences;
import com.quasania.locker.lock.AppLockService;

public class UnlockNotifier {

    private Context context;
    private SharedPreferences.Editor editor;
    private IAppLockService lockService;

    public UnlockNotifier(Context context, IAppLockService service) {
        this.context = context;
        this.lockService = service;
        editor = LockPreferences.getPreferences(context).edit();
    }

    void commit() {
        LockPreferences.commit(editor);
        AppLockService.restartLockService(context);
    }
    /**
     * When locked is true, the package is stored as true and the service is queried. When false,
     * the package is removed and removeApp is called. Service exceptions are swallowed, so commit
     * always runs.
     */
    public void notifyUnlock(boolean locked, String packageName) {
        try {
            if (locked) {
                editor.putBoolean(packageName, true);
                lockService.getAppInfo(packageName);
            } else {
                editor.remove(packageName);
                lockService.removeApp(packageName);
            }
        } catch(Exception e) {
        }
        commit();
    }
}
