package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.function.resolution.uiservice.CameraTypeData;
import com.huawei.camera2.function.resolution.uiservice.FoldStateData;
import com.huawei.camera2.function.resolution.uiservice.ModeNameOrTypeData;
import com.huawei.camera2.function.resolution.uiservice.ModeStreamData;
import com.huawei.camera2.function.resolution.uiservice.PhysicalIdData;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ZoomResolutionSupports implements ResolutionSupports {
    private static final String TAG = "f";

    /**
     * getInstance creates this lazily with double-checked locking; volatile makes the published
     * object visible to every thread.
     */
    private static volatile ZoomResolutionSupports instance;

    private ZoomResolutionSupports() {

    }

    public static ZoomResolutionSupports getInstance() {
        if (instance == null) {
            synchronized (ZoomResolutionSupports.class) {
                if (instance == null) {
                    instance = new ZoomResolutionSupports();
                }
            }
        }
        return instance;
    }

    /**
     * Capture and preview queries return null here; only physical-id queries build a list.
     */
    @Override
    public List<ResDef> getCaptureSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics) {
        return null;
    }

    @Override
    public List<Size> getPreviewSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics) {
        return null;
    }

    /**
     * The physicalId argument selects the lens, except for camera type 1. The id logged at entry
     * comes from CameraResolutionUtil and plays no part in the choice.
     */
    @Override
    public List<ResDef> getPhysicalIdSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics, int physicalId) {
        int cameraType = CameraUtil.getCurrentCameraType(characteristics);
        long startTime = System.currentTimeMillis();
        List<PhysicalIdData> lensTypeDataList = new CopyOnWriteArrayList<>();
        List<ModeNameOrTypeData> modeNameOrTypeDataList = new CopyOnWriteArrayList<>();
        List<CameraTypeData> cameraTypeDataList = new ArrayList<>();
        List<ModeStreamData> configOfSupportedConfigurations;
        List<FoldStateData> foldStateDataList = new CopyOnWriteArrayList<>();
        ArrayList<ResDef> currentResolutionSize = new ArrayList<>();
        // A null or empty cache is reloaded, and entry 0 is then read without a check, so the
        // reload must leave at least one ResolutionList.
        if (CollectionUtil.isEmptyCollection(PhotoResolutionCache.getInstance().getResolutionList())) {
            PhotoResolutionCache.getInstance().reloadResolutionList();
        }
        configOfSupportedConfigurations = PhotoResolutionCache.getInstance().getResolutionList().get(0).getModeStreamData();
        Log.debug(TAG, "cameraType: " + cameraType + "foldState:" + AppUtil.getFoldState() + " physicalId: " + CameraResolutionUtil.getCurrentPhysicalId());
        //Get the cameraTypeData of current camera type
        for (ModeStreamData streamData : configOfSupportedConfigurations) {
            // The first ModeStreamData with a matching camera type wins. With no match, the empty
            // default lists lead straight to the PhotoResolutionValue fallback.
            if (cameraType == streamData.getCameraType()) {
                cameraTypeDataList = streamData.getCameraTypeData();
                break;
            }
        }
        if (cameraTypeDataList != null) {
            for (CameraTypeData typeData : cameraTypeDataList) {
                Log.debug(TAG, "AppUtil.getFoldState: " + AppUtil.getFoldState() + "typeData.getFoldState(): " + typeData.getFoldState());
                // The first CameraTypeData for the current fold state supplies the mode entries.
                if (typeData.getFoldState() == AppUtil.getFoldState()) {
                    foldStateDataList = typeData.getFoldStateData();
                    break;
                }
            }
        }
        Log.debug(TAG, "foldStateDataList is: " + Arrays.toString(foldStateDataList.toArray()));
        ModeNameOrTypeData modeNameOrTypeData;
        for (FoldStateData foldStateData : foldStateDataList) {
            // A mode entry counts only if its mode data list is non-null. A non-null but empty
            // list is still taken and then replaced by the default below.
            if (params.mode.equals(foldStateData.getModeName()) && foldStateData.getModeNameOrTypeData() != null) {
                modeNameOrTypeDataList = foldStateData.getModeNameOrTypeData();
                Log.debug(TAG, "modeNameOrTypeDataList: " + modeNameOrTypeDataList);
                break;
            }
        }
        if (CollectionUtil.isEmptyCollection(modeNameOrTypeDataList) && !CollectionUtil.isEmptyCollection(foldStateDataList)) {
            // Default to the first fold-state mode when one exists.
            modeNameOrTypeDataList = foldStateDataList.get(0).getModeNameOrTypeData();
        }
        if (CollectionUtil.isEmptyCollection(modeNameOrTypeDataList)) {
            Log.error(TAG, "zoom modeNameOrTypeDataList is null");
        } else {
            lensTypeDataList = new CopyOnWriteArrayList<>();
            // Camera type 1 always takes the first ModeNameOrTypeData. Every other type scans for
            // the physicalId argument.
            if (cameraType == 1) {
                lensTypeDataList = modeNameOrTypeDataList.get(0).getPhysicalIdData();
            } else {
                // The scan has no break, so when several entries share the id, the last one wins.
                // With no match, the list stays the empty list made above, and only an error is
                // logged.
                for (Iterator<ModeNameOrTypeData> iterator = modeNameOrTypeDataList.iterator(); iterator.hasNext(); ) {
                    modeNameOrTypeData = iterator.next();
                    Log.debug(TAG, "physicalId: " + physicalId + "modeNameOrTypeData.getPhysicalId(): " + modeNameOrTypeData.getPhysicalId());
                    if (physicalId == modeNameOrTypeData.getPhysicalId()) {
                        lensTypeDataList = modeNameOrTypeData.getPhysicalIdData();
                        Log.debug(TAG, "zoom lensTypeDataList: " + Arrays.toString(lensTypeDataList.toArray()));
                    }
                }
            }
            if (CollectionUtil.isEmptyCollection(lensTypeDataList)) {
                Log.error(TAG, "zoom lensTypeDataList is null ");
            } else {
                List<Size> zoomResolutionSize = new ArrayList<>();
                for (PhysicalIdData idData : lensTypeDataList) {
                    // Width and length become one Size each, in list order. For example, width
                    // 1920 and length 1080 give 1920x1080.
                    zoomResolutionSize.add(new Size(idData.getWidth(), idData.getLength()));
                }
                Log.debug(TAG, "zoomResolutionSize: " + Arrays.toString(zoomResolutionSize.toArray()));
                for (Size size : zoomResolutionSize) {
                    // Zoom sizes are never tagged, unlike the AI ultra photo sizes.
                    currentResolutionSize.add(ResDef.from(size));
                }
            }
        }
        List<ResDef> captureSupports = new ArrayList<>();
        if (!CollectionUtil.isEmptyCollection(currentResolutionSize)) {
            // The result is the accumulated list itself, not a copy of it.
            captureSupports = currentResolutionSize;
        }
        // Falls back to PhotoResolutionValue.getCaptureSupports, built with whatever
        // AppUtil.getContext returns. The same params are passed, so the physicalId argument plays
        // no part here.
        if (CollectionUtil.isEmptyCollection(captureSupports)) {
            Log.error(TAG, "captureSupports zoom is null, go to old arch");
            PhotoResolutionValue resolutionValue = new PhotoResolutionValue(AppUtil.getContext(), characteristics);
            captureSupports = resolutionValue.getCaptureSupports(params, characteristics);
        }
        // The cost is wall-clock milliseconds since the method was entered.
        Log.debug(TAG, "Results of captureSupport zoom : " + Arrays.toString(captureSupports.toArray()) + " cost: "
                + (System.currentTimeMillis() - startTime));
        return captureSupports;
    }

}
