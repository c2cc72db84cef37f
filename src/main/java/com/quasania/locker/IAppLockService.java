package com.quasania.locker;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The App Lock Service.
 */
public interface IAppLockService extends IInterface {

  String getLockState(String packageName) throws RemoteException;

  void setLockMode(int mode) throws RemoteException;

  void setLockEnabled(boolean enabled) throws RemoteException;

  String getAppInfo(String packageName) throws RemoteException;

  void setVibrate(boolean enabled) throws RemoteException;

  void lockApp(String packages) throws RemoteException;

  void setShowRecovery(boolean enabled) throws RemoteException;

  void setScreenEnabled(boolean enabled) throws RemoteException;
}
