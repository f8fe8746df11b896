/*
 * Binder interface of seven calls that take ints, a boolean or byte arrays and return an int,
 * implemented by the Stub and its Proxy.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.IInterface;
import android.os.RemoteException;

public interface IYActivateConn extends IInterface
{
  public abstract int activateAbort()
    throws RemoteException;

  public abstract int activateCancelled(int reason)
    throws RemoteException;

  public abstract int activateError(int error)
    throws RemoteException;

  public abstract int checkClientSession()
    throws RemoteException;

  public abstract int isSecretSaved()
    throws RemoteException;

  /**
   * buffer is filled by the remote side, and its length sets how many bytes are exchanged.
   */
  public abstract int prepareLibrary(boolean flag, byte[] buffer)
    throws RemoteException;

  public abstract int saveSecret(int type, byte[] secret, int mode)
    throws RemoteException;
}
