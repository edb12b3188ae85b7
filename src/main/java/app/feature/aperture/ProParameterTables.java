/*
 * Holds static lookup tables for pro mode settings, filled once in a static initializer and shared
 * by every caller, plus two stateless helpers. The maps are LinkedHashMaps, so iteration follows
 * insertion order; the shutter map runs from the shortest time to the longest. The map getters
 * hand out the live tables, while the ISO getters return array copies. computeEvRange rescales an
 * exposure range by a step, and parseToRational turns strings such as the shutter keys into
 * Rationals.
 */
package app.feature.aperture;

import android.util.Range;
import android.util.Rational;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;

import java.util.LinkedHashMap;
import java.util.Optional;

/**
 * Maintain a range of Pro Mode related constant tables.
 * include: shutterSpeed, isoValue, EvRange, modeIcon, title
 *
 */
public final class ProParameterTables
{
    /**
     * String form of 1
     */
    public static final String ONE = String.valueOf(1);

    private static final String TAG = ProParameterTables.class.getSimpleName();

    // Using the LinkedHashMap keeps the order of insertion.
    private static final LinkedHashMap<String, Integer> shutterSpeedMap = new LinkedHashMap<>(30);

    // Icon resource ids per key
    private static final LinkedHashMap<String, int[]> iconResourceMap = new LinkedHashMap<>(30);

    private static final LinkedHashMap<String, String> titleMap = new LinkedHashMap<>(30);

    // Mode icon resource ids per key
    private static final LinkedHashMap<String, int[]> modeIconMap = new LinkedHashMap<>(30);

    /**
     * ISO strings in ascending order; getIsoValues returns a copy, so callers cannot reorder or
     * replace entries in this table.
     */
    private static final String[] isoValues = {"50", "100", "125", "160", "200", "250", "320",
        "400", "500", "640", "800", "1000", "1250", "1600", "3200", "4000", "5000", "6400", "12800", "25600",
        "51200", "102400", "204800", "409600", "819200"};

    /**
     * Each row holds three ints, and the third always lies between the first two. Up to the row
     * ending at 56570, each row's second value equals the next row's first; after that, the rows
     * are spaced apart.
     */
    private static final int[][] isoRanges = {
        {44, 56, 50}, {56, 71, 64}, {71, 89, 80}, {89, 112, 100}, {112, 141, 125},
        {141, 178, 160}, {178, 224, 200}, {224, 282, 250}, {282, 356, 320}, {356, 449, 400},
        {449, 565, 500}, {565, 712, 640}, {712, 890, 800}, {890, 1122, 1000}, {1122, 1414, 1250},
        {1414, 1782, 1600}, {1782, 2245, 2000}, {2245, 2828, 2500}, {2828, 3564, 3200},
        {3564, 4490, 4000}, {4490, 5657, 5000}, {5657, 7127, 6400}, {7127, 8909, 8000},
        {8909, 11220, 10000}, {11220, 14140, 12800}, {14140, 17820, 16000}, {17820, 22450, 20000},
        {22450, 28280, 25600}, {28280, 35640, 32000}, {35640, 44900, 40000}, {44900, 56570, 51200},
        {89090, 112200, 102400}, {178200, 224500, 204800}, {356400, 449000, 409600},
        {712700, 890900, 819200}};

    /**
     * Runs once when the class is first loaded; the titleMap entries call
     * AppUtil.getContext().getString here, so that context must be available before anything
     * touches this class.
     */
    static
        {
            // Each value is the key's numeric value times 1,000,000, truncated to an int: 1/8000
            // gives 125, 1/60 gives 16666, 0.3 gives 300000 and 30 gives 30000000.
            shutterSpeedMap.put("1/8000", 125);
            shutterSpeedMap.put("1/6400", 156);
            shutterSpeedMap.put("1/5000", 200);
            shutterSpeedMap.put("1/4000", 250);
            shutterSpeedMap.put("1/3200", 312);
            shutterSpeedMap.put("1/2500", 400);
            shutterSpeedMap.put("1/2000", 500);
            shutterSpeedMap.put("1/1600", 625);
            shutterSpeedMap.put("1/1250", 800);
            shutterSpeedMap.put("1/1000", 1000);
            shutterSpeedMap.put("1/800", 1250);
            shutterSpeedMap.put("1/640", 1562);
            shutterSpeedMap.put("1/500", 2000);
            shutterSpeedMap.put("1/400", 2500);
            shutterSpeedMap.put("1/320", 3125);
            shutterSpeedMap.put("1/250", 4000);
            shutterSpeedMap.put("1/200", 5000);
            shutterSpeedMap.put("1/160", 6250);
            shutterSpeedMap.put("1/125", 8000);
            shutterSpeedMap.put("1/100", 10000);
            shutterSpeedMap.put("1/80", 12500);
            shutterSpeedMap.put("1/60", 16666);
            shutterSpeedMap.put("1/50", 20000);
            shutterSpeedMap.put("1/40", 25000);
            shutterSpeedMap.put("1/30", 33333);
            shutterSpeedMap.put("1/20", 50000);
            shutterSpeedMap.put("1/15", 66666);
            shutterSpeedMap.put("1/10", 100000);
            shutterSpeedMap.put("1/8", 125000);
            shutterSpeedMap.put("1/6", 166666);
            shutterSpeedMap.put("1/5", 200000);
            shutterSpeedMap.put("1/4", 250000);
            shutterSpeedMap.put("0.3", 300000);
            shutterSpeedMap.put("0.4", 400000);
            shutterSpeedMap.put("0.5", 500000);
            shutterSpeedMap.put("0.6", 600000);
            shutterSpeedMap.put("0.8", 800000);
            shutterSpeedMap.put("1", 1000000);
            shutterSpeedMap.put("1.3", 1300000);
            shutterSpeedMap.put("1.6", 1600000);
            shutterSpeedMap.put("2", 2000000);
            shutterSpeedMap.put("2.5", 2500000);
            shutterSpeedMap.put("3.2", 3200000);
            shutterSpeedMap.put("4", 4000000);
            shutterSpeedMap.put("5", 5000000);
            shutterSpeedMap.put("6", 6000000);
            shutterSpeedMap.put("8", 8000000);
            shutterSpeedMap.put("10", 10000000);
            shutterSpeedMap.put("13", 13000000);
            shutterSpeedMap.put("15", 15000000);
            shutterSpeedMap.put("20", 20000000);
            shutterSpeedMap.put("25", 25000000);
            shutterSpeedMap.put("30", 30000000);

            // iconResourceMap and titleMap use the same three keys, 0, 2 and 3, and each icon
            // entry holds four resource ids.
            iconResourceMap.put(String.valueOf(0),
                new int[] {2131231519, 2131231518, 2131231513, 2131231515});
            iconResourceMap.put(String.valueOf(2),
                new int[] {2131231504, 2131231503, 2131231497, 2131231500});
            iconResourceMap.put(String.valueOf(3),
                new int[] {2131231512, 2131231511, 2131231505, 2131231508});
            // Titles are resolved to strings once, at load time, and are not re-read afterwards.
            titleMap.put(String.valueOf(0),
                AppUtil.getContext().getString(2131887120));
            titleMap.put(String.valueOf(2),
                AppUtil.getContext().getString(2131886676));
            titleMap.put(String.valueOf(3),
                AppUtil.getContext().getString(2131887930));

            // modeIconMap is filled in the order 1, 6, 3, 2, 5, 0, and callers iterating the map
            // see that order.
            modeIconMap.put(String.valueOf(1),
                new int[] {2131231697, 2131231691, 2131231690, 2131231694});
            modeIconMap.put(String.valueOf(6),
                new int[] {2131231700, 2131231700, 2131231698, 2131231699});
            modeIconMap.put(String.valueOf(3),
                new int[] {2131231724, 2131231718, 2131231717, 2131231721});
            modeIconMap.put(String.valueOf(2),
                new int[] {2131231716, 2131231710, 2131231709, 2131231713});
            modeIconMap.put(String.valueOf(5),
                new int[] {2131231732, 2131231726, 2131231725, 2131231729});
            modeIconMap.put(String.valueOf(0),
                new int[] {2131231708, 2131231702, 2131231701, 2131231705});
        }

    /**
     * Private constructor
     */
    private ProParameterTables()
    {

    }

    /**
     * Scales the ev range by the ev step
     *
     * @param characteristics camera characteristics
     * @param evRange evRange
     * @param evStep evStep
     * @return Optional range
     */
    public static Optional<Range<Integer>> computeEvRange(SilentCameraCharacteristics characteristics,
        Range<Integer> evRange, Rational evStep)
    {
        // The checks run in a fixed order. A null range gives an empty Optional, and each later
        // check that fails returns the range unchanged, so scaling happens only when every check
        // passes.
        if (evRange == null)
        {
            Log.error(TAG, "get evRange error");
            return Optional.empty();
        }

        if (!Util.isAlgoArch2())
        {
            Log.info(TAG, "not ips arch, return");
            return Optional.of(evRange);
        }

        if (!CameraUtilHelper.isSupportedEvStep(characteristics))
        {
            Log.info(TAG, "not support evStep, return");
            return Optional.of(evRange);
        }

        // isFinite is false when the denominator is zero, so this check also keeps the division
        // below from dividing by zero.
        if (evStep == null || !evStep.isFinite())
        {
            Log.info(TAG, "evStep is null, just use evRange");
            return Optional.of(evRange);
        }
        // Integer arithmetic multiplies first and then truncates toward zero: the range [-12, 12]
        // with step 1/3 becomes [-4, 4], while [-4, 4] becomes [-1, 1].
        int newLower = evRange.getLower() * evStep.getNumerator() / (evStep.getDenominator());
        int newUpper = evRange.getUpper() * evStep.getNumerator() / (evStep.getDenominator());
        Range<Integer> newEvRange = new Range<>(newLower, newUpper);
        return Optional.of(newEvRange);
    }

    /**
     * Get the mode icon table
     *
     * @return mode Icon Map
     */
    public static LinkedHashMap<String, int[]> getModeIconMap()
    {
        // Returns the shared map itself rather than a copy, so a change made by one caller is seen
        // by every other; the shutter, icon and title getters work the same way.
        return modeIconMap;
    }

    /**
     * Get shutter speed table
     *
     * @return shutter Speed Map
     */
    public static LinkedHashMap<String, Integer> getShutterSpeedMap()
    {
        return shutterSpeedMap;
    }

    /**
     * Get ISO value table
     *
     * @return ISO Range Map
     */
    public static int[][] getIsoRanges()
    {
        // clone copies only the outer array: the returned rows are the same int[] objects as the
        // table's, so writing into a row changes it for everyone.
        return isoRanges.clone();
    }

    /**
     * ISO close values table
     *
     * @return ISO Values
     */
    public static String[] getIsoValues()
    {
        // Strings cannot be modified, so this copy fully separates callers from the table.
        return isoValues.clone();
    }

    /**
     * Get the icon resource table
     *
     * @return icon Resource Map
     */
    public static LinkedHashMap<String, int[]> getIconResourceMap()
    {
        return iconResourceMap;
    }

    /**
     * Get the title table
     *
     * @return title Map
     */
    public static LinkedHashMap<String, String> getTitleMap()
    {
        return titleMap;
    }

    /**
     * Parses to rational
     *
     * @param value String type
     * @return parse Rational
     */
    public static Rational parseToRational(String value)
    {
        // Null, like any input that fails to parse, yields 0/1 instead of throwing, so callers
        // receive zero and no error.
        if (value == null)
        {
            return new Rational(0, 1);
        }

        try
        {
            // A slash selects the fraction form; for example, 1/250 parses to numerator 1 and
            // denominator 250.
            if (value.indexOf('/') != -1)
            {
                return Rational.parseRational(value);
            }
            else
            {
                int decimalPointIndex = value.indexOf('.');
                if (decimalPointIndex != -1)
                {
                    // scale is 10 raised to the number of digits after the point. For 2.5, length
                    // 3 minus index 1 minus 1 gives 1, so scale is 10, the numerator is 25, and
                    // the result is Rational(25, 10).
                    int scale = (int) Math.pow(10, value.length() - decimalPointIndex - 1);
                    int numerator = (int) (SecurityUtil.parseDouble(value) * scale);
                    return new Rational(numerator, scale);
                }
                else
                {
                    // A whole-number string such as 30 becomes 30/1.
                    return new Rational(SecurityUtil.parseInt(value), 1);
                }
            }
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            // NumberFormatException, which Rational.parseRational throws for malformed text,
            // extends IllegalArgumentException, so such input ends up here too.
            Log.error(TAG, "Parse rational failed, IllegalArgumentException" + illegalArgumentException.getLocalizedMessage());
            return new Rational(0, 1);
        }
    }
}
