/*
 * Connects to a gimbal over Bluetooth through a connection class that is loaded from a split and
 * reached only by reflection. registerGimbalService loads the split and caches the class and its
 * static getInstance method in static fields. It then hands the caller's listener to that instance
 * and connects at once if a gimbal is already bonded and connected. Finally it registers a
 * receiver for Bluetooth ACL connect and disconnect broadcasts, which drive connectGimbal and
 * disconnectGimbal through bleConnectListener. unregisterGimbalService clears the listener and
 * unregisters the receiver. Every gimbal call does nothing while the reflective lookup has not
 * succeeded.
 */
package camera.service;

import android.content.IntentFilter;

import app.camera.plugins.SplitPluginLoader;

import com.huawei.camera2.api.platform.gimbal.GimbalConnectionInterface;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.platform.service.GimbalSdkService.GimbalConnectionListener;
import com.huawei.camera2.broadcast.BluetoothConnectReceiver;
import com.huawei.camera2.broadcast.BluetoothConnectReceiver.OnBleConnectListener;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class GimbalSdkServiceImpl implements GimbalSdkService {
    public static final int DEFAULT_CODE = 0;
    /**
     * Shared by every instance, so once both are resolved, later registrations skip loading the
     * split. If resolution failed, the missing one stays null and the next registration tries
     * again.
     */
    private static Class gimbalClass;
    private static Method gimbalMethod;
    private BluetoothConnectReceiver bluetoothReceiver;
    /**
     * Only connect and disconnect events are acted on; Bluetooth on, off and bonding events are
     * ignored.
     */
    private OnBleConnectListener bleConnectListener = new OnBleConnectListener() {
        @Override
        public void onBluetoothOff() {
        }

        @Override
        public void onBluetoothOn() {
        }

        @Override
        public void onDeviceBounded() {
        }

        @Override
        public void onDeviceDisconnected(String address) {
            Log.debug("q", "onDeviceDisconnected");
            // Events from non-gimbal devices are filtered out by address.
            if (AppUtil.isGimbalDevice(address)) {
                GimbalSdkServiceImpl.this.disconnectGimbal();
            }
        }

        @Override
        public void onDeviceConnected(String address) {
            Log.debug("q", "onDeviceConnected");
            if (AppUtil.isGimbalDevice(address)) {
                // Uses the listener stored at registration. That listener is null after
                // unregisterGimbalService, so a failed connect then notifies no one.
                GimbalSdkServiceImpl.this.connectGimbal(GimbalSdkServiceImpl.this.connectionListener);
            }
        }
    };
    private GimbalConnectionListener connectionListener;

    /**
     * Installs the listener on the instance returned by getInstance, or clears it when given null.
     * Does nothing while the lookup has not succeeded, and reflective failures are only logged.
     */
    private static void applyConnectionListener(GimbalConnectionListener callback) {
        if (gimbalClass != null && gimbalMethod != null) {
            try {
                // getInstance is called as a static method, so no receiver object is passed.
                Object object = gimbalMethod.invoke(null);
                // A result of any other type, including null, is skipped without error.
                if (object instanceof GimbalConnectionInterface) {
                    ((GimbalConnectionInterface) object).setConnectionListener(callback);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.error("q", "GimbalConnection.disconnect failed, " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    @Override
    public void connectGimbal(GimbalConnectionListener callback) {
        if (gimbalClass != null && gimbalMethod != null) {
            Log log = Log.begin("q", "GimbalConnection.connect");
            try {
                Object object = gimbalMethod.invoke(null);
                if (object instanceof GimbalConnectionInterface) {
                    ((GimbalConnectionInterface) object).connect();
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.error("q", "GimbalConnection.connect failed, " + CameraUtil.getExceptionMessage(e));
                // Only a failure of the reflective call itself reaches onConnectFailed here. The
                // callback may be null, as when the call comes from a broadcast after
                // unregistering.
                if (callback != null) {
                    callback.onConnectFailed();
                }
            }
            // Placed outside the try so the timing span is closed on both success and failure.
            log.end();
        }
    }

    @Override
    public void disconnectGimbal() {
        if (gimbalClass != null && gimbalMethod != null) {
            try {
                Object object = gimbalMethod.invoke(null);
                if (object instanceof GimbalConnectionInterface) {
                    ((GimbalConnectionInterface) object).disconnect();
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.error("q", "GimbalConnection.disconnect failed, " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    @Override
    public void registerGimbalService(GimbalConnectionListener callback) {
        Log begin = Log.begin("q", "registerGimbalService");
        // A fresh load runs if either half is missing, so a partly resolved state is retried as a
        // whole.
        if (gimbalClass == null || gimbalMethod == null) {
            // Load the gimbal split and resolve GimbalConnection.getInstance() by reflection
            Log newChild = Log.begin("q", "initGimbalLib");
            SplitPluginLoader.loadSplit(AppUtil.getContext(), "GimbalLib");
            try {
                Class gimbalConnectionClass = Class.forName("com.huawei.camera2.mode.story.gimbal.GimbalConnection");
                gimbalClass = gimbalConnectionClass;
                gimbalMethod = gimbalConnectionClass.getDeclaredMethod("getInstance", new Class[0]);
            } catch (ClassNotFoundException e) {
                Log.error("q", "Initialize GimbalConnection failed, ClassNotFoundException : " + CameraUtil.getExceptionMessage(e));
                // Only the field for the failed step is cleared; the other keeps its value.
                gimbalClass = null;
            } catch (NoSuchMethodException e2) {
                Log.error("q", "Initialize GimbalConnection failed, NoSuchMethodException : " + CameraUtil.getExceptionMessage(e2));
                gimbalMethod = null;
            }
            newChild.end();
        }
        // Stored before connecting, so broadcast-driven connects later reuse the same listener.
        this.connectionListener = callback;
        applyConnectionListener(callback);
        // The immediate connect covers a link that was already up before the receiver below was
        // registered.
        if (AppUtil.isGimbalDeviceBonded() && AppUtil.isBlueToothDeviceConnected()) {
            connectGimbal(callback);
        }
        Log.debug("q", "initBroadCastReceiver");
        // A new receiver is created and registered on each call; unregisterGimbalService
        // unregisters only the one held in this field.
        this.bluetoothReceiver = new BluetoothConnectReceiver();
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        this.bluetoothReceiver.setListener(this.bleConnectListener);
        AppUtil.getContext().registerReceiver(this.bluetoothReceiver, filter);
        begin.end();
    }

    @Override
    public void unregisterGimbalService() {
        Log begin = Log.begin("q", "unregisterGimbalService");
        // The listener is detached from both this service and the gimbal instance before the
        // receiver is removed.
        this.connectionListener = null;
        applyConnectionListener(null);
        // Guarded so that unregistering without a prior registration skips unregisterReceiver,
        // which throws for a receiver that is not registered.
        if (this.bluetoothReceiver != null) {
            this.bluetoothReceiver.setListener(null);
            AppUtil.getContext().unregisterReceiver(this.bluetoothReceiver);
            this.bluetoothReceiver = null;
        }
        begin.end();
    }
}
