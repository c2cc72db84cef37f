/*
 * Declares the eight calls of the app lock service that the binder stub and proxy share; every
 * method throws RemoteException because a call may cross processes.
 */
package com.quasania.locker;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The App Lock Service.
 */
public interface IAppLockService extends IInterface {

  String unlockApp(String packageName) throws RemoteException;

  void setLockMode(int mode) throws RemoteException;

  void setDelayScreenOff(boolean enabled) throws RemoteException;

  String getAppInfo(String packageName) throws RemoteException;

  void setDelayPowerAppLock(boolean enabled) throws RemoteException;

  void removeApp(String packageName) throws RemoteException;

  void setHideDrawPath(boolean enabled) throws RemoteException;

  void setDelayStatus(boolean enabled) throws RemoteException;
}
