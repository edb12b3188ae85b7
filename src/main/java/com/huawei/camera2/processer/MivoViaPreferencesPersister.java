package com.huawei.camera2.processer;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class MivoViaPreferencesPersister {
    private MivoViaPreferencesPersister() {
    }

    /**
     * Interpolates linearly between two values.
     *
     * @param start the value at fraction 0
     * @param end the value at fraction 1
     * @param fraction the fraction of the way from start to end
     * @return start + (end - start) * fraction
     */
    public static float lerp(float start, float end, float fraction) {
        // A fraction outside 0 to 1 extrapolates rather than clamps. For example, lerp(10, 20,
        // 0.25) is 12.5 and lerp(10, 20, 1.5) is 25.
        return start + (end - start) * fraction;
    }

    /**
     * Masks an identifier for logging, keeping only its first and last characters.
     *
     * @param value the identifier
     * @return the masked identifier
     */
    public static String maskValue(String value) {
        return com.huawei.controlcenter.continuity.utils.StringMask.mask(value);
    }
}
