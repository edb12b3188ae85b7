/*
 * Keeps the last known camera state of a client app in memory. It is fed by state-change intents
 * and persisted through HmCameraStorageUtil, so it can be restored with loadCameraInfoFromStorage.
 * onCameraStateChanged accepts events only from white-listed packages, updates the info and saves
 * it; the query methods then test its state code, package or facing. All access goes through the
 * instance monitor, and each query gives a fixed fallback while no info is held.
 */
package com.huawei.camera.controller.hm;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

import java.util.Locale;
import java.util.Optional;

/**
 * HmCameraStateManager.
 */
public class HmCameraStateManager {
    private static final String TAG = "HmCameraStateManager";

    /**
     * Null until an accepted intent arrives or loadCameraInfoFromStorage finds a stored copy. The
     * queries treat null as no camera and answer false, or BACK for the facing.
     */
    private HmCameraInfo cameraInfo = null;

    public synchronized String getPackageName() {
        // Never returns null: a missing info object and a missing package name both fall back to
        // the empty default.
        return Optional.ofNullable(cameraInfo).map(HmCameraInfo::getPackageName).orElse("");
    }

    public synchronized HmCameraFacingType getThirdAppCameraFacingType() {
        if (cameraInfo == null) {
            return HmCameraFacingType.BACK;
        }
        // Facing code 1 maps to FRONT; every other code maps to BACK.
        return cameraInfo.getCameraFacing() == 1
                ? HmCameraFacingType.FRONT
                : HmCameraFacingType.BACK;
    }

    public boolean isCameraActive() {
        synchronized (this) {
            if (cameraInfo != null) {
                return cameraInfo.isStateMatch(1);
            }
        }
        return false;
    }

    public boolean isCameraClosed() {
        synchronized (this) {
            if (cameraInfo != null) {
                return cameraInfo.isStateMatch(3);
            }
        }
        return false;
    }

    public boolean isCameraIdle() {
        synchronized (this) {
            if (cameraInfo != null) {
                return cameraInfo.isStateMatch(2);
            }
        }
        return false;
    }

    public synchronized boolean isCameraOnOpen() {
        if (cameraInfo == null) {
            return false;
        }
        return cameraInfo.isStateMatch(0);
    }

    public synchronized boolean isCameraOpened() {
        if (cameraInfo == null) {
            return false;
        }
        // Counts codes 0, 101, 102 and 1 as opened, so it is true whenever isCameraOnOpen or
        // isCameraActive is true.
        return cameraInfo.isStateMatch(0) ||
                cameraInfo.isStateMatch(101) ||
                cameraInfo.isStateMatch(102) ||
                cameraInfo.isStateMatch(1);
    }

    public boolean isCameraStopStreaming() {
        synchronized (this) {
            if (cameraInfo != null) {
                return cameraInfo.isStateMatch(2);
            }
        }
        return false;
    }

    public boolean isHwCamera() {
        synchronized (this) {
            if (cameraInfo != null) {
                return "com.huawei.camera".equals(cameraInfo.getPackageName());
            }
        }
        return false;
    }

    /**
     * isStreamingSupport.
     *
     * @return return streaming is supported
     */
    public synchronized boolean isStreamingSupport() {
        if (cameraInfo == null) {
            return false;
        }
        // Any state other than code 3 allows streaming. A package that fails the isHwCamera check
        // must also be on the white list.
        boolean isStreamingSupport = !cameraInfo.isStateMatch(3);
        // isHwCamera locks the same monitor; Java monitors are reentrant, so the nested call does
        // not block.
        if (isHwCamera()) {
            return isStreamingSupport;
        }
        return isStreamingSupport && HmCameraWhiteListUtils.isInHmCameraWhiteList(cameraInfo.getPackageName());
    }

    public synchronized void loadCameraInfoFromStorage(Context context) {
        Optional<HmCameraInfo> cameraInfoFromSp = HmCameraStorageUtil.getCameraInfoFromSp(context);
        if (!cameraInfoFromSp.isPresent()) {
            return;
        }
        // Replaces the in-memory info only when storage returned one; otherwise the current value,
        // possibly null, is kept.
        cameraInfo = cameraInfoFromSp.get();
    }

    public synchronized boolean onCameraStateChanged(@NonNull Intent intent, Context context) {
        String clientPackageName = intent.getStringExtra("clientName");
        String cameraId = intent.getStringExtra("cameraId");
        // Missing state or facing extras read as -1; here they are used only in the log line.
        int cameraState = intent.getIntExtra("cameraState", -1);
        int cameraFacing = intent.getIntExtra("facing", -1);
        Log.info(TAG, String.format(Locale.ENGLISH,
                "onCameraStateChanged , clientPackageName:%s, cameraId:%s, cameraState:%d, cameraFacing:%d",
                clientPackageName, cameraId, cameraState, cameraFacing));
        // Events from the client name defaultActivity are dropped without touching the held info.
        if ("defaultActivity".equals(clientPackageName)) {
            Log.info(TAG, "onCameraStateChanged catch fwk bug.");
            return false;
        }
        // Only packages passing either white-list check are accepted. The info object is created
        // on the first accepted event, updated from the whole intent and written to storage each
        // time; the return of true reports that the event was taken.
        if (HmCameraWhiteListUtils.isInHmCameraWhiteList(clientPackageName)
                || HmCameraWhiteListUtils.isHwCameraPackage(clientPackageName)) {
            if (cameraInfo == null) {
                cameraInfo = new HmCameraInfo();
            }
            cameraInfo.update(intent);
            saveCameraInfoToStorage(context);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while no info is held, so storage stays untouched until some info exists.
     */
    public synchronized void saveCameraInfoToStorage(Context context) {
        if (cameraInfo == null) {
            return;
        }
        HmCameraStorageUtil.updateCameraInfo(context, cameraInfo);
    }
}
