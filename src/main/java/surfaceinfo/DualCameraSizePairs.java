/*
 * Maps a current preview or video resolution to its paired resolution for dual-camera use. The
 * pairs come from vendor int arrays in the characteristics. Each array is parsed once into a
 * static cached list of (first, second) sizes, kept separately for preview and video. Every lookup
 * with a non-null resolution returns a two-element list [current, paired]. The paired entry falls
 * back to a copy of the current size when no pair matches.
 */
package surfaceinfo;

import app.ui.VendorKeys;

import android.util.Pair;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * retrieve size of dual camera.
 *
 */
public final class DualCameraSizePairs {
    /**
     * Filled on first use and never reset here. An empty list from a missing or malformed array is
     * cached too, so the array is not parsed again.
     */
    private static List<Pair<SizeHolder, SizeHolder>> previewSizePairs;

    private static List<Pair<SizeHolder, SizeHolder>> videoSizePairs;

    /**
     * A null resolution gives an empty list. Otherwise the first pair whose first size equals
     * currentResolution wins; for example, 1920x1080 with a pair (1920x1080, 1280x720) gives
     * [1920x1080, 1280x720].
     */
    private static ArrayList findMatchingPair(Size currentResolution, List<Pair<SizeHolder, SizeHolder>> specificSizeList) {
        if (currentResolution == null) {
            return new ArrayList(0);
        }

        Size pairtedResolution = new Size(currentResolution.getWidth(), currentResolution.getHeight());
        if (specificSizeList == null || specificSizeList.isEmpty()) {
            Log.error("DualCameraSizePairUtil", "specificSizeList is null");
        } else {
            int size = specificSizeList.size();
            for (int i = 0; i < size; i++) {
                Pair<SizeHolder, SizeHolder> pair = specificSizeList.get(i);
                if (pair.first.size.equals(currentResolution)) {
                    pairtedResolution = pair.second.size;
                    break;
                }
            }
        }
        ArrayList pairedResolutionList = new ArrayList(2);
        pairedResolutionList.add(currentResolution);
        pairedResolutionList.add(pairtedResolution);
        return pairedResolutionList;
    }

    /**
     * find index corresponding resolution
     *
     * @param characteristics camera characteristics
     * @return size values array
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    public static ArrayList findVideoPairedSizes(Size currentResolution, @NonNull SilentCameraCharacteristics characteristics) {
        // Parsing is skipped while characteristics is null, which leaves the cache unset so a
        // later call can still fill it.
        if (videoSizePairs == null && characteristics != null) {
            videoSizePairs = parseSizePairs(characteristics.get(VendorKeys.CameraCapabilityKeys.dualCaptureMatchSizes));
        }
        return findMatchingPair(currentResolution, videoSizePairs);
    }

    /**
     * find index corresponding resolution
     *
     * @param characteristics camera characteristics
     * @return size values array
     */
    @SuppressFBWarnings("LI_LAZY_INIT_STATIC")
    public static ArrayList findPreviewPairedSizes(Size currentResolution, @NonNull SilentCameraCharacteristics characteristics) {
        // Unlike the video lookup, this parses on first call without checking characteristics.
        if (previewSizePairs == null) {
            previewSizePairs = parseSizePairs(characteristics.get(VendorKeys.CameraCapabilityKeys.dualPreviewMatchSizes));
        }
        return findMatchingPair(currentResolution, previewSizePairs);
    }

    /**
     * Reads the array as triples, ignoring the first element of each and taking the second and
     * third as width and height. Consecutive sizes are paired and an odd trailing size is dropped.
     * For example, {0,1920,1080,0,1280,720} becomes one pair (1920x1080, 1280x720), and a length
     * not divisible by 3 gives an empty list.
     */
    private static List<Pair<SizeHolder, SizeHolder>> parseSizePairs(int[] captureResSpecs) {
        if (captureResSpecs == null) {
            return Collections.emptyList();
        }
        int specsLength = captureResSpecs.length;
        if (specsLength % 3 != 0) {
            return Collections.emptyList();
        }
        int cameraNumber = specsLength / 3;
        ArrayList<SizeHolder> sizeList = new ArrayList<>(cameraNumber);
        for (int i = 0; i < cameraNumber; i++) {
            SizeHolder item = new SizeHolder();
            item.size = new Size(captureResSpecs[3 * i + 1], captureResSpecs[3 * i + 2]);
            sizeList.add(item);
        }
        int sizePairNum = cameraNumber / 2;
        ArrayList<Pair<SizeHolder, SizeHolder>> sizePairList = new ArrayList<>(sizePairNum);
        for (int i = 0; i < sizePairNum; i++) {
            sizePairList.add(new Pair<>(sizeList.get(i * 2), sizeList.get(i * 2 + 1)));
        }
        return sizePairList;
    }

    private static final class SizeHolder {
        Size size;

        private SizeHolder() {
        }
    }
}
