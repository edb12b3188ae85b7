/*
 * Base camera module that records when a camera launch began and passes launch flags on in a
 * Bundle. onCreateTasks takes the start time from intent extras for a rapid start or an
 * outer-to-inner start, and otherwise from the clock. It then fills extraInfoCarrierBundle for the
 * secure camera, sub-screen and outer-to-inner cases. The front-beauty preview size is carried
 * across launches through the "persist_on_awhile" preference: updateFrontBeautyPreviewSize loads
 * it into previewSize for secure camera, and writeFrontBeautyPreviewSize writes it back or
 * replaces it with null.
 */
package com.huawei.camera2.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Size;

import com.huawei.camera.controller.CameraModule;
import com.huawei.camera.controller.CameraQuickStarterManager;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import app.environment.CameraEnvironmentImpl;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.BalProductUtil;

/**
 * Implement basic initialization classes
 */
public abstract class CameraApi2ModuleBase extends CameraModule {
    private static final String TAG = "CameraApi2ModuleBase";
    /**
     * Set from the recreated argument in onCreateTasks, not from the intent. It decides both the
     * secure bundle entries and whether the stored preview size is read.
     */
    protected boolean isSecureCamera;
    /**
     * Launch start time in milliseconds. It stays at its previous value (0 on a first create) when
     * a rapid start supplies no time.
     */
    private long mStartTime;

    /**
     * The correct preview size. When the last mode is the beautification front camera, it needs to be updated.
     */
    protected Size previewSize = null;

    /**
     * Carrier Bundle for module temporary storage data
     */
    protected Bundle extraInfoCarrierBundle;

    /**
     * Constructor for framework
     *
     * @param content content
     */
    public CameraApi2ModuleBase(Activity content) {
        super(content);
    }

    /**
     * Wraps the hosting activity's current intent on each call, so all extras below are read
     * through SafeIntent.
     */
    public SafeIntent getSafeIntent() {
        Intent intent = getContent().getIntent();
        return new SafeIntent(intent);
    }

    @Override
    protected void onPauseTasks() {
    }

    @Override
    protected void onResumeTasks() {
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onDestroyTasks() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public boolean isSecureCamera() {
        return isSecureCamera;
    }

    @Override
    protected boolean onCreateTasks(Bundle savedInstanceState, boolean recreated, CameraQuickStarterManager manager) {
        isSecureCamera = recreated;
        SafeIntent safeIntent = getSafeIntent();
        boolean isStartingFromOuterToInner = safeIntent.getBooleanExtra("outerToInner", false);

        // A rapid start takes priority over outer-to-inner. A missing or zero rapidStartTime only
        // logs and leaves mStartTime unchanged; it does not fall back to the clock.
        if (safeIntent.getBooleanExtra("isStartingFromRapid", false)) {
            long rapidStartTime = safeIntent.getLongExtra("rapidStartTime", 0L);
            if (rapidStartTime == 0) {
                Log.error(TAG, "Error! There is no rapid start time input!");
            } else {
                Log.info(TAG, "rapidStartTime === " + rapidStartTime);
                mStartTime = rapidStartTime;
            }
        } else if (isStartingFromOuterToInner) {
            // A missing extra yields 0, and that 0 is stored as the start time as is.
            long baliSubScreenStartTime = safeIntent.getLongExtra("bali_sub_screen_start_time", 0);
            Log.info(TAG, "baliSubScreenStartTime = {} ", baliSubScreenStartTime);
            mStartTime = baliSubScreenStartTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        if (!Util.isStartingFromRapid()) {
            Util.recordStartTime();
        }
        // A fresh bundle is made on each create. start-taken-time is only put for secure camera or
        // the sub-screen, so readers must handle its absence.
        extraInfoCarrierBundle = new Bundle();
        if (isSecureCamera) {
            extraInfoCarrierBundle.putBoolean("is-secure-camera", true);
            extraInfoCarrierBundle.putLong("start-taken-time", mStartTime);
        } else if(BalProductUtil.isInBalSubScreen()) {
            extraInfoCarrierBundle.putLong("start-taken-time", mStartTime);
        } else {
            Log.pass();
        }
        if (isStartingFromOuterToInner) {
            extraInfoCarrierBundle.putBoolean("is_starting_from_outer_to_inner", true);
        }
        return true;
    }

    protected void updateFrontBeautyPreviewSize(SilentCameraCharacteristics cc) {
        // Loads at most once per instance: once previewSize is non-null it is kept, and non-secure
        // launches never read the stored size.
        if (isSecureCamera && null == previewSize) {
            final boolean isFrontBeauty = SizeUtil.isPersistModeFrontBeauty(cc, ActivityUtil.getCameraEntryType(getContent()));
            if (isFrontBeauty) {
                previewSize = SizeUtil.convertSizeStringToSize(PreferencesUtil.readString("persist_on_awhile",
                        "surfaceview_size", null));
            }
        }
    }

    protected void writeFrontBeautyPreviewSize(ModePluginWrap currentModePlugin, CameraEnvironmentImpl cameraEnvironment) {
        // When either argument is null, nothing is written and the previously stored size stays.
        if(null == currentModePlugin || null == cameraEnvironment){
            return;
        }
        // The size is kept only when previewSize exists, the current mode is BeautyMode and the
        // active camera is front-facing. In every other case null is written in its place, so the
        // next secure start finds no usable size.
        String surfaceViewSize = previewSize != null
                && "com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModePlugin.getSymbolicName())
                && CameraUtil.isFrontCamera(cameraEnvironment.get(CameraService.class).getCameraCharacteristics())
                ? SizeUtil.convertSizeToString(previewSize) : null;
        PreferencesUtil.writeString("persist_on_awhile",
                "surfaceview_size", surfaceViewSize);
    }
}
