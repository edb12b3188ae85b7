/*
 * Tracks the current resolution and lens facing, relays resolution change events to registered
 * callbacks, and answers whether the camera on the opposite side lists the current resolution for
 * normal video. onPreChangeResolution records the resolution, setCurCameraFacing the facing and
 * setNormalVideoRes the per-facing lists; oppoCameraContainsCurRes combines all three, so its
 * answer reflects only what those calls have supplied so far.
 */
package com.huawei.camera2.platform;

import shared.util.log.helper.LogHelper;

import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default resolution service
 *
 */
public class DefaultResolutionService extends ResolutionService.ResolutionCallback implements  ResolutionService {
    private static final String TAG = "DefaultResolutionService";
    /**
     * Set only in onPreChangeResolution, so it is null until the first change and is left
     * untouched by the post-change and restart events.
     */
    private String currentResolution;
    /**
     * resolution callbacks
     */
    private List<ResolutionCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    //phone support normal video resolution. size is:[front, back]
    private HashMap<Integer, List<String>> normalVideoResMap = new HashMap<>() ;
    /**
     * Defaults to 0, which the lookup below treats as the front side, making the back list the one
     * checked.
     */
    private int currentLensFacing;

    @Override
    public void addResolutionCallback(ResolutionCallback callback) {
        if (stateCallbacks.contains(callback)) {
            return;
        }
        stateCallbacks.add(callback);
    }

    @Override
    public void removeResolutionCallback(ResolutionCallback callback) {
        stateCallbacks.remove(callback);
    }

    @Override
    public void onPreChangeResolution(String supportedResolution, boolean isOverrideDefault) {
        Log.debug(TAG, "onPreChangeResolution = {}, fromUser = {}", supportedResolution, isOverrideDefault);
        // Recorded before the callbacks run, so a callback that calls getCurrentResolution already
        // sees the new value.
        currentResolution = supportedResolution;
        for (ResolutionCallback modeChangedCallback : stateCallbacks) {
            modeChangedCallback.onPreChangeResolution(supportedResolution, isOverrideDefault);
        }
    }

    @Override
    public void onPostChangeResolution(String supportedResolution, boolean isOverrideDefault) {
        Log.debug(TAG, "onPostChangeResolution = {}, fromUser = {}", supportedResolution, isOverrideDefault);
        for (ResolutionCallback modeChangedCallback : stateCallbacks) {
            modeChangedCallback.onPostChangeResolution(supportedResolution, isOverrideDefault);
        }
    }

    @Override
    public void onRestartFirstPreviewArrived(boolean isSettingChangeResolution) {
        Log.debug(TAG,"onRestartFirstPreviewArrived, fromUser = {} ", isSettingChangeResolution);
        for (ResolutionCallback modeChangedCallback : stateCallbacks) {
            modeChangedCallback.onRestartFirstPreviewArrived(isSettingChangeResolution);
        }
    }

    @Override
    public String getCurrentResolution() {
        return currentResolution;
    }

    @Override
    public void setNormalVideoRes(List<String> frontRes, List<String> backRes) {
        // Key 0 holds the front list and key 1 the back list; each call replaces both, and a null
        // list makes that side answer false.
        normalVideoResMap.put(0, frontRes);
        normalVideoResMap.put(1, backRes);
        Log.debug(TAG, LogHelper.newBuilder("normalVideoResMap = ").append(normalVideoResMap).toString());
    }

    @Override
    public void setCurCameraFacing(int lensFacing) {
        currentLensFacing = lensFacing;
        LogHelper.logInt(LogHelper.newBuilder("currentLensFacing = "), currentLensFacing, TAG);
    }

    @Override
    public boolean oppoCameraContainsCurRes() {
        // Any facing other than 0 maps to 0; e.g. facing 1 checks the front list at key 0, while
        // facing 0 checks the back list at key 1.
        int opponentLensFacing = currentLensFacing == 0 ? 1:0;
        // A missing list for that side yields false rather than a null dereference; the map is
        // read twice, once for the check and once for the lookup.
        boolean oppositeHasSameResolution = normalVideoResMap.get(opponentLensFacing) != null &&
                normalVideoResMap.get(opponentLensFacing).contains(currentResolution);
        LogHelper.logBoolean("oppositeHasSameResolution=",oppositeHasSameResolution,TAG) ;
        return oppositeHasSameResolution;
    }

}
