package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.function.resolution.uiservice.CameraTypeData;
import com.huawei.camera2.function.resolution.uiservice.FoldStateData;
import com.huawei.camera2.function.resolution.uiservice.ModeNameOrTypeData;
import com.huawei.camera2.function.resolution.uiservice.ModeStreamData;
import com.huawei.camera2.function.resolution.uiservice.PhysicalIdData;
import com.huawei.camera2.function.resolution.uiservice.ResolutionList;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoResolutionSupports implements ResolutionSupports {
    private static final String TAG = "g";

    /**
     * getInstance creates this lazily with double-checked locking; volatile publishes the finished
     * object to other threads.
     */
    private static volatile VideoResolutionSupports instance;

    private VideoResolutionSupports() {

    }

    public static VideoResolutionSupports getInstance() {
        if (instance == null) {
            synchronized (VideoResolutionSupports.class) {
                if (instance == null) {
                    instance = new VideoResolutionSupports();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the photo path, this method never calls PhotoResolutionValue. When the JSON yields no
     * sizes, the caller gets an empty list, not null.
     */
    @Override
    public List<ResDef> getCaptureSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics) {
        if (CollectionUtil.isEmptyCollection(PhotoResolutionCache.getInstance().getResolutionList())) {
            Log.error(TAG, "video collections is null");
        }
        int cameraType = CameraUtil.getCurrentCameraType(characteristics);
        // The reload runs only for a null or empty cache. The get(0) that follows needs the reload
        // to leave at least one ResolutionList, or it throws.
        if (CollectionUtil.isEmptyCollection(PhotoResolutionCache.getInstance().getResolutionList())) {
            PhotoResolutionCache.getInstance().reloadResolutionList();
        }
        ResolutionList resolutionList = PhotoResolutionCache.getInstance().getResolutionList().get(0);
        Log.debug(TAG, "video foldState: " + AppUtil.getFoldState() + " cameraType: " + cameraType);
        List<ModeStreamData> configOfSupportedConfigurations = resolutionList.getModeStreamData();
        List<CameraTypeData> cameraTypeDataList = new CopyOnWriteArrayList<>();
        List<FoldStateData> foldStateDataList = new CopyOnWriteArrayList<>();
        ArrayList<Size> currentResolutionSize = new ArrayList<>();
        //Get the cameraTypeData of current camera type
        for (ModeStreamData streamData : configOfSupportedConfigurations) {
            // The first matching camera type wins. If none matches, the empty cameraTypeDataList
            // leads to the early empty return below.
            if (cameraType == streamData.getCameraType()) {
                cameraTypeDataList = streamData.getCameraTypeData();
                Log.debug(TAG, "video json cameraType: " + streamData.getCameraType());
                break;
            }
        }

        if (cameraTypeDataList != null) {
            for (CameraTypeData typeData : cameraTypeDataList) {
                Log.debug(TAG, "video " + "AppUtil.getFoldState: " + AppUtil.getFoldState() + "typeData.getFoldState(): " + typeData.getFoldState());
                // The first CameraTypeData for the current fold state supplies the per-mode
                // entries; any later entries for that fold state are skipped.
                if (typeData.getFoldState() == AppUtil.getFoldState()) {
                    foldStateDataList = typeData.getFoldStateData();
                    break;
                }
            }
        }
        // Logs and returns an empty list when there is no usable fold-state data.
        if (CollectionUtil.isEmptyCollection(foldStateDataList) || foldStateDataList.get(0) == null) {
            Log.error(TAG, "video foldStateDataList is null");
            // This return skips the default-mode fallback as well, because the fallback also needs
            // the fold-state list.
            return new ArrayList<>();
        }

        List<ModeNameOrTypeData> modeNameOrTypeDataList;
        String currentModeName = params.mode;
        for (FoldStateData foldStateData : foldStateDataList) {
            modeNameOrTypeDataList = foldStateData.getModeNameOrTypeData();
            List<PhysicalIdData> lensTypeDataList = new CopyOnWriteArrayList<>();
            // An entry with no mode data ends the whole search, even if a later entry would match
            // the mode. The default branch below then takes over.
            if (CollectionUtil.isEmptyCollection(modeNameOrTypeDataList)) {
                Log.error(TAG, "modeNameOrTypeDataList is null...");
                break;
            } else {
                // A name match uses only the first ModeNameOrTypeData, and the break stops the
                // search even when that entry has no sizes.
                if (currentModeName.equals(foldStateData.getModeName()) && !modeNameOrTypeDataList.isEmpty()) {
                    lensTypeDataList = modeNameOrTypeDataList.get(0).getPhysicalIdData();
                    if (!CollectionUtil.isEmptyCollection(lensTypeDataList)) {
                        for (PhysicalIdData physicalIdData : lensTypeDataList) {
                            currentResolutionSize.add(new Size(physicalIdData.getWidth(), physicalIdData.getLength()));
                        }
                    } else {
                        Log.error(TAG, "video lensTypeDataList is null......");
                    }
                    break;
                }
            }
        }

        // This runs when no entry matched the mode or the match gave no sizes. For example, a mode
        // absent from the list gets the sizes of whichever mode is listed first for this fold
        // state.
        if (CollectionUtil.isEmptyCollection(currentResolutionSize)) {
            List<PhysicalIdData> lensTypeDataList;
            // Default to the first fold-state mode.
            modeNameOrTypeDataList = foldStateDataList.get(0).getModeNameOrTypeData();
            if (CollectionUtil.isEmptyCollection(modeNameOrTypeDataList)) {
                Log.error(TAG, "video modeNameOrTypeDataList is null");
            } else {
                lensTypeDataList = modeNameOrTypeDataList.get(0).getPhysicalIdData();
                if (!CollectionUtil.isEmptyCollection(lensTypeDataList)) {
                    for (PhysicalIdData physicalIdData : lensTypeDataList) {
                        currentResolutionSize.add(new Size(physicalIdData.getWidth(), physicalIdData.getLength()));
                    }
                } else {
                    Log.error(TAG, "video lensTypeDataList is null");
                }
            }
        }
        Log.debug(TAG, "video currentResolutionSize: " + Arrays.toString(currentResolutionSize.toArray()));
        ArrayList<ResDef> resDefs = new ArrayList<>();
        for (Size size : currentResolutionSize) {
            // Every video size is tagged ai_altra regardless of mode, so an empty size list gives
            // an empty result.
            resDefs.add(ResDef.from(size, "ai_altra"));
        }
        return resDefs;
    }

    /**
     * This class answers only capture queries; preview and physical-id queries return null.
     */
    @Override
    public List<Size> getPreviewSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics) {
        return null;
    }

    @Override
    public List<ResDef> getPhysicalIdSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics, int physicalId) {
        return null;
    }

}
