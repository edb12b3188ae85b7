/*
 * Defines a cross-process camera-controller contract and carries its calls over Android Binder. A
 * client gets an instance through Stub.asInterface. Inside the same process that is the service
 * object itself; otherwise it is a Proxy that packs each call into a Parcel tagged with the
 * interface descriptor and a fixed transaction code. On the service side Stub.onTransact checks
 * the descriptor, unpacks the arguments in the same order and calls the concrete method. It then
 * writes an exception header followed by any result. Default is a do-nothing implementation, and
 * _Parcel holds the nullable-object encoding used for the Intent argument.
 */
package com.huawei.camera.controller.hm;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, when reached through a Proxy, each call crosses a
 * process boundary and can fail in transport.
 */
public interface IHmCameraControllerInterface
  extends IInterface
{
  /**
   * This token is written at the head of every request and checked by Stub.onTransact, so both
   * sides must use exactly this string. Stub and Proxy repeat it as a literal, so a change has to
   * be made in every place it appears.
   */
  public static final String DESCRIPTOR = "com.huawei.camera.controller.hm.IHmCameraControllerInterface";
  
  /**
   * String getters return whatever the implementation supplies; through a Proxy a null result is
   * written as a null string and arrives as null.
   */
  public abstract String getCurrentConnectedCameraType()
    throws RemoteException;
  
  public abstract String getCurrentConnectedDeviceId()
    throws RemoteException;
  
  public abstract String getCurrentConnectedDeviceModel()
    throws RemoteException;
  
  public abstract String getCurrentConnectedDeviceName()
    throws RemoteException;
  
  public abstract String getCurrentSelectedDeviceName()
    throws RemoteException;
  
  /**
   * The Intent may be null; it is sent behind a presence flag, so the receiver gets null rather
   * than an empty Intent.
   */
  public abstract void preStartCommand(Intent intent)
    throws RemoteException;
  
  /**
   * The callback travels as a binder, so the service receives a handle it can use to call back
   * into the client's process.
   */
  public abstract void registerCallback(IHmCameraControllerInterfaceCallback callback)
    throws RemoteException;
  
  /**
   * The boolean result crosses the process boundary as an int.
   */
  public abstract boolean setLocalCameraType(String cameraType)
    throws RemoteException;
  
  public abstract boolean startHmCameraStream()
    throws RemoteException;
  
  public abstract boolean startHmCameraStreamWithFacingType()
    throws RemoteException;
  
  public abstract boolean stopCameraConnect()
    throws RemoteException;
  
  public abstract boolean stopHmCameraStream()
    throws RemoteException;
  
  /**
   * enabled is sent as the int 1 or 0.
   */
  public abstract void switchDistributedMode(boolean enabled)
    throws RemoteException;
  
  public abstract void unregisterCallback(IHmCameraControllerInterfaceCallback callback)
    throws RemoteException;
  
  /**
   * No-op implementation: getters return null, boolean calls return false, void calls do nothing,
   * and asBinder returns null, so it has no binder to hand to another process.
   */
  public static class Default
    implements IHmCameraControllerInterface
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public String getCurrentConnectedCameraType()
    {
      return null;
    }
    
    public String getCurrentConnectedDeviceId()
    {
      return null;
    }
    
    public String getCurrentConnectedDeviceModel()
    {
      return null;
    }
    
    public String getCurrentConnectedDeviceName()
    {
      return null;
    }
    
    public String getCurrentSelectedDeviceName()
    {
      return null;
    }
    
    public void preStartCommand(Intent intent) {}
    
    public void registerCallback(IHmCameraControllerInterfaceCallback callback) {}
    
    public boolean setLocalCameraType(String cameraType)
    {
      return false;
    }
    
    public boolean startHmCameraStream()
    {
      return false;
    }
    
    public boolean startHmCameraStreamWithFacingType()
    {
      return false;
    }
    
    public boolean stopCameraConnect()
    {
      return false;
    }
    
    public boolean stopHmCameraStream()
    {
      return false;
    }
    
    public void switchDistributedMode(boolean enabled) {}
    
    public void unregisterCallback(IHmCameraControllerInterfaceCallback callback) {}
  }
  
  /**
   * Service-side base class. A concrete service extends Stub, implements the interface methods and
   * hands this Binder to clients; incoming transactions reach those methods through onTransact.
   */
  public static abstract class Stub
    extends Binder
    implements IHmCameraControllerInterface
  {
    /**
     * Each method has a fixed code that Stub.onTransact and Proxy must agree on. The codes are not
     * in declaration order, so renumbering or reusing one breaks any peer still using the old
     * numbers.
     */
    static final int TRANSACTION_getCurrentConnectedCameraType = 6;
    static final int TRANSACTION_getCurrentConnectedDeviceId = 5;
    static final int TRANSACTION_getCurrentConnectedDeviceModel = 11;
    static final int TRANSACTION_getCurrentConnectedDeviceName = 9;
    static final int TRANSACTION_getCurrentSelectedDeviceName = 10;
    static final int TRANSACTION_preStartCommand = 14;
    static final int TRANSACTION_registerCallback = 7;
    static final int TRANSACTION_setLocalCameraType = 4;
    static final int TRANSACTION_startHmCameraStream = 3;
    static final int TRANSACTION_startHmCameraStreamWithFacingType = 13;
    static final int TRANSACTION_stopCameraConnect = 1;
    static final int TRANSACTION_stopHmCameraStream = 2;
    static final int TRANSACTION_switchDistributedMode = 12;
    static final int TRANSACTION_unregisterCallback = 8;
    
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface on this binder returns
      // it and asInterface can skip the Proxy within the same process.
      attachInterface(this, "com.huawei.camera.controller.hm.IHmCameraControllerInterface");
    }
    
    /**
     * Returns null for a null binder. Returns the local object when the binder lives in this
     * process and implements the interface. Otherwise it wraps the binder in a new Proxy on every
     * call.
     */
    public static IHmCameraControllerInterface asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
      if ((localInterface != null) && ((localInterface instanceof IHmCameraControllerInterface))) {
        return (IHmCameraControllerInterface)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each case reads arguments in exactly the order the Proxy wrote them and calls the
     * implementation. It writes the no-exception header before any result; the Proxy consumes that
     * header with readException and then reads the value. Unknown codes fall through to
     * Binder.onTransact.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Codes 1 to 16777215 (0xFFFFFF) form the range for user calls. For these, the request must
      // begin with this interface's token or enforceInterface throws, which rejects parcels built
      // for another interface. System codes outside the range skip the check.
      if ((code >= 1) && (code <= 16777215)) {
        data.enforceInterface("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
      }
      // INTERFACE_TRANSACTION asks for the descriptor and is answered after the switch.
      if (code != IBinder.INTERFACE_TRANSACTION)
      {
        boolean success;
        String result;
        IHmCameraControllerInterfaceCallback callback;
        switch (code)
        {
        default: 
          return super.onTransact(code, data, reply, flags);
        case 14: 
          // readTypedObject reads the presence int first: 0 gives a null Intent, otherwise
          // Intent.CREATOR rebuilds the Intent from the bytes that follow.
          preStartCommand(IHmCameraControllerInterface._Parcel.readTypedObject(data, Intent.CREATOR));
          reply.writeNoException();
          return true;
        case 13: 
          success = startHmCameraStreamWithFacingType();
          reply.writeNoException();
          // Booleans go back as 1 for true and 0 for false; the Proxy reads any nonzero int as
          // true.
          reply.writeInt(success ? 1 : 0);
          return true;
        case 12: 
          // Any nonzero int counts as true, which matches the Proxy's 1/0 encoding.
          switchDistributedMode(data.readInt() != 0);
          reply.writeNoException();
          return true;
        case 11: 
          result = getCurrentConnectedDeviceModel();
          reply.writeNoException();
          // writeString accepts null, so a null getter result reaches the caller as null.
          reply.writeString(result);
          return true;
        case 10: 
          result = getCurrentSelectedDeviceName();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        case 9: 
          result = getCurrentConnectedDeviceName();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        case 8: 
          // asInterface turns the received binder into a callback object: the caller's own Stub if
          // it lives in this process, otherwise a callback Proxy. A null binder gives a null
          // callback.
          callback = IHmCameraControllerInterfaceCallback.Stub.asInterface(data.readStrongBinder());
          unregisterCallback(callback);
          reply.writeNoException();
          return true;
        case 7: 
          callback = IHmCameraControllerInterfaceCallback.Stub.asInterface(data.readStrongBinder());
          registerCallback(callback);
          reply.writeNoException();
          return true;
        case 6: 
          result = getCurrentConnectedCameraType();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        case 5: 
          result = getCurrentConnectedDeviceId();
          reply.writeNoException();
          reply.writeString(result);
          return true;
        case 4: 
          success = setLocalCameraType(data.readString());
          reply.writeNoException();
          reply.writeInt(success ? 1 : 0);
          return true;
        case 3: 
          success = startHmCameraStream();
          reply.writeNoException();
          reply.writeInt(success ? 1 : 0);
          return true;
        case 2: 
          success = stopHmCameraStream();
          reply.writeNoException();
          reply.writeInt(success ? 1 : 0);
          return true;
        case 1: 
          success = stopCameraConnect();
          reply.writeNoException();
          reply.writeInt(success ? 1 : 0);
          return true;
        }
      }
      // The reply is the bare descriptor string with no exception header, which is what a remote
      // descriptor query expects to read.
      reply.writeString("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
      return true;
    }
    
    /**
     * Client-side implementation that forwards every call to the remote binder it was built with
     * and keeps no other state.
     */
    private static class Proxy
      implements IHmCameraControllerInterface
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      /**
       * Every proxy call follows the same order. It obtains request and reply parcels, writes the
       * token, then the arguments, and transacts with flags 0, so the thread blocks until the
       * service replies. readException rethrows any exception the service reported, then the
       * result is read. Both parcels are recycled in finally even when transact or readException
       * throws.
       */
      public String getCurrentConnectedCameraType()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(6, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCurrentConnectedDeviceId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(5, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCurrentConnectedDeviceModel()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(11, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCurrentConnectedDeviceName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(9, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getCurrentSelectedDeviceName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(10, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Not declared in IHmCameraControllerInterface; returns the same descriptor string the
       * requests carry.
       */
      public String getInterfaceDescriptor()
      {
        return "com.huawei.camera.controller.hm.IHmCameraControllerInterface";
      }
      
      public void preStartCommand(Intent intent)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          // Writes 1 followed by the Intent's contents, or a lone 0 for null; readTypedObject in
          // onTransact reverses this.
          IHmCameraControllerInterface._Parcel.writeTypedObject(data, intent, 0);
          mRemote.transact(14, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerCallback(IHmCameraControllerInterfaceCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          // Sends the callback's binder, so the service can reach the callback only if it is
          // backed by one. A Default callback, whose asBinder is null, arrives as null.
          data.writeStrongInterface(callback);
          mRemote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean setLocalCameraType(String cameraType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          data.writeString(cameraType);
          mRemote.transact(4, data, reply, 0);
          reply.readException();
          // The service writes 1 or 0, and any nonzero value is read as true.
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean startHmCameraStream()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(3, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean startHmCameraStreamWithFacingType()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(13, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean stopCameraConnect()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(1, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean stopHmCameraStream()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          mRemote.transact(2, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void switchDistributedMode(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          data.writeInt(enabled ? 1 : 0);
          mRemote.transact(12, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterCallback(IHmCameraControllerInterfaceCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterface");
          data.writeStrongInterface(callback);
          mRemote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Encodes a nullable Parcelable as an int flag followed by its contents: 1 then writeToParcel
   * for a value, and a lone 0 for null. Reader and writer must stay paired, because a mismatch
   * shifts every later field in the parcel.
   */
  public static class _Parcel
  {
    private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator)
    {
      // A nonzero flag means an object follows, and the creator consumes exactly the bytes that
      // writeToParcel wrote.
      if (parcel.readInt() != 0) {
        return creator.createFromParcel(parcel);
      }
      return null;
    }
    
    private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int flags)
    {
      if (value != null)
      {
        parcel.writeInt(1);
        // flags are passed straight to writeToParcel; preStartCommand passes 0.
        value.writeToParcel(parcel, flags);
        return;
      }
      parcel.writeInt(0);
    }
  }
}
