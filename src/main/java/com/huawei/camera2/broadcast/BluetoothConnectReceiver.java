/*
 * Turns Bluetooth system broadcasts into calls on one optional listener. onReceive wraps the
 * intent in SafeIntent, switches on the action and hands it to one of four handlers. Each handler
 * reads the extra it needs and calls the matching listener method. Adapter state changes, ACL
 * connects and disconnects, and bond changes are handled. A null action or any other action is
 * ignored, and with no listener set every event is dropped after its extras are read.
 */
package com.huawei.camera2.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.secure.android.common.intent.SafeIntent;

/**
 * Bluetooth connection receiver
 *
 */
public final class BluetoothConnectReceiver extends BroadcastReceiver {
    /**
     * The single receiver of callbacks: setListener replaces it, and setting null silences every
     * event.
     */
    private OnBleConnectListener listener;

    /**
     * Bluetooth action listener
     */
    public interface OnBleConnectListener {
        void onBluetoothOn();

        void onBluetoothOff();

        void onDeviceConnected(String deviceName);

        void onDeviceDisconnected(String deviceName);

        void onDeviceBounded();
    }

    public final void setListener(OnBleConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                handleStateChanged(safeIntent);
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                handleDeviceConnected(safeIntent);
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                handleDeviceDisconnected(safeIntent);
                break;

            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                handleDeviceBounded(safeIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the bond state from the device object rather than from an intent extra. Only
     * BOND_BONDED notifies; BOND_BONDING and BOND_NONE are ignored.
     */
    private void handleDeviceBounded(SafeIntent intent) {
        BluetoothDevice bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bleDevice == null) {
            return;
        }
        int state = bleDevice.getBondState();
        if (state == BluetoothDevice.BOND_BONDED && listener != null) {
            listener.onDeviceBounded();
        }
    }

    private void handleStateChanged(SafeIntent intent) {
        // ERROR is the fallback when the extra is missing, so a missing state matches neither
        // branch. The transitional STATE_TURNING_ON and STATE_TURNING_OFF states are ignored as
        // well.
        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (bluetoothState == BluetoothAdapter.STATE_OFF) {
            // Bluetooth is off
            if (listener != null) {
                listener.onBluetoothOff();
            }
        } else if (bluetoothState == BluetoothAdapter.STATE_ON) {
            // Bluetooth is on
            if (listener != null) {
                listener.onBluetoothOn();
            }
        }
    }

    private void handleDeviceConnected(SafeIntent intent) {
        Log.debug("BluetoothConnectReceiver", "handleDeviceConnected");
        BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (connectedDevice == null) {
            // A broadcast without the device extra stops here, before the listener is reached.
            return;
        }
        if (listener != null) {
            // BluetoothDevice.getName can return null, and that value reaches the listener
            // unchanged.
            listener.onDeviceConnected(connectedDevice.getName());
        }
    }

    private void handleDeviceDisconnected(SafeIntent intent) {
        Log.debug("BluetoothConnectReceiver", "handleDeviceDisconnected");
        BluetoothDevice disconnectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (disconnectedDevice == null) {
            return;
        }
        if (listener != null) {
            // Same lookup as on connect, so a null device name is passed on as is here too.
            listener.onDeviceDisconnected(disconnectedDevice.getName());
        }
    }

}
