/*
 * Narrows a camera's supported picture sizes to the ones offered to the user. process first
 * rewrites the caller's list against a fixed trust list, which also fixes the output order. It
 * then runs two copies through the filters: one only through the per-ratio quota filter as a
 * baseline, the other through the string-encoded extra rules and then the same quota filter. The
 * quota filter walks sizes in list order and keeps a configured count per group (4:3 or wide
 * sensor ratio, 1:1, screen ratio), exempting sizes named by a necessary_value rule.
 * processExtraRule and getValidFrontResoluiton expose the rule filter and a front-camera width cap
 * on their own.
 */
package com.huawei.camera2.function.resolution.photo;

import outlined.common.util.helper.LogHelper;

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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Filters the supported picture sizes with some rules
 */

public class FilterRuleExecutor {
    private static final String TAG = FilterRuleExecutor.class.getSimpleName();

    /**
     * Keys that open an extra rule string of the form key|value, where the value is a
     * comma-separated list. ratio_count and necessary_value are read by their own lookups; the
     * other five are dispatched by filterExtraRules.
     */
    static final String FILTER_RULE_EXCLUDE_VALUE = "exclude_value";
    static final String FILTER_RULE_MAX_SIZE = "max_size";
    static final String FILTER_RULE_NECESSARY_VALUE = "necessary_value";
    static final String FILTER_RULE_RATIO = "ratio";
    static final String FILTER_RULE_RATIO_COUNT = "ratio_count";
    static final String FILTER_RULE_SIZE = "size";
    static final String FILTER_RULE_VALUE = "value";

    /**
     * Sentinel for max_size bounds that were not parsed; any negative bound makes the max_size
     * rule a no-op.
     */
    private static final int DEFAULT = -1;
    // The screen ratio for which a 16:9 size may be the fallback
    private static final double SIZE_SPECIFICATION = 2.0;
    // Only ratios above this value are kept by the ratio rule
    private static final double DOUBLE = 0.99;
    /**
     * Length of the display count array: slot 0 is 4:3, slot 1 is screen ratio, slot 2 is 1:1,
     * slot 3 is wide sensor ratio. filterSupportsByRatio reads the counts only from an array at
     * least this long.
     */
    private static final int RATIO_ARRAY_LENGTH = 4;
    // The index of 1:1 display ratio
    private static final int INDEX_2 = 2;
    // The index of wide special ratio display ratio
    private static final int INDEX_3 = 3;
    // The raw tolerance of size ratio in picture
    private static final double RATIO_TOLERANCE = 0.05;
    // The tolerance of 1:1 ratio
    private static final double RATIO_TOLERANCE_1_1 = 0.01;
    /**
     * Held as fields only so they can be added to trustList alongside the literal sizes.
     */
    private static final Size SIZE_5632_2624 = new Size(5632, 2624);
    private static final Size SIZE_3264_1520 = new Size(3264, 1520);

    /**
     * Used for the Activity check that picks the default ratio counts and for the fullscreen ratio
     * lookup in filterSupportsByRatio.
     */
    private final Context context;
    /**
     * Only the screen ratio lookup uses this field; process takes its own characteristics argument
     * for the wide check and the ultra-resolution list, and the two need not be the same object.
     */
    private final SilentCameraCharacteristics cameraCharacteristics;

    /**
     *  field for extra rule parse, change it when new rule use the delimiter
     */
    private String splitString = "|";
    /**
     * Separates the items inside a rule value, e.g. the counts in ratio_count or the sizes in
     * value.
     */
    private String commaString = ",";

    /**
     * Index of the value part of a rule after it is split on splitString; index 0 is the key.
     */
    private static final int INDEX_1 = 1;
    /**
     * Used as the index of the 1:1 slot in the display count array.
     */
    private static final int DEFAULT_RESULT_2 = 2;

    /**
     * Constructs instance
     *
     * @param context a context instance
     * @param cameraCharacteristics a camera characteristics instance
     */
    public FilterRuleExecutor(Context context, SilentCameraCharacteristics cameraCharacteristics) {
        this.context = context;
        this.cameraCharacteristics = cameraCharacteristics;
    }

    /**
     * True only when the given characteristics are the very object (reference equality)
     * GlobalCameraManager returns for index 4, and either the wide 3:2 or the wide 16:9 feature is
     * supported. A true result switches the reduced-resolution defaults to the wide slot instead
     * of the 4:3 slot.
     */
    private boolean isWideSupportedSpecialRatio(
            SilentCameraCharacteristics cameCharacteristics) {
        boolean isCurrentCameraIsWideSensor = cameCharacteristics
                == GlobalCameraManager.getInstance().getCameraCharacteristics(4);
        if (!isCurrentCameraIsWideSensor) {
            return false;
        }
        boolean is3to2WideSupportAndUsingWide = is3to2WideSupportAndUsingWide(cameCharacteristics);
        boolean isWideSixteenToNineSupport = CameraUtil.isWideSixteenToNineSupported();
        return is3to2WideSupportAndUsingWide || isWideSixteenToNineSupport;
    }

    /**
     * Same reference-equality camera check as above, combined only with the 3:2 support flag.
     */
    private boolean is3to2WideSupportAndUsingWide(SilentCameraCharacteristics cameraCharacteristics) {
        boolean isCurrentCameraIsWideSensor = cameraCharacteristics
                == GlobalCameraManager.getInstance().getCameraCharacteristics(4);
        boolean is3to2WideSupport = CameraUtil.isWide3to2Supported();
        return isCurrentCameraIsWideSensor && is3to2WideSupport;
    }

    /**
     * Falls back to 1.5 when SizeUtil reports no wide sensor size; otherwise width over height as
     * a float, e.g. 4000x2666 gives about 1.50.
     */
    private float getWideSensorRatio() {
        float wideSensorRadio = 1.5F;
        if (SizeUtil.getWideSensorSize() != null) {
            Size wideSensorSize = SizeUtil.getWideSensorSize();
            wideSensorRadio = (float) wideSensorSize.getWidth() / wideSensorSize.getHeight();
        }
        return wideSensorRadio;
    }

    /**
     * Builds the per-group display counts [4:3, screen, 1:1, wide]. A defaults table is picked
     * first; then each ratio_count rule with at least three numbers replaces it entirely, so the
     * last valid rule wins. For example, "ratio_count|2,1,1" yields {2,1,1,0}, and
     * "ratio_count|0,1,1,2" yields {0,1,1,2}.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_BOXED_PRIMITIVE_FOR_PARSING")
    private int[] getRatioCountArrayFromExtraRule(boolean isUseAndroidAPI2, List<String> extraRules,
            boolean isWideSupportedSpecialRatio) {
        int[] ratioCountArray;
        // Reduced resolution is only checked when the context is an Activity. In that case the
        // wide-special camera gets {0,1,1,1}, which disables the 4:3 group and enables the wide
        // group. All other cases keep the 4:3 group and set the wide count to 0.
        if (this.context instanceof Activity
                && ActivityUtil.needReduceResolution((Activity) this.context, true)) {
            if (isWideSupportedSpecialRatio) {
                ratioCountArray = new int[]{0, 1, 1, 1};
            } else {
                ratioCountArray = new int[]{1, 1, 1, 0};
            }
        } else if (isUseAndroidAPI2) {
            ratioCountArray = new int[]{1, 1, 1, 0};
        } else {
            ratioCountArray = new int[]{2, 2, 1, 0};
        }
        // With no rules the defaults are returned unchanged.
        if (CollectionUtil.isEmptyCollection(extraRules)) {
            return ratioCountArray;
        }

        for (String extraRule : extraRules) {
            List<String> extraRuleArray = StringUtil.split(extraRule, splitString);
            if (!FILTER_RULE_RATIO_COUNT.equals(extraRuleArray.get(0))) {
                continue;
            }
            String ratioString = extraRuleArray.get(INDEX_1);
            if (ratioString == null) {
                continue;
            }
            List<String> ratioStringArray = StringUtil.split(ratioString, commaString);
            // A ratio_count value with fewer than three items is ignored, leaving the previous
            // array in place.
            if (ratioStringArray.size() < 3) {
                continue;
            }

            try {
                // The array is replaced before parsing. A bad number therefore leaves a partly
                // filled result: for "3,x,1" the method returns {3,0,0,0}.
                ratioCountArray = new int[RATIO_ARRAY_LENGTH];
                ratioCountArray[0] = Integer.valueOf(ratioStringArray.get(0));
                ratioCountArray[1] = Integer.valueOf(ratioStringArray.get(1));
                ratioCountArray[2] = Integer.valueOf(ratioStringArray.get(DEFAULT_RESULT_2));

                // The wide count is optional; a three-item value sets it to 0, which keeps the 4:3
                // group active.
                if (ratioStringArray.size() >= RATIO_ARRAY_LENGTH) {
                    ratioCountArray[INDEX_3] = Integer.valueOf(ratioStringArray.get(INDEX_3));
                } else {
                    ratioCountArray[INDEX_3] = 0;
                }
            } catch (NumberFormatException e) {
                LogHelper.logException(e, LogHelper.formatMessage(" int parse exception "), TAG);
                // Parsing stops at the first bad value, so later ratio_count rules are not read.
                return ratioCountArray;
            }
        }
        return ratioCountArray;
    }

    /**
     * Collects the sizes listed by the last necessary_value rule that are also in sizeList, in the
     * rule's order. Listed sizes the camera does not support are dropped. Empty rules or sizes
     * give an empty list.
     */
    private List<Size> getNecessarySize(List<Size> sizeList, List<String> extraRules) {
        List<Size> necessarySizeArray = new ArrayList<>(10);
        if (CollectionUtil.isEmptyCollection(extraRules) || CollectionUtil.isEmptyCollection(sizeList)) {
            return necessarySizeArray;
        }

        String necessarySizes = null;
        // Every necessary_value rule overwrites necessarySizes, so only the last one counts.
        for (String extraRule : extraRules) {
            List<String> extraRuleArray = StringUtil.split(extraRule, splitString);

            switch (extraRuleArray.get(0)) {
                case FILTER_RULE_NECESSARY_VALUE:
                    necessarySizes = extraRuleArray.get(INDEX_1);
                    break;
                default:
                    // do nothing
            }
        }

        if (necessarySizes == null) {
            return necessarySizeArray;
        }

        // Each item is converted with SizeUtil.convertSizeStringToSize and kept only if the
        // supported list contains an equal Size.
        List<String> necessarySizeStringList = StringUtil.split(necessarySizes, commaString);
        for (String necessarySizeString : necessarySizeStringList) {
            Size size = SizeUtil.convertSizeStringToSize(necessarySizeString);
            if (sizeList.contains(size)) {
                necessarySizeArray.add(size);
            }
        }
        return necessarySizeArray;
    }

    /**
     * Returns the sizes to offer. The caller's sizes list is itself rewritten by the trust list
     * filter. The rule-filtered list is quota-filtered with the necessary sizes exempt. If it ends
     * up shorter than the quota-only baseline and keepAll is false, it is cut to its first
     * element. A list left with exactly one size by the rules is returned at once.
     */
    public List<Size> process(@NonNull SilentCameraCharacteristics cameraCharacteristics,
                              @NonNull List<Size> sizes, boolean isUseAndroidAPI2,
                              @NonNull PhotoResolutionParams photoResolutionParams) {
        List<String> extraRules = photoResolutionParams.rules;
        // first filter the list with trustlist
        FilterRuleExecutor.filterSupportsByTrustList(sizes);
        // processedSizeList is the baseline that only sees the quota filter; sizeList sees the
        // extra rules and then the quota filter. Both start from the trust-list-ordered sizes.
        List<Size> processedSizeList = new ArrayList<>(sizes);
        List<Size> sizeList = new ArrayList<>(sizes);

        int[] ratioCountArray = getRatioCountArrayFromExtraRule(isUseAndroidAPI2, extraRules,
                isWideSupportedSpecialRatio(cameraCharacteristics));
        // Computed from the trust-filtered sizes, so necessary sizes the trust list dropped are
        // not exempted.
        List<Size> necessarySizeList = getNecessarySize(sizes, extraRules);

        // The baseline exempts only DEFAULT_SIZE, and only when a necessary_value rule lists it;
        // otherwise no size is exempt there.
        if (necessarySizeList.contains(PhotoResolutionParams.DEFAULT_SIZE)) {
            filterSupportsByRatio(processedSizeList, ratioCountArray,
                    Collections.singletonList(PhotoResolutionParams.DEFAULT_SIZE));
        } else {
            filterSupportsByRatio(processedSizeList, ratioCountArray, null);
        }
        // Rules run before the quota filter so quotas count only sizes that survived the rules.
        filterExtraRules(sizeList, extraRules);

        // A single survivor skips the quota filter, the keepAll trim and the ultra-resolution
        // filter.
        if (sizeList.size() == 1) {
            return sizeList;
        }
        // Here all necessary sizes are exempt from the quotas, unlike the baseline pass.
        filterSupportsByRatio(sizeList, ratioCountArray, necessarySizeList);
        AssertUtil.assertTrue(sizeList.size() > 0, "filtered picture size is 0");
        // Example: the baseline keeps 4 sizes and the rule-filtered list keeps 3. Unless keepAll
        // is set, only the first of the 3 is returned, which is the earliest in trust list order.
        if (!photoResolutionParams.keepAll
                && sizeList.size() < processedSizeList.size()) {
            Size lastFilteredSize = sizeList.get(0);
            sizeList.clear();
            sizeList.add(lastFilteredSize);
        }
        // Drops every size not in the ultra-resolution list for these characteristics. This runs
        // after the trim and may leave the list empty.
        if (photoResolutionParams.isOnlyShowUltraRes()) {
            List<Size> superResolutionList = PhotoResolutionValue.getNecessarySizes(cameraCharacteristics);
            Iterator<Size> iterator = sizeList.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                Size size = (object instanceof Size) ? (Size) object : null;
                if (!CollectionUtil.contains(superResolutionList, size)) {
                    iterator.remove();
                }
            }
        }
        return sizeList;
    }

    /**
     * 1:1 uses a tighter tolerance than the other groups: a ratio must be within 0.01 of 1, so
     * 4304x4304 matches but 2800x2448 (about 1.14) does not.
     */
    private boolean isSize1To1Ratio(Size size) {
        return Math.abs(SizeUtil.convertSizeToRatio(size) - 1) < RATIO_TOLERANCE_1_1;
    }

    /**
     * filter sizes by rule.
     *
     * @param sizeList sizes to filter
     * @param extraRules rules to filter
     */
    private void filterExtraRules(List<Size> sizeList, List<String> extraRules) {
        if (CollectionUtil.isEmptyCollection(extraRules) || CollectionUtil.isEmptyCollection(sizeList)) {
            return;
        }
        int nRule;
        // Rules apply in list order, each narrowing sizeList in place, so later rules only see
        // what earlier ones kept.
        for (String extraRule : extraRules) {
            List<String> extraRuleArray = StringUtil.split(extraRule, splitString);
            // Keys are mapped to a code first. Unknown keys, including ratio_count and
            // necessary_value, get -1 and are skipped.
            switch (extraRuleArray.get(0)) {
                case FILTER_RULE_SIZE:
                    nRule = 1;
                    break;
                case FILTER_RULE_RATIO:
                    nRule = 0;
                    break;
                case FILTER_RULE_VALUE:
                    nRule = 2;
                    break;
                case FILTER_RULE_MAX_SIZE:
                    nRule = 3;
                    break;
                case FILTER_RULE_EXCLUDE_VALUE:
                    nRule = 4;
                    break;
                default:
                    nRule = -1;
                    break;
            }
            switch (nRule) {
                case 0:
                    filterExtraRulesByRatio(sizeList, extraRuleArray.get(INDEX_1));
                    break;
                case 1:
                    filterExtraRulesBySize(sizeList, extraRuleArray.get(INDEX_1));
                    break;
                case 2:
                    filterExtraRulesByValue(sizeList, extraRuleArray.get(INDEX_1));
                    break;
                case 3:
                    filterExtraRulesByMaxWidth(sizeList, extraRuleArray.get(INDEX_1));
                    break;
                case 4:
                    filterExcludeSize(sizeList, extraRuleArray.get(INDEX_1));
                    break;
                default:
                    // do nothing
            }
        }
    }

    /**
     * Removes sizes wider or taller than a WxH bound taken from the first comma item. For example,
     * with "max_size|4000x3000", 4608x3456 and 4160x2000 are removed while 4000x3000 and 3264x2448
     * stay.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_BOXED_PRIMITIVE_FOR_PARSING")
    private void filterExtraRulesByMaxWidth(List<Size> sizeList, String maxSize) {
        if (CollectionUtil.isEmptyCollection(sizeList) || maxSize == null) {
            return;
        }

        List<String> widthAndHeightSizeList = StringUtil.split(maxSize, commaString);
        // Only the first comma-separated item is used; an empty value is split as an empty string.
        List<String> wAndHSizeList = StringUtil.split(
                widthAndHeightSizeList.size() > 0 ? widthAndHeightSizeList.get(0) : "", "x");

        int maxWidth = DEFAULT;
        int maxHeight = DEFAULT;
        try {
            // With fewer than two parts, or after a parse failure, the bounds stay at DEFAULT and
            // no size is removed.
            if (wAndHSizeList.size() >= 2) {
                maxWidth = Integer.valueOf(wAndHSizeList.get(0));
                maxHeight = Integer.valueOf(wAndHSizeList.get(1));
            }
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.formatMessage(" int parse exception "), TAG);
        }

        if (maxWidth < 0 || maxHeight < 0) {
            return;
        }

        Iterator<Size> iterator = sizeList.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Size size = (object instanceof Size) ? (Size) object : null;
            // A non-Size element stops the filter, leaving the remaining elements unchecked.
            if (size == null) {
                return;
            }
            if ((size.getWidth() > maxWidth || size.getHeight() > maxHeight)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes every size equal to an item of the comma-separated list after conversion by
     * SizeUtil.convertSizeStringToSize. Sizes not listed are kept.
     */
    private void filterExcludeSize(List<Size> sizeList, String size) {
        Log.debug(TAG, "filterExcludeSize");
        if (CollectionUtil.isEmptyCollection(sizeList) || size == null) {
            return;
        }
        List<String> stringSizeList = StringUtil.split(size, commaString);
        List<Size> excludeSizeList = new ArrayList<>(10);
        for (String stringSize : stringSizeList) {
            Size s = SizeUtil.convertSizeStringToSize(stringSize);
            excludeSizeList.add(s);
        }
        Iterator<Size> iterator = sizeList.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Size sizeItem = (object instanceof Size) ? (Size) object : null;
            if (CollectionUtil.contains(excludeSizeList, sizeItem)) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps a size only if its ratio is within the threshold of at least one listed ratio. Listed
     * ratios at or below 0.99 are discarded before matching. If no listed ratio survives, every
     * size is removed, because nothing can match.
     */
    private void filterExtraRulesByRatio(List<Size> sizeList, String ratio) {
        if (CollectionUtil.isEmptyCollection(sizeList) || ratio == null) {
            return;
        }
        List<String> stringRatioList = StringUtil.split(ratio, commaString);
        List<Double> ratioList = new ArrayList<>(10);
        for (String stringRatio : stringRatioList) {
            double ratioItem = StringUtil.convertRatioStringToRatio(stringRatio);
            if (ratioItem > DOUBLE) {
                ratioList.add(ratioItem);
            }
        }
        Iterator<Size> iterator = sizeList.iterator();
        boolean isFindMatched;
        // Fold products use a fixed 0.04 tolerance; other products use the shared ConstantValue
        // threshold.
        double threshold = ProductTypeUtil.isFoldDispProduct()
                ? 0.04 : ConstantValue.RATIO_THRESHOLDS;
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Size size = (object instanceof Size) ? (Size) object : null;
            isFindMatched = true;
            for (double ratioItem : ratioList) {
                if (Math.abs(SizeUtil.convertSizeToRatio(size) - ratioItem) < threshold) {
                    isFindMatched = false;
                    break;
                }
            }
            if (isFindMatched) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps a size only if SizeUtil.isSizeMatched accepts it for at least one comma item, after
     * any "M" is removed from that item.
     */
    private void filterExtraRulesBySize(List<Size> sizeList, String extraRule) {
        if (CollectionUtil.isEmptyCollection(sizeList) || extraRule == null) {
            return;
        }
        List<String> stringSizeList = StringUtil.split(extraRule, commaString);
        Iterator<Size> iterator = sizeList.iterator();
        boolean isFindMatched;
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Size size = (object instanceof Size) ? (Size) object : null;
            isFindMatched = false;
            for (String sizeString : stringSizeList) {
                sizeString = sizeString.replace("M", "");
                if (SizeUtil.isSizeMatched(size, sizeString)) {
                    isFindMatched = true;
                    break;
                }
            }
            if (!isFindMatched) {
                iterator.remove();
            }
        }
    }

    /**
     * Keeps only sizes equal to one of the listed sizes; everything else is removed, the inverse
     * of filterExcludeSize.
     */
    private void filterExtraRulesByValue(List<Size> sizeList, String sizesString) {
        if (CollectionUtil.isEmptyCollection(sizeList) || sizesString == null) {
            return;
        }
        List<String> sizeStringList = StringUtil.split(sizesString, commaString);
        List<Size> sizes = new ArrayList<>(10);
        for (String sizeString : sizeStringList) {
            sizes.add(SizeUtil.convertSizeStringToSize(sizeString));
        }
        Iterator<Size> iterator = sizeList.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Size sizeItem = (object instanceof Size) ? (Size) object : null;
            if (!CollectionUtil.contains(sizes, sizeItem)) {
                iterator.remove();
            }
        }
    }

    /**
     * Applies only the extra rules, in place, and returns the same list object it was given.
     */
    public List<Size> processExtraRule(List<Size> supports, List<String> extraRules) {
        filterExtraRules(supports, extraRules);
        return supports;
    }

    /**
     * Walks supports in order and removes each size that is beyond its group's quota or belongs to
     * no group. A count is raised before it is compared, so a quota of 1 keeps the first matching
     * size and drops the second. Sizes in necessarySizeArray neither raise a count nor can be
     * dropped by a quota. For counts {1,1,1,0} and [4000x3000, 3264x2448, 3000x3000], 3264x2448 is
     * removed as the second 4:3 size.
     */
    private void filterSupportsByRatio(
            List<Size> supports, int[] displayNumArray, List<Size> necessarySizeArray) {
        // If the size which is in necessarySizeArray , must be support.
        FilterSupportRatioState state = new FilterSupportRatioState();
        // State is rebuilt on every call, so the quota counts never carry over between the
        // baseline pass and the rule-filtered pass.
        state.setFallbackSize(null);
        state.setNeedFallback(true);
        state.setCurrentCount4To3(0);
        state.setCurrentCountScreen(0);
        state.setCurrentCount1To1(0);
        state.setCurrentCountWide(0);

        if (displayNumArray.length >= RATIO_ARRAY_LENGTH) {
            state.setDisplayCount4To3(displayNumArray[0]);
            state.setDisplayCountScreen(displayNumArray[1]);
            state.setDisplayCount1To1(displayNumArray[DEFAULT_RESULT_2]);
            state.setDisplayCountWide(displayNumArray[INDEX_3]);
        } else {
            // A short array sets every quota to 0, which leaves only exempt sizes, since the first
            // counted size of any group already exceeds 0.
            state.setDisplayCount4To3(0);
            state.setDisplayCountScreen(0);
            state.setDisplayCount1To1(0);
            state.setDisplayCountWide(0);
        }

        // The screen ratio comes from this instance's characteristics field, not from the caller's
        // argument to process.
        state.setScreenRatio(FullscreenSizeUtil.getSupportedFullscreenRatio(this.context, this.cameraCharacteristics));
        state.setFullScreenThreshold(ProductTypeUtil.isFoldDispProduct()
                ? FullscreenSizeUtil.getFullscreenThresholds() : ConstantValue.RATIO_THRESHOLDS);
        state.setWideSensorRatio(getWideSensorRatio());

        Iterator<Size> iterator = supports.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            Size size = (object instanceof Size) ? (Size) object : null;

            // Group checks are tried in this order. A size that fails a group only because its
            // quota is used up still falls through to the later checks and may then match the
            // screen ratio.
            if (isIfSize4To3Ratio(state, size, necessarySizeArray)) {
            } else if (isElseIfSizeWideRatio(state, size, necessarySizeArray)) {
            } else if (isElseIfSize1To1Ratio(state, size, necessarySizeArray)) {
            } else {
                // A size near the fullscreen ratio clears needFallback even if the screen quota
                // then rejects it.
                if (Math.abs(SizeUtil.convertSizeToRatio(size) - state.getScreenRatio()) < state.getFullScreenThreshold()) {
                    state.setNeedFallback(false);
                    if (isElseIfSizeScreenRatio(state, size, necessarySizeArray)) {
                        continue;
                    }
                } else {
                    // A size outside the screen ratio is removed; if it is a 16:9 size on a 2.0
                    // screen, the first such size is recorded as fallback first.
                    isElseIfSize6To9Ratio(state, size, necessarySizeArray);
                }
                iterator.remove();
            }
        }

        // When any size matched the screen ratio, the recorded 16:9 fallback size is also removed
        // from supports.
        if (!state.isNeedFallback() && state.getFallbackSize() != null) {
            supports.remove(state.getFallbackSize());
        }
    }

    /**
     * Counts every non-exempt 4:3 size, even ones that end up rejected. It returns true only when
     * the size is 4:3 and is either exempt or within the 4:3 quota.
     */
    private boolean isIfSize4To3Ratio(FilterSupportRatioState state, Size size, List<Size> necessarySizeArray) {
        int currentCount4To3 = state.getCurrentCount4To3();
        if (isSize4To3Ratio(state.getDisplayCountWide(), size)
                && !CollectionUtil.contains(necessarySizeArray, size)) {
            currentCount4To3 += 1;
            state.setCurrentCount4To3(currentCount4To3);
        }
        return isSize4To3Ratio(state.getDisplayCountWide(), size)
                && (CollectionUtil.contains(necessarySizeArray, size)
                || state.getCurrentCount4To3() <= state.getDisplayCount4To3());
    }

    /**
     * 4:3 is only considered when the wide quota is 0. The float 4/3 constant is compared within
     * RATIO_THRESHOLDS, e.g. 4000x3000 gives 1.3333.
     */
    private boolean isSize4To3Ratio(int displayCountWide, Size size) {
        return displayCountWide == 0
                && Math.abs(SizeUtil.convertSizeToRatio(size) - 1.3333333730697632)
                < ConstantValue.RATIO_THRESHOLDS;
    }

    /**
     * Mirrors the 4:3 check for the wide sensor ratio, using the wide quota and counter.
     */
    private boolean isElseIfSizeWideRatio(FilterSupportRatioState state, Size size, List<Size> necessarySizeArray) {
        int currentCountWide = state.getCurrentCountWide();
        if (isSizeWideRatio(state.getDisplayCountWide(), size, state.getWideSensorRatio())
                && !CollectionUtil.contains(necessarySizeArray, size)) {
            currentCountWide += 1;
            state.setCurrentCountWide(currentCountWide);
        }

        return isSizeWideRatio(state.getDisplayCountWide(), size, state.getWideSensorRatio())
                && (CollectionUtil.contains(necessarySizeArray, size)
                || state.getCurrentCountWide() <= state.getDisplayCountWide());
    }

    /**
     * Active only when the wide quota is positive, which makes the 4:3 and wide groups exclusive.
     * With the 1.5 default, 4608x3072 would match.
     */
    private boolean isSizeWideRatio(int displayCountWide, Size size, float wideSensorRatio) {
        return displayCountWide > 0
                && Math.abs(SizeUtil.convertSizeToRatio(size) - wideSensorRatio)
                < ConstantValue.RATIO_THRESHOLDS;
    }

    /**
     * Same counting pattern as the 4:3 and wide checks, for sizes within 0.01 of a 1:1 ratio.
     */
    private boolean isElseIfSize1To1Ratio(FilterSupportRatioState state, Size size, List<Size> necessarySizeArray) {
        int currentCount1To1 = state.getCurrentCount1To1();
        if (isSize1To1Ratio(size)
                && !CollectionUtil.contains(necessarySizeArray, size)) {
            currentCount1To1 += 1;
            state.setCurrentCount1To1(currentCount1To1);
        }
        return isSize1To1Ratio(size)
                && (CollectionUtil.contains(necessarySizeArray, size)
                || state.getCurrentCount1To1() <= state.getDisplayCount1To1());
    }

    /**
     * Called only for sizes already within the fullscreen threshold, so only the quota and the
     * exemption decide here.
     */
    private boolean isElseIfSizeScreenRatio(FilterSupportRatioState state, Size size, List<Size> necessarySizeArray) {
        int currentCountScreen = state.getCurrentCountScreen();
        if (!CollectionUtil.contains(necessarySizeArray, size)) {
            currentCountScreen += 1;
            state.setCurrentCountScreen(currentCountScreen);
        }
        return CollectionUtil.contains(necessarySizeArray, size)
                || state.getCurrentCountScreen() <= state.getDisplayCountScreen();
    }

    /**
     * Records only the first non-exempt 16:9 size; later ones do not replace it. Returns nothing,
     * and the caller removes the size either way.
     */
    private void isElseIfSize6To9Ratio(FilterSupportRatioState state, Size size, List<Size> necessarySizeArray) {
        if (isSize16To9Ratio(size, state.getScreenRatio())
                && !CollectionUtil.contains(necessarySizeArray, size)) {
            if (state.getFallbackSize() == null) {
                state.setFallbackSize(size);
            }
        } else {
            Log.pass();
        }
    }

    /**
     * Requires the screen ratio to be about 2.0 and the size ratio to be within 0.05 of 16:9. For
     * example, 1920x1080 gives 1.7778 and 2560x1440 matches as well.
     */
    private boolean isSize16To9Ratio(Size size, double screenRatio) {
        return Math.abs(screenRatio - SIZE_SPECIFICATION) < ConstantValue.RATIO_THRESHOLDS
                && Math.abs(SizeUtil.convertSizeToRatio(size) - 1.7777777910232544) < RATIO_TOLERANCE;
    }

    /**
     * Only limits 4:3 sizes against a 4:3 cap. Any other size, or any size when the cap is not
     * 4:3, passes.
     */
    private boolean isValidFrontResolution(Size size, Size biggestAllowUsedSize) {
        boolean isValidFrontResolution = false;
        if (isSize4To3Ratio(0, size) && isSize4To3Ratio(0, biggestAllowUsedSize)) {
            isValidFrontResolution = size.getWidth() <= biggestAllowUsedSize.getWidth();
        } else {
            isValidFrontResolution = true;
        }
        return isValidFrontResolution;
    }

    /**
     * Returns the input list itself when no front cap is configured; otherwise returns a new list.
     * For a 3264x2448 cap, 4000x3000 is dropped because its width exceeds 3264, while 2592x1944
     * and 4160x2000 (not 4:3) are kept.
     */
    public List<Size> getValidFrontResoluiton(@NonNull List<Size> list) {
        int[] captureMaxResolution = CameraUtil.getFrontCaptureMaxResolution();
        if (captureMaxResolution == null) {
            return list;
        }
        List<Size> processedSizeList = new ArrayList<>(10);
        // The cap array is read as width at index 0 and height at index 1.
        Size biggestAllowUsedSize = new Size(captureMaxResolution[0], captureMaxResolution[1]);
        for (Size item : list) {
            if (isValidFrontResolution(item, biggestAllowUsedSize)) {
                processedSizeList.add(item);
            }
        }
        return processedSizeList;
    }

    // Sizes that may be offered, in the order they are kept after filtering
    private static List<Size> trustList = new ArrayList<>(10);

    static {
        // Entry order here becomes the order of every filtered list, and that order decides which
        // sizes the quotas keep first and which size the keepAll trim keeps.
        LogHelper.addSize(12000, 9000, trustList);

        LogHelper.addSize(9216, 6912, trustList);

        LogHelper.addSize(8192, 6144, trustList);
        LogHelper.addSize(8000, 6000, trustList);
        LogHelper.addSize(7296, 5472, trustList);
        LogHelper.addSize(7680, 5184, trustList);
        LogHelper.addSize(6880, 5160, trustList);
        LogHelper.addSize(6528, 4896, trustList);

        LogHelper.addSize(5760, 4304, trustList);

        LogHelper.addSize(5632, 4224, trustList);
        LogHelper.addSize(4896, 4896, trustList);
        LogHelper.addSize(6528, 3152, trustList);
        LogHelper.addSize(5408, 3680, trustList);
        LogHelper.addSize(6528, 3040, trustList);

        LogHelper.addSize(5120, 3840, trustList);

        LogHelper.addSize(6528, 3072, trustList);
        LogHelper.addSize(6528, 3008, trustList);
        LogHelper.addSize(6528, 2944, trustList);
        LogHelper.addSize(6528, 2960, trustList);
        LogHelper.addSize(6528, 2928, trustList);

        // Size 1:1
        LogHelper.addSize(4304, 4304, trustList);
        LogHelper.addSize(5632, 3168, trustList);
        LogHelper.addSize(4224, 4224, trustList);

        // Size 4:3
        LogHelper.addSize(4608, 3456, trustList);
        LogHelper.addSize(5632, 2816, trustList);
        LogHelper.addSize(5632, 2784, trustList);
        LogHelper.addSize(5760, 2688, trustList);
        LogHelper.addSize(5632, 2720, trustList);
        LogHelper.addSize(5152, 2896, trustList);
        LogHelper.addSize(5632, 2640, trustList);
        trustList.add(SIZE_5632_2624);
        LogHelper.addSize(5632, 2592, trustList);
        LogHelper.addSize(5120, 2880, trustList);
         // Size 1:1
        LogHelper.addSize(3840, 3840, trustList);
        // Size 1:1
        LogHelper.addSize(3680, 3680, trustList);
        LogHelper.addSize(5408, 2512, trustList);
        LogHelper.addSize(4208, 3120, trustList);
        LogHelper.addSize(5120, 2560, trustList);
        LogHelper.addSize(4192, 3120, trustList);
        LogHelper.addSize(4160, 3120, trustList);

        LogHelper.addSize(5120, 2448, trustList);
        LogHelper.addSize(5120, 2448, trustList);
        LogHelper.addSize(5120, 2400, trustList);
        LogHelper.addSize(5120, 2320, trustList);

        LogHelper.addSize(4608, 2592, trustList);

        // Size 4:3
        LogHelper.addSize(4000, 3000, trustList);
        // Size 1:1
        LogHelper.addSize(3000, 3000, trustList);
        LogHelper.addSize(3968, 2976, trustList);
        LogHelper.addSize(3648, 2736, trustList);

        LogHelper.addSize(3456, 3456, trustList);

        LogHelper.addSize(4608, 2304, trustList);
        LogHelper.addSize(4608, 2320, trustList);
        LogHelper.addSize(4608, 2272, trustList);
        LogHelper.addSize(4608, 2240, trustList);
        LogHelper.addSize(4608, 2208, trustList);

        LogHelper.addSize(4608, 2128, trustList);
        LogHelper.addSize(5120, 2368, trustList);
        LogHelper.addSize(4608, 2128, trustList);

        LogHelper.addSize(4608, 2160, trustList);
        LogHelper.addSize(4208, 2368, trustList);
        LogHelper.addSize(4192, 2368, trustList);
        LogHelper.addSize(4608, 2144, trustList);
        LogHelper.addSize(4160, 2368, trustList);
        LogHelper.addSize(4608, 2112, trustList);
        LogHelper.addSize(4608, 2096, trustList);
        // Size 4:3
        LogHelper.addSize(4096, 3072, trustList);
        LogHelper.addSize(4608, 2080, trustList);

        LogHelper.addSize(3072, 3072, trustList);
        LogHelper.addSize(4096, 1920, trustList);
        LogHelper.addSize(4096, 1904, trustList);
        LogHelper.addSize(4096, 1888, trustList);
        LogHelper.addSize(4096, 1872, trustList);
        LogHelper.addSize(4096, 1864, trustList);
        LogHelper.addSize(4096, 1856, trustList);
        LogHelper.addSize(4608, 2064, trustList);
        LogHelper.addSize(4160, 2336, trustList);
        // Size 1:1
        LogHelper.addSize(3120, 3120, trustList);
        LogHelper.addSize(3104, 3104, trustList);
        LogHelper.addSize(2992, 2992, trustList);
        LogHelper.addSize(4160, 2016, trustList);
        LogHelper.addSize(4160, 2080, trustList);
        LogHelper.addSize(4160, 2048, trustList);
        LogHelper.addSize(4160, 2000, trustList);
        LogHelper.addSize(3968, 2240, trustList);
        LogHelper.addSize(3840, 2592, trustList);
        LogHelper.addSize(4160, 2000, trustList);
        LogHelper.addSize(4000, 1936, trustList);
        LogHelper.addSize(3776, 2832, trustList);
        // Size 1:1
        LogHelper.addSize(2832, 2832, trustList);
        LogHelper.addSize(3776, 1616, trustList);
        // Size 1:1
        LogHelper.addSize(2976, 2976, trustList);
        LogHelper.addSize(3264, 2448, trustList);
        LogHelper.addSize(4160, 1952, trustList);
        LogHelper.addSize(4160, 1936, trustList);
        LogHelper.addSize(4160, 1920, trustList);
        LogHelper.addSize(4160, 1888, trustList);
        LogHelper.addSize(4160, 1872, trustList);
        LogHelper.addSize(4160, 1776, trustList);
        LogHelper.addSize(3968, 1984, trustList);
        LogHelper.addSize(3968, 1920, trustList);
        LogHelper.addSize(3648, 2056, trustList);
        LogHelper.addSize(3648, 2052, trustList);
        // Size 1:1
        LogHelper.addSize(2592, 2592, trustList);
        LogHelper.addSize(2736, 2736, trustList);

        LogHelper.addSize(4000, 1920, trustList);

        LogHelper.addSize(4000, 1872, trustList);
        LogHelper.addSize(4000, 1856, trustList);
        LogHelper.addSize(4000, 1840, trustList);
        LogHelper.addSize(4000, 1824, trustList);
        LogHelper.addSize(4000, 1816, trustList);
        LogHelper.addSize(4000, 1808, trustList);
        LogHelper.addSize(4000, 1800, trustList);

        LogHelper.addSize(3648, 1744, trustList);
        LogHelper.addSize(3648, 1568, trustList);
        LogHelper.addSize(3840, 1744, trustList);
        LogHelper.addSize(3840, 1760, trustList);

        LogHelper.addSize(3648, 1824, trustList);
        LogHelper.addSize(3648, 1712, trustList);
        LogHelper.addSize(3648, 1640, trustList);
        LogHelper.addSize(3648, 1680, trustList);

        LogHelper.addSize(3840, 1808, trustList);
        LogHelper.addSize(3328, 1872, trustList);
        LogHelper.addSize(3200, 2400, trustList);
        LogHelper.addSize(2880, 2152, trustList);

        LogHelper.addSize(3264, 1840, trustList);
        LogHelper.addSize(3264, 1836, trustList);
        // Size 1:1
        LogHelper.addSize(2448, 2448, trustList);
        // Size 1:1
        LogHelper.addSize(2432, 2432, trustList);

        LogHelper.addSize(3264, 1640, trustList);
        LogHelper.addSize(3264, 1632, trustList);
        LogHelper.addSize(3264, 1616, trustList);
        LogHelper.addSize(3264, 1600, trustList);
        LogHelper.addSize(3264, 1568, trustList);
        // Size 4:3
        LogHelper.addSize(2816, 2112, trustList);
        trustList.add(SIZE_3264_1520);
        LogHelper.addSize(3264, 1504, trustList);
        LogHelper.addSize(3264, 1488, trustList);
        LogHelper.addSize(3264, 1456, trustList);
        LogHelper.addSize(3264, 1472, trustList);
        // Size 1:1
        LogHelper.addSize(2400, 2400, trustList);
        LogHelper.addSize(3200, 1456, trustList);
        LogHelper.addSize(3200, 1472, trustList);

        LogHelper.addSize(2816, 1584, trustList);
        LogHelper.addSize(2672, 2012, trustList);
        LogHelper.addSize(2592, 1952, trustList);
        LogHelper.addSize(2592, 1944, trustList);
        LogHelper.addSize(2592, 1936, trustList);
        LogHelper.addSize(2560, 1920, trustList);
        LogHelper.addSize(2592, 1458, trustList);
        LogHelper.addSize(2592, 1456, trustList);

        LogHelper.addSize(1952, 1952, trustList);
        LogHelper.addSize(1944, 1944, trustList);
        LogHelper.addSize(2304, 1728, trustList);
        LogHelper.addSize(1936, 1936, trustList);

        LogHelper.addSize(1824, 1368, trustList);
        LogHelper.addSize(2560, 1440, trustList);

        LogHelper.addSize(2592, 1296, trustList);
        // Size 18:9
        LogHelper.addSize(2560, 1280, trustList);
        LogHelper.addSize(2560, 1264, trustList);
        LogHelper.addSize(2560, 1232, trustList);
        LogHelper.addSize(2592, 1200, trustList);
        LogHelper.addSize(2592, 1168, trustList);
        LogHelper.addSize(2304, 1136, trustList);
        LogHelper.addSize(1920, 1920, trustList);
        LogHelper.addSize(1728, 1728, trustList);
        LogHelper.addSize(1920, 1440, trustList);
        LogHelper.addSize(2304, 1104, trustList);
        // Size 16:9
        LogHelper.addSize(1920, 1088, trustList);
        LogHelper.addSize(1920, 1080, trustList);
        LogHelper.addSize(1840, 1040, trustList);

        LogHelper.addSize(1536, 1536, trustList);
        LogHelper.addSize(1632, 1224, trustList);
        // Size 4:3
        LogHelper.addSize(1600, 1200, trustList);
        LogHelper.addSize(1440, 720, trustList);
        LogHelper.addSize(1200, 1200, trustList);
        LogHelper.addSize(1280, 960, trustList);
        LogHelper.addSize(1280, 800, trustList);
        LogHelper.addSize(1440, 720, trustList);
        LogHelper.addSize(1280, 720, trustList);
        LogHelper.addSize(1024, 768, trustList);
        LogHelper.addSize(640, 480, trustList);

        LogHelper.addSize(3088, 2736, trustList);
        LogHelper.addSize(3904, 3456, trustList);
        LogHelper.addSize(3264, 2040, trustList);
        LogHelper.addSize(4160, 2600, trustList);

        LogHelper.addSize(3456, 3072, trustList);
        LogHelper.addSize(3888, 3456, trustList);
        LogHelper.addSize(4096, 1760, trustList);
        LogHelper.addSize(4608, 1984, trustList);
        LogHelper.addSize(3776, 1760, trustList);

        LogHelper.addSize(3232, 2832, trustList);
        LogHelper.addSize(3520, 3120, trustList);

        LogHelper.addSize(2800, 2448, trustList);
    }

    /**
     * Rewrites the list in place. The result holds only sizes that appear in trustList, ordered as
     * trustList orders them. Example: [640x480, 4000x3000, 1234x567] becomes [4000x3000, 640x480].
     * A null list is left alone.
     */
    public static void filterSupportsByTrustList(List<Size> sizes) {
        if (sizes == null) {
            return;
        }
        // The copy is needed because the list is cleared before the membership checks run.
        List<Size> allSizes = new ArrayList<>(sizes);
        sizes.clear();
        // Iterating over trustList rather than the input is what discards the input order.
        for (Size size : trustList) {
            if (allSizes.contains(size)) {
                sizes.add(size);
            }
        }
    }
}
