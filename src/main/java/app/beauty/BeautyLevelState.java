/*
 * Holds the beauty slider state for four features, each as an array of allowed levels, a current
 * value and, except skin colour, a progress index into that array. Index-based accessors use 0 for
 * skin quality, 1 for thin face, 2 for skin colour and 3 for thin body. Progress setters copy the
 * matching level into the value, while value setters leave progress alone until refreshProgress or
 * updateSkinQulValue looks it up again with findIndex. Level setters store copies and mark the
 * feature supported (skin colour only when a level equals 1); resetSupportFlags clears only the
 * flags.
 */
package app.beauty;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.utils.Log;

public final class BeautyLevelState {
    private int type = 0;
    private int step = 1;
    private int skinQulValue;
    private int skinQulProgress;
    private boolean skinQulSupported = false;
    private int[] skinQulLevels;

    private int thinFaceValue;
    private int thinFaceProgress;
    private boolean thinFaceSupported = false;
    private int[] thinFaceLevels;

    private int skinColorValue;
    private boolean skinColorSupported = false;
    private int[] skinColorLevels;

    private int thinBodyValue;
    private int thinBodyProgress;
    private boolean thinBodySupported = false;
    private int[] thinBodyLevels;
    private boolean thinBodyEnabled = false;

    /**
     * Returns the index of key in arr, or 0 when arr is null or key is absent, so an unknown value
     * lands on the first level. Arrays of five or more are binary searched and must be sorted
     * ascending; e.g. arr {0,2,4,6,8}, key 6: mid 2 holds 4, low becomes 3, mid 3 holds 6, returns
     * 3.
     */
    private static int findIndex(int[] arr, int key) {
        if (arr == null) {
            return 0;
        }
        int length = arr.length;
        // Short arrays are scanned linearly, which needs no ordering.
        if (length < 5) {
            for (int i = 0; i < length; ++i) {
                if (arr[i] == key) {
                    return i;
                }
            }
        } else {
            int low = 0;
            int high = length - 1;

            while (low <= high) {
                // The unsigned shift halves the sum correctly even if low + high overflows int.
                int mid = (low + high) >>> 1;
                int midVal = arr[mid];
                if (key == midVal) {
                    return mid;
                } else if (key < midVal) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }

        }
        return 0;
    }

    private static void logArray(String name, int[] arr) {
        if (arr != null) {
            StringBuilder sb = new StringBuilder(name + " : [");
            for (int item : arr) {
                sb.append(item).append(", ");
            }
            sb.append("]");
            Log.debug(BeautyLevelState.class.getSimpleName(), sb.toString());
        }
    }

    public void logLevelArrays() {
        logArray("skinQulArr", skinQulLevels);
        logArray("thinFaceArr", thinFaceLevels);
        logArray("skinColorArr", skinColorLevels);
        logArray("thinbodyeArr", thinBodyLevels);
    }

    public void logState() {
        StringBuilder sb = new StringBuilder().append("skinQulProgress:").append(skinQulProgress).append(", skinQulValue:")
                .append(skinQulValue).append(", thinFaceProgress:").append(thinFaceProgress).append(", thinFaceValue:")
                .append(thinFaceValue).append(", skinColorValue:").append(skinColorValue).append(", isSupport[skinqul:")
                .append(skinQulSupported).append(", thinface:").append(thinFaceSupported).append(", skincolor:")
                .append(skinColorSupported).append("], thinBodyProgress:").append(thinBodyProgress).append(", thinBodyValue:");
        FeatureConflictUtil.appendAndDebugLog(sb, thinBodyValue, BeautyLevelState.class.getSimpleName());
    }

    /**
     * Recomputes the three progress indexes from the current values; skin colour has no progress
     * and is left untouched.
     */
    public void refreshProgress() {
        skinQulProgress = findIndex(skinQulLevels, skinQulValue);
        thinFaceProgress = findIndex(thinFaceLevels, thinFaceValue);
        thinBodyProgress = findIndex(thinBodyLevels, thinBodyValue);

    }

    /**
     * Returns true only when the progress changed, letting callers skip redundant updates; the
     * value is then derived by setSkinQulProgress.
     */
    public boolean updateSkinQulProgress(int skinQulProgress) {
        if (skinQulProgress == this.skinQulProgress) {
            return false;
        } else {
            setSkinQulProgress(skinQulProgress);
            return true;
        }
    }

    public void updateSkinQulValue(int skinQulValue) {
        this.skinQulValue = skinQulValue;
        skinQulProgress = findIndex(skinQulLevels, this.skinQulValue);
    }

    public boolean updateThinBodyProgress(int progress) {
        if (progress == thinBodyProgress) {
            return false;
        } else {
            thinBodyProgress = progress;
            // A progress at or beyond the array length is stored but leaves the value as it was.
            if (thinBodyLevels != null && progress < thinBodyLevels.length) {
                thinBodyValue = thinBodyLevels[progress];
            }
            return true;
        }
    }

    public boolean updateThinFaceProgress(int progress) {
        if (progress == thinFaceProgress) {
            return false;
        } else {
            thinFaceProgress = progress;
            if (thinFaceLevels != null && progress < thinFaceLevels.length) {
                thinFaceValue = thinFaceLevels[progress];
            }
            return true;
        }
    }


    /**
     * 可以取出对应的特性值
     */
    public void setSkinQulProgress(int progress) {
        // Same rule as the other progress setters: an out-of-range progress changes only the
        // index, not the value.
        skinQulProgress = progress;
        if (skinQulLevels != null && progress < skinQulLevels.length) {
            skinQulValue = skinQulLevels[progress];
        }
    }

    /**
     * Returns the stored array itself, not a copy, or null for an unknown index or for a feature
     * whose levels were never set.
     */
    public int[] getLevelArray(int idx) {
        switch (idx) {
            case 0:
                return skinQulLevels;
            case 1:
                return thinFaceLevels;
            case 2:
                return skinColorLevels;
            case 3:
                return thinBodyLevels;
            default:
                // do nothing here
                return null;
        }
    }

    public int getStep() {
        return step;
    }

    public int getType() {
        return type;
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

    public boolean isThinBodyEnabled() {
        return thinBodyEnabled;
    }

    public boolean isSupported(int idx) {
        switch (idx) {
            case 0:
                return skinQulSupported;
            case 1:
                return thinFaceSupported;
            case 2:
                return skinColorSupported;
            case 3:
                return thinBodySupported;
            case 4:
                // Index 4 asks whether all three face features are supported; thin body is not
                // part of it.
                return skinQulSupported && skinColorSupported && thinFaceSupported;
            default:
                return false;
        }
    }

    /**
     * Level arrays, values and progress are kept; only the support flags and the thin-body enable
     * flag are cleared, until the level setters run again.
     */
    public void resetSupportFlags() {
        thinFaceSupported = false;
        skinQulSupported = false;
        skinColorSupported = false;
        thinBodySupported = false;
        thinBodyEnabled = false;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSkinColorLevels(int[] skinColorLevels) {
        // Example: levels {0,1} mark skin colour supported, while {0,2} or an empty array leave it
        // unsupported; only an entry equal to 1 counts.
        this.skinColorLevels = skinColorLevels.clone();
        skinColorSupported = false;

        if (skinColorLevels.length > 0) {
            for (int item : skinColorLevels) {
                if (item == 1) {
                    skinColorSupported = true;
                    break;
                }
            }

        }
    }

    public void setSkinColorValue(int skinColorValue) {
        this.skinColorValue = skinColorValue;
    }

    public void setSkinQulLevels(int[] skinQulLevels) {
        // Any array, even an empty one, marks skin quality supported.
        this.skinQulLevels = skinQulLevels.clone();
        skinQulSupported = true;
    }

    public void setSkinQulValue(int skinQulValue) {
        this.skinQulValue = skinQulValue;
    }

    public void setThinBodyLevels(int[] thinBodyLevels) {
        this.thinBodyLevels = thinBodyLevels.clone();
        thinBodySupported = true;
    }

    public void setThinBodyValue(int thinBodyValue) {
        this.thinBodyValue = thinBodyValue;
    }

    /**
     * Thin body enablement travels with the thin face levels, so it is set only here and cleared
     * only by resetSupportFlags.
     */
    public void setThinFaceLevels(int[] thinFaceLevels, boolean thinBodyEnabled) {
        this.thinFaceLevels = thinFaceLevels.clone();
        this.thinFaceSupported = true;
        this.thinBodyEnabled = thinBodyEnabled;
    }

    public void setThinFaceValue(int thinFaceValue) {
        this.thinFaceValue = thinFaceValue;
    }
}
