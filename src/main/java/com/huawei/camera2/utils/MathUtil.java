/*
 * Static numeric helpers for the camera code: clamping, float comparison within an epsilon, min
 * and max, parsing numeric text (including fractions such as "36/101"), picking the smallest-area
 * size and scaling a matrix only when its arguments are finite. indexOf builds on toFloat and
 * floatEqual, and minProd(List) folds the private two-size minProd over the list. The class keeps
 * no state and cannot be instantiated.
 */
package com.huawei.camera2.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class MathUtil {
    private static final String TAG = "MathUtil";

    private static final int FRACTION_PART_COUNT = 2;

    private static final float FLOAT_EPSINON = 0.0000001f;

    private static final String FRACTION_SYMBOL = "/";

    private static final int ERR_CODE = -1;

    private static final int EVEN_NUM = 2;

    private MathUtil() {
    }

    /**
     * The max test comes first, so if min exceeds max the result can pass max: min 5, max 3, x 2
     * gives 5. A NaN x fails x > max, and Math.max then returns NaN.
     */
    public static float clamp(float x, float min, float max) {
        if (x > max) {
            return max;
        }
        return Math.max(x, min);
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Unlike clamp, the min test comes first, so with min 5 and upper 3, x 4 gives 3 while x 2
     * gives 5.
     */
    public static float clip(float x, float min, float upper) {
        return x < min ? min : Math.min(x, upper);
    }

    /**
     * Measures the straight-line distance between the two rectangle centers. A null side gives
     * Float.MAX_VALUE, so it compares as farther than any real pair.
     */
    public static float distance(RectF l, RectF r) {
        if (l == null || r == null) {
            return Float.MAX_VALUE;
        }

        float deltaX = l.centerX() - r.centerX();
        float deltaY = l.centerY() - r.centerY();
        return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * The tolerance is an absolute 1e-7. Near 1000 the gap between adjacent floats is already
     * larger than that, so large values match only when exactly equal.
     */
    public static boolean floatEqual(float v1, float v2) {
        return Math.abs(v1 - v2) < FLOAT_EPSINON;
    }

    public static boolean floatEqual(float v1, float v2, float threshold) {
        return Math.abs(v1 - v2) < threshold;
    }

    /**
     * Entries that fail to parse are skipped before index is incremented, so the result counts
     * parseable entries only. For ["a", "1.0"], searching 1.0 returns 0. A null entry is skipped
     * as well, because toFloat returns null for it.
     */
    public static int indexOf(List<String> list, float ele) {
        if (list == null || list.size() == 0) {
            return -1;
        }

        int index = 0;
        for (String text : list) {
            Float value = toFloat(text);
            if (value == null) {
                continue;
            }

            if (floatEqual(ele, value)) {
                return index;
            } else {
                ++index;
            }
        }
        return -1;
    }

    /**
     * A null array and an empty array are treated as equal in either order.
     */
    public static boolean intArrayEqual(@Nullable int[] lhs, @Nullable int[] rhs) {
        if (lhs == null && rhs == null) {
            return true;
        } else if (lhs == null && rhs != null) {
            return (rhs.length == 0);
        } else if (lhs != null && rhs == null) {
            return (lhs.length == 0);
        }

        int length = lhs.length;
        if (length != rhs.length) {
            return false;
        }

        for (int index = 0 ; index < length ; ++index) {
            if (!intEqual(lhs[index], rhs[index])) {
                return false;
            }
        }
        return true;
    }

    public static boolean intEqual(int v1, int v2) {
        return Math.abs(v1 - v2) < 0.00001;
    }

    public static boolean isEven(int number) {
        return (number % EVEN_NUM == 0);
    }

    public static boolean isOdd(int number) {
        // Negative odd numbers give -1 here, so any nonzero remainder counts as odd.
        return (0 != number % EVEN_NUM);
    }

    /**
     * A base of zero or less, or a base of 1, returns 0 instead of dividing by log(base). Example:
     * log(8, 2) = 2.079 / 0.693 = 3.
     */
    public static double log(double number, int base) {
        return base <= 0 || base == 1 ? 0 : Math.log(number) / Math.log(base);
    }

    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static long max(long a, long b) {
        return a > b ? a : b;
    }

    public static double min(double a, double b) {
        return a > b ? b : a;
    }

    public static float min(float a, float b) {
        return a > b ? b : a;
    }

    public static int min(int a, int b) {
        return a > b ? b : a;
    }

    public static long min(long a, long b) {
        return a > b ? b : a;
    }

    /**
     * On equal areas s1 is returned, so the earlier size wins. Areas are computed in int
     * arithmetic.
     */
    private static android.util.Size minProd(@NonNull android.util.Size s1, @NonNull android.util.Size s2) {
        return (s1.getWidth() * s1.getHeight() > s2.getWidth() * s2.getHeight() ? s2 : s1);
    }

    /**
     * Function Get the Size object which has min product of width and height.
     * @return s the Size object which has min product of width and height.
     */
    public static android.util.Size minProd(List<android.util.Size> sizes) {
        // The first loop seeds res with the first non-null entry. A list holding only nulls
        // returns null. Ties keep the earliest size.
        if (sizes == null || sizes.size() <= 0) {
            return null;
        }
        android.util.Size res = null;
        for (android.util.Size t : sizes) {
            if (t != null) {
                res = minProd(t, t);
                break;
            }
        }
        if (res == null) {
            return null;
        }
        for (android.util.Size tempSize : sizes) {
            if (tempSize != null) {
                res = minProd(res, tempSize);
            }
        }
        return res;
    }

    /**
     * align the given value down to the given power-of-two multiple
     * @param value the given value
     * @param multiple the given multiple
     * @return the given value with the bits below the multiple cleared
     */
    public static int multipleCeiling(int value, int multiple) {
        // Masks off the low bits, which matches the description only when multiple is a power of
        // two. Example: 1083 with 16 gives 1083 & ~15 = 1072. Negative values move toward negative
        // infinity, so -5 with 4 gives -8.
        return value & ~(multiple - 1);
    }

    /**
     * Only infinities are rejected, so NaN factors still reach the matrix. A null matrix logs an
     * error and returns false.
     */
    public static boolean postScale(Matrix m, float sx, float sy) {
        if (!Float.isInfinite(sx) && !Float.isInfinite(sy)) {
            // Normal case
            if (m != null) {
                m.postScale(sx, sy);
                return true;
            }
            Log.error(TAG, "postScale: matrix is null!");
            return false;
        }

        // infinite case, dismissed it
        Log.debug(TAG, "postScale infinite float sx : " + sx + ", sy : " + sy);
        return false;
    }

    public static boolean postScale(@NonNull Matrix m, float sx, float sy, float px, float py) {
        // The scale is applied only when all four of sx, sy, px and py are finite. Otherwise m is
        // left unchanged and false is returned.
        int sxsyResult = Float.isInfinite(sx) || Float.isInfinite(sy) ? 1 : 0;
        int pxpyResult = Float.isInfinite(px) || Float.isInfinite(py) ? 1 : 0;
        if (sxsyResult == 0 && pxpyResult == 0) {
            m.postScale(sx, sy, px, py);
            return true;
        }

        // infinite case, dismissed it
        Log.debug(TAG, "postScale infinite float sx : " + sx + ", sy : " + sy + ", px : " + px + ", py : " + py);
        return false;
    }

    /**
     * make a float basic string into a float value
     * @param floatStr a float basic string, or a string with FRACTION, for example: "0.3556" or "36/101"
     * @return a converted float value, or a 0 for a failed conversion
     */
    public static float toBasicFloat(String floatStr) {
        // Null or whitespace-only input returns 0, and so does any NumberFormatException. Text
        // with more than one slash splits into more than two parts and also yields 0. "36/101"
        // gives 36 / 101 ≈ 0.356, and "1/0" yields Infinity, because float division does not
        // throw.
        if (floatStr == null || floatStr.trim().length() == 0) {
            return 0;
        }

        float value = 0;
        try {
            if (floatStr.contains(FRACTION_SYMBOL)) {
                String[] fraction = floatStr.split(FRACTION_SYMBOL);
                if (fraction.length == FRACTION_PART_COUNT) {
                    value = Float.valueOf(fraction[0]) / Float.valueOf(fraction[1]);
                }
            } else {
                value = Float.valueOf(floatStr);
            }
        } catch (NumberFormatException error) {
            Log.error(TAG, "string2float failed while parsing " + floatStr);
        }
        return value;
    }

    /**
     * Returns null for null, blank or unparseable text, so callers must check for null before
     * unboxing.
     */
    @Nullable
    public static Float toFloat(String text) {
        if (text != null && text.trim().length() != 0) {
            try {
                return Float.valueOf(text);
            } catch (NumberFormatException error) {
                Log.error(TAG, "string2float failed while parsing " + text);
            }
        }
        return null;
    }
}
