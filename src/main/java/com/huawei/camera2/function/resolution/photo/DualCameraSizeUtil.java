/*
 * Derives dual-camera matched sizes for the current bayer id from vendor camera characteristics.
 * Each entry point reads a flat int array once and turns it into pairs of (bayerId, size) entries
 * with parseSizePairs. The parsed result goes into a static cache, and filterByBayerId then keeps
 * only the sizes whose first entry carries the camera ability's bayer id. buildDualSizeString
 * turns the capture sizes into one string, and getBayerSizes returns the preview sizes as an
 * array. Nothing in this class resets the caches, so once parsing succeeds the same pairs serve
 * every later call.
 */
package com.huawei.camera2.function.resolution.photo;

import android.util.Pair;
import android.util.Size;

import mivovia.material.HwCameraAdapterWrap;
import app.beauty.ModeRequestHelper;
import app.ui.VendorKeys;

import com.huawei.camera2.ability.CameraAbilityInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.SizeUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility for the matched sizes of the dual camera.
 */
final class DualCameraSizeUtil {

    /**
     * Cache of parsed capture pairs; it stays null while parsing yields null, so the
     * characteristics are read again on the next call.
     */
    private static ArrayList cachedCaptureMatchSizes;
    /**
     * Cache of parsed preview pairs, filled by getBayerSizes under the same retry-while-null rule
     * as the capture cache.
     */
    private static ArrayList cachedPreviewMatchSizes;

    /**
     * Builds the size string of the capture sizes matching the current bayer id.
     *
     * @return the size string, or null if there is no matching size
     */
    static String buildDualSizeString() {
        ArrayList<Pair<BayerSizeEntry, BayerSizeEntry>> bayerSizes = null;
        ArrayList<Size> bayerSizesFilter = null;
        CameraAbilityInterface cameraAbility = HwCameraAdapterWrap.getCameraAbility();
        // Capture match sizes always come from the characteristics of camera id 0.
        SilentCameraCharacteristics character = cameraAbility.getCameraCharacteristics(0);
        if (cachedCaptureMatchSizes == null) {
            int[] origRangeOfMatchedSizes;
            // Null characteristics give a null array, which parses to null, filters to an empty
            // list, and makes the method return null.
            if (character == null) {
                origRangeOfMatchedSizes = null;
            } else {
                origRangeOfMatchedSizes = character.get(VendorKeys.CameraCapabilityKeys.dualCaptureMatchSizes);
            }
            cachedCaptureMatchSizes = parseSizePairs(origRangeOfMatchedSizes);
        }
        bayerSizes = cachedCaptureMatchSizes;
        bayerSizesFilter = filterByBayerId(bayerSizes);
        if (bayerSizesFilter.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(16);
        // The result starts with "|" and joins sizes with commas, so two matching sizes A and B
        // give "|A,B".
        sb.append("|");
        for (int i = 0; i < bayerSizesFilter.size() - 1; i++) {
            sb.append(SizeUtil.convertSizeToString(bayerSizesFilter.get(i)));
            sb.append(",");
        }
        // The list is known to be non-empty here, so the index resolves to the last element.
        sb.append(bayerSizesFilter.get(bayerSizesFilter.size() - 1 >= 0 ? bayerSizesFilter.size() - 1 : 0));
        return sb.toString();
    }

    /**
     * Get the preview sizes matching the current bayer id.
     *
     * @param character character
     * @return bayer size array
     */
    @SuppressFBWarnings(value = {"LI_LAZY_INIT_STATIC", "PZLA_PREFER_ZERO_LENGTH_ARRAYS"})
    static Size[] getBayerSizes(SilentCameraCharacteristics character) {
        ArrayList<Pair<BayerSizeEntry, BayerSizeEntry>> bayerSizes;
        ArrayList<Size> bayerSizesFilter = null;
        // The characteristics are dereferenced only while the cache is empty, so a null argument
        // is tolerated once the cache is filled.
        if (cachedPreviewMatchSizes == null) {
            int[] origRangeOfMatchedSizes = character.get(VendorKeys.CameraCapabilityKeys.dualPreviewMatchSizes);
            cachedPreviewMatchSizes = parseSizePairs(origRangeOfMatchedSizes);
        }
        bayerSizes = cachedPreviewMatchSizes;
        bayerSizesFilter = filterByBayerId(bayerSizes);
        // An empty array covers both a failed parse and a bayer id with no matching pair.
        if (bayerSizesFilter.size() <= 0) {
            return new Size[0];
        }
        Size[] effectiveBayerSizesArray = new Size[bayerSizesFilter.size()];
        for (int i = 0; i < effectiveBayerSizesArray.length; i++) {
            effectiveBayerSizesArray[i] = bayerSizesFilter.get(i);
        }
        return effectiveBayerSizesArray;
    }

    // Entries are (bayerId, width, height) triples; consecutive entries form a pair.
    private static ArrayList parseSizePairs(int[] origRangeOfMatchedSizes) {
        if (origRangeOfMatchedSizes == null) {
            return null;
        }
        if (origRangeOfMatchedSizes.length % 3 != 0) {
            return null;
        }
        ArrayList<BayerSizeEntry> bayerSizeEntries = new ArrayList<BayerSizeEntry>(10);
        for (int i = 0; i < origRangeOfMatchedSizes.length / 3; i++) {
            BayerSizeEntry bayerSizeEntry = new BayerSizeEntry();
            bayerSizeEntry.bayerId = origRangeOfMatchedSizes[i * 3];
            bayerSizeEntry.size = new Size(origRangeOfMatchedSizes[i * 3 + 1],
                    origRangeOfMatchedSizes[i * 3 + 2]);
            bayerSizeEntries.add(bayerSizeEntry);
        }
        ArrayList<Pair<BayerSizeEntry, BayerSizeEntry>> bayerSizes = new ArrayList
                <Pair<BayerSizeEntry, BayerSizeEntry>>(10);
        // Integer division drops a trailing entry that has no partner, such as the third entry in
        // a three-entry array.
        for (int i = 0; i < origRangeOfMatchedSizes.length / 3 / 2; i++) {
            Pair<BayerSizeEntry, BayerSizeEntry> pair = new Pair
                    <BayerSizeEntry, BayerSizeEntry>(bayerSizeEntries.get(i * 2), bayerSizeEntries.get(i * 2 + 1));
            bayerSizes.add(pair);
        }
        return bayerSizes;
    }

    /**
     * Always returns a non-null list; it is empty for null input, and it is also empty when the
     * bayer id is not an integer, because parsing fails before the loop and the error is only
     * reported.
     */
    private static ArrayList filterByBayerId(List bayerSizes) {
        ArrayList<Size> bayerSizesFilter;
        bayerSizesFilter = new ArrayList<Size>(10);
        if (bayerSizes == null) {
            return bayerSizesFilter;
        }
        try {
            int idNumber = Integer.parseInt(HwCameraAdapterWrap.getCameraAbility().getBayerId());
            for (Pair<BayerSizeEntry, BayerSizeEntry> pair : (List<Pair<BayerSizeEntry, BayerSizeEntry>>) bayerSizes) {
                // Only the first entry of each pair is compared, and only its size is kept.
                if (pair.first.bayerId == idNumber) {
                    bayerSizesFilter.add(pair.first.size);
                }
            }
        } catch (NumberFormatException e) {
            StringBuilder sb = new StringBuilder(" int parse exception ");
            ModeRequestHelper.appendNumberError(e, sb, "DualCameraSizeUtil");
        }
        return bayerSizesFilter;
    }

    /**
     * One parsed (bayerId, width, height) triple.
     */
    private static final class BayerSizeEntry {
        int bayerId;
        Size size;
    }
}
