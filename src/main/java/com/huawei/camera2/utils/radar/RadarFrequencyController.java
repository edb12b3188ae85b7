/*
 * Throttles radar reports so that each case tag is accepted at most once per 24 hours. It keeps
 * two SharedPreferences entries per tag: the time of the last accepted report and the number of
 * requests suppressed since then.
 */
package com.huawei.camera2.utils.radar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class RadarFrequencyController {

    public static final long DAY_TO_MS = 86400000L;

    public static final String RADAR_CONTROLLER_SP = "radar_controller_sp";
    public static final String DATE_TIME_PREFIX = "date_time_";
    public static final String OCCUR_TIMES_PREFIX = "occur_times";

    private RadarFrequencyController() {
    }

    public static int checkRadarReadyByCase(Context context, String caseTag) {
        if (context == null || TextUtils.isEmpty(caseTag)) {
            return -1;
        }

        SharedPreferences preferences = context.getSharedPreferences(RADAR_CONTROLLER_SP,
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return -1;
        }

        String dateTimeKey = DATE_TIME_PREFIX + caseTag;
        String timesKey = OCCUR_TIMES_PREFIX + caseTag;

        long currentTime = System.currentTimeMillis();
        long lastOccurTime = preferences.getLong(dateTimeKey, 0);
        int occurTimes = preferences.getInt(timesKey, 0);
        occurTimes++;

        // The window runs from the last accepted report, not the last request. An acceptance
        // resets the count to 0; three requests within the day store 1, 2 and 3 and return -1, and
        // the next request after the day returns 4. The very first call reads time 0, so it is
        // accepted and returns 1.
        if ((currentTime - lastOccurTime) < DAY_TO_MS) {
            preferences.edit().putInt(timesKey, occurTimes).commit();
            return -1;
        }

        preferences.edit().putLong(dateTimeKey, currentTime).commit();
        preferences.edit().putInt(timesKey, 0).commit();

        return occurTimes;
    }

}
