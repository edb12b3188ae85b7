/*
 * Narrows a camera's supported picture sizes to the set offered for photo resolution.
 * getPictureSizes reorders the list by the fixed preference table. It then runs applyFilterRules
 * on the textual "key|value" rules from PhotoResolutionParams and filterSizes, which keeps only
 * the first few sizes of each aspect-ratio group. Optional steps follow: collapse to one size, an
 * ultra-resolution whitelist and an area sort. Because filterSizes keeps sizes in list order, the
 * table order decides which sizes survive each cap. filterByFrontCaptureMax and filterWithRules
 * are separate static entry points over the same helpers.
 */
package com.huawei.camera2.function.resolution.photo;

import android.app.Activity;
import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PictureSizeFilter {
    /**
     * Used as the sensor ratio in filterSizes when SizeUtil reports no wide sensor size, i.e. a
     * 3:2 target.
     */
    private static final float DEFAULT_SENSOR_RATIO = 1.5f;
    /**
     * Rule key read only by getPictureSizes to override the four per-ratio caps; applyFilterRules
     * ignores it through its default branch.
     */
    private static final String KEY_PHOTO_RATIO_COUNT = "ratio_count";
    /**
     * Each rule is a string of the form key|value; the keys below choose a branch in
     * applyFilterRules, and each branch removes entries in place so later rules see the narrowed
     * list.
     */
    private static final String RULE_EXCLUDE_VALUE = "exclude_value";
    private static final String RULE_MAX_SIZE = "max_size";
    /**
     * Read only by getPictureSizes; the listed sizes are passed to filterSizes as sizes that stay
     * without being counted against any cap.
     */
    private static final String RULE_NECESSARY_VALUE = "necessary_value";
    private static final String RULE_RATIO = "ratio";
    private static final String RULE_SIZE = "size";
    private static final String RULE_VALUE = "value";
    /**
     * Preference order for picture sizes. sortBySupportedOrder rebuilds a list in this order and
     * drops any size not listed here. Both filterSizes, which keeps the first sizes of each ratio
     * group, and the one-size collapse in getPictureSizes therefore favour entries nearer the top.
     */
    private static List<Size> sPictureSizes = Arrays.asList(
            /*  0 */ new Size(12000, 9000),
            /*  1 */ new Size(9216, 6912),
            /*  2 */ new Size(8192, 6144),
            /*  3 */ new Size(8000, 6000),
            /*  4 */ new Size(7296, 5472),
            /*  5 */ new Size(7680, 5184),
            /*  6 */ new Size(6880, 5160),
            /*  7 */ new Size(6528, 4896),
            /*  8 */ new Size(5760, 4304),
            /*  9 */ new Size(5632, 4224),
            /* 10 */ new Size(4896, 4896),
            /* 11 */ new Size(6528, 3152),
            /* 12 */ new Size(5408, 3680),
            /* 13 */ new Size(6528, 3040),
            /* 14 */ new Size(5120, 3840),
            /* 15 */ new Size(6528, 3072),
            /* 16 */ new Size(6528, 3008),
            /* 17 */ new Size(6528, 2944),
            /* 18 */ new Size(6528, 2960),
            /* 19 */ new Size(6528, 2928),
            /* 20 */ new Size(4304, 4304),
            /* 21 */ new Size(5632, 3168),
            /* 22 */ new Size(4224, 4224),
            /* 23 */ new Size(4608, 3456),
            /* 24 */ new Size(5632, 2816),
            /* 25 */ new Size(5632, 2784),
            /* 26 */ new Size(5760, 2688),
            /* 27 */ new Size(5632, 2720),
            /* 28 */ new Size(5152, 2896),
            /* 29 */ new Size(5632, 2640),
            /* 30 */ new Size(5632, 2624),
            /* 31 */ new Size(5632, 2592),
            /* 32 */ new Size(5120, 2880),
            /* 33 */ new Size(3840, 3840),
            /* 34 */ new Size(3680, 3680),
            /* 35 */ new Size(5408, 2512),
            /* 36 */ new Size(4208, 3120),
            /* 37 */ new Size(5120, 2560),
            /* 38 */ new Size(4192, 3120),
            /* 39 */ new Size(4160, 3120),
            /* 40 */ new Size(5120, 2448),
            /* 41 */ new Size(5120, 2448),
            /* 42 */ new Size(5120, 2400),
            /* 43 */ new Size(5120, 2320),
            /* 44 */ new Size(4608, 2592),
            /* 45 */ new Size(4000, 3000),
            /* 46 */ new Size(3000, 3000),
            /* 47 */ new Size(3968, 2976),
            /* 48 */ new Size(3648, 2736),
            /* 49 */ new Size(3456, 3456),
            /* 50 */ new Size(4608, 2304),
            /* 51 */ new Size(4608, 2320),
            /* 52 */ new Size(4608, 2272),
            /* 53 */ new Size(4608, 2240),
            /* 54 */ new Size(4608, 2208),
            /* 55 */ new Size(4608, 2128),
            /* 56 */ new Size(5120, 2368),
            /* 57 */ new Size(4608, 2128),
            /* 58 */ new Size(4608, 2160),
            /* 59 */ new Size(4608, 2074),
            /* 60 */ new Size(4208, 2368),
            /* 61 */ new Size(4192, 2368),
            /* 62 */ new Size(4608, 2144),
            /* 63 */ new Size(4160, 2368),
            /* 64 */ new Size(4608, 2112),
            /* 65 */ new Size(4608, 2096),
            /* 66 */ new Size(4096, 3072),
            /* 67 */ new Size(4608, 2080),
            /* 68 */ new Size(3072, 3072),
            /* 69 */ new Size(4096, 1920),
            /* 70 */ new Size(4096, 1904),
            /* 71 */ new Size(4096, 1888),
            /* 72 */ new Size(4096, 1872),
            /* 73 */ new Size(4096, 1864),
            /* 74 */ new Size(4096, 1856),
            /* 75 */ new Size(4096, 1840),
            /* 76 */ new Size(4096, 1852),
            /* 77 */ new Size(4096, 1808),
            /* 78 */ new Size(4608, 2096),
            /* 79 */ new Size(4096, 1728),
            /* 80 */ new Size(4608, 2084),
            /* 81 */ new Size(4608, 2080),
            /* 82 */ new Size(4608, 2064),
            /* 83 */ new Size(4160, 2336),
            /* 84 */ new Size(3120, 3120),

            /* 85 */ new Size(4208, 2630),
            /* 86 */ new Size(3104, 3104),

            /* 87 */ new Size(2992, 2992),
            /* 88 */ new Size(4160, 2016),
            /* 89 */ new Size(4160, 2080),
            /* 90 */ new Size(4160, 2048),
            /* 91 */ new Size(4160, 2000),
            /* 92 */ new Size(3968, 2240),
            /* 93 */ new Size(3840, 2592),
            /* 94 */ new Size(4160, 2000),
            /* 95 */ new Size(4000, 1936),
            /* 96 */ new Size(4000, 1728),
            /* 97 */ new Size(3776, 2832),
            /* 98 */ new Size(2832, 2832),
            /* 99 */ new Size(3776, 1616),
            /* 100 */ new Size(3776, 1592),
            /* 101 */ new Size(2976, 2976),
            /* 102 */ new Size(3264, 2448),
            /* 103 */ new Size(4160, 1952),
            /* 104 */ new Size(4160, 1936),
            /* 105 */ new Size(4160, 1920),
            /* 106 */ new Size(4160, 1888),
            /* 107 */ new Size(4160, 1880),
            /* 108 */ new Size(4160, 1872),
            /* 109 */ new Size(4160, 1870),
            /* 110 */ new Size(4160, 1840),
            /* 111 */ new Size(4160, 1792),
            /* 112 */ new Size(4160, 1776),
            /* 113 */ new Size(3968, 1984),
            /* 114 */ new Size(3968, 1920),
            /* 115 */ new Size(3648, 2056),
            /* 116 */ new Size(3648, 2052),
            /* 117 */ new Size(2592, 2592),

            /* 118 */ new Size(2736, 2736),
            /* 119 */ new Size(4000, 1920),
            /* 120 */ new Size(4000, 1872),
            /* 121 */ new Size(4000, 1856),
            /* 122 */ new Size(4000, 1840),
            /* 123 */ new Size(4000, 1824),
            /* 124 */ new Size(4000, 1816),
            /* 125 */ new Size(4000, 1808),
            /* 126 */ new Size(4000, 1800),
            /* 127 */ new Size(3648, 1744),
            /* 128 */ new Size(3648, 1568),
            /* 129 */ new Size(3840, 1744),
            /* 130 */ new Size(3840, 1760),
            /* 131 */ new Size(3648, 1824),
            /* 132 */ new Size(3648, 1712),

            /* 133 */ new Size(3648, 1696),
            /* 134 */ new Size(3648, 1648),
            /* 135 */ new Size(3648, 1640),
            /* 136 */ new Size(3648, 1680),
            /* 137 */ new Size(3504, 3120),
            /* 138 */ new Size(3360, 3000),
            /* 139 */ new Size(3840, 1808),
            /* 140 */ new Size(3328, 1872),
            /* 141 */ new Size(3200, 2400),

            /* 142 */ new Size(2880, 2152),
            /* 143 */ new Size(3264, 1840),
            /* 144 */ new Size(3264, 1836),
            /* 145 */ new Size(2448, 2448),
            /* 146 */ new Size(2432, 2432),
            /* 147 */ new Size(3264, 1640),
            /* 148 */ new Size(3264, 1632),
            /* 149 */ new Size(3264, 1616),
            /* 150 */ new Size(3264, 1600),
            /* 151 */ new Size(3264, 1568),
            /* 152 */ new Size(3264, 1408),
            /* 153 */ new Size(2816, 2112),
            /* 154 */ new Size(3264, 1520),
            /* 155 */ new Size(3264, 1504),
            /* 156 */ new Size(3264, 1488),
            /* 157 */ new Size(3264, 1456),
            /* 158 */ new Size(3264, 1472),
            /* 159 */ new Size(3264, 1468),
            /* 160 */ new Size(3264, 1466),
            /* 161 */ new Size(3264, 1440),
            /* 162 */ new Size(3264, 1376),
            /* 163 */ new Size(2400, 2400),
            /* 164 */ new Size(3200, 1456),
            /* 165 */ new Size(3200, 1472),
            /* 166 */ new Size(2816, 1584),
            /* 167 */ new Size(2752, 2448),
            /* 168 */ new Size(2672, 2012),
            /* 169 */ new Size(2592, 1952),
            /* 170 */ new Size(2592, 1944),
            /* 171 */ new Size(2592, 1936),
            /* 172 */ new Size(2560, 1920),
            /* 173 */ new Size(2592, 1458),
            /* 174 */ new Size(2592, 1456),
            /* 175 */ new Size(1952, 1952),
            /* 176 */ new Size(1944, 1944),

            /* 177 */ new Size(2304, 1728),
            /* 178 */ new Size(1936, 1936),
            /* 179 */ new Size(1824, 1368),
            /* 180 */ new Size(2560, 1440),
            /* 181 */ new Size(2592, 1296),
            /* 182 */ new Size(2560, 1280),
            /* 183 */ new Size(2560, 1264),
            /* 184 */ new Size(2560, 1232),
            /* 185 */ new Size(2560, 1152),
            /* 186 */ new Size(2592, 1200),
            /* 187 */ new Size(2592, 1168),
            /* 188 */ new Size(2304, 1136),
            /* 189 */ new Size(1920, 1920),
            /* 190 */ new Size(1728, 1728),
            /* 191 */ new Size(1920, 1440),
            /* 192 */ new Size(2304, 1104),
            /* 193 */ new Size(2304, 1040),
            /* 194 */ new Size(1920, 1088),
            /* 195 */ new Size(1920, 1080),
            /* 196 */ new Size(1840, 1040),
            /* 197 */ new Size(1536, 1536),
            /* 198 */ new Size(1632, 1224),
            /* 199 */ new Size(1600, 1200),
            /* 200 */ new Size(1440, 1080),
            /* 201 */ new Size(1200, 1200),
            /* 202 */ new Size(1280, 960),
            /* 203 */ new Size(1280, 800),
            new Size(1440, 720),
            new Size(1280, 720),
            new Size(1024, 768),
            new Size(640, 480),
            new Size(3088, 2736),
            new Size(3904, 3456),
            new Size(3264, 2040),
            new Size(4160, 2600),
            new Size(3456, 3072),
            new Size(3888, 3456),
            new Size(4160, 1760),
            new Size(4096, 1760),
            new Size(4608, 1984),
            new Size(3776, 1760),
            new Size(3232, 2832),
            new Size(3520, 3120),
            new Size(2800, 2448)
    );
    /**
     * Checked for being an Activity to decide whether the reduced-resolution caps apply, and
     * passed with characteristics to the fullscreen ratio lookup in filterSizes.
     */
    private final Context context;
    private final SilentCameraCharacteristics characteristics;

    public PictureSizeFilter(Context context, SilentCameraCharacteristics characteristics) {
        this.context = context;
        this.characteristics = characteristics;
    }

    /**
     * Walks the rules in list order, splitting each on the pipe into key and value. Nothing
     * happens when either list is empty, and rules with fewer than two parts are logged and
     * skipped.
     */
    private static void applyFilterRules(ArrayList<Size> sizes, List<String> rules) {
        if (!CollectionUtil.isEmptyCollection(rules) && !CollectionUtil.isEmptyCollection(sizes)) {
            for (String rule : rules) {
                List<String> ruleInfoes = StringUtil.split(rule, "|");
                if (CollectionUtil.isEmptyCollection(ruleInfoes) || ruleInfoes.size() < 2) {
                    Log.debug("c", "ruleInfoes size < 2");
                    continue;
                }
                String ruleValue = ruleInfoes.get(1);
                // Keys are matched exactly; ratio_count, necessary_value and any other key reach
                // the default branch and change nothing, since getPictureSizes reads those two
                // itself.
                switch (ruleInfoes.get(0)) {
                    case RULE_SIZE:
                        if (!CollectionUtil.isEmptyCollection(sizes) && ruleValue != null) {
                            List<String> sizeValues = StringUtil.split(ruleValue, ",");
                            Iterator<Size> it = sizes.iterator();
                            while (it.hasNext()) {
                                Object next = it.next();
                                Size size = next instanceof Size ? (Size) next : null;
                                boolean isMatched = false;
                                for (String sizeValue : sizeValues) {
                                    // The letter M is stripped, so an item such as 12M is passed
                                    // as 12 to SizeUtil.isSizeMatched; a size stays if any listed
                                    // item matches it.
                                    if (SizeUtil.isSizeMatched(size, sizeValue.replace("M", ""))) {
                                        isMatched = true;
                                        break;
                                    }
                                }
                                if (!isMatched) {
                                    it.remove();
                                }
                            }
                        }
                        break;
                    case RULE_RATIO:
                        if (!CollectionUtil.isEmptyCollection(sizes) && ruleValue != null) {
                            ArrayList<Double> ratios = new ArrayList<>(10);
                            for (String ratioValue : StringUtil.split(ruleValue, ",")) {
                                double convertRatioStringToRatio = StringUtil.convertRatioStringToRatio(ratioValue);
                                // Only parsed ratios above 0.99 are collected; if none survive,
                                // the inner loop below finds no ratio for any size and this rule
                                // removes every size.
                                if (convertRatioStringToRatio > 0.99d) {
                                    ratios.add(Double.valueOf(convertRatioStringToRatio));
                                }
                            }
                            // Fold-display products use a fixed tolerance of 0.04 here instead of
                            // the shared RATIO_THRESHOLDS.
                            double threshold = ProductTypeUtil.isFoldDispProduct() ? 0.04d : ConstantValue.RATIO_THRESHOLDS;
                            Iterator<Size> it = sizes.iterator();
                            while (it.hasNext()) {
                                Object next = it.next();
                                Size size = next instanceof Size ? (Size) next : null;
                                Iterator<Double> ratioIterator = ratios.iterator();
                                // Stops at the first listed ratio within the tolerance, keeping
                                // the size; running out of ratios removes it.
                                while (true) {
                                    if (ratioIterator.hasNext()) {
                                        if (Math.abs(SizeUtil.convertSizeToRatio(size) - ratioIterator.next()) < threshold) {
                                            break;
                                        }
                                    } else {
                                        it.remove();
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case RULE_VALUE:
                        if (!CollectionUtil.isEmptyCollection(sizes) && ruleValue != null) {
                            ArrayList<Size> allowedSizes = new ArrayList<>(10);
                            for (String sizeValue : StringUtil.split(ruleValue, ",")) {
                                // Each item goes through SizeUtil.convertSizeStringToSize, and a
                                // size later stays only if CollectionUtil.contains finds it among
                                // these, making this rule a whitelist of exact sizes.
                                allowedSizes.add(SizeUtil.convertSizeStringToSize(sizeValue));
                            }
                            Iterator<Size> it = sizes.iterator();
                            while (it.hasNext()) {
                                Object next = it.next();
                                Size size = null;
                                if (next instanceof Size) {
                                    size = (Size) next;
                                }
                                if (!CollectionUtil.contains(allowedSizes, size)) {
                                    it.remove();
                                }
                            }
                        }
                        break;
                    case RULE_MAX_SIZE:
                        if (!CollectionUtil.isEmptyCollection(sizes) && ruleValue != null) {
                            List<String> maxSizeValues = StringUtil.split(ruleValue, ",");
                            // Only the first comma item counts; for example max_size|4000x3000
                            // gives maxWidth 4000 and maxHeight 3000, so 4608x3456 is removed
                            // while 4000x3000 and 3264x2448 stay.
                            String maxSizeValue = "";
                            if (maxSizeValues.size() > 0) {
                                maxSizeValue = maxSizeValues.get(0);
                            }
                            List<String> maxSizeParts = StringUtil.split(maxSizeValue, "x");
                            // Both stay -1 when the value has fewer than two x-separated parts or
                            // a part fails to parse, and the check below then skips the rule.
                            int maxWidth = -1;
                            int maxHeight = -1;
                            if (maxSizeParts.size() >= 2) {
                                try {
                                    maxWidth = Integer.valueOf(maxSizeParts.get(0));
                                    maxHeight = Integer.valueOf(maxSizeParts.get(1));
                                } catch (NumberFormatException e) {
                                    app.beauty.ModeRequestHelper.appendNumberError(e, new StringBuilder(" int parse exception "), "c");
                                }
                            }
                            if (maxWidth >= 0 && maxHeight >= 0) {
                                Iterator<Size> it = sizes.iterator();
                                while (it.hasNext()) {
                                    Object next = it.next();
                                    Size size = next instanceof Size ? (Size) next : null;
                                    // The scan stops at the first entry that is not a Size,
                                    // leaving any later entries unchecked.
                                    if (size == null) {
                                        break;
                                    }
                                    if (size.getWidth() > maxWidth || size.getHeight() > maxHeight) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                        break;
                    case RULE_EXCLUDE_VALUE:
                        Log.debug("c", "filterExcludeSize");
                        if (!CollectionUtil.isEmptyCollection(sizes) && ruleValue != null) {
                            // The inverse of the value rule: sizes equal to any listed item are
                            // removed and all others stay.
                            ArrayList<Size> excludedSizes = new ArrayList<>(10);
                            for (String sizeValue : StringUtil.split(ruleValue, ",")) {
                                excludedSizes.add(SizeUtil.convertSizeStringToSize(sizeValue));
                            }
                            Iterator<Size> it = sizes.iterator();
                            while (it.hasNext()) {
                                Object next = it.next();
                                Size size = null;
                                if (next instanceof Size) {
                                    size = (Size) next;
                                }
                                if (CollectionUtil.contains(excludedSizes, size)) {
                                    it.remove();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Keeps a limited number of sizes per aspect ratio; sizes in keptSizes always stay.
    private void filterSizes(ArrayList<Size> sizes, int[] ratioCounts, List<Size> keptSizes) {
        // A new state per call keeps counts from one list out of the next; getPictureSizes relies
        // on this when it filters defaultSizes and filteredSizes separately.
        FilterState filterState = new FilterState();
        filterState.setSelectedSize(null);
        filterState.setSizeFound(true);
        filterState.setRatioCount(0);
        filterState.setRatioAltCount(0);
        filterState.setSquareCount(0);
        filterState.setSquareLimit(0);
        int i = 0;
        // ratioCounts holds, in order, the 4:3 cap, the fullscreen-ratio cap, the square cap and
        // the sensor-ratio cap. An array shorter than four leaves every cap at 0, so only sizes in
        // keptSizes can survive.
        filterState.setRatioLimit(ratioCounts.length >= 4 ? ratioCounts[0] : 0);
        filterState.setAltRatioLimit(ratioCounts.length >= 4 ? ratioCounts[1] : 0);
        filterState.setFullscreenCount(ratioCounts.length >= 4 ? ratioCounts[2] : 0);
        if (ratioCounts.length >= 4) {
            i = ratioCounts[3];
        }
        filterState.setFullscreenLimit(i);
        // Sizes close to this fullscreen ratio form the group capped by altRatioLimit further
        // down.
        filterState.setWideRatio(FullscreenSizeUtil.getSupportedFullscreenRatio(this.context, this.characteristics));
        filterState.setRatioThreshold(ProductTypeUtil.isFoldDispProduct() ? FullscreenSizeUtil.getFullscreenThresholds() : ConstantValue.RATIO_THRESHOLDS);
        float sensorRatio;
        // The sensor ratio is the wide sensor's width over height; for example, 4000x3000 gives
        // about 1.333, and with no wide sensor size it falls back to 1.5.
        if (SizeUtil.getWideSensorSize() != null) {
            Size wideSensorSize = SizeUtil.getWideSensorSize();
            sensorRatio = ((float) wideSensorSize.getWidth()) / ((float) wideSensorSize.getHeight());
        } else {
            sensorRatio = DEFAULT_SENSOR_RATIO;
        }
        filterState.setSensorRatio(sensorRatio);
        Iterator<Size> it = sizes.iterator();
        while (it.hasNext()) {
            Size size = null;
            Object next = it.next();
            if (next instanceof Size) {
                size = (Size) next;
            }
            // The count is bumped before the comparison. With ratioLimit 2, the first two 4:3
            // sizes in list order reach counts 1 and 2 and stay. The third reaches 3 and falls
            // through to the later checks, where it is usually removed. Sizes in keptSizes are
            // neither counted nor capped.
            int ratioCount = filterState.getRatioCount();
            // isFourByThree returns false whenever fullscreenLimit is non-zero, so a positive
            // ratioCounts[3] replaces the 4:3 group with the sensor-ratio group below.
            if (isFourByThree(filterState.getFullscreenLimit(), size) && !CollectionUtil.contains(keptSizes, size)) {
                filterState.setRatioCount(ratioCount + 1);
            }
            if (isFourByThree(filterState.getFullscreenLimit(), size)
                    && (CollectionUtil.contains(keptSizes, size) || filterState.getRatioCount() <= filterState.getRatioLimit())) {
                continue;
            }
            int squareLimit = filterState.getSquareLimit();
            // Only active when fullscreenLimit is positive; squareLimit serves as the running
            // count of sizes within RATIO_THRESHOLDS of the sensor ratio.
            if (filterState.getFullscreenLimit() > 0
                    && Math.abs(SizeUtil.convertSizeToRatio(size) - filterState.getSensorRatio()) < ConstantValue.RATIO_THRESHOLDS
                    && !CollectionUtil.contains(keptSizes, size)) {
                filterState.setSquareLimit(squareLimit + 1);
            }
            if (filterState.getFullscreenLimit() > 0
                    && Math.abs(SizeUtil.convertSizeToRatio(size) - filterState.getSensorRatio()) < ConstantValue.RATIO_THRESHOLDS
                    && (CollectionUtil.contains(keptSizes, size) || filterState.getSquareLimit() <= filterState.getFullscreenLimit())) {
                continue;
            }
            int squareCount = filterState.getSquareCount();
            // Near-square sizes, with a ratio within 0.01 of 1, are counted in squareCount and
            // capped by the value stored as fullscreenCount, which is ratioCounts[2].
            if (Math.abs(SizeUtil.convertSizeToRatio(size) - 1.0d) < 0.01d && !CollectionUtil.contains(keptSizes, size)) {
                filterState.setSquareCount(squareCount + 1);
            }
            if (Math.abs(SizeUtil.convertSizeToRatio(size) - 1.0d) < 0.01d
                    && (CollectionUtil.contains(keptSizes, size) || filterState.getSquareCount() <= filterState.getFullscreenCount())) {
                continue;
            }
            // Any size near the fullscreen ratio clears sizeFound, even one that ends up removed
            // for exceeding altRatioLimit.
            if (Math.abs(SizeUtil.convertSizeToRatio(size) - filterState.getWideRatio()) < filterState.getRatioThreshold()) {
                filterState.setSizeFound(false);
                int ratioAltCount = filterState.getRatioAltCount();
                if (!CollectionUtil.contains(keptSizes, size)) {
                    filterState.setRatioAltCount(ratioAltCount + 1);
                }
                if (CollectionUtil.contains(keptSizes, size) || filterState.getRatioAltCount() <= filterState.getAltRatioLimit()) {
                    continue;
                }
            } else if ((Math.abs(filterState.getWideRatio() - 2.0d) < ConstantValue.RATIO_THRESHOLDS && Math.abs(SizeUtil.convertSizeToRatio(size) - 1.7777777910232544d) < 0.05d) && !CollectionUtil.contains(keptSizes, size)) {
                if (filterState.getSelectedSize() == null) {
                    filterState.setSelectedSize(size);
                }
            } else {
                Log.pass();
            }
            // Reached only by sizes that matched no group or exceeded their group's cap.
            it.remove();
        }
        // selectedSize is acted on only when a size near the fullscreen ratio was seen during the
        // loop.
        if (!filterState.isSizeFound() && filterState.getSelectedSize() != null) {
            sizes.remove(filterState.getSelectedSize());
        }
    }

    /**
     * Reorders list in place to match sPictureSizes, working from a copy because list is cleared
     * first; sizes missing from the table are dropped, and a null list is left untouched.
     */
    public static void sortBySupportedOrder(List<Size> list) {
        if (list != null) {
            ArrayList<Size> originalSizes = new ArrayList<>(list);
            list.clear();
            for (Size size : sPictureSizes) {
                if (originalSizes.contains(size)) {
                    list.add(size);
                }
            }
        }
    }

    /**
     * Returns the input list itself when no front maximum is configured, otherwise a new list.
     * Only 4:3 sizes wider than a 4:3 maximum are dropped. With a maximum of 4000x3000, 4608x3456
     * goes but 4608x2592 and 3264x2448 stay, and a maximum that is not 4:3 drops nothing.
     */
    public static List<Size> filterByFrontCaptureMax(@NonNull List<Size> list) {
        boolean isAllowed;
        int[] frontCaptureMaxResolution = CameraUtil.getFrontCaptureMaxResolution();
        if (frontCaptureMaxResolution == null) {
            return list;
        }
        ArrayList<Size> result = new ArrayList<>(10);
        Size maxSize = new Size(frontCaptureMaxResolution[0], frontCaptureMaxResolution[1]);
        for (Size size : list) {
            if (!isFourByThree(0, size) || !isFourByThree(0, maxSize)) {
                isAllowed = true;
            } else if (size.getWidth() > maxSize.getWidth()) {
                isAllowed = false;
            } else {
                isAllowed = true;
            }
            if (isAllowed) {
                result.add(size);
            }
        }
        return result;
    }

    /**
     * The int argument acts as a switch: any non-zero value returns false without looking at the
     * size, and with 0 the size's ratio must lie within RATIO_THRESHOLDS of 4/3.
     */
    private static boolean isFourByThree(int i, Size size) {
        return i == 0 && Math.abs(SizeUtil.convertSizeToRatio(size) - 1.3333333730697632d) < ConstantValue.RATIO_THRESHOLDS;
    }

    /**
     * Entry point for callers that want only the textual rules, without the per-ratio caps; sizes
     * is changed in place.
     */
    public static void filterWithRules(ArrayList<Size> sizes, List<String> rules) {
        applyFilterRules(sizes, rules);
    }

    /**
     * The caller's list is sorted in place first, then two copies are filtered. defaultSizes gets
     * only the caps and serves as the baseline for the one-size collapse. filteredSizes gets the
     * rules and then the caps, and is the list returned.
     */
    public final ArrayList<Size> getPictureSizes(@NonNull SilentCameraCharacteristics silentCameraCharacteristics, @NonNull PhotoResolutionParams photoResolutionParams, @NonNull ArrayList<Size> sizes, boolean isSingleCount) {
        int[] ratioCounts;
        List<String> rules = photoResolutionParams.rules;
        sortBySupportedOrder(sizes);
        ArrayList<Size> defaultSizes = new ArrayList<>(sizes);
        ArrayList<Size> filteredSizes = new ArrayList<>(sizes);
        boolean isWideSupported = false;
        // Compared by identity with the type 4 characteristics from GlobalCameraManager;
        // isWideSupported becomes true only for that camera, and only when 3:2 or 16:9 wide output
        // is supported.
        if (silentCameraCharacteristics == GlobalCameraManager.getInstance().getCharacteristicsByType(4)) {
            boolean isWideCamera = silentCameraCharacteristics == GlobalCameraManager.getInstance().getCharacteristicsByType(4);
            boolean wide3to2Supported = CameraUtil.isWide3to2Supported();
            boolean isWide3to2 = isWideCamera && wide3to2Supported;
            boolean wideSixteenToNineSupported = CameraUtil.isWideSixteenToNineSupported();
            if (isWide3to2 || wideSixteenToNineSupported) {
                isWideSupported = true;
            }
        }
        // Without reduced resolution, each of 4:3 and the fullscreen ratio gets two sizes plus one
        // square, or one of each when isSingleCount. Reduced resolution gives one of each. On a
        // wide-supported camera it swaps the 4:3 group for one sensor-ratio size through
        // ratioCounts[3] = 1.
        if (!(this.context instanceof Activity) || !ActivityUtil.needReduceResolution((Activity) this.context, true)) {
            ratioCounts = !isSingleCount ? new int[]{2, 2, 1, 0} : new int[]{1, 1, 1, 0};
        } else {
            ratioCounts = isWideSupported ? new int[]{0, 1, 1, 1} : new int[]{1, 1, 1, 0};
        }
        // A rule ratio_count|a,b,c or a,b,c,d replaces the caps, with d defaulting to 0; values
        // with fewer than three items are skipped, and with several rules the last valid one wins.
        if (!CollectionUtil.isEmptyCollection(rules)) {
            for (String rule : rules) {
                List<String> ruleInfoes = StringUtil.split(rule, "|");
                if (CollectionUtil.isEmptyCollection(ruleInfoes) || !KEY_PHOTO_RATIO_COUNT.equals(ruleInfoes.get(0))) {
                    continue;
                }
                String ruleValue = ruleInfoes.size() > 1 ? ruleInfoes.get(1) : null;
                if (ruleValue == null) {
                    continue;
                }
                List<String> countValues = StringUtil.split(ruleValue, ",");
                if (countValues.size() < 3) {
                    continue;
                }
                // ratioCounts is replaced before parsing, so a bad number ends the loop with the
                // earlier entries set and the rest 0; for example 2,x,1 leaves {2,0,0,0}.
                try {
                    ratioCounts = new int[4];
                    ratioCounts[0] = Integer.valueOf(countValues.get(0));
                    ratioCounts[1] = Integer.valueOf(countValues.get(1));
                    ratioCounts[2] = Integer.valueOf(countValues.get(2));
                    if (countValues.size() >= 4) {
                        ratioCounts[3] = Integer.valueOf(countValues.get(3));
                    } else {
                        ratioCounts[3] = 0;
                    }
                } catch (NumberFormatException e) {
                    app.beauty.ModeRequestHelper.appendNumberError(e, new StringBuilder(" int parse exception "), "c");
                    break;
                }
            }
        }
        // Only the last necessary_value rule counts, and of its items only sizes the camera
        // actually offers are collected.
        ArrayList<Size> necessaryValueSizes = new ArrayList<>(10);
        if (!CollectionUtil.isEmptyCollection(rules) && !CollectionUtil.isEmptyCollection(sizes)) {
            String necessaryValue = null;
            for (String rule : rules) {
                List<String> ruleInfoes = StringUtil.split(rule, "|");
                if (CollectionUtil.isEmptyCollection(ruleInfoes) || ruleInfoes.size() < 2) {
                    Log.debug("c", "ruleInfoes size < 2");
                } else if (ruleInfoes.get(0).equals(RULE_NECESSARY_VALUE)) {
                    necessaryValue = ruleInfoes.get(1);
                }
            }
            if (necessaryValue != null) {
                for (String sizeValue : StringUtil.split(necessaryValue, ",")) {
                    Size convertSizeStringToSize = SizeUtil.convertSizeStringToSize(sizeValue);
                    if (sizes.contains(convertSizeStringToSize)) {
                        necessaryValueSizes.add(convertSizeStringToSize);
                    }
                }
            }
        }
        // The baseline keeps DEFAULT_SIZE uncapped only when it is also a necessary size;
        // otherwise the baseline is capped with no kept sizes.
        if (necessaryValueSizes.contains(PhotoResolutionParams.DEFAULT_SIZE)) {
            filterSizes(defaultSizes, ratioCounts, Collections.singletonList(PhotoResolutionParams.DEFAULT_SIZE));
        } else {
            filterSizes(defaultSizes, ratioCounts, null);
        }
        // Rules run before the caps, so the caps count only sizes that passed every rule.
        applyFilterRules(filteredSizes, rules);
        // A single surviving size is returned as is, skipping the caps, the collapse, the
        // ultra-resolution whitelist and the sort.
        if (filteredSizes.size() == 1) {
            return filteredSizes;
        }
        filterSizes(filteredSizes, ratioCounts, necessaryValueSizes);
        AssertUtil.assertTrue(filteredSizes.size() > 0, "filtered picture size is 0");
        // Without keepAll, a result smaller than the caps-only baseline collapses to its first
        // entry, which ranks highest in sPictureSizes order because filtering preserved that
        // order.
        if (!photoResolutionParams.keepAll && filteredSizes.size() < defaultSizes.size() && filteredSizes.size() > 0) {
            Size size = filteredSizes.get(0);
            filteredSizes.clear();
            filteredSizes.add(size);
        }
        // Ultra-resolution mode keeps only the sizes PhotoResolutionValue.getNecessarySizes lists
        // for this camera, and this step can empty the list.
        if (photoResolutionParams.isOnlyShowUltraRes()) {
            ArrayList necessarySizes = PhotoResolutionValue.getNecessarySizes(silentCameraCharacteristics);
            Iterator<Size> it = filteredSizes.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                Size size = null;
                if (next instanceof Size) {
                    size = (Size) next;
                }
                if (!CollectionUtil.contains(necessarySizes, size)) {
                    it.remove();
                }
            }
        }
        // SizeAreaComparator sets the final order, replacing the table order that governed the
        // filtering.
        if (filteredSizes.size() > 1) {
            filteredSizes.sort(new SizeAreaComparator());
        }
        return filteredSizes;
    }
}
