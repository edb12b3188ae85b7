/*
 * Lazily builds and memoizes three size arrays (photo capture, preview and video) from a static
 * list of parsed resolution JSON entries, where list indexes 0, 1 and 2 hold each category. The
 * list can be filled by setResolutionList, replaced by reloadResolutionList, or reloaded on demand
 * when parseSizes finds fewer than three entries. A cached array is only recomputed while it is
 * empty, so a list change after the first non-empty parse is not reflected in that array.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Size;

import com.huawei.camera2.function.resolution.uiservice.CameraTypeData;
import com.huawei.camera2.function.resolution.uiservice.FoldStateData;
import com.huawei.camera2.function.resolution.uiservice.ModeNameOrTypeData;
import com.huawei.camera2.function.resolution.uiservice.ModeStreamData;
import com.huawei.camera2.function.resolution.uiservice.PhysicalIdData;
import com.huawei.camera2.function.resolution.uiservice.ReadJsonUtils;
import com.huawei.camera2.function.resolution.uiservice.ResolutionList;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Caches the resolution sizes parsed from the resolution json.
 */
public final class PhotoResolutionCache {
    private static Size[] photoCaptureSizes = null;
    private static Size[] previewCaptureSizes = null;
    private static Size[] videoSizes = null;
    /**
     * volatile is needed by the double-checked locking in getInstance so other threads never see a
     * partly constructed object.
     */
    private static volatile PhotoResolutionCache instance;
    /**
     * Expected to hold at least three entries, indexed by the modeType passed to parseSizes.
     */
    private static List<ResolutionList> resolutionList = new ArrayList();

    private PhotoResolutionCache() {
    }

    public static PhotoResolutionCache getInstance() {
        if (instance == null) {
            synchronized (PhotoResolutionCache.class) {
                if (instance == null) {
                    instance = new PhotoResolutionCache();
                }
            }
        }
        return instance;
    }

    public static Size[] getPhotoCaptureSizes() {
        // An empty or null array counts as not yet computed, so a parse that yields no sizes is
        // retried on the next call.
        if (CollectionUtil.isEmptyCollection(photoCaptureSizes)) {
            Size[] photoCapture;
            if (!CollectionUtil.isEmptyCollection(photoCaptureSizes)) {
                photoCapture = photoCaptureSizes;
            } else {
                photoCapture = parseSizes(0);
                Log.debug("x", "photoCaptureSizes is: " + Arrays.toString(photoCapture));
            }
            photoCaptureSizes = photoCapture;
        }
        return photoCaptureSizes;
    }

    public static Size[] getPreviewCaptureSizes() {
        if (CollectionUtil.isEmptyCollection(previewCaptureSizes)) {
            Size[] previewCapture;
            if (!CollectionUtil.isEmptyCollection(previewCaptureSizes)) {
                previewCapture = previewCaptureSizes;
            } else {
                previewCapture = parseSizes(1);
                Log.debug("x", "previewCaptureSizes is: " + Arrays.toString(previewCapture));
            }
            previewCaptureSizes = previewCapture;
        }
        return previewCaptureSizes;
    }

    public static List<ResolutionList> getResolutionList() {
        if (CollectionUtil.isEmptyCollection(resolutionList)) {
            // While the cached list is empty, this reads the JSON again on every call without
            // storing the result.
            return ReadJsonUtils.getResolutionList();
        }
        return resolutionList;
    }

    public static Size[] getVideoSizes() {
        if (CollectionUtil.isEmptyCollection(videoSizes)) {
            Size[] videoSize;
            if (!CollectionUtil.isEmptyCollection(videoSizes)) {
                videoSize = videoSizes;
            } else {
                videoSize = parseSizes(2);
                Log.debug("x", "videoSupportedRes is: " + Arrays.toString(videoSize));
            }
            videoSizes = videoSize;
        }
        return videoSizes;
    }

    public static void reloadResolutionList() {
        // Replaces the list reference, unlike setResolutionList, which refills the existing list
        // in place.
        resolutionList = ReadJsonUtils.getResolutionList();
    }

    public static void setResolutionList(List<ResolutionList> resolution) {
        // An empty or null argument is ignored, leaving the previous entries in place.
        if (!CollectionUtil.isEmptyCollection(resolution)) {
            resolutionList.clear();
            resolutionList.addAll(resolution);
        }
    }

    /**
     * Walks the mode stream, camera type, fold state, mode name/type and physical-id levels of
     * entry modeType, collecting width by length from each physical-id leaf. Example: leaves
     * 4000x3000, 4000x3000 and 1920x1080 give [4000x3000, 1920x1080] after distinct, in first-seen
     * order.
     */
    private static Size[] parseSizes(int modeType) {
        Size[] resultSizes = new Size[0];
        List<Size> tempResList = new ArrayList<>();
        if (resolutionList.size() < 3) {
            Log.error("x", "getAllResolutionList size is not 3");
            if (CollectionUtil.isEmptyCollection(resolutionList) || resolutionList.size() < 3) {
                Log.warn("x", "read json late,parse again");
                getInstance();
                // The reload is attempted once, and the lookup below still expects modeType to be
                // a valid index into the list.
                reloadResolutionList();
            }
        }
        ResolutionList resolutionListData = resolutionList.get(modeType);
        List<ModeStreamData> modeStreamDataList = resolutionListData.getModeStreamData();
        if (CollectionUtil.isEmptyCollection(modeStreamDataList)) {
            Log.error("x", "modeStreamDataList is null");
            return resultSizes;
        }
        new ArrayList();
        for (int i = 0; i < modeStreamDataList.size(); i++) {
            List<CameraTypeData> cameraTypeDataList = modeStreamDataList.get(i).getCameraTypeData();
            if (CollectionUtil.isEmptyCollection(cameraTypeDataList)) {
                Log.error("x", "cameraTypeDataList is null");
                // An empty camera-type list under any stream aborts the whole parse and returns an
                // empty array, discarding sizes gathered so far.
                return resultSizes;
            }
            for (CameraTypeData cameraTypeData : cameraTypeDataList) {
                List<FoldStateData> foldStateDataList = cameraTypeData.getFoldStateData();
                if (CollectionUtil.isEmptyCollection(foldStateDataList)) {
                    // Unlike the camera-type case, an empty fold-state list only skips that one
                    // camera type.
                    Log.error("x", "foldStateDataList is null");
                } else {
                    for (FoldStateData foldStateData : foldStateDataList) {
                        List<ModeNameOrTypeData> foldStateDataList2 = foldStateData.getModeNameOrTypeData();
                        for (ModeNameOrTypeData resolutionData : foldStateDataList2) {
                            List<PhysicalIdData> lensTypeList = resolutionData.getPhysicalIdData();
                            if (CollectionUtil.isEmptyCollection(lensTypeList)) {
                                Log.error("x", "lensTypeData is null");
                            } else {
                                for (PhysicalIdData physicalId : lensTypeList) {
                                    tempResList.add(new Size(physicalId.getWidth(), physicalId.getLength()));
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!CollectionUtil.isEmptyCollection(tempResList)) {
            resultSizes = tempResList.stream().distinct().toArray(new SizeArrayFactory());
        }
        Log.debug("x", "tempResList is: " + Arrays.toString(tempResList.toArray()));
        return resultSizes;
    }
}
