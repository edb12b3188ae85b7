package com.huawei.camera2.utils;

import android.util.Pair;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.util.ArrayList;
import java.util.List;

/**
 * This is set feature for matched preview size and matched capture size.
 *
 */
public class DualCameraSizePairUtil {
    /**
     * Each entry in the buffer is three ints: id, width, height.
     */
    private static final int META_DATA_SIZE = 3;
    /**
     * Consecutive entries are grouped two at a time into one pair.
     */
    private static final int PAIR_SIZE = 2;
    /**
     * Both caches are parsed on first use and then kept for the life of the process, so the
     * characteristics passed to later calls are not read again. A null parse result leaves the
     * cache null, and the next call parses again.
     */
    private static List<Pair<SpecificSize, SpecificSize>> previewSpecificSizes;
    private static List<Pair<SpecificSize, SpecificSize>> captureSpecificSizes;
    private static final String TAG = "DualCameraSizePairUtil";

    private static class SpecificSize {
         int id;
         Size size;
    }

    /**
     * Get the preview sizes which support the special set, this set can't be modified.
     *
     * @return return the preview sizes which support the set
     */
    @SuppressWarnings({"LI_LAZY_INIT_STATIC", "PZLA_PREFER_ZERO_LENGTH_ARRAYS" })
    public static Size[] getSupportPreviewSizes(SilentCameraCharacteristics characteristics) {
        if (previewSpecificSizes == null) {
            int[] buffer = characteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_MATCHED_PREVIEW_SIZES);
            previewSpecificSizes = parseData(buffer);
        }
        List<Size> supportSizes = getSizesOfMainId(previewSpecificSizes);
        // Returns null rather than an empty array when no pair starts with the bayer id.
        if (supportSizes.size() <= 0) {
            return null;
        }

        int previewSize = supportSizes.size();
        Size[] sizes = new Size[previewSize];
        for (int i = 0; i < previewSize; i++) {
            sizes[i] =  supportSizes.get(i);
        }

        return sizes;
    }

    /**
     * Returns the input preview size followed by its matched partner, using the same lookup rules
     * as getPairedSize.
     */
    @SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static List<Size> pairPreviewSize(Size size, SilentCameraCharacteristics characteristics) {
        if (previewSpecificSizes == null) {
            int[] buffer = characteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_MATCHED_PREVIEW_SIZES);
            previewSpecificSizes = parseData(buffer);
        }
        return getPairedSize(size, previewSpecificSizes);
    }
    @SuppressWarnings("LI_LAZY_INIT_STATIC")
    public static List<Size> pairCaptureSize(Size size, SilentCameraCharacteristics characteristics) {
        if (captureSpecificSizes == null) {
            int[] buffer = characteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_MATCHED_CAPTURE_SIZES);
            captureSpecificSizes = parseData(buffer);
        }
        return getPairedSize(size, captureSpecificSizes);
    }

    /**
     * Get all supported JPEG sizes of the back camera as a rule string.
     *
     * @return String expression with all support JPEG size, like "|800x600,1920x1080", or null if there is none
     */
    public static String getSupportCaptureSizeRule() {
        // Reads the capture cache, filling it from the back camera's characteristics if it is
        // still empty.
        List<Size> supportSize = getSupportCaptureSizes(GlobalCameraManager.get().getBackCameraCharacteristics());
        if (supportSize.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("|");
        int length = supportSize.size();
        // The loop stops one short so the last size goes in without a trailing comma; two sizes A
        // and B give "|A,B".
        for (int i = 0; i < length - 1; i++) {
            builder.append(SizeUtil.convertSizeToString(supportSize.get(i)));
            builder.append(",");
        }
        builder.append(supportSize.get(length - 1 >= 0 ? length - 1 : 0));
        return builder.toString();
    }


    /**
     * Get capture sizes which this set support, this set can't be modified.
     *
     * @return return capture sizes which support the set
     */
    @SuppressWarnings("LI_LAZY_INIT_STATIC")
    private static List<Size> getSupportCaptureSizes(SilentCameraCharacteristics characteristics) {
        if (captureSpecificSizes == null) {
            int[] buffer = characteristics.get(CameraCharacteristicsEx.HUAWEI_DUAL_MATCHED_CAPTURE_SIZES);
            captureSpecificSizes = parseData(buffer);
        }
        return getSizesOfMainId(captureSpecificSizes);
    }

    /**
     * Get the sizes of the bayer camera from the given size pairs.
     *
     * @return the sizes of the bayer camera, empty if the list is null
     */
    private static List<Size> getSizesOfMainId(List<Pair<SpecificSize, SpecificSize>> list) {
        List<Size> supportSizes = new ArrayList<>();
        if (list == null) {
            return supportSizes;
        }
        // Requires at least one back physical camera whose id parses as an int, otherwise
        // getBayerId or parseInt throws.
        int id = Integer.parseInt(GlobalCameraManager.get().getBayerId());
        for (Pair<SpecificSize, SpecificSize> pair : list) {
            // Only the first size of each pair is matched and returned.
            if (pair.first.id == id) {
                supportSizes.add(pair.first.size);
            }
        }
        return supportSizes;
    }

    /**
     * parse buffer data to supportPreviewSizes, the format of data and storage rule of buffer,please refer to below:
     * preview buffer: these size which support special buffer, the format is <(int) id, (int) width, (int) height>,
     * such as 0, 1280, 720, 0, 1600, 1200, 2, 1280, 720, 2, 800, 600.
     * capture buffer: these size which support special buffer, the format is <(int) id, (int) width, (int) height>,
     * such as 0, 4144, 3106, 0, 4144, 2330, 0, 1280, 960, 2, 4116, 3082, 2, 2076, 1558.
     *
     * @param buffer sepics which support by sub-camera
     * @return consecutive entries grouped into pairs, or null if the buffer is invalid
     */
    private static List<Pair<SpecificSize, SpecificSize>> parseData(int[] buffer) {
        if (buffer == null) {
            return null;
        }

        // A length that is not a multiple of three rejects the whole buffer instead of reading a
        // partial entry.
        if (buffer.length % META_DATA_SIZE != 0) {
            return null;
        }

        List<SpecificSize> sizes = new ArrayList<>();
        int metaDataSize = buffer.length / META_DATA_SIZE;
        for (int i = 0; i < metaDataSize; i++) {
            SpecificSize size = new SpecificSize();
            size.id = buffer[i * META_DATA_SIZE];
            size.size = new Size(buffer[i * META_DATA_SIZE + 1], buffer[i * META_DATA_SIZE + 2]);
            sizes.add(size);
        }
        // Integer division drops an unpaired last entry. The 15-int capture example gives 5
        // entries and 2 pairs, and the fifth entry is ignored.
        int pairSize = metaDataSize / PAIR_SIZE;
        List<Pair<SpecificSize, SpecificSize>> results = new ArrayList<>();
        for (int i = 0; i < pairSize; i++) {
            Pair<SpecificSize, SpecificSize> pair = new Pair<>(sizes.get(
                        i * PAIR_SIZE),
                        sizes.get(i * PAIR_SIZE + 1));
            results.add(pair);
        }
        return results;
    }

    /**
     * Get the size which is paired to by the input size.
     *
     * @param mainSize the size in list, which can be used to find the paired size
     * @return the paired size of the reference size
     */
    private static List<Size> getPairedSize(Size mainSize, List<Pair<SpecificSize, SpecificSize>> specificSizesList) {
        // Falls back to a copy of the input size when nothing matches or the list is null.
        Size pairedSize = new Size(mainSize.getWidth(), mainSize.getHeight());
        List<Size> dualSize = new ArrayList<>();

        if (specificSizesList != null) {
            int specificSizeLength = specificSizesList.size();
            for (int i = 0; i < specificSizeLength; i++) {
                Pair<SpecificSize, SpecificSize> pair = specificSizesList.get(i);
                // The first pair whose first size equals the input wins, and later matches are
                // ignored.
                if (pair.first.size.equals(mainSize)) {
                    pairedSize = pair.second.size;
                    break;
                }
            }
        } else {
            Log.e(TAG, "specificSizeList is null");
        }
        // The result always holds two elements: the input size, then its partner.
        dualSize.add(mainSize);
        dualSize.add(pairedSize);
        return dualSize;
    }
}
