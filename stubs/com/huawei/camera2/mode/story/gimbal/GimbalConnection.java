/*
 * Stand-in for com.huawei.camera2.mode.story.gimbal.GimbalConnection, the gimbal library that the camera loads from its
 * "GimbalLib" split to drive a Bluetooth hand-held gimbal. The gimbal is a device: here the connection follows the calls
 * that the camera makes when the platform reports the gimbal's Bluetooth link, and the gimbal's moves go nowhere.
 */
package com.huawei.camera2.mode.story.gimbal;

import android.graphics.Rect;

import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.gimbal.GimbalConnectionInterface;
import com.huawei.camera2.api.platform.gimbal.GimbalPathPosition;
import com.huawei.camera2.api.platform.gimbal.GimbalTrackingParam;
import com.huawei.camera2.api.platform.service.GimbalSdkService;

import java.util.List;

/**
 * The one connection to the gimbal; it tells its listener each change of state, and hands it the commands once
 * connected.
 */
public final class GimbalConnection implements GimbalConnectionInterface, GimbalCommandInterface {
    private static final GimbalConnection INSTANCE = new GimbalConnection();

    private GimbalConnectionState state = GimbalConnectionState.DISCONNECTED;

    private GimbalSdkService.GimbalConnectionListener listener;

    private GimbalConnection() {
    }

    /**
     * Returns the connection.
     *
     * @return the connection
     */
    public static GimbalConnection getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void connect() {
        if (state == GimbalConnectionState.CONNECTED) {
            return;
        }
        state = GimbalConnectionState.CONNECTING;
        if (listener != null) {
            listener.onConnecting();
        }
        state = GimbalConnectionState.CONNECTED;
        if (listener != null) {
            listener.onConnected(this);
        }
    }

    @Override
    public synchronized void disconnect() {
        if (state == GimbalConnectionState.DISCONNECTED) {
            return;
        }
        state = GimbalConnectionState.DISCONNECTED;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public synchronized GimbalConnectionState getCurrentGimbalConnectionState() {
        return state;
    }

    @Override
    public synchronized void setConnectionListener(GimbalSdkService.GimbalConnectionListener connectionListener) {
        listener = connectionListener;
    }

    @Override
    public void runGimbalTracking(Rect previewArea, GimbalTrackingParam params) {
    }

    @Override
    public void stopGimbalTracking() {
    }

    @Override
    public void startStory(List<GimbalPathPosition> points, int mode, boolean slowDown) {
    }

    @Override
    public void stopStory() {
    }
}
