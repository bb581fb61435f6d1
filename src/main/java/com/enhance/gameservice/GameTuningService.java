/*
 * Defines a Binder IPC contract of five calls that each return an int, plus the two halves that
 * carry it across processes. A client gets an instance through Stub.asInterface, which yields
 * either the in-process service object or a Proxy. The Proxy writes the interface token, the
 * arguments and a transaction code into a Parcel and sends it. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the concrete
 * implementation, and writes back an exception header followed by the result. Both sides must
 * agree on the descriptor string and on the transaction codes.
 */
package com.enhance.gameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface GameTuningService extends IInterface
{
  public abstract int getTuningStatus()
    throws RemoteException;

  public abstract int applyTuning(int num)
    throws RemoteException;

  public abstract int setEnabled(boolean on)
    throws RemoteException;

  public abstract int queryTuning(int num)
    throws RemoteException;

  public abstract int adjustTuning(int num)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements GameTuningService
  {
    /**
     * These codes are what actually travel with each call, so a client and a service built with
     * different numbers would invoke the wrong method. They follow their own order, not the
     * declaration order above.
     */
    static final int TRANSACTION_applyTuning = 1;
    static final int TRANSACTION_queryTuning = 2;
    static final int TRANSACTION_adjustTuning = 3;
    static final int TRANSACTION_getTuningStatus = 4;
    static final int TRANSACTION_setEnabled = 5;

    /**
     * Returns null for a null binder. When the binder belongs to this process and its local
     * interface is a GameTuningService, that object is returned and calls run directly without
     * marshalling; otherwise every call goes through a Proxy over the binder.
     */
    public static GameTuningService asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.enhance.gameservice.IGameTuningService");
      if ((iin != null) && ((iin instanceof GameTuningService)))
        return (GameTuningService)iin;
      return new Proxy(obj);
    }

    /**
     * Returns true for each code it handles; any other code falls through to Binder's default
     * handling. A token mismatch in enforceInterface throws before the implementation is called.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      // Answers a descriptor query with the interface name, without calling enforceInterface.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.enhance.gameservice.IGameTuningService");
        return true;
      case TRANSACTION_applyTuning:
        data.enforceInterface("com.enhance.gameservice.IGameTuningService");
        int _arg0 = data.readInt();
        int _result = applyTuning(_arg0);
        reply.writeNoException();
        reply.writeInt(_result);
        return true;
      case TRANSACTION_queryTuning:
        data.enforceInterface("com.enhance.gameservice.IGameTuningService");
        int _arg0_1 = data.readInt();
        int _result_1 = queryTuning(_arg0_1);
        reply.writeNoException();
        reply.writeInt(_result_1);
        return true;
      case TRANSACTION_adjustTuning:
        data.enforceInterface("com.enhance.gameservice.IGameTuningService");
        int _arg0_2 = data.readInt();
        int _result_2 = adjustTuning(_arg0_2);
        reply.writeNoException();
        reply.writeInt(_result_2);
        return true;
      case TRANSACTION_getTuningStatus:
        data.enforceInterface("com.enhance.gameservice.IGameTuningService");
        int _result_3 = getTuningStatus();
        reply.writeNoException();
        reply.writeInt(_result_3);
        return true;
      case TRANSACTION_setEnabled:
        data.enforceInterface("com.enhance.gameservice.IGameTuningService");
        // The boolean travels as an int: the Proxy writes 1 or 0, and any nonzero value reads back
        // as true.
        boolean _arg0_4 = data.readInt() != 0;
        int _result_4 = setEnabled(_arg0_4);
        reply.writeNoException();
        reply.writeInt(_result_4);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements GameTuningService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

    
      public int getTuningStatus() throws RemoteException
      {
        // Both parcels come from the shared pool and are recycled in finally, so they go back even
        // when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
          this.mRemote.transact(TRANSACTION_getTuningStatus, _data, _reply, 0);
          // Must come before readInt, because the service writes the exception header ahead of the
          // result. A non-zero header is rethrown here as an exception instead of being read as a
          // value.
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int applyTuning(int num) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
          _data.writeInt(num);
          this.mRemote.transact(TRANSACTION_applyTuning, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int setEnabled(boolean on)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
          _data.writeInt(on ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setEnabled, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public int queryTuning(int num) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
          _data.writeInt(num);
          this.mRemote.transact(TRANSACTION_queryTuning, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
	  
	  public int adjustTuning(int num) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
          _data.writeInt(num);
          this.mRemote.transact(TRANSACTION_adjustTuning, _data, _reply, 0);
          _reply.readException();
          int _result = _reply.readInt();
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
