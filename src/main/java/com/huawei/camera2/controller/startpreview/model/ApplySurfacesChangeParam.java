/*
 * Holds the options for a surfaces change request: four boolean flags, the start preview type and
 * a capture session state callback. Instances come from build() and are filled by chained setters
 * that each return this. Fields never set stay false or null.
 */
package com.huawei.camera2.controller.startpreview.model;

import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.controller.startpreview.StartPreviewInterface;

/**
 * Apply surfaces change parameter holder.
 *
 */
public class ApplySurfacesChangeParam {
    private boolean needRemoveSharingSurface;
    private boolean isHighSpeed;
    private boolean needCreateSession;

    private boolean isRestartSingleSessionInTwins;
    private StartPreviewInterface.StartPreviewType startPreviewType;
    private HwCallback.HwCaptureSessionStateCallback callback;

    /**
     * Returns a fresh instance for a setter chain, e.g.
     * build().setHighSpeed(true).setCallback(cb), where unset fields keep their defaults.
     */
    public static ApplySurfacesChangeParam build() {
        return new ApplySurfacesChangeParam();
    }

    public HwCallback.HwCaptureSessionStateCallback getCallback() {
        return callback;
    }

    public StartPreviewInterface.StartPreviewType getStartPreviewType() {
        return startPreviewType;
    }

    public boolean isHighSpeed() {
        return isHighSpeed;
    }

    public boolean isNeedCreateSession() {
        return needCreateSession;
    }

    public boolean isNeedRemoveSharingSurface() {
        return needRemoveSharingSurface;
    }

    public boolean isRestartSingleSessionInTwins() {
        return isRestartSingleSessionInTwins;
    }

    /**
     * Shares the getter's name: with an argument it sets the flag and returns this, and without
     * one it reads the flag.
     */
    public ApplySurfacesChangeParam isRestartSingleSessionInTwins(boolean isRestartSingleSessionInTwins) {
        this.isRestartSingleSessionInTwins = isRestartSingleSessionInTwins;
        return this;
    }

    public ApplySurfacesChangeParam needCreateSession(boolean needCreateSession) {
        this.needCreateSession = needCreateSession;
        return this;
    }

    public ApplySurfacesChangeParam needRemoveSharingSurface(boolean needRemoveSharingSurface) {
        this.needRemoveSharingSurface = needRemoveSharingSurface;
        return this;
    }

    /**
     * A null callback is stored as given, and nothing here checks it.
     */
    public ApplySurfacesChangeParam setCallback(HwCallback.HwCaptureSessionStateCallback callback) {
        this.callback = callback;
        return this;
    }

    public ApplySurfacesChangeParam setHighSpeed(boolean highSpeed) {
        isHighSpeed = highSpeed;
        return this;
    }

    /**
     * If this is never called, getStartPreviewType returns null.
     */
    public ApplySurfacesChangeParam setStartPreviewType(StartPreviewInterface.StartPreviewType startPreviewType) {
        this.startPreviewType = startPreviewType;
        return this;
    }
}
