package com.huawei.camera2.utils;

import java.util.Arrays;

/**
 * Provide the utils of the array.
 *
 */
public class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * Copy the array with the new element.
     *
     * @param arraySrc the source array.
     * @param value the new element to be added to the array.
     * @return the new array that contains src array and the new element.
     */
    public static int[] add(int[] arraySrc, int value) {
        // Always allocates a new array one longer than the source; for example, {1,2} plus 3 gives
        // {1,2,3}. A null source throws.
        int[] arrayDest = Arrays.copyOf(arraySrc, arraySrc.length + 1);
        arrayDest[arraySrc.length] = value;
        return arrayDest;
    }
}
