/*
 * Lists four interpolator names in a public static array.
 */
package animation;

public final class InterpolatorNames {
    public static String[] NAMES = {"standard", "accelerate", "decelerate", "linear"};
}
