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

    /**
     * get the third edge of a right triangle by the Pythagorean theorem.
     *
     * @param a first edge: the hypotenuse when isBothLegs is false.
     * @param b second edge: a leg.
     * @param isBothLegs true when a and b are both legs, so the hypotenuse is returned;
     *                   false when a is the hypotenuse, so the other leg is returned.
     * @return the third edge
     */
    public static float pythagoras(float a, float b, boolean isBothLegs) {
        if (isBothLegs) {
            return (float) Math.sqrt(a * a + b * b);
        }
        return (float) Math.sqrt(a * a - b * b);
    }

    /**
     * get the angle in degrees whose cosine is given.
     *
     * @param cos cosine of the angle.
     * @return the angle in degrees, from 0 to 180
     */
    public static float cos2Degree(float cos) {
        return (float) Math.toDegrees(Math.acos(cos));
    }
}
