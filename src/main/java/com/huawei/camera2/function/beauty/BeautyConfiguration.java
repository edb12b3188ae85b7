/*
 * Holds the state of the beauty sliders for skin quality, thin face, skin colour and thin body:
 * for each, the list of values the camera offers, the current value and, except skin colour, the
 * slider position as an index into that list. Setting a list clones it and marks that type
 * supported; skin colour counts as supported only when its list contains 1. Position and value are
 * kept in step from either side: updateX(progress) maps a position to its value, while
 * updateXProgress(value) and updateAllProgress search the list for the value's position. reset
 * clears only the support flags, and the remaining methods log the state.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.utils.Log;

/**
 * 配置类
 */
public class BeautyConfiguration {
    /**
     * 美颜开关选项
     */
    public static final int TYPE_SKIN_QUL = 0;
    /**
     * Type codes accepted by getArray, getMaxProgress and isSupport; TYPE_QUICK_BEAUTY_OFF has no
     * list and is known only to isSupport.
     */
    public static final int  TYPE_THIN_FACE = 1;
    public static final int  TYPE_SKIN_COLOR = 2;
    public static final int  TYPE_THIN_BODY = 3;
    public static final int  TYPE_QUICK_BEAUTY_OFF = 4;
    public static final byte BEAUTY_STATUS_SUPPORTED = 1;
    /**
     * Values for beautyState; the constructor starts in BEAUTY_STATE_ON.
     */
    public static final int BEAUTY_STATE_OFF = 0;
    public static final int BEAUTY_STATE_ON = 1;
    public static final byte BEAUTY_SETTING_SWITCH_OFF = 0;
    /**
     * Lists shorter than this are scanned linearly; lists of this length or longer are
     * binary-searched and so must be in ascending order.
     */
    private static final int DEFAULT_COUNT = 5;

    private int beautyState;
    private boolean isSkinQulSupported;
    private boolean isThinFaceSupported;
    private boolean isSkinColorSupported;
    private boolean isThinBodySupported;
    private boolean isAiShapingSupported;

    /**
     * smooth array of given the list of the possible values
     */
    private int[] skinQulArrs;

    /**
     * thinFace array of given the list of the possible values
     */
    private int[] thinFaceArrs;

    /**
     * skinColor array of given the list of the possible values
     */
    private int[] skinColorArrs;

    /**
     * thinBody array of given the list of the possible values 
     */
    private int[] thinBodyArrs;

    /**
     * current skin smoothing value
     */
    private int skinQulValue;

    /**
     * current thin face value
     */
    private int thinFaceValue;

    /**
     * current skin color value
     */
    private int skinColorValue;

    /**
     * current thin body value
     */
    private int thinBodyValue;

    /**
     * index of skinQulValue in skinQulArrs
     */
    private int skinQulProgress;

    /**
     * index of thinFaceValue in thinFaceArrs
     */
    private int thinFaceProgress;

    /**
     * index of thinBodyValue in thinBodyArrs
     */
    private int thinBodyProgress;

    /**
     * One of the TYPE codes, starting at skin quality; it is only stored and returned.
     */
    private int currentType;

    /**
     * Lists stay null and values and positions 0 until the setters run.
     */
    public BeautyConfiguration() {
        currentType = TYPE_SKIN_QUL;
        beautyState = BEAUTY_STATE_ON;
        isSkinQulSupported = false;
        isThinFaceSupported = false;
        isSkinColorSupported = false;
        isThinBodySupported = false;
        isAiShapingSupported = false;
    }

    /**
     * Sets rather than returns the flag: true only if some entry equals 1, so {0, 1} gives true
     * and {0, 2}, an empty list or null give false.
     */
    private void isSkinColorSupported() {
        isSkinColorSupported = false;
        if (skinColorArrs == null) {
            return;
        }

        if (skinColorArrs.length > 0) {
            for (int color : skinColorArrs) {
                if (color == 1) {
                    isSkinColorSupported = true;
                    break;
                }
            }
        }
    }

    /**
     * search position in arrs according the value
     * @param arrs array to search, sorted when it has DEFAULT_COUNT or more elements
     * @param param value to look for
     * @return the position index in arrays, or 0 when not found
     */
    private int searchIndexFromArray(int[] arrs, int param) {
        // Null returns 0 just as a missing value does, so callers cannot tell position 0 from not
        // found.
        if (arrs == null) {
            return 0;
        }

        int toIndex = arrs.length;
        // Short lists need no order; the first matching index is returned.
        if (toIndex < DEFAULT_COUNT) {
            for (int index = 0; index < arrs.length; index++) {
                if (arrs[index] == param) {
                    return index;
                }
            }
            return 0;
        }

        // Binary search over ascending values, e.g. 6 in {0, 2, 4, 6, 8}: mid 2 holds 4 so low
        // becomes 3, then mid 3 holds 6 and 3 is returned.
        int low = 0;
        toIndex--;
        while (low <= toIndex) {
            // The unsigned shift keeps the midpoint non-negative even if low plus toIndex
            // overflows int.
            int mid = (low + toIndex) >>> 1;
            int midVal = arrs[mid];
            if (param == midVal) {
                return mid;
            }
            if (param < midVal) {
                toIndex = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        // A missing value gives 0, not an insertion point.
        return 0;
    }

    private void showArr(String arrName, int[] arrs) {
        if (arrs != null) {
            StringBuilder builder = new StringBuilder(arrName + " : [");
            for (int arr : arrs) {
                builder.append(arr).append(", ");
            }
            builder.append("]");
            Log.debug(BeautyConfiguration.class.getSimpleName(), builder.toString());
        }
    }

    /**
     * The position is stored even when it lies outside the list or the list is null; the value
     * changes only for an index below the length, so with {0, 10, 20} progress 2 gives 20 and
     * progress 5 leaves the value unchanged.
     */
    public void changeSkinSmoothValue(int progress) {
        skinQulProgress = progress;
        if (skinQulArrs == null) {
            return;
        } else if (progress < skinQulArrs.length) {
            skinQulValue = skinQulArrs[progress];
        }
    }

    /**
     * Returns the stored array itself, not a clone; an unknown field gives null.
     */
    public int[] getArray(int field) {
        int[] ret;
        switch (field) {
            case TYPE_SKIN_QUL:
                ret = skinQulArrs;
                break;
            case TYPE_THIN_FACE:
                ret = thinFaceArrs;
                break;
            case TYPE_SKIN_COLOR:
                ret = skinColorArrs;
                break;
            case TYPE_THIN_BODY:
                ret = thinBodyArrs;
                break;
            default:
                ret = null;
        }
        return ret;
    }

    public int getBeautyState() {
        return beautyState;
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Highest slider position is length minus one, e.g. 4 for five values; a null or empty list
     * gives 0.
     */
    public int getMaxProgress(int field) {
        int[] arr = getArray(field);
        if (arr == null || arr.length == 0) {
            return 0;
        } else {
            return arr.length - 1;
        }
    }

    public int getSkinColorValue() {
        return skinColorValue;
    }

    public int getSkinQulProgress() {
        return skinQulProgress;
    }

    public int getSkinQulValue() {
        return skinQulValue;
    }

    public int getThinBodyProgress() {
        return thinBodyProgress;
    }

    public int getThinBodyValue() {
        return thinBodyValue;
    }

    public int getThinFaceProgress() {
        return thinFaceProgress;
    }

    public int getThinFaceValue() {
        return thinFaceValue;
    }

    public boolean isAiShapingSupported() {
        return isAiShapingSupported;
    }

    /**
     * check specific Beauty is or not supported
     * @param field beauty field
     * @return The given feature is or not supported
     */
    public boolean isSupport(int field) {
        switch (field) {
            case TYPE_SKIN_QUL:
                return isSkinQulSupported;
            case TYPE_THIN_FACE:
                return isThinFaceSupported;
            case TYPE_SKIN_COLOR:
                return isSkinColorSupported;
            case TYPE_THIN_BODY:
                return isThinBodySupported;
            case TYPE_QUICK_BEAUTY_OFF:
                // Quick beauty off needs skin quality, skin colour and thin face, but not thin
                // body.
                return isSkinQulSupported && isSkinColorSupported && isThinFaceSupported;
            default:
                return false;
        }
    }

    /**
     * Arrays, values and positions are kept; a later setter with a non-null list marks that type
     * supported again.
     */
    public void reset() {
        isSkinQulSupported = false;
        isThinFaceSupported = false;
        isSkinColorSupported = false;
        isThinBodySupported = false;
        isAiShapingSupported = false;
    }

    public void setBeautyState(int state) {
        beautyState = state;
    }

    public void setCurrentType(int type) {
        currentType = type;
    }

    /**
     * A null list drops the values but leaves the support flag as it was; a non-null list
     * recomputes it.
     */
    public void setSkinColorArr(int[] arr) {
        if (arr == null) {
            skinColorArrs = null;
        } else {
            skinColorArrs = arr.clone();
            isSkinColorSupported();
        }
    }

    public void setSkinColorValue(int value) {
        skinColorValue = value;
    }

    /**
     * Any non-null list, even an empty one, marks skin quality supported.
     */
    public void setSkinQulArr(int[] skinQulArr) {
        if (skinQulArr == null) {
            skinQulArrs = null;
        } else {
            skinQulArrs = skinQulArr.clone();
            isSkinQulSupported = true;
        }
    }

    public void setSkinQulProgress(int progress) {
        skinQulProgress = progress;
    }

    public void setSkinQulValue(int value) {
        skinQulValue = value;
    }

    public void setThinBodyArr(int[] thinBodyArr) {
        if (thinBodyArr == null) {
            thinBodyArrs = null;
        } else {
            thinBodyArrs = thinBodyArr.clone();
            isThinBodySupported = true;
        }
    }

    public void setThinBodyProgress(int progress) {
        thinBodyProgress = progress;
    }

    public void setThinBodyValue(int value) {
        thinBodyValue = value;
    }

    /**
     * The AI shaping flag changes only together with a non-null list.
     */
    public void setThinFaceArr(int[] arr, boolean isAiShapingSupport) {
        if (arr == null) {
            thinFaceArrs = null;
        } else {
            thinFaceArrs = arr.clone();
            isThinFaceSupported = true;
            isAiShapingSupported = isAiShapingSupport;
        }
    }

    public void setThinFaceValue(int value) {
        thinFaceValue = value;
    }

    public void setThinFaceProgress(int progress) {
        thinFaceProgress = progress;
    }

    /**
     * Logs each list that is not null.
     */
    public void showArray() {
        showArr("skinQulArr", skinQulArrs);
        showArr("thinFaceArr", thinFaceArrs);
        showArr("skinColorArr", skinColorArrs);
        showArr("thinbodyeArr", thinBodyArrs);
    }

    public void showLog() {
        StringBuilder builder = new StringBuilder("skinQulProgress:");
        builder.append(skinQulProgress);

        builder.append(", skinQulValue:");
        builder.append(skinQulValue);

        builder.append(", thinFaceProgress:");
        builder.append(thinFaceProgress);

        builder.append(", thinFaceValue:");
        builder.append(thinFaceValue);

        builder.append(", skinColorValue:");
        builder.append(skinColorValue);

        builder.append(", isSupport[skinqul:");
        builder.append(isSkinQulSupported);

        builder.append(", thinface:");
        builder.append(isThinFaceSupported);

        builder.append(", skincolor:");
        builder.append(isSkinColorSupported);
        builder.append("]");

        builder.append(", thinBodyProgress:");
        builder.append(thinBodyProgress);

        builder.append(", thinBodyValue:");
        builder.append(thinBodyValue);
        Log.debug(BeautyConfiguration.class.getSimpleName(), builder.toString());
    }

    /**
     * Recomputes all three positions from the current values; call it after lists or values change
     * so the sliders match.
     */
    public void updateAllProgress() {
        updateSkinQulProgress();
        updateThinFaceProgress();
        updateThinBodyProgress();
    }

    /**
     * Returns false when the position is unchanged so callers can skip work, and true otherwise
     * even if the value could not be mapped.
     */
    public boolean updateSkinQul(int progress) {
        if (progress == skinQulProgress) {
            return false;
        }
        changeSkinSmoothValue(progress);
        return true;
    }

    /**
     * Value-first path: the value is kept even when absent from the list, which then yields
     * position 0, e.g. 15 in {0, 10, 20} gives position 0 with value 15.
     */
    public void updateSkinQulProgress(int value) {
        skinQulValue = value;
        updateSkinQulProgress();
    }

    /**
     * Same contract as updateSkinQul: an unchanged position returns false, and the value changes
     * only when the list has that index.
     */
    public boolean updateThinBody(int progress) {
        if (progress == thinBodyProgress) {
            return false;
        } else {
            thinBodyProgress = progress;
            if (thinBodyArrs == null) {
                return true;
            } else if (progress < thinBodyArrs.length) {
                thinBodyValue = thinBodyArrs[progress];
            }
            return true;
        }
    }

    public void updateThinBodyProgress(int value) {
        thinBodyValue = value;
        updateThinBodyProgress();
    }

    /**
     * Same contract as updateThinBody, for the thin face list.
     */
    public boolean updateThinFace(int progress) {
        if (progress == thinFaceProgress) {
            return false;
        }
        thinFaceProgress = progress;
        if (thinFaceArrs == null) {
            return true;
        }
        if (progress < thinFaceArrs.length) {
            thinFaceValue = thinFaceArrs[progress];
        }
        return true;
    }

    public void updateThinFaceProgress(int value) {
        thinFaceValue = value;
        updateThinFaceProgress();
    }

    public void updateSkinQulProgress() {
        skinQulProgress = searchIndexFromArray(skinQulArrs, skinQulValue);
    }

    public void updateThinBodyProgress() {
        thinBodyProgress = searchIndexFromArray(thinBodyArrs, thinBodyValue);
    }

    public void updateThinFaceProgress() {
        thinFaceProgress = searchIndexFromArray(thinFaceArrs, thinFaceValue);
    }
}
