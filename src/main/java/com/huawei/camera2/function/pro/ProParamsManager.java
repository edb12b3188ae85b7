/*
 * Holds the static lookup data for Pro mode settings, plus helpers that turn setting strings into
 * camera values. When the class loads, it fills the ISO band table and names, an ordered
 * exposure-time map, and metering and white-balance icon maps; getters hand these out.
 * parseRational reads a setting written as a fraction, decimal or integer into a Rational, and
 * convertRational2Float builds on it to give a float. calculateUxRange scales the EV range by the
 * EV step only when Util.isAlgoArch2() and CameraUtilHelper.isSupportedEvStep both allow it.
 */
package com.huawei.camera2.function.pro;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Rational;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.LinkedHashMap;
import java.util.Optional;

/**
 * class for manage some params of ProMode.
 * e.g. exposure time, metering, wb, and so on.
 */
public class ProParamsManager {
    public static final int VALUE_AUTO = 0;

    public static final String NAME_AUTO = "AUTO";

    public static final String METERING_NAME = "M";

    public static final String METERING_DEFAULT_VALUE = "0";

    public static final String EXPOSURE_TIME_NAME = "S";

    /**
     * Exposure time and ISO both default to NAME_AUTO, which is not a key of
     * EXPOSURE_TIME_SUPPORTED_MAP or an entry of ISO_NAMES_SUPPORTEDS, so a lookup by the default
     * finds nothing, and parseRational("AUTO") falls into its catch and returns 0/1.
     */
    public static final String EXPOSURE_TIME_DEFAULT_VALUE = NAME_AUTO;

    public static final String ISO_NAME = "ISO";

    public static final String ISO_DEFAULT_VALUE = NAME_AUTO;

    public static final String EV_NAME = "EV";

    public static final String EV_DEFAULT_VALUE = "0";

    public static final String WB_NAME = "WB";

    public static final String WB_AWB_NAME = "WB_MWB";

    /**
     * Equals the key of the first AWB_SUPPORTED_MAP entry, so the default white balance resolves
     * to the auto icons.
     */
    public static final String WB_DEFAULT_VALUE = String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_AUTO);

    public static final String RAW_NAME = "RAW";

    public static final String JPG_NAME = "JPG";

    public static final String JPG_L_NAME = "JPG-L";

    /**
     * Factor between an exposure-time name read as a number and its value in
     * EXPOSURE_TIME_SUPPORTED_MAP: the "1" entry holds exactly this, and "1/8000" holds 1000000 /
     * 8000 = 125.
     */
    public static final int EXPOSURE_TIME_RATIO = 1000000;

    public static final String AF_NAME = "AF";
    public static final String CONFIGURATION_VALUE_AF_S = "AF-S";
    public static final String CONFIGURATION_VALUE_AF_C = "AF-C";
    public static final String CONFIGURATION_VALUE_MF = "MF";

    private static final String TAG = ProParamsManager.class.getSimpleName();

    /**
     * parseRational tests for RATIONAL_SEPARATOR first, so a string containing both '/' and '.'
     * goes to Rational.parseRational, not the decimal path.
     */
    private static final char DOT_SEPARATOR = '.';

    private static final char RATIONAL_SEPARATOR = '/';

    // { isoMin, isoMax, isoShow }
    private static final int[][] ISO_CONVERT_TABLES =
            {{44, 56, 50}, {56, 71, 64}, {71, 89, 80}, {89, 112, 100}, {112, 141, 125}, {141, 178, 160},
                    {178, 224, 200}, {224, 282, 250}, {282, 356, 320}, {356, 449, 400}, {449, 565, 500},
                    {565, 712, 640}, {712, 890, 800}, {890, 1122, 1000}, {1122, 1414, 1250}, {1414, 1782, 1600},
                    {1782, 2245, 2000}, {2245, 2828, 2500}, {2828, 3564, 3200}, {3564, 4490, 4000},
                    {4490, 5657, 5000}, {5657, 7127, 6400}, // 6400
                    {7127, 8909, 8000}, {8909, 11220, 10000}, {11220, 14140, 12800}, {14140, 17820, 16000},
                    {17820, 22450, 20000}, {22450, 28280, 25600}, {28280, 35640, 32000}, {35640, 44900, 40000},
                    {44900, 56570, 51200}, {89090, 112200, 102400}, {178200, 224500, 204800}, // 204800
                    {356400, 449000, 409600}, {712700, 890900, 819200}};

    /**
     * Each name here is an isoShow value of ISO_CONVERT_TABLES, but the list holds only a subset
     * of those values, in ascending order.
     */
    private static final String[] ISO_NAMES_SUPPORTEDS =
            {"50", "100", "125", "160", "200", "250", "320", "400", "500", "640", "800", "1000", "1250", "1600", "3200",
                    "4000", "5000", "6400", "12800", "25600", "51200", "102400", "204800", "409600", "819200"};

    // <exposure timeName, exposure timeValue>
    private static final LinkedHashMap<String, Integer> EXPOSURE_TIME_SUPPORTED_MAP = new LinkedHashMap<>(30);

    // <meteringName, icons resource> {small normal, small selected, big normal, big selected}
    private static final LinkedHashMap<String, int[]> METERING_SUPPORTED_MAP = new LinkedHashMap<>(30);

    // <wbName, icons resource> {small normal, small selected, big normal, big selected}
    private static final LinkedHashMap<String, int[]> AWB_SUPPORTED_MAP = new LinkedHashMap<>(30);

    static {
        // Entries go in from shortest to longest exposure, and the LinkedHashMap keeps that order
        // on iteration. Each value is the name read as a number times EXPOSURE_TIME_RATIO,
        // truncated; for example "1/60" gives 1000000 / 60 = 16666 and "1/6400" gives 156.
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/8000", 125);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/6400", 156);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/5000", 200);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/4000", 250);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/3200", 312);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/2500", 400);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/2000", 500);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/1600", 625);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/1250", 800);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/1000", 1000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/800", 1250);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/640", 1562);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/500", 2000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/400", 2500);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/320", 3125);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/250", 4000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/200", 5000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/160", 6250);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/125", 8000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/100", 10000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/80", 12500);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/60", 16666);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/50", 20000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/40", 25000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/30", 33333);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/20", 50000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/15", 66666);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/10", 100000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/8", 125000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/6", 166666);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/5", 200000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1/4", 250000);
        // From here the names switch from "1/n" fractions to decimals and integers; parseRational
        // accepts all three forms, for example reading "0.3" as 3/10, stored here as 300000.
        EXPOSURE_TIME_SUPPORTED_MAP.put("0.3", 300000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("0.4", 400000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("0.5", 500000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("0.6", 600000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("0.8", 800000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1", EXPOSURE_TIME_RATIO);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1.3", 1300000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("1.6", 1600000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("2", 2000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("2.5", 2500000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("3.2", 3200000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("4", 4000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("5", 5000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("6", 6000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("8", 8000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("10", 10000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("13", 13000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("15", 15000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("20", 20000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("25", 25000000);
        EXPOSURE_TIME_SUPPORTED_MAP.put("30", 30000000);

        // Keys are metering values as strings, and the first key equals METERING_DEFAULT_VALUE;
        // each holds four icon IDs in the order small normal, small selected, big normal, big
        // selected, and insertion order sets the iteration order.
        METERING_SUPPORTED_MAP.put(String.valueOf(0),
                new int[] {R.drawable.ic_camera_measure_square_small,
                    R.drawable.ic_camera_measure_square_selected_small, R.drawable.ic_camera_measure_square,
                    R.drawable.ic_camera_measure_square_selected});
        METERING_SUPPORTED_MAP.put(String.valueOf(2),
                new int[] {R.drawable.ic_camera_measure_center_small,
                    R.drawable.ic_camera_measure_center_selected_small, R.drawable.ic_camera_measure_center,
                    R.drawable.ic_camera_measure_center_selected});
        METERING_SUPPORTED_MAP.put(String.valueOf(3),
                new int[] {R.drawable.ic_camera_measure_point_small,
                    R.drawable.ic_camera_measure_point_selected_small, R.drawable.ic_camera_measure_point,
                    R.drawable.ic_camera_measure_point_selected});

        // Keys are CameraCharacteristics AWB mode constants turned into strings, matching the form
        // of WB_DEFAULT_VALUE; the four icons per entry follow the same order as the metering map.
        AWB_SUPPORTED_MAP.put(String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_AUTO),
                new int[] {R.drawable.ic_camera_wb_auto_small, R.drawable.ic_camera_wb_auto_active,
                    R.drawable.ic_camera_wb_auto, R.drawable.ic_camera_wb_auto_selected});
        AWB_SUPPORTED_MAP.put(String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT),
                new int[] {R.drawable.ic_camera_wb_cloudy_small, R.drawable.ic_camera_wb_cloudy_small,
                    R.drawable.ic_camera_wb_cloudy, R.drawable.ic_camera_wb_cloudy_selected});
        AWB_SUPPORTED_MAP.put(String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT),
                new int[] {R.drawable.ic_camera_wb_fluorescent_small, R.drawable.ic_camera_wb_fluorescent_active,
                    R.drawable.ic_camera_wb_fluorescent, R.drawable.ic_camera_wb_fluorescent_selected});
        AWB_SUPPORTED_MAP.put(String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT),
                new int[] {R.drawable.ic_camera_wb_filament_small, R.drawable.ic_camera_wb_filament_active,
                    R.drawable.ic_camera_wb_filament, R.drawable.ic_camera_wb_filament_selected});
        AWB_SUPPORTED_MAP.put(String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT),
                new int[] {R.drawable.ic_camera_wb_sunny_small, R.drawable.ic_camera_wb_sunny_active,
                    R.drawable.ic_camera_wb_sunny, R.drawable.ic_camera_wb_sunny_selected});
        AWB_SUPPORTED_MAP.put(String.valueOf(CameraCharacteristics.CONTROL_AWB_MODE_OFF),
                new int[] {R.drawable.ic_camera_wb_colourtemperature_small,
                    R.drawable.ic_camera_wb_colourtemperature_active, R.drawable.ic_camera_wb_colourtemperature,
                    R.drawable.ic_camera_wb_colourtemperature_selected});
    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    private ProParamsManager() {
    }

    /**
     * transform rational to float.
     * @param rationalStr string. e.g. "0/10"
     * @return float
     */
    public static float convertRational2Float(String rationalStr) {
        // parseRational never returns null: null or unparsable input yields 0/1, which becomes 0.0
        // here.
        Rational rational = parseRational(rationalStr);
        // A zero denominator returns -1 instead of dividing; otherwise, for example, "3/4" gives 3
        // / 4 = 0.75.
        if (rational.getDenominator() != 0) {
            return (float) rational.getNumerator() / rational.getDenominator();
        } else {
            return -1;
        }
    }

    /**
     * Parse ratioUxString, support format "1/2", "1.5", "1"
     *
     * @return Rational
     */
    public static Rational parseRational(String ratioUxString) {
        // Result for null input; the catch block builds the same 0/1 on failure.
        Rational rat = new Rational(0, 1);
        if (ratioUxString == null) {
            return rat;
        }
        try {
            // For example, "1/2" goes to Rational.parseRational, while "1.5" and "1" fall to the
            // branches below.
            if (ratioUxString.indexOf(RATIONAL_SEPARATOR) != -1) {
                rat = Rational.parseRational(ratioUxString);
            } else {
                int dot = ratioUxString.indexOf(DOT_SEPARATOR);
                if (dot != -1) {
                    // For "1.5", dot = 1 and the length is 3, so dc = 10^(3 - 1 - 1) = 10 and the
                    // result is (int)(1.5 * 10) over 10 = 15/10; the int cast truncates the double
                    // product.
                    int dc =
                            (int) Math.pow(10, ratioUxString.length() - dot - 1); // 10 ^ digits after the dot
                    rat = new Rational((int) (Double.parseDouble(ratioUxString) * dc), dc);
                } else {
                    // Integer.parseInt throws NumberFormatException, a subclass of
                    // IllegalArgumentException, on text such as "AUTO", so the catch below handles
                    // it.
                    int value = Integer.parseInt(ratioUxString);
                    rat = new Rational(value, 1);
                }
            }
        } catch (IllegalArgumentException reason) {
            // Any parse failure is logged and mapped to 0/1, so callers never receive the
            // exception.
            Log.error(TAG, "Parse rational failed, IllegalArgumentException" + reason.getLocalizedMessage());
            return new Rational(0, 1);
        }
        return rat;
    }

    /**
     * calculate the ui ev range from the ev range and ev step.
     *
     * @param characteristics camera characteristics
     * @param maxEVRange ev range
     * @param evSteps ev step
     * @return maxEVRange * evSteps when supported, else maxEVRange; empty when maxEVRange is null
     */
    public static Optional<Range<Integer>> calculateUxRange(SilentCameraCharacteristics characteristics,
                                                            Range<Integer> maxEVRange, Rational evSteps) {
        // A null range is the only case that yields an empty Optional; every other early exit
        // returns the input range unchanged.
        if (maxEVRange == null) {
            Log.error(TAG, "get evRange error");
            return Optional.empty();
        }

        // The range stays unscaled when Util.isAlgoArch2() is false, when
        // CameraUtilHelper.isSupportedEvStep rejects the characteristics, or when the step is null
        // or not finite.
        if (!Util.isAlgoArch2()) {
            Log.info(TAG, "not ips arch, return");
            return Optional.of(maxEVRange);
        }

        if (!CameraUtilHelper.isSupportedEvStep(characteristics)) {
            Log.info(TAG, "not support evStep, return");
            return Optional.of(maxEVRange);
        }

        // isFinite excludes steps with a zero denominator, so the divisions below never divide by
        // zero.
        if (evSteps == null || !evSteps.isFinite()) {
            Log.info(TAG, "evStep is null, just use evRange");
            return Optional.of(maxEVRange);
        }
        // ips arch: evRange * evStep
        int min = maxEVRange.getLower().intValue() * evSteps.getNumerator() / evSteps.getDenominator();
        // Multiplication comes before the integer division, which truncates toward zero: range
        // [-3, 3] with step 1/2 gives min -3 * 1 / 2 = -1 and max 3 * 1 / 2 = 1.
        int max = maxEVRange.getUpper() * evSteps.getNumerator() / evSteps.getDenominator();
        return Optional.of(new Range<>(min, max));
    }

    /**
     * Each call returns a new outer array; rows run in ascending ISO order as { isoMin, isoMax,
     * isoShow }.
     */
    public static int[][] getIsoConvertTable() {
        return ISO_CONVERT_TABLES.clone();
    }

    public static String[] getIsoNamesSupported() {
        return ISO_NAMES_SUPPORTEDS.clone();
    }

    /**
     * Returns the static map itself, iterating from shortest to longest exposure.
     */
    public static LinkedHashMap<String, Integer> getExposureTimeSupportedMap() {
        return EXPOSURE_TIME_SUPPORTED_MAP;
    }

    public static LinkedHashMap<String, int[]> getMeteringSupportedMap() {
        return METERING_SUPPORTED_MAP;
    }

    public static LinkedHashMap<String, int[]> getAwbSupportedMap() {
        return AWB_SUPPORTED_MAP;
    }
}
