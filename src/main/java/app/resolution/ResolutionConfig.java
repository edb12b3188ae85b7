/*
 * Supplies display labels for camera resolution keys and snaps a resolution string to a standard
 * height. Keys are "WIDTHxHEIGHT" strings, and some carry a suffix after '_'. A static block
 * builds allSizes once, and both getNearestStandardHeight and getResolutionLabels read it.
 * getAllResolutionLabels fills one map from explicit entries plus per-aspect helper builders, each
 * called with alternate false and, when asked, called again with true to fill a second map. Both
 * label methods return a two-element array of maps whose second slot is the first map itself when
 * no alternate set is requested.
 */
package app.resolution;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Static-only holder: the tables are filled once at class load and are never changed afterwards by
 * the shown code.
 */
public final class ResolutionConfig {
    /**
     * Holds the 7 full-screen sizes followed by the 15 wide sizes, 22 keys in all; an exact match
     * against any of them counts as height 1080.
     */
    private static final String[] allSizes;
    // Sizes that get the full-screen label when the special full-screen UI is supported.
    private static final ArrayList fullScreenSizes;
    /**
     * Tag for the Log.error call made on a parse failure.
     */
    private static final String logTag = ResolutionConfig.class.getSimpleName();
    /**
     * Candidates are scanned in this order, and on a tie the earlier one wins, so 1080 beats 1440
     * and 720 beats 480.
     */
    private static final int[] standardHeights = {1080, 720, 1440, 2160, 480};

    static {
        // These sizes are local only: they enter allSizes but never receive the full-screen label.
        String[] wideSizes = {"2560x1080", "2400x1080", "2240x1080", "2336x1080", "2376x1080", "2368x1080", "2388x1080", "2304x1080", "2160x1080", "2288x1080", "2512x1080", "2384x1080", "2332x1080", "2504x1080", "2448x1080"};
        // Kept as a list so getResolutionLabels can test membership with contains.
        fullScreenSizes = new ArrayList(Arrays.asList("2160x1064", "1920x920", "1920x896", "2304x1064", "1920x880", "1920x864", "1920x872"));
        // Full-screen sizes come first. StringArrayFactory makes toArray return a real String[],
        // which the cast needs; a plain Object[] would fail it with ClassCastException.
        allSizes = (String[]) Stream.concat(fullScreenSizes.stream(), Arrays.stream(wideSizes)).toArray(new StringArrayFactory());
    }

    /**
     * Blocks instantiation, since every member is static.
     */
    private ResolutionConfig() {
    }

    // Known wide sizes count as 1080; any other size is snapped to the closest standard height.
    public static int getNearestStandardHeight(String resolution) {
        // Null yields 0, the same value as a parse failure, so callers cannot tell the two apart.
        if (resolution == null) {
            return 0;
        }
        // Matching is by exact string only, so a suffixed key such as "2400x1080_60" misses here
        // and goes through the parse below.
        for (String size : allSizes) {
            if (size.equals(resolution)) {
                return 1080;
            }
        }
        int[] heights = standardHeights;
        // Both nearest and height start at 1080, so a string the pattern cannot match, such as
        // "abc", is snapped from 1080 and returns 1080.
        int nearest = heights[0];
        int height = nearest;
        // find() is not anchored, and the group takes the digits after the first digits-then-'x'
        // run. For "3840x2160_60" it yields 2160, and the suffix is ignored.
        Matcher matcher = Pattern.compile("\\d+x(\\d+).*").matcher(resolution);
        if (matcher.find()) {
            try {
                // Digits beyond the int range throw NumberFormatException here.
                height = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                Log.error(logTag, "resolution parse error: " + e.getMessage());
                // An overflowing height returns 0 instead of a snapped value.
                return 0;
            }
        }
        int minDiff = Integer.MAX_VALUE;
        // The bound 5 is written out and equals the length of standardHeights, so adding a height
        // means changing it. For "1920x1088" the diffs are 8, 368, 352, 1072 and 608, so 1080
        // wins. A height of 1260 ties 1080 and 1440 at 180, and strict < keeps 1080.
        for (int index = 0; index < 5; index++) {
            int candidate = heights[index];
            int diff = Math.abs(height - candidate);
            if (diff < minDiff) {
                nearest = candidate;
                minDiff = diff;
            }
        }
        return nearest;
    }

    /**
     * Builds label maps keyed by resolution. Explicit wide-size entries go in first, then each
     * helper's map is merged with putAll, which replaces any key already present. With alternate
     * true, a second map is built the same way using the alternate id.
     */
    public static Map<String, String>[] getAllResolutionLabels(Context context, boolean alternate) {
        // 30 is only an initial capacity; ArrayMap grows beyond it.
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        // Each entry passes a ratio (an int, or a Float such as 18.7), then 9, then a height to
        // LocalizeUtil together with labelId.
        labels.put("2240x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(18.7f), 9, 1080));
        labels.put("2304x1040", LocalizeUtil.getLocalizeString(context, labelId, 20, 9, 1080));
        labels.put("2336x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.5f), 9, 1080));
        labels.put("2376x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.8f), 9, 1080));
        labels.put("2332x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.5f), 9, 1080));
        labels.put("2368x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.8f), 9, 1080));
        labels.put("2388x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.9f), 9, 1080));
        labels.put("2384x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.9f), 9, 1080));
        labels.put("2400x1080", LocalizeUtil.getLocalizeString(context, labelId, 20, 9, 1080));
        labels.put("2448x1080", LocalizeUtil.getLocalizeString(context, labelId, 20, 9, 1080));
        labels.put("2304x1064", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.5f), 9, 1080));
        labels.put("2304x1080", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.2f), 9, 1080));
        labels.put("1920x920", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(18.7f), 9, 1080));
        labels.put("2288x1080", LocalizeUtil.getLocalizeString(context, labelId, 19, 9, 1080));
        labels.put("1920x896", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.2f), 9, 1080));
        labels.put("1920x864", LocalizeUtil.getLocalizeString(context, labelId, 20, 9, 1080));
        labels.put("1920x872", LocalizeUtil.getLocalizeString(context, labelId, Float.valueOf(19.8f), 9, 1080));
        labels.put("2512x1080", LocalizeUtil.getLocalizeString(context, labelId, 21, 9, 1080));
        labels.put("2504x1080", LocalizeUtil.getLocalizeString(context, labelId, 21, 9, 1080));
        // The only explicit entry whose height argument is 144 rather than 1080.
        labels.put("176x144", LocalizeUtil.getLocalizeString(context, labelId, 11, 9, 144));
        // The helpers are merged after the explicit entries. None of the helper keys repeats an
        // explicit key, so every key from either source survives.
        labels.putAll(build21By9Labels(context, false));
        labels.putAll(build16By9HighFpsLabels(context, false));
        labels.putAll(build4By3Labels(context, false));
        labels.putAll(build3By2Labels(context, false));
        labels.putAll(build16By9Labels(context, false));
        labels.putAll(build18By9Labels(context, false));
        labels.putAll(buildHighSpeedLabels(context, false));
        // Aliases labels until alternate is set, which is why the no-alternate result holds one
        // map twice; a caller editing one element also edits the other.
        Map alternateLabels = labels;
        if (alternate) {
            alternateLabels = new ArrayMap(30);
            // Uses the same ratios and heights as the primary set; only the id passed differs.
            int alternateLabelId = 2131887622;
            alternateLabels.put("2240x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(18.7f), 9, 1080));
            alternateLabels.put("2336x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.5f), 9, 1080));
            alternateLabels.put("2376x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.8f), 9, 1080));
            alternateLabels.put("2368x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.8f), 9, 1080));
            alternateLabels.put("2384x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.9f), 9, 1080));
            alternateLabels.put("2388x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.9f), 9, 1080));
            alternateLabels.put("2400x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 20, 9, 1080));
            alternateLabels.put("2448x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 20, 9, 1080));
            alternateLabels.put("2304x1064", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.5f), 9, 1080));
            alternateLabels.put("2332x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.5f), 9, 1080));
            alternateLabels.put("2304x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.2f), 9, 1080));
            alternateLabels.put("1920x920", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(18.7f), 9, 1080));
            alternateLabels.put("2288x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 19, 9, 1080));
            alternateLabels.put("1920x896", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.2f), 9, 1080));
            alternateLabels.put("1920x864", LocalizeUtil.getLocalizeString(context, alternateLabelId, 20, 9, 1080));
            alternateLabels.put("1920x872", LocalizeUtil.getLocalizeString(context, alternateLabelId, Float.valueOf(19.8f), 9, 1080));
            alternateLabels.put("2512x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 21, 9, 1080));
            alternateLabels.put("176x144", LocalizeUtil.getLocalizeString(context, alternateLabelId, 11, 9, 144));
            alternateLabels.putAll(build21By9Labels(context, true));
            alternateLabels.putAll(build16By9HighFpsLabels(context, true));
            alternateLabels.putAll(build4By3Labels(context, true));
            alternateLabels.putAll(build3By2Labels(context, true));
            alternateLabels.putAll(build16By9Labels(context, true));
            alternateLabels.putAll(build18By9Labels(context, true));
            alternateLabels.putAll(buildHighSpeedLabels(context, true));
        }
        // Index 0 is the primary map, and index 1 is the alternate map or the same map.
        return new Map[]{labels, alternateLabels};
    }

    /**
     * Each helper returns a fresh map for the caller to merge. The boolean picks the alternate id
     * for the whole map, apart from the separately-labelled entries noted below.
     */
    private static ArrayMap build21By9Labels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        if (alternate) {
            int alternateLabelId = 2131887622;
            labels.put("2560x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 21, 9, 1080));
            labels.put("1680x720", LocalizeUtil.getLocalizeString(context, alternateLabelId, 21, 9, 720));
        } else {
            labels.put("2560x1080", LocalizeUtil.getLocalizeString(context, labelId, 21, 9, 1080));
            labels.put("1680x720", LocalizeUtil.getLocalizeString(context, labelId, 21, 9, 720));
        }
        return labels;
    }

    /**
     * Keys carry an "_60" suffix, so they never collide with the plain keys from build16By9Labels.
     */
    private static ArrayMap build16By9HighFpsLabels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        if (alternate) {
            int alternateLabelId = 2131887622;
            labels.put("1920x1088_60", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1920x1080_60", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            // The 3840x2160 entry uses an id of its own instead of alternateLabelId.
            labels.put("3840x2160_60", LocalizeUtil.getLocalizeString(context, 2131887626, 16, 9, 4));
        } else {
            // The 4K primary label uses its own resource, as does the alternate branch.
            int uhdLabelId = 2131887625;
            labels.put("1920x1088_60", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1920x1080_60", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("3840x2160_60", LocalizeUtil.getLocalizeString(context, uhdLabelId, 16, 9, 4));
        }
        return labels;
    }

    /**
     * Both entries are 4:3, and the last argument matches each key's height.
     */
    private static ArrayMap build4By3Labels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        if (alternate) {
            int alternateLabelId = 2131887622;
            labels.put("640x480", LocalizeUtil.getLocalizeString(context, alternateLabelId, 4, 3, 480));
            labels.put("320x240", LocalizeUtil.getLocalizeString(context, alternateLabelId, 4, 3, 240));
        } else {
            labels.put("640x480", LocalizeUtil.getLocalizeString(context, labelId, 4, 3, 480));
            labels.put("320x240", LocalizeUtil.getLocalizeString(context, labelId, 4, 3, 240));
        }
        return labels;
    }

    /**
     * Holds a single 720x480 entry, with the ids written inline instead of held in locals.
     */
    private static ArrayMap build3By2Labels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        if (alternate) {
            labels.put("720x480", LocalizeUtil.getLocalizeString(context, 2131887622, 3, 2, 480));
        } else {
            labels.put("720x480", LocalizeUtil.getLocalizeString(context, 2131887621, 3, 2, 480));
        }
        return labels;
    }

    /**
     * 3840x2160 gets a separate id in both branches, like its "_60" variant; every other entry
     * here is 16:9 with its own height.
     */
    private static ArrayMap build16By9Labels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        if (alternate) {
            int alternateLabelId = 2131887622;
            labels.put("3840x2160", LocalizeUtil.getLocalizeString(context, 2131887626, 16, 9, 4));
            labels.put("1920x1088", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1920x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1280x720", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
            labels.put("960x544", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 544));
            labels.put("864x480", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 480));
            labels.put("800x480", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 480));
        } else {
            labels.put("3840x2160", LocalizeUtil.getLocalizeString(context, 2131887625, 16, 9, 4));
            labels.put("1920x1088", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1920x1080", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1280x720", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
            labels.put("960x544", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 544));
            labels.put("864x480", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 480));
            labels.put("800x480", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 480));
        }
        return labels;
    }

    /**
     * 2880x1440 uses separate ids in each branch. 2160x1064 shares the 18:9 ratio and the 1080
     * height with 2160x1080.
     */
    private static ArrayMap build18By9Labels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        if (alternate) {
            int alternateLabelId = 2131887622;
            labels.put("2880x1440", LocalizeUtil.getLocalizeString(context, 2131887626, 18, 9, 1440));
            labels.put("2160x1080", LocalizeUtil.getLocalizeString(context, alternateLabelId, 18, 9, 1080));
            labels.put("2160x1064", LocalizeUtil.getLocalizeString(context, alternateLabelId, 18, 9, 1080));
            labels.put("1440x720", LocalizeUtil.getLocalizeString(context, alternateLabelId, 18, 9, 720));
        } else {
            labels.put("2880x1440", LocalizeUtil.getLocalizeString(context, 2131887625, 18, 9, 1440));
            labels.put("2160x1080", LocalizeUtil.getLocalizeString(context, labelId, 18, 9, 1080));
            labels.put("2160x1064", LocalizeUtil.getLocalizeString(context, labelId, 18, 9, 1080));
            labels.put("1440x720", LocalizeUtil.getLocalizeString(context, labelId, 18, 9, 720));
        }
        return labels;
    }

    /**
     * Every key here has a numeric suffix after '_'. 640x480_120 is the only 4:3 entry; the rest
     * are 16:9 at height 1080 or 720.
     */
    private static ArrayMap buildHighSpeedLabels(Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        int labelId = 2131887621;
        if (alternate) {
            int alternateLabelId = 2131887622;
            labels.put("1920x1080_90", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1920x1080_120", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1280x720_240", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
            labels.put("1920x1080_240", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1920x1080_960", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 1080));
            labels.put("1280x720_120", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
            labels.put("640x480_120", LocalizeUtil.getLocalizeString(context, alternateLabelId, 4, 3, 480));
            labels.put("1280x720_480", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
            labels.put("1280x720_960", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
            labels.put("1280x720_1920", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
            labels.put("1280x720_7680", LocalizeUtil.getLocalizeString(context, alternateLabelId, 16, 9, 720));
        } else {
            labels.put("1920x1080_90", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1920x1080_120", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1280x720_240", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
            labels.put("1920x1080_240", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1920x1080_960", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 1080));
            labels.put("1280x720_120", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
            labels.put("640x480_120", LocalizeUtil.getLocalizeString(context, labelId, 4, 3, 480));
            labels.put("1280x720_480", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
            labels.put("1280x720_960", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
            labels.put("1280x720_1920", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
            labels.put("1280x720_7680", LocalizeUtil.getLocalizeString(context, labelId, 16, 9, 720));
        }
        return labels;
    }

    /**
     * Labels only the 22 allSizes keys. Each key gets the shared localized label, except
     * full-screen sizes, which get the plain resource string when CameraUtil reports the special
     * full-screen UI.
     */
    public static Map<String, String>[] getResolutionLabels(@NonNull Context context, boolean alternate) {
        ArrayMap labels = new ArrayMap(30);
        // null marks the unsupported case and drives the choice in the loop below.
        String fullScreenLabel = CameraUtil.isFullScreenSpecialUiSupported(context) ? context.getResources().getString(2131886906) : null;
        // Computed once and shared by every size not given the full-screen label; it is built even
        // when the loop never uses it.
        String localizeString = LocalizeUtil.getLocalizeString(context, 2131887619, context.getResources().getString(2131886906), 1080);
        for (String size : allSizes) {
            // Example: with support, "1920x920" takes fullScreenLabel and "2400x1080" takes
            // localizeString; without support, every size takes localizeString.
            if (fullScreenLabel == null || !fullScreenSizes.contains(size)) {
                labels.put(size, localizeString);
            } else {
                labels.put(size, fullScreenLabel);
            }
        }
        if (alternate) {
            // Support is queried again here. When it is supported, every size, wide ones included,
            // gets the plain string; otherwise every size gets one localized string built from a
            // different id.
            String alternateLabel = CameraUtil.isFullScreenSpecialUiSupported(context) ? context.getResources().getString(2131886906) : LocalizeUtil.getLocalizeString(context, 2131887620, context.getResources().getString(2131886906), 1080);
            ArrayMap alternateLabels = new ArrayMap(30);
            for (String size : allSizes) {
                alternateLabels.put(size, alternateLabel);
            }
            return new Map[]{labels, alternateLabels};
        }
        // Without alternate, both slots point at the same map.
        return new Map[]{labels, labels};
    }
}
