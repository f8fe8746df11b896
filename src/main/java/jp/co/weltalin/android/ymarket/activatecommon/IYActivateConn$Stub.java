/*
 * Server-side base for IYActivateConn. A subclass implements the seven methods, and onTransact
 * unpacks each incoming parcel, calls the matching method, and writes a no-exception marker
 * followed by the int result. asInterface gives callers either the local object or an
 * IYActivateConn$Stub$Proxy over a remote binder, so callers in the same process skip parceling.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IYActivateConn$Stub extends Binder
  implements IYActivateConn
{
  private static final String DESCRIPTOR = "jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn";
  static final int TRANSACTION_activateAbort = 7;
  static final int TRANSACTION_activateCancelled = 5;
  static final int TRANSACTION_activateError = 6;
  static final int TRANSACTION_checkClientSession = 1;
  static final int TRANSACTION_isSecretSaved = 2;
  static final int TRANSACTION_prepareLibrary = 3;
  static final int TRANSACTION_saveSecret = 4;

  public IYActivateConn$Stub()
  {
    // Registering under the descriptor is what lets queryLocalInterface in asInterface find this
    // object within its own process.
    attachInterface(this, "jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
  }

  public static IYActivateConn asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
    if ((localInterface != null) && ((localInterface instanceof IYActivateConn)))
      return (IYActivateConn)localInterface;
    return new IYActivateConn$Stub$Proxy(binder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    // This code is answered with only the descriptor string, without checking a token.
    case 1598968902:
      reply.writeString("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      return true;
    case 1:
      // enforceInterface rejects a parcel whose token is not this descriptor before any argument
      // is read.
      data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      int sessionResult = checkClientSession();
      reply.writeNoException();
      reply.writeInt(sessionResult);
      return true;
    case 2:
      data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      int savedResult = isSecretSaved();
      reply.writeNoException();
      reply.writeInt(savedResult);
      return true;
    case 3:
      data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      // Mirrors the proxy: a negative length means null, otherwise a zeroed array of that length
      // goes to the implementation and is sent back afterwards with what it filled in.
      boolean flag = data.readInt() != 0;
      int length = data.readInt();
      byte[] buffer = null;
      if (length >= 0)
        buffer = new byte[length];
      int prepareResult = prepareLibrary(flag, buffer);
      reply.writeNoException();
      reply.writeInt(prepareResult);
      reply.writeByteArray(buffer);
      return true;
    case 4:
      data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      int type = data.readInt();
      byte[] secret = data.createByteArray();
      int mode = data.readInt();
      int saveResult = saveSecret(type, secret, mode);
      reply.writeNoException();
      reply.writeInt(saveResult);
      return true;
    case 5:
      data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      int reason = data.readInt();
      int cancelResult = activateCancelled(reason);
      reply.writeNoException();
      reply.writeInt(cancelResult);
      return true;
    case 6:
      data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      int error = data.readInt();
      int errorResult = activateError(error);
      reply.writeNoException();
      reply.writeInt(errorResult);
      return true;
    // Code 7 leaves the switch here and runs the abort handling below; every other listed code has
    // already returned.
    case 7:
    }
    data.enforceInterface("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
    int abortResult = activateAbort();
    reply.writeNoException();
    reply.writeInt(abortResult);
    return true;
  }
}
