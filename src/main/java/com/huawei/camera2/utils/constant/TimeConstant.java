/*
 * Time durations as long values, with each name giving a unit prefix and an amount.
 */
package com.huawei.camera2.utils.constant;

/**
 * The constants for time duration
 */
public class TimeConstant {
    public static final long MS_120 = 120;
    public static final long MS_100 = 100;
    public static final long US_100 = 100;
    public static final long MS_500 = 500;
    /**
     * Equal to CVT_UNIT_1000, 1000.
     */
    public static final long MS_1S = 1000;
    public static final long MS_2S = 2000;
    public static final long MS_4S = 4000;

    public static final long NS_5000 = 5000;
    /**
     * 24*60*60 is computed as int (86,400) and then multiplied by 1000L as a long, giving
     * 86,400,000.
     */
    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * 31*60 = 1,860, times 1000L gives 1,860,000.
     */
    public static final long MS_31MIN = 31 * 60 * 1000L;

    /** The unit conversion from millisecond to second */
    public static final long CVT_UNIT_1000 = 1000L;

    public static final long MS_10S = 10000;

    private TimeConstant() {

    }
}
