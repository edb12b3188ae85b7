package com.huawei.camera2.function.timercapture;

/**
 * simple triangle calculator.
 *
 */
public class SimpleChoker {
    private SimpleChoker() {
    }

    /**
     * get the cosine of an angle in a triangle.
     *
     * @param a edge opposite the angle.
     * @param b edge .
     * @param c edge .
     * @return cosine of the angle opposite edge a
     */
    public static float cosA(float a, float b, float c) {
        // Law of cosines: for a=5, b=3, c=4 this gives (9+16-25)/24 = 0. The result is NaN or
        // infinite when b or c is zero.
        return (b * b + c * c - a * a) / (2 * b * c);
    }
}
