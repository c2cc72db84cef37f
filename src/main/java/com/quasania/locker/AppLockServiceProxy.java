/*
 * Client side of the app lock binder interface. Each method writes the interface token and its
 * arguments into a Parcel, sends them to the remote binder with a fixed transaction code, then
 * reads back an exception marker and, for the two String calls, the result. Codes 1 to 8 and the
 * argument order must match the switch in AppLockServiceStub.onTransact, or the other side runs
 * the wrong method or misreads the data. Both parcels are recycled in finally blocks, so a failed
 * call still returns them to the pool.
 */
package com.quasania.locker;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AppLockServiceProxy implements IAppLockService
{
  /**
   * Binder of the service, possibly in another process; every call is sent through it, and
   * asBinder returns it.
   */
  private IBinder remote;
  AppLockServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }


  @Override
  public String unlockApp(String pkg) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      // The token lets the stub's enforceInterface reject parcels meant for a different interface.
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeString(pkg);
      // Flag 0 makes the call synchronous, so the reply parcel is filled when transact returns.
      this.remote.transact(1, _data, _reply, 0);
      // Rethrows an exception written by the service side; it must be read before the result,
      // since the stub writes writeNoException ahead of the return value.
      _reply.readException();
      return _reply.readString();

    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void setLockMode(int mode) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeInt(mode);
      this.remote.transact(4, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void setDelayScreenOff(boolean enabled) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      // Booleans travel as 1 or 0 because the stub reads them back with readInt() != 0.
      _data.writeInt(enabled ? 1 : 0);
      this.remote.transact(5, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }


  public IBinder asBinder() {
    return remote;
  }

  @Override
  public String getAppInfo(String pkg) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeString(pkg);
      this.remote.transact(2, _data, _reply, 0);
      _reply.readException();
      return _reply.readString();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void setDelayPowerAppLock(boolean enabled) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeInt(enabled ? 1 : 0);
      this.remote.transact(6, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void removeApp(String pkg) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeString(pkg);
      this.remote.transact(3, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void setHideDrawPath(boolean enabled) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeInt(enabled ? 1 : 0);
      this.remote.transact(7, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }

  @Override
  public void setDelayStatus(boolean enabled) throws RemoteException {
    Parcel _data = Parcel.obtain();
    Parcel _reply = Parcel.obtain();
    try {
      _data.writeInterfaceToken("com.quasania.locker.IAppLockService");
      _data.writeInt(enabled ? 1 : 0);
      this.remote.transact(8, _data, _reply, 0);
      _reply.readException();
    } finally {
      _reply.recycle();
      _data.recycle();
    }
  }
}
