/*
 * Tracks the chosen resolution and the camera facing, and relays resolution-change events.
 * onPreChangeResolution records the new value before notifying callbacks, so getCurrentResolution
 * already returns it inside those callbacks; the post-change and first-preview events are only
 * logged and relayed. setCurCameraFacing and setNormalVideoRes supply the data that
 * oppoCameraContainsCurRes uses to check whether the camera facing the other way lists the current
 * resolution among its normal video resolutions.
 */
package camera.service;

import android.hardware.camera2.CameraCharacteristics;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.utils.Log;
import app.belmetra.CameraLogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ResolutionImpl extends ResolutionService.ResolutionCallback implements ResolutionService {

    private static final String TAG = "I";

    private CopyOnWriteArrayList<ResolutionService.ResolutionCallback> callbacks = new CopyOnWriteArrayList<>();
    private String currentResolution;
    /**
     * Keyed by the LENS_FACING constants; each setNormalVideoRes call fills both keys and replaces
     * the earlier lists.
     */
    private HashMap<Integer, List<String>> normalVideoResMap = new HashMap<>();
    /**
     * Defaults to 0, which equals LENS_FACING_FRONT, so until setCurCameraFacing is called the
     * current camera counts as front-facing.
     */
    private int lensFacing;

    @Override
    public final void onPreChangeResolution(String resolution, boolean byInit) {
        Log.debug(TAG, "onPreChangeResolution = {}, fromUser = {}", resolution, byInit);
        currentResolution = resolution;
        for (ResolutionService.ResolutionCallback callback : callbacks) {
            callback.onPreChangeResolution(resolution, byInit);
        }
    }

    @Override
    public final void onPostChangeResolution(String resolution, boolean byInit) {
        Log.debug(TAG, "onPostChangeResolution = {}, fromUser = {}", resolution, byInit);
        for (ResolutionService.ResolutionCallback callback : callbacks) {
            callback.onPostChangeResolution(resolution, byInit);
        }
    }

    @Override
    public final void onRestartFirstPreviewArrived(boolean byInit) {
        Log.debug(TAG, "onRestartFirstPreviewArrived, fromUser = {} ", byInit);
        for (ResolutionService.ResolutionCallback callback : callbacks) {
            callback.onRestartFirstPreviewArrived(byInit);
        }
    }

    @Override
    public final void setCurCameraFacing(int lensFacing) {
        this.lensFacing = lensFacing;
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("currentLensFacing = "), this.lensFacing, TAG);
    }

    @Override
    public final void setNormalVideoRes(List<String> frontNormalVideoRes, List<String> rearNormalVideoRes) {
        normalVideoResMap.put(CameraCharacteristics.LENS_FACING_FRONT, frontNormalVideoRes);
        normalVideoResMap.put(CameraCharacteristics.LENS_FACING_BACK, rearNormalVideoRes);
        Log.debug(TAG, "normalVideoResMap = " + normalVideoResMap);
    }

    @Override
    public final boolean oppoCameraContainsCurRes() {
        // Any facing other than front, external included, looks up the front list. For example,
        // lensFacing 1 (back) reads key 0, while lensFacing 0 (front) reads key 1.
        int lensCharacteristic = (lensFacing == CameraCharacteristics.LENS_FACING_FRONT)
                ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        List<String> list = normalVideoResMap.get(lensCharacteristic);
        // Returns false when setNormalVideoRes has not run, or stored null for that side, or when
        // that list has no entry equal to currentResolution. For example, with the back camera
        // active, it returns true only if the front list holds the current resolution string.
        boolean oppositeHasSameResolution = (list != null && list.contains(currentResolution));
        CameraLogHelper.logDebugWithFlag("oppositeHasSameResolution=", oppositeHasSameResolution, TAG);
        return oppositeHasSameResolution;
    }

    @Override
    public final void addResolutionCallback(ResolutionService.ResolutionCallback callback) {
        if (callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    @Override
    public final void removeResolutionCallback(ResolutionService.ResolutionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final String getCurrentResolution() {
        return currentResolution;
    }
}
