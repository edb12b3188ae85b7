/*
 * Connects to a gimbal accessory through a library loaded at run time. registerGimbalService loads
 * a split, looks up a static getInstance method on a connection class by reflection and hands that
 * instance the listener. It connects at once if a bonded gimbal is already linked over Bluetooth,
 * then registers a receiver for Bluetooth ACL connect and disconnect events, which call
 * connectGimbal or disconnectGimbal when AppUtil.isGimbalDevice accepts the device name. The
 * resolved class and method are static, so all instances share them, and they are resolved again
 * only while one of them is still null. Each reflective call fetches the instance anew and acts
 * only if it implements GimbalConnectionInterface.
 */
package com.huawei.camera2.platform;

import app.common.util.text.LogHelper;

import android.content.IntentFilter;

import com.huawei.camera2.api.platform.gimbal.GimbalConnectionInterface;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.broadcast.BluetoothConnectReceiver;
import app.camera.plugins.SplitPluginLoader;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultGimbalSdkService implements GimbalSdkService {
    private static final String TAG = "DefaultGimbalSdkService";
    /**
     * Both stay null until initGimbalLib succeeds; every operation that uses them does nothing
     * while either is null.
     */
    private static Method getInstanceMethod = null;
    private static Class gimbalConnectionClass = null;
    private GimbalConnectionListener gimbalConnectionListener;
    /**
     * Only connect and disconnect events are acted on; Bluetooth on, off and bonding events are
     * ignored.
     */
    private BluetoothConnectReceiver.OnBleConnectListener bleConnectListener = new BluetoothConnectReceiver.OnBleConnectListener() {

        @Override
        public void onBluetoothOff() {
        }

        @Override
        public void onBluetoothOn() {
        }

        @Override
        public void onDeviceConnected(String name) {
            Log.debug(DefaultGimbalSdkService.TAG, "onDeviceConnected");
            if (AppUtil.isGimbalDevice(name)) {
                DefaultGimbalSdkService defaultGimbalSdkService = DefaultGimbalSdkService.this;
                // Uses the listener stored by registerGimbalService, which is null after
                // unregisterGimbalService, so a connect failure in that state is not reported to
                // anyone.
                defaultGimbalSdkService.connectGimbal(defaultGimbalSdkService.gimbalConnectionListener);
            }
        }

        @Override
        public void onDeviceDisconnected(String name) {
            Log.debug(DefaultGimbalSdkService.TAG, "onDeviceDisconnected");
            if (AppUtil.isGimbalDevice(name)) {
                DefaultGimbalSdkService.this.disconnectGimbal();
            }
        }

        @Override
        public void onDeviceBounded() {
        }
    };
    private BluetoothConnectReceiver bluetoothReceiver;

    private void initBroadCastReceiver() {
        Log.debug(TAG, "initBroadCastReceiver");
        this.bluetoothReceiver = new BluetoothConnectReceiver();
        // Only ACL link changes are subscribed to, so a gimbal already connected when this runs is
        // handled by the explicit check in registerGimbalService, not by this receiver.
        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        this.bluetoothReceiver.setListener(this.bleConnectListener);
        AppUtil.getContext().registerReceiver(this.bluetoothReceiver, filter);
    }

    // Loads the gimbal split and resolves GimbalConnection.getInstance() by reflection.
    private void initGimbalLib() {
        Log begin = Log.begin(TAG, "initGimbalLib");
        // The split is loaded before Class.forName so that the connection class can be resolved
        // from it.
        SplitPluginLoader.loadSplit(AppUtil.getContext(), "GimbalLib");
        try {
            gimbalConnectionClass = Class.forName("com.huawei.camera2.mode.story.gimbal.GimbalConnection");
            getInstanceMethod = gimbalConnectionClass.getDeclaredMethod("getInstance", new Class[0]);
        } catch (ClassNotFoundException e) {
            // On either failure the fields are left unusable, and the next registerGimbalService
            // call retries because it checks both for null.
            Log.error(TAG, LogHelper.newBuilder("Initialize GimbalConnection failed, ClassNotFoundException : ").append(CameraUtil.getExceptionMessage(e)).toString());
            gimbalConnectionClass = null;
        } catch (NoSuchMethodException e) {
            Log.error(TAG, LogHelper.newBuilder("Initialize GimbalConnection failed, NoSuchMethodException : ").append(CameraUtil.getExceptionMessage(e)).toString());
            getInstanceMethod = null;
        }
        begin.end();
    }

    private void removeBroadCastReceiver() {
        BluetoothConnectReceiver bluetoothConnectReceiver = this.bluetoothReceiver;
        if (bluetoothConnectReceiver != null) {
            // The listener is detached before unregistering, and the field is cleared so that a
            // second call does nothing.
            bluetoothConnectReceiver.setListener(null);
            AppUtil.getContext().unregisterReceiver(this.bluetoothReceiver);
            this.bluetoothReceiver = null;
        }
    }

    private void setConnectionListener(GimbalConnectionListener listener) {
        if (!(gimbalConnectionClass == null || getInstanceMethod == null)) {
            try {
                // getInstance is static, so it is invoked with a null target; a returned object of
                // another type is skipped without a log.
                Object instance = getInstanceMethod.invoke(null, new Object[0]);
                if (instance instanceof GimbalConnectionInterface) {
                    ((GimbalConnectionInterface) instance).setConnectionListener(listener);
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.error(TAG, LogHelper.newBuilder("GimbalConnection.disconnect failed, ").append(CameraUtil.getExceptionMessage(e)).toString());
            }
        }
    }

    @Override
    public void connectGimbal(GimbalSdkService.GimbalConnectionListener listener) {
        // The listener hears only about a failure of the reflective call itself; nothing is
        // reported on success, and nothing happens at all when the library was not resolved.
        if (gimbalConnectionClass != null && getInstanceMethod != null) {
            Log begin = Log.begin(TAG, "GimbalConnection.connect");
            try {
                Object instance = getInstanceMethod.invoke(null, new Object[0]);
                if (instance instanceof GimbalConnectionInterface) {
                    ((GimbalConnectionInterface) instance).connect();
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.error(TAG, LogHelper.newBuilder("GimbalConnection.connect failed, ").append(CameraUtil.getExceptionMessage(e)).toString());
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
            begin.end();
        }
    }

    @Override
    public void disconnectGimbal() {
        if (gimbalConnectionClass != null && getInstanceMethod != null) {
            try {
                Object instance = getInstanceMethod.invoke(null, new Object[0]);
                if (instance instanceof GimbalConnectionInterface) {
                    ((GimbalConnectionInterface) instance).disconnect();
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.error(TAG, LogHelper.newBuilder("GimbalConnection.disconnect failed, ").append(CameraUtil.getExceptionMessage(e)).toString());
            }
        }
    }

    @Override
    public void registerGimbalService(GimbalSdkService.GimbalConnectionListener listener) {
        Log begin = Log.begin(TAG, "registerGimbalService");
        if (gimbalConnectionClass == null || getInstanceMethod == null) {
            initGimbalLib();
        }
        this.gimbalConnectionListener = listener;
        // The listener is set on the connection before the connect attempt below, so it is in
        // place when connect() runs.
        setConnectionListener(listener);
        if (AppUtil.isGimbalDeviceBonded() && AppUtil.isBlueToothDeviceConnected()) {
            connectGimbal(listener);
        }
        // The receiver is created and registered on every call of this method.
        initBroadCastReceiver();
        begin.end();
    }

    @Override
    public void unregisterGimbalService() {
        Log begin = Log.begin(TAG, "unregisterGimbalService");
        this.gimbalConnectionListener = null;
        setConnectionListener(null);
        removeBroadCastReceiver();
        begin.end();
    }
}
