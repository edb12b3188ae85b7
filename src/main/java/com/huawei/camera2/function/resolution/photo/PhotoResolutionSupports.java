package com.huawei.camera2.function.resolution.photo;

import android.content.Context;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PhotoResolutionSupports implements ResolutionSupports {
    private static final String TAG = "e";

    /**
     * getInstance creates this lazily with double-checked locking. volatile makes sure other
     * threads see a fully built instance once it is published.
     */
    private static volatile PhotoResolutionSupports instance;

    private PhotoResolutionSupports() {

    }

    public static PhotoResolutionSupports getInstance() {
        if (instance == null) {
            synchronized (PhotoResolutionSupports.class) {
                if (instance == null) {
                    instance = new PhotoResolutionSupports();
                }
            }
        }
        return instance;
    }

    /**
     * The result is a new list on every call, except when PhotoResolutionValue supplies it. On the
     * JSON path its order follows the PhysicalIdData order in the cache.
     */
    @Override
    public List<ResDef> getCaptureSupports(PhotoResolutionParams params, SilentCameraCharacteristics characteristics) {
        int cameraType = CameraUtil.getCurrentCameraType(characteristics);
        long startTime = System.currentTimeMillis();
        List<PhysicalIdData> lensTypeDataList = new CopyOnWriteArrayList<>();
        List<ModeNameOrTypeData> modeNameOrTypeDataList;
        List<CameraTypeData> cameraTypeDataList = new ArrayList<>();
        List<ModeStreamData> configOfSupportedConfigurations;
        List<FoldStateData> foldStateDataList = new CopyOnWriteArrayList<>();
        ArrayList<Size> currentResolutionSize = new ArrayList<>();
        String mode = params.mode;
        if (CollectionUtil.isEmptyCollection(PhotoResolutionCache.getInstance().getResolutionList())) {
            Log.error(TAG, "photo collections is null");
        }

        // A null or empty cache is reloaded once. The next read takes entry 0 without a check, so
        // the reload must leave at least one ResolutionList, or get(0) throws.
        if (PhotoResolutionCache.getInstance().getResolutionList() == null || PhotoResolutionCache.getInstance().getResolutionList().isEmpty()) {
            PhotoResolutionCache.getInstance().reloadResolutionList();
        }
        configOfSupportedConfigurations = PhotoResolutionCache.getInstance().getResolutionList().get(0).getModeStreamData();
        Log.debug(TAG, "cameraType: " + cameraType + "foldState:" + AppUtil.getFoldState() + " physicalId: " + CameraResolutionUtil.getCurrentPhysicalId());
        //Get the cameraTypeData of current camera type
        for (ModeStreamData streamData : configOfSupportedConfigurations) {
            // The first ModeStreamData with a matching camera type wins. With no match,
            // cameraTypeDataList stays the empty list, so no fold-state data is found and the
            // error branch below logs it.
            if (cameraType == streamData.getCameraType()) {
                cameraTypeDataList = streamData.getCameraTypeData();
                break;
            }
        }

        if (cameraTypeDataList != null) {
            for (CameraTypeData typeData : cameraTypeDataList) {
                Log.debug(TAG, "AppUtil.getFoldState: " + AppUtil.getFoldState() + "typeData.getFoldState(): " + typeData.getFoldState());
                // The first CameraTypeData for the device's current fold state supplies the
                // per-mode list. Later entries with the same fold state are ignored.
                if (typeData.getFoldState() == AppUtil.getFoldState()) {
                    foldStateDataList = typeData.getFoldStateData();
                    break;
                }
            }
        }
        Log.debug(TAG, "foldStateDataList is: " + Arrays.toString(foldStateDataList.toArray()));
        //Determine whether the mode name exists in json
        if (!CollectionUtil.isEmptyCollection(foldStateDataList) && foldStateDataList.get(0) != null) {
            // Only the first entry whose mode name equals params.mode is used. The break after it
            // stops the search even when that entry yields no sizes, and the fallback below then
            // fills the list.
            for (FoldStateData foldStateData : foldStateDataList) {
                modeNameOrTypeDataList = foldStateData.getModeNameOrTypeData();
                if (mode.equals(foldStateData.getModeName())) {
                    if (!CollectionUtil.isEmptyCollection(modeNameOrTypeDataList)) {
                        lensTypeDataList = new ArrayList<>();

                        // For camera type 2, the ModeNameOrTypeData is chosen by the current
                        // physical id from CameraResolutionUtil; any other type takes the first
                        // one. If no physical id matches, the list stays the empty ArrayList made
                        // just above, so an error is logged and the fallback runs.
                        if (cameraType == 2) {
                            for (ModeNameOrTypeData modeNameOrTypeData : modeNameOrTypeDataList) {
                                if (CameraResolutionUtil.getCurrentPhysicalId() == modeNameOrTypeData.getPhysicalId()) {
                                    lensTypeDataList = modeNameOrTypeData.getPhysicalIdData();
                                    break;
                                }
                            }
                        } else {
                            lensTypeDataList = modeNameOrTypeDataList.get(0).getPhysicalIdData();
                        }
                        if (!CollectionUtil.isEmptyCollection(lensTypeDataList)) {
                            for (PhysicalIdData physicalIdData : lensTypeDataList) {
                                // Each PhysicalIdData becomes a Size of width by length, in list
                                // order. For example, width 4000 and length 3000 give a 4000x3000
                                // entry.
                                currentResolutionSize.add(new Size(physicalIdData.getWidth(), physicalIdData.getLength()));
                            }
                        } else {
                            Log.error(TAG, "photo lensTypeDataList is null");
                        }
                    } else {
                        Log.error(TAG, "photo modeNameOrTypeDataList is null");
                    }
                    break;
                }
            }
        } else {
            Log.error(TAG, "photo foldStateDataList is null");
        }
        // Falls back to the first mode in the fold-state list; skipped if foldStateDataList is
        // empty.
        if (CollectionUtil.isEmptyCollection(currentResolutionSize) && !CollectionUtil.isEmptyCollection(foldStateDataList)) {
            //default empty, get first modename from json
            modeNameOrTypeDataList = foldStateDataList.get(0).getModeNameOrTypeData();
            if (!CollectionUtil.isEmptyCollection(modeNameOrTypeDataList)) {
                lensTypeDataList = modeNameOrTypeDataList.get(0).getPhysicalIdData();
                if (!CollectionUtil.isEmptyCollection(lensTypeDataList)) {
                    for (PhysicalIdData physicalIdData : lensTypeDataList) {
                        currentResolutionSize.add(new Size(physicalIdData.getWidth(), physicalIdData.getLength()));
                    }
                } else {
                    Log.error(TAG, "default lensTypeDataList is null");
                }
            } else {
                Log.error(TAG, "default modeNameOrTypeDataList is null");
            }
        }
        Log.debug(TAG, "photo currentResolutionSize: " + Arrays.toString(currentResolutionSize.toArray()));
        List<ResDef> captureSupports = new ArrayList<>();
        if (!currentResolutionSize.isEmpty()) {
            for (Size size : currentResolutionSize) {
                // Only AIUltraPhotoMode tags its sizes with ai_altra; every other mode gets
                // untagged ResDef entries.
                if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(params.mode)) {
                    captureSupports.add(ResDef.from(size, "ai_altra"));
                    Log.debug(TAG, "TYPE_AI_ULTRA:" + Arrays.toString(captureSupports.toArray()));
                } else {
                    captureSupports.add(ResDef.from(size));
                }
            }
        }

        // This is the last resort when the JSON path produced nothing: PhotoResolutionValue
        // computes the list from the characteristics. Without an app context, the empty list is
        // returned as it is.
        if (CollectionUtil.isEmptyCollection(captureSupports)) {
            Log.error(TAG, "captureSupports is null,go to old architect");
            Context context = AppUtil.getContext();
            if (context != null) {
                PhotoResolutionValue resolutionValue = new PhotoResolutionValue(context, characteristics);
                captureSupports = resolutionValue.getCaptureSupports(params, characteristics);
            }
        }
        // The ternary covers a null list from PhotoResolutionValue. The cost is wall-clock
        // milliseconds since the method was entered.
        Log.debug(TAG, "Results of captureSupports=" + (captureSupports != null ? Arrays.toString(captureSupports.toArray()) : null) + " cost: " + (System.currentTimeMillis() - startTime));
        return captureSupports;
    }

    /**
     * Preview and physical-id queries are not answered by this class; both return null.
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
