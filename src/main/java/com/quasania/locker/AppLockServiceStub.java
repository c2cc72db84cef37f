/*
 * Server side of the app lock binder interface. A concrete subclass implements the eight
 * IAppLockService methods, and onTransact unpacks each incoming call by its code, runs the
 * matching method and writes the reply in the layout that AppLockServiceProxy reads. asInterface
 * gives callers the right object for a binder: the service itself when it is local, or a proxy
 * otherwise.
 */
package com.quasania.locker;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder
 */
public abstract class AppLockServiceStub extends Binder implements IAppLockService {
  public AppLockServiceStub() {
    // Registering the descriptor lets queryLocalInterface on this binder return the object itself,
    // which asInterface relies on.
    this.attachInterface(this, "com.quasania.locker.IAppLockService");
  }

  public static IAppLockService asInterface(IBinder obj) {
    if (obj == null) {
      return null;
    }
    IInterface iin = obj.queryLocalInterface("com.quasania.locker.IAppLockService");
    // A local match avoids parceling entirely; a binder from another process yields null here and
    // gets wrapped in a proxy.
    if (iin != null && iin instanceof IAppLockService) {
      return (IAppLockService) iin;
    }
    return new AppLockServiceProxy(obj);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    switch (code) {
      // Answers the built-in descriptor query with the same string that both sides use as the
      // interface token.
      case INTERFACE_TRANSACTION: {
        reply.writeString("com.quasania.locker.IAppLockService");
        return true;
      }
      case 1: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        String packageName = data.readString();
        String result = this.unlockApp(packageName);
        // Reached only after the method returns normally; if it throws, no marker or result is
        // written here and the exception leaves onTransact.
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 2: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        String packageName = data.readString();
        String result = this.getAppInfo(packageName);
        reply.writeNoException();
        reply.writeString(result);
        return true;
      }
      case 3: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        String packageName = data.readString();
        this.removeApp(packageName);
        reply.writeNoException();
        return true;
      }
      case 4: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        int mode = data.readInt();
        this.setLockMode(mode);
        reply.writeNoException();
        return true;
      }
      case 5: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        boolean enabled = data.readInt() != 0;
        this.setDelayScreenOff(enabled);
        reply.writeNoException();
        return true;
      }
      case 6: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        boolean enabled = data.readInt() != 0;
        this.setDelayPowerAppLock(enabled);
        reply.writeNoException();
        return true;
      }
      case 7: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        boolean enabled = data.readInt() != 0;
        this.setHideDrawPath(enabled);
        reply.writeNoException();
        return true;
      }
      case 8: {
        data.enforceInterface("com.quasania.locker.IAppLockService");
        boolean enabled = data.readInt() != 0;
        this.setDelayStatus(enabled);
        reply.writeNoException();
        return true;
      }
    }
    // Codes outside 1 to 8 fall through to Binder's default handling.
    return super.onTransact(code, data, reply, flags);
  }
}
