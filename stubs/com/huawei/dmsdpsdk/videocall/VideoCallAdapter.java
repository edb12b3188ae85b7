/*
 * Stand-in for com.huawei.dmsdpsdk.videocall.VideoCallAdapter of the maker's distributed-device SDK (DMSDP): the
 * adapter through which an app connects remote devices and uses their cameras. Its members go by the short names the
 * app calls.
 */
package com.huawei.dmsdpsdk.videocall;

import android.content.Context;
import android.util.Log;

import com.huawei.dmsdpsdk.DMSDPDevice;
import com.huawei.dmsdpsdk.DMSDPDeviceService;
import com.huawei.dmsdpsdk.DMSDPListener;

import java.util.Map;

/**
 * The adapter to the distributed-device service. This platform has no such service and no remote devices: asking for
 * an adapter ({@code q}) never delivers one, and the calls of an adapter ({@code p} connect, {@code r} disconnect,
 * {@code u} request a device's services, {@code v} start and {@code w} stop a service) fail.
 */
public class VideoCallAdapter {
    private static final String TAG = "VideoCallAdapter";

    /**
     * What the calls give when they fail: no remote device is reachable.
     */
    private static final int FAIL = -1;

    private DMSDPListener listener;

    private VideoCallAdapter() {
    }

    /**
     * Asks for an adapter, given to the callback once the distributed-device service is bound.
     *
     * @param context the context
     * @param callback told the adapter, or that the service died
     * @return false: there is no distributed-device service on this platform, so no adapter comes
     */
    public static boolean q(Context context, VideoCallAdapterCallback callback) {
        Log.i(TAG, "no distributed-device service on this platform");
        return false;
    }

    /**
     * Connects a remote device.
     *
     * @param device the device
     * @return the result code
     */
    public int p(DMSDPDevice device) {
        return FAIL;
    }

    /**
     * Disconnects a remote device.
     *
     * @param device the device
     * @return the result code
     */
    public int r(DMSDPDevice device) {
        return FAIL;
    }

    /**
     * Sets the listener told about devices and services.
     *
     * @param listener the listener
     * @return the result code
     */
    public int s(DMSDPListener listener) {
        this.listener = listener;
        return 0;
    }

    /**
     * Releases the adapter.
     */
    public void t() {
        listener = null;
    }

    /**
     * Asks a connected device for its services.
     *
     * @param device the device
     * @param data what is asked, by key
     * @return the result code
     */
    public int u(DMSDPDevice device, Map<Integer, String> data) {
        return FAIL;
    }

    /**
     * Starts a service of a device.
     *
     * @param service the service
     * @param type how it is started
     * @return the result code
     */
    public int v(DMSDPDeviceService service, int type) {
        return FAIL;
    }

    /**
     * Stops a service of a device.
     *
     * @param service the service
     * @return the result code
     */
    public int w(DMSDPDeviceService service) {
        return FAIL;
    }

    /**
     * Told when an adapter is got and when the service behind it dies.
     */
    public interface VideoCallAdapterCallback {
        /**
         * Called with the adapter.
         *
         * @param adapter the adapter
         */
        void onAdapterGet(VideoCallAdapter adapter);

        /**
         * Called when the distributed-device service dies.
         */
        void onBinderDied();
    }
}
