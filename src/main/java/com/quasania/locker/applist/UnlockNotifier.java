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
     * When unlock is true, the item is stored as true and the service is queried. When false, the
     * item is removed and lockApp is called. Service exceptions are swallowed, so commit always
     * runs.
     */
    public void notifyUnlock(boolean unlock, String item) {
        try {
            if (unlock) {
                editor.putBoolean(item, true);
                lockService.getAppInfo(item);
            } else {
                editor.remove(item);
                lockService.lockApp(item);
            }
        } catch(Exception e) {
        }
        commit();
    }
}
