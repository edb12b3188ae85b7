package app.curved;

import com.huawei.camera2.utils.LocalizeUtil;

/**
 * Formats an aperture value for display: the number in the digits of the current locale, without
 * the "F" that callers put in front. Text that is not a number is returned unchanged.
 */
public final class ApertureFormatter {
    private ApertureFormatter() {
    }

    /**
     * Formats the aperture value.
     *
     * @param value the aperture value, for example "1.4"
     * @return the localized number, or the value itself when it is null or not a number
     */
    public static String format(String value) {
        // The float type is used because aperture values such as "1.4" carry a fraction.
        return LocalizeUtil.getLocalizeDigits(value, LocalizeUtil.LOCALIZE_TYPE_FLOAT);
    }
}
