/*
 * Rounds a float to one decimal, adding or subtracting 0.5 at the tenths so halves move away from
 * zero. roundFloatToInt then drops the tenth by integer division, so 2.96 gives 3 and 2.94 gives
 * 2.
 */
package com.huawei.camera.util;

public class MathUtil {

    public static int roundFloatToInt(float data) {
        int ret;
        if (data > 0) {
            ret = (int) (data * 10 + 0.5) / 10;
        } else {
            ret = (int) (data * 10 - 0.5) / 10;
        }

        return ret;
    }

    public static float roundFloatBy1Decimal(float data) {
        float ret;
        if (data > 0) {
            ret = (int) (data * 10 + 0.5) / 10.0f;
        } else {
            ret = (int) (data * 10 - 0.5) / 10.0f;
        }
        return ret;
    }
}
