/*
 * Sends analytics events, one fixed event id per public helper. Helpers that carry data add a
 * brace-wrapped message with the mode name and, for downloads, the mode type. Every helper routes
 * through one of two private report overloads, which log at verbose level before handing the event
 * to the reporter.
 */
package com.huawei.pluginmarket.util;

import android.content.Context;

import com.huawei.bd.Reporter;
import com.huawei.camera2.utils.Log;

import java.util.Locale;

public class ReporterUtil {
    public static void atMoreModeBack(Context mContext) {
        report(mContext, 3004);
    }

    public static void atLookMoreModeDetailContent(Context mContext, String modeName) {
        report(mContext, 3001, String.format(Locale.US, "{modeName:%s}", modeName));
    }

    public static void atMoreModeDetailDownload(Context mContext, String modeName, int modeType) {
        // Locale.US keeps %d in ASCII digits: name "abc" with type 2 gives
        // "{modeName:abc,modeType:2}".
        report(mContext, 3002, String.format(Locale.US, "{modeName:%s,modeType:%d}", modeName, modeType));
    }

    public static void atMoreModeDetailContentDownload(Context mContext, String modeName, int modeType) {
        report(mContext, 3003, String.format(Locale.US, "{modeName:%s,modeType:%d}", modeName, modeType));
    }

    /**
     * Both overloads return the reporter's boolean, which every public helper here discards.
     */
    private static boolean report(Context context, int eventID, String eventMsg) {
        Log.v("ReporterUtil", "report eventID:" + eventID + " eventMsg:" + eventMsg);
        return Reporter.e(context, eventID, eventMsg);
    }

    private static boolean report(Context context, int eventID) {
        Log.v("ReporterUtil", "report eventID:" + eventID);
        return Reporter.c(context, eventID);
    }
}
