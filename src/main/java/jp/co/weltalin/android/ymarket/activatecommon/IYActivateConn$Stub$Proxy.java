/*
 * Client side of the IYActivateConn binder interface. Each call writes the interface token and its
 * arguments into a pooled Parcel and sends a synchronous transaction with a fixed code. It then
 * rethrows any exception the remote side reported and returns the int it sent back. The codes and
 * argument order must match the reads in IYActivateConn$Stub.onTransact. Both parcels are recycled
 * in a finally block, so they return to the pool even when the call throws.
 */
package jp.co.weltalin.android.ymarket.activatecommon;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IYActivateConn$Stub$Proxy
  implements IYActivateConn
{
  private IBinder mRemote;

  IYActivateConn$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }

  @Override
  public int activateAbort()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      // Code 7 matches TRANSACTION_activateAbort; flags 0 makes the call wait for the reply.
      this.mRemote.transact(7, data, reply, 0);
      // readException comes before the result because the remote side writes its exception status
      // first.
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public int activateCancelled(int reason)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      data.writeInt(reason);
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public int activateError(int error)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      data.writeInt(error);
      this.mRemote.transact(6, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public IBinder asBinder()
  {
    return this.mRemote;
  }

  @Override
  public int checkClientSession()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getInterfaceDescriptor()
  {
    // Must equal the token each call writes and the Stub checks.
    return "jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn";
  }

  @Override
  public int isSecretSaved()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public int prepareLibrary(boolean flag, byte[] buffer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      // The boolean travels as 1 or 0, and only the buffer's length is sent (-1 for null), not its
      // contents.
      data.writeInt(flag ? 1 : 0);
      if (buffer == null)
        data.writeInt(-1);
      else
        data.writeInt(buffer.length);
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      // The remote side sends the buffer back, and it is copied into the caller's array in place,
      // so the buffer works as an output.
      reply.readByteArray(buffer);
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public int saveSecret(int type, byte[] secret, int mode)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("jp.co.weltalin.android.ymarket.activatecommon.IYActivateConn");
      data.writeInt(type);
      // writeByteArray sends the length and the bytes, which the Stub reads back with
      // createByteArray.
      data.writeByteArray(secret);
      data.writeInt(mode);
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      int result = reply.readInt();
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
