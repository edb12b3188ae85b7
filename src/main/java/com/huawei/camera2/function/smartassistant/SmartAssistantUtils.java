/*
 * Static helpers for the smart assistant: preview size from screen width and an adjustable aspect
 * ratio, tele-tracking event reporting that times the gap between a close and a return, and an
 * optional timestamped text log on external storage. The class also supplies EventBus main-thread
 * support backed by the Android main looper.
 */
package com.huawei.camera2.function.smartassistant;

import android.os.Environment;
import android.os.Looper;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.HandlerPoster;

public final class SmartAssistantUtils implements MainThreadSupport {
    /**
     * About 16/9 by default; setLandscapeRatio changes it for both preview-size getters.
     */
    private static float landscapeRatio = 1.7777778f;
    private static String logDirectory;
    private static String logFileName;
    private static Long trackingStartTime;

    /**
     * Builds the name from the Calendar year, month, day, hour, minute and second fields, joined
     * without padding or separators except one underscore, plus a .txt suffix.
     */
    private static String createLogFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(1);
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int second = calendar.get(13);
        StringBuilder sb = new StringBuilder();
        sb.append("" + year + month + day);
        sb.append("_");
        sb.append("" + hour + minute + second);
        sb.append(".txt");
        return sb.toString();
    }

    public static float getPreviewWidth() {
        // When rotated, width is the screen width and height is width times ratio; otherwise the
        // two swap, e.g. screen width 1080 gives 1080 by 1920 or 1920 by 1080.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            return AppUtil.getScreenWidth();
        }
        return AppUtil.getScreenWidth() * landscapeRatio;
    }

    public static float getPreviewHeight() {
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            return AppUtil.getScreenWidth() * landscapeRatio;
        }
        return AppUtil.getScreenWidth();
    }

    public static void reportTracking(int reportType, int trackType) {
        // Only report type 4 records a start time; types 2, 3 and unknown types clear it.
        switch (reportType) {
            case 1:
                if (trackType == 2) {
                    trackingStartTime = null;
                    ReporterWrap.reportTeleTrackingSuccess(trackType, reportType);
                }
                // A type 1 report with track type 4 measures milliseconds since the stored start
                // without clearing it, e.g. start at 1000 and report at 3500 gives 2500.
                if (trackType == 4 && trackingStartTime != null) {
                    // Nothing is reported if no type-4 report came first or the time was cleared,
                    // which includes the type-2 branch just above when trackType is 2.
                    ReporterWrap.reportTeleTrackingBackTime(trackType, reportType, System.currentTimeMillis() - trackingStartTime.longValue());
                    return;
                }
                return;
            case 2:
                trackingStartTime = null;
                if (trackType == 3 || trackType == 0) {
                    ReporterWrap.reportTeleTrackingEntry(trackType, reportType);
                    return;
                }
                return;
            case 3:
            default:
                trackingStartTime = null;
                return;
            case 4:
                // Stores the close time so that a later type 1, track type 4 report can compute
                // how long tracking took to return.
                trackingStartTime = Long.valueOf(System.currentTimeMillis());
                ReporterWrap.reportTeleTrackingClose(trackType, reportType);
                return;
        }
    }

    public static void setLandscapeRatio(float ratio) {
        landscapeRatio = ratio;
    }

    public static void writeLog(String content) {
        int i;
        // Logging happens only when the dump configuration is on and the content is not empty.
        if (!CustomConfigurationUtilHelper.dumpSmartAssistant() || StringUtil.isEmptyString(content)) {
            return;
        }
        // The directory path is worked out once, from mounted external storage, and cached with
        // /cameralog appended; if storage is not mounted the method returns and tries again on the
        // next call.
        if (StringUtil.isEmptyString(logDirectory) && CustomConfigurationUtilHelper.dumpSmartAssistant()) {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                try {
                    logDirectory = Environment.getExternalStorageDirectory().getCanonicalPath();
                } catch (IOException e) {
                    Log.error("LogToLocal", "IOException error");
                }
            }
            if (!StringUtil.isEmptyString(logDirectory)) {
                logDirectory += "/cameralog";
            }
        }
        if (StringUtil.isEmptyString(logDirectory)) {
            return;
        }
        File file = new File(logDirectory);
        if (file.exists() || !file.mkdir()) {
            if (!StringUtil.isEmptyString(logFileName)) {
                // start a new file once the current one grows past 4 MB
                if (new File(logDirectory + "/" + logFileName).length() > 4194304) {
                    logFileName = createLogFileName();
                }
            } else {
                // The first write of the process picks a new time-based file name.
                logFileName = createLogFileName();
            }
            i = 1;
        } else {
            i = 0;
        }
        if (i == 0) {
            return;
        }
        String logPath = logDirectory + "/" + logFileName;
        File logFile = new File(logPath);
        boolean exists = logFile.exists();
        boolean fileReady = Boolean.valueOf(exists).booleanValue();
        if (!exists) {
            try {
                fileReady = Boolean.valueOf(logFile.createNewFile()).booleanValue();
            } catch (IOException e) {
                Log.info("LogToLocal", "createNewFile error");
                return;
            }
        }
        if (fileReady) {
            Calendar calendar = Calendar.getInstance();
            // Timestamp is year-month-day hour:minute:second.millis from the Calendar fields,
            // without padding, followed by three spaces.
            String timestamp = calendar.get(1) + "-" + (calendar.get(2) + 1) + "-" + calendar.get(5) + " " + calendar.get(11) + ":" + calendar.get(12) + ":" + calendar.get(13) + "." + calendar.get(14) + "   ";
            StringBuilder sb = new StringBuilder();
            sb.append(timestamp);
            sb.append(content);
            sb.append(System.lineSeparator());
            String line = sb.toString();
            // Opens in append mode with UTF-8 and closes after each line; write errors are logged
            // and swallowed.
            try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8"))) {
                bufferedWriter.write(line);
            } catch (IllegalArgumentException e) {
                Log.info("LogToLocal", "IllegalArgumentException error");
            } catch (UnsupportedEncodingException e) {
                Log.info("LogToLocal", "UnsupportedEncodingException error");
            } catch (FileNotFoundException e) {
                Log.info("LogToLocal", "FileNotFoundException error");
            } catch (IOException e) {
                Log.info("LogToLocal", "IOException error");
            }
        }
    }

    @Override // org.greenrobot.eventbus.MainThreadSupport
    public HandlerPoster createPoster(EventBus eventBus) {
        // Delegates to EventBus's Android handler support on the main looper, so events are posted
        // to the main thread.
        return (HandlerPoster) new MainThreadSupport.AndroidHandlerMainThreadSupport(Looper.getMainLooper()).createPoster(eventBus);
    }

    @Override // org.greenrobot.eventbus.MainThreadSupport
    public boolean isMainThread() {
        // True only when the calling thread's looper is the main looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
