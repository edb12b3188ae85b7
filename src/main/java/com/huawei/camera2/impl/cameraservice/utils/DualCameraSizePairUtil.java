/*
 * Pairs a size on one camera of a dual setup with its matching size on the other, with separate
 * tables for capture and preview. The first call of each public method parses an int array from
 * the characteristics it is given into a static list of size pairs, and getPairedSize searches
 * that list. A non-null size yields a two-element list of the size and its match, falling back to
 * the size itself; a null size yields an empty list.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * get capture and preview sizePair of two cameras
 */
public class DualCameraSizePairUtil {
    private final static String TAG = "DualCameraSizePairUtil";
    private final static int META_DATA_SIZE = 3;
    private final static int META_DATA_SIZE_TWO = 2;
    private final static int PAIR_SIZE = 2;
    /**
     * Null until the first call of the matching public method; afterwards they hold the parsed
     * pairs, possibly an empty list, and are never reset, so later calls ignore their
     * characteristics argument.
     */
    private static List<Pair<SizeEntry, SizeEntry>> previewSpecificSizes;
    private static List<Pair<SizeEntry, SizeEntry>> captureSpecificSizes;

    private static class SizeEntry {
        Size size;

        private SizeEntry() {
        }
    }

    private DualCameraSizePairUtil() {
    }

    /**
     * Takes the second size of the first pair whose first size equals the given size; with no
     * match or no list the copy made from size stays. E.g. a list [(4000x3000, 3968x2976)] maps
     * 4000x3000 to [4000x3000, 3968x2976] and 1920x1080 to [1920x1080, 1920x1080].
     */
    private static List<Size> getPairedSize(Size size, List<Pair<SizeEntry, SizeEntry>> specificSizeList) {
        if (size == null) {
            return new ArrayList<>(0);
        }
        Size sizePair = new Size(size.getWidth(), size.getHeight());
        if (specificSizeList != null && !specificSizeList.isEmpty()) {
            for (Pair<SizeEntry, SizeEntry> entryPair : specificSizeList) {
                if (entryPair.first.size.equals(size)) {
                    sizePair = entryPair.second.size;
                    break;
                }
            }
        } else {
            Log.error(TAG, "specificSizeList is null");
        }

        ArrayList<Size> pairSize = new ArrayList<>(PAIR_SIZE);
        pairSize.add(size);
        pairSize.add(sizePair);

        return pairSize;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static List<Size> pairCaptureSize(Size size, @NonNull SilentCameraCharacteristics mTwinCharacteristics) {
        if (captureSpecificSizes == null) {
            captureSpecificSizes = parseData(mTwinCharacteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_MATCHED_CAPTURE_SIZES));
        }

        return getPairedSize(size, captureSpecificSizes);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static List<Size> pairPreviewSize(Size size, @NonNull SilentCameraCharacteristics mTwinCharacteristics) {
        if (previewSpecificSizes == null) {
            previewSpecificSizes = parseData(mTwinCharacteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_MATCHED_PREVIEW_SIZES));
        }

        return getPairedSize(size, previewSpecificSizes);
    }

    /**
     * Builds one size per entry, skipping each entry's first value, then pairs consecutive sizes:
     * sizes 0 and 1 form pair 0, sizes 2 and 3 pair 1. E.g. 12 ints give 4 sizes and 2 pairs; 9
     * ints give 3 sizes and 1 pair, with the third size dropped. A null array or a length not
     * divisible by 3 gives an empty list.
     */
    private static List<Pair<SizeEntry, SizeEntry>> parseData(int[] capabilityData) {
        List<SizeEntry> sizeEntryList;
        List<Pair<SizeEntry, SizeEntry>> sizePairList;
        if (capabilityData == null) {
            return Collections.emptyList();
        }

        if (capabilityData.length % META_DATA_SIZE != 0) {
            return Collections.emptyList();
        }

        // each entry is three ints: an id followed by width and height
        int entryCount = capabilityData.length / META_DATA_SIZE;
        sizeEntryList = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; ++i) {
            SizeEntry entry = new SizeEntry();
            entry.size = new Size(capabilityData[i * META_DATA_SIZE + 1], capabilityData[i * META_DATA_SIZE + 2]);
            sizeEntryList.add(entry);
        }

        int entryPairCount = entryCount / META_DATA_SIZE_TWO;
        sizePairList = new ArrayList<>(entryPairCount);
        for (int i = 0; i < entryPairCount; ++i) {
            sizePairList.add(new Pair<>(sizeEntryList.get(i * META_DATA_SIZE_TWO), sizeEntryList.get(i * META_DATA_SIZE_TWO + 1)));
        }
        return sizePairList;
    }
}
