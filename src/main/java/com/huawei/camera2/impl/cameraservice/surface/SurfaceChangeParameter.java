/*
 * Holds the boolean options for one surface change. They are set together through the constructor,
 * can be changed one at a time through setters and are read back through getters. The class holds
 * no other logic.
 */
package com.huawei.camera2.impl.cameraservice.surface;

/**
 * param config for surface change
 */
public class SurfaceChangeParameter {
    private boolean isForceCreateSession;
    private boolean isHighSpeed;
    private boolean isNeedRemoveSharingSurface;
    private boolean isRestartSingleSessionInTwins;
    private boolean isServiceHostQuickStart;

    /**
     * The arguments are not in field order: high-speed comes first and force-create comes third,
     * so positional calls must follow this signature exactly.
     */
    public SurfaceChangeParameter(boolean isHighSpeed, boolean isNeedRemoveSharingSurface,
                                  boolean isForceCreateSession, boolean isRestartSingleSessionInTwins) {
        this.isHighSpeed = isHighSpeed;
        this.isNeedRemoveSharingSurface = isNeedRemoveSharingSurface;
        this.isRestartSingleSessionInTwins = isRestartSingleSessionInTwins;
        this.isForceCreateSession = isForceCreateSession;
    }

    public boolean isForceCreateSession() {
        return isForceCreateSession;
    }

    public boolean isHighSpeed() {
        return isHighSpeed;
    }

    public boolean isNeedRemoveSharingSurface() {
        return isNeedRemoveSharingSurface;
    }

    public boolean isRestartSingleSessionInTwins() {
        return isRestartSingleSessionInTwins;
    }

    /**
     * Setters change the object in place, so any code holding the same instance sees the new flag
     * value.
     */
    public void setForceCreateSession(boolean isForceCreateSession) {
        this.isForceCreateSession = isForceCreateSession;
    }

    public void setHighSpeed(boolean isHighSpeed) {
        this.isHighSpeed = isHighSpeed;
    }

    public void setNeedRemoveSharingSurface(boolean isNeedRemoveSharingSurface) {
        this.isNeedRemoveSharingSurface = isNeedRemoveSharingSurface;
    }

    public void setRestartSingleSessionInTwins(boolean isRestartSingleSessionInTwins) {
        this.isRestartSingleSessionInTwins = isRestartSingleSessionInTwins;
    }

}
