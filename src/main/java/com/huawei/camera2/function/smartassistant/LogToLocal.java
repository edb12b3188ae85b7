/*
 * Appends timestamped text lines to files under a "cameralog" directory on external storage, but
 * only while CustomConfigurationUtilHelper.dumpSmartAssistant() is true. The static fileDirectory
 * and fileName are shared by every call. writeLogToTxt runs init the first time fileDirectory is
 * empty. It then lets checkFileName create the directory, pick a time-based file name and switch
 * to a fresh name once the current file passes 4194304 bytes. I/O errors are logged and the line
 * is dropped.
 */
package com.huawei.camera2.function.smartassistant;

import android.os.Environment;

import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import common.shared.util.helper.LogHelper;

public class LogToLocal {
    private static final int BIT_1024 = 1024;
    private static final int FILE_MAX_LENGTH = 4194304;
    private static final String TAG = "LogToLocal";
    /**
     * Stays null until init finds mounted storage; after that it holds the storage root path plus
     * "/cameralog".
     */
    private static String fileDirectory;
    /**
     * Chosen on the first successful checkFileName and replaced whenever the file outgrows the
     * size limit.
     */
    private static String fileName;

    private LogToLocal() {
    }

    /**
     * Returns false when no directory is known or it cannot be created. mkdir creates only the
     * last path level, whose parent is the storage root that init resolved.
     */
    private static boolean checkFileName() {
        if (StringUtil.isEmptyString(fileDirectory)) {
            return false;
        }
        File directory = new File(fileDirectory);
        if (!directory.exists() && !directory.mkdir()) {
            return false;
        }
        if (StringUtil.isEmptyString(fileName)) {
            fileName = getFileNameByNowTime();
            return true;
        }
        File txtFile = new File(fileDirectory + "/" + fileName);
        // start a new file once the current one grows past the limit
        if (txtFile.length() > 4194304) {
            fileName = getFileNameByNowTime();
        }
        return true;
    }

    private static String getFileNameByNowTime() {
        Calendar calendar = Calendar.getInstance();
        // Joins Calendar fields with no separators and adds ".txt", so the name changes from one
        // second to the next.
        return new StringBuilder().append("" + calendar.get(1) + (calendar.get(2) + 1) + calendar.get(5) + "_" + calendar.get(11) + calendar.get(12) + calendar.get(13)).append(".txt").toString();
    }

    private static String getNowTime() {
        Calendar calendar = Calendar.getInstance();
        // Prefix placed before each logged line, with date, time and milliseconds, ending in three
        // spaces that separate it from the content.
        return "" + calendar.get(1) + "-" + (calendar.get(2) + 1) + "-" + calendar.get(5) + " " + calendar.get(11) + ":" + calendar.get(12) + ":" + calendar.get(13) + "." + calendar.get(14) + "   ";
    }

    public static void init() {
        if (!CustomConfigurationUtilHelper.dumpSmartAssistant()) {
            return;
        }
        // The directory is set only when storage is mounted; otherwise fileDirectory keeps its
        // earlier value and later writes stop at checkFileName.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                fileDirectory = Environment.getExternalStorageDirectory().getCanonicalPath();
            } catch (IOException e) {
                Log.error(TAG, "IOException error");
                return;
            }
        }
        if (!StringUtil.isEmptyString(fileDirectory)) {
            fileDirectory = LogHelper.appendAndBuild(new StringBuilder(), fileDirectory, "/cameralog");
        }
    }

    public static void writeLogToTxt(String content) {
        if (CustomConfigurationUtilHelper.dumpSmartAssistant()) {
            if (!StringUtil.isEmptyString(content)) {
                // Lazy setup, so callers need not call init before the first write.
                if (StringUtil.isEmptyString(fileDirectory)) {
                    init();
                }
                if (checkFileName()) {
                    boolean isCreate = true;
                    String nowtime = getNowTime();
                    StringBuilder sb = new StringBuilder();
                    sb.append(fileDirectory);
                    sb.append("/");
                    sb.append(fileName);
                    File txtFile = new File(sb.toString());
                    // If another writer creates the file between the exists check and
                    // createNewFile, the call returns false and this line is skipped.
                    if (!txtFile.exists()) {
                        try {
                            isCreate = txtFile.createNewFile();
                        } catch (IOException e) {
                            Log.info(TAG, "createNewFile error");
                            return;
                        }
                    }
                    if (isCreate) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(nowtime);
                        sb2.append(content);
                        sb2.append(System.lineSeparator());
                        String fileContent = sb2.toString();
                        // Opens in append mode with UTF-8; try-with-resources closes the writer
                        // and so flushes the line. Exceptions are only logged.
                        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(txtFile, true), "UTF-8"))) {
                            writer.write(fileContent);
                        } catch (IllegalArgumentException e2) {
                            Log.info(TAG, "IllegalArgumentException error");
                        } catch (UnsupportedEncodingException e3) {
                            Log.info(TAG, "UnsupportedEncodingException error");
                        } catch (FileNotFoundException e4) {
                            Log.info(TAG, "FileNotFoundException error");
                        } catch (IOException e5) {
                            Log.info(TAG, "IOException error");
                        }
                    }
                }
            }
        }
    }
}
