/*
 * Defines the callback contract a camera-controller service uses to notify a client. It covers
 * connection state, events, camera switches, service availability and remote facing abilities, and
 * travels over Binder the same way as the controller interface. The client extends Stub and passes
 * it through registerCallback. The sending side gets a Proxy from Stub.asInterface, packs calls
 * into Parcels, and onTransact dispatches them by code to the client's methods. Every call waits
 * for a reply; only onUpdateRemoteCameraFacingAbility sends data back, copying array contents to
 * the caller.
 */
package com.huawei.camera.controller.hm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * No argument is checked in this file, so null strings and a null array pass through unchanged.
 */
public interface IHmCameraControllerInterfaceCallback
  extends IInterface
{
  /**
   * This descriptor differs from the controller's, so a controller request sent to a callback
   * binder fails enforceInterface.
   */
  public static final String DESCRIPTOR = "com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback";
  
  public abstract void localCameraConnect(String cameraId) throws RemoteException;
  
  public abstract void onConnectStateChange(String deviceId, int state) throws RemoteException;
  
  public abstract void onEventCallback(String eventName, String eventValue, int eventCode) throws RemoteException;
  
  public abstract void onSimpleConnectStateChange(String deviceId, int state, String info, String extra) throws RemoteException;
  
  public abstract void onSwitchCameraBegin(String deviceId, String fromCamera, String toCamera, String extra) throws RemoteException;
  
  public abstract void onUpdateDorvotixServiceState(boolean available, String serviceName) throws RemoteException;
  
  public abstract void onUpdateRemoteCameraFacingAbility(String[] facingAbilities) throws RemoteException;
  
  /**
   * No-op implementation that ignores every notification; its asBinder returns null, so it has no
   * binder to register with a service.
   */
  public static class Default
    implements IHmCameraControllerInterfaceCallback
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void localCameraConnect(String cameraId) {}
    
    public void onConnectStateChange(String deviceId, int state) {}
    
    public void onEventCallback(String eventName, String eventValue, int eventCode) {}
    
    public void onSimpleConnectStateChange(String deviceId, int state, String info, String extra) {}
    
    public void onSwitchCameraBegin(String deviceId, String fromCamera, String toCamera, String extra) {}
    
    public void onUpdateDorvotixServiceState(boolean available, String serviceName) {}
    
    public void onUpdateRemoteCameraFacingAbility(String[] facingAbilities) {}
  }
  
  public static abstract class Stub
    extends Binder
    implements IHmCameraControllerInterfaceCallback
  {
    /**
     * These codes must match between onTransact and Proxy and are independent of the controller's
     * codes, which reuse the same numbers.
     */
    static final int TRANSACTION_localCameraConnect = 2;
    static final int TRANSACTION_onConnectStateChange = 1;
    static final int TRANSACTION_onEventCallback = 4;
    static final int TRANSACTION_onSimpleConnectStateChange = 3;
    static final int TRANSACTION_onSwitchCameraBegin = 7;
    static final int TRANSACTION_onUpdateDorvotixServiceState = 5;
    static final int TRANSACTION_onUpdateRemoteCameraFacingAbility = 6;
    
    public Stub()
    {
      // Lets asInterface return this object directly when the callback and its caller share a
      // process.
      attachInterface(this, "com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
    }
    
    /**
     * Null binder gives null, a same-process binder gives the local object, and any other binder
     * is wrapped in a new Proxy.
     */
    public static IHmCameraControllerInterfaceCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
      if ((localInterface != null) && ((localInterface instanceof IHmCameraControllerInterfaceCallback))) {
        return (IHmCameraControllerInterfaceCallback)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Every case writes the no-exception header after the callback returns, so the sender stays
     * blocked until the client's method has finished.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Requests with user codes 1 to 16777215 must carry this interface's token, or
      // enforceInterface throws before any argument is read.
      if ((code >= 1) && (code <= 16777215)) {
        data.enforceInterface("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
      }
      // INTERFACE_TRANSACTION is answered with the descriptor below.
      if (code != IBinder.INTERFACE_TRANSACTION)
      {
        String[] facingAbilities;
        switch (code)
        {
        default: 
          return super.onTransact(code, data, reply, flags);
        case 7: 
          // Java evaluates arguments left to right, so the reads take deviceId, fromCamera,
          // toCamera and extra in the order the Proxy wrote them; the same holds for the other
          // multi-argument cases.
          onSwitchCameraBegin(data.readString(), data.readString(), data.readString(), data.readString());
          reply.writeNoException();
          return true;
        case 6: 
          // createStringArray returns a new array, or null when the sender wrote a null array.
          facingAbilities = data.createStringArray();
          onUpdateRemoteCameraFacingAbility(facingAbilities);
          reply.writeNoException();
          // The array is written back after the callback returns, so any element changes the
          // callback made reach the Proxy, which copies them into the sender's array.
          reply.writeStringArray(facingAbilities);
          return true;
        case 5: 
          // The boolean is read first, as an int where nonzero means true, and serviceName is read
          // after it.
          onUpdateDorvotixServiceState(data.readInt() != 0, data.readString());
          reply.writeNoException();
          return true;
        case 4: 
          onEventCallback(data.readString(), data.readString(), data.readInt());
          reply.writeNoException();
          return true;
        case 3: 
          onSimpleConnectStateChange(data.readString(), data.readInt(), data.readString(), data.readString());
          reply.writeNoException();
          return true;
        case 2: 
          localCameraConnect(data.readString());
          reply.writeNoException();
          return true;
        case 1: 
          onConnectStateChange(data.readString(), data.readInt());
          reply.writeNoException();
          return true;
        }
      }
      reply.writeString("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
      return true;
    }
    
    /**
     * Sending-side implementation that forwards each notification to the client's binder and holds
     * nothing else.
     */
    private static class Proxy
      implements IHmCameraControllerInterfaceCallback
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
      
      public String getInterfaceDescriptor()
      {
        return "com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback";
      }
      
      public void localCameraConnect(String cameraId)
        throws RemoteException
      {
        // Like the controller proxy, each method writes the token and arguments, blocks in
        // transact with flags 0, rethrows any remote exception via readException, and recycles
        // both parcels in finally.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          data.writeString(cameraId);
          mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onConnectStateChange(String deviceId, int state)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          data.writeString(deviceId);
          data.writeInt(state);
          mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onEventCallback(String eventName, String eventValue, int eventCode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          data.writeString(eventName);
          data.writeString(eventValue);
          data.writeInt(eventCode);
          mRemote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onSimpleConnectStateChange(String deviceId, int state, String info, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          data.writeString(deviceId);
          data.writeInt(state);
          data.writeString(info);
          data.writeString(extra);
          mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onSwitchCameraBegin(String deviceId, String fromCamera, String toCamera, String extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          data.writeString(deviceId);
          data.writeString(fromCamera);
          data.writeString(toCamera);
          data.writeString(extra);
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
      
      public void onUpdateDorvotixServiceState(boolean available, String serviceName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          // available is sent as 1 or 0 ahead of serviceName, matching the read order in
          // onTransact.
          data.writeInt(available ? 1 : 0);
          data.writeString(serviceName);
          mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void onUpdateRemoteCameraFacingAbility(String[] facingAbilities)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback");
          // Writes the array's length and then its elements; a null array is written as length -1.
          data.writeStringArray(facingAbilities);
          mRemote.transact(6, data, reply, 0);
          reply.readException();
          // readStringArray fills the existing array in place, and Parcel throws if the reply's
          // length differs from the array's length.
          reply.readStringArray(facingAbilities);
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
}
