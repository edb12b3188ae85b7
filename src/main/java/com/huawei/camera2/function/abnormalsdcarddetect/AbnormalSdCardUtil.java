/*
 * Static helpers for the abnormal SD card feature. They read the card's cid from a sysfs node,
 * save and clear the cid of a card found abnormal in "persist_forever" preferences, and hold a
 * process-wide flag for whether the storage change dialog was shown.
 */
package com.huawei.camera2.function.abnormalsdcarddetect;

import shared.util.log.helper.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Abnormal Sdcard util function.
 */
public class AbnormalSdCardUtil {
    private static final String TAG = LogHelper.buildTag(AbnormalSdCardUtil.class,
            LogHelper.newBuilder("OSGI_NCAM_"));
    private static boolean isStoragePositionQueryShown = false;
    private static final String ABNORMAL_SDCARD_CID = "abnormal_sdcard_cid";

    private AbnormalSdCardUtil() {
    }

    //get cid from sys node
    public static String getCid() {
        // Looks under /sys/class/mmc_host/mmc1 for a subdirectory accepted by CidFileFilter and
        // returns the first line of its "cid" file. It returns "" when no single match exists, and
        // null when the read fails.
        String cidDirPath = getCidPath();
        if (cidDirPath.length() == 0) return "";
        File cidDir = new File(cidDirPath);
        File[] cidSubDirs = cidDir.listFiles(new CidFileFilter());
        // listFiles gives null when the path is not a readable directory. Requiring exactly one
        // match avoids choosing between several entries.
        if (cidSubDirs != null && cidSubDirs.length == 1) {
            File cidFile = new File(cidSubDirs[0], "cid");
            return readLine(cidFile);
        }
        return "";
    }

    //Read Abnormal SdCard Cid
    public static String readAbnormalSdCardCid() {
        return PreferencesUtil.readString("persist_forever", ABNORMAL_SDCARD_CID, "");
    }

    private static String readLine(File file) {
        BufferedReader reader = null;
        InputStreamReader isr = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, "utf-8");
            reader = new BufferedReader(isr);
            // Only the first line is returned. If the file is empty this is null.
            return reader.readLine();
        } catch (IOException e) {
            Log.error(TAG, "read line exception:" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Log.error(TAG, "reader.close IOException");
            } catch (Exception e){
                Log.error(TAG, "reader.close Exception");
            }
        }
        // Reached only after an IOException, so callers get null on a failed read.
        return null;
    }

    /**
     * Whether the storage change confirm dialog has been shown in this process.
     *
     * @return the state set through setStorageChangeConfirmDialogShownState
     */
    public static boolean getStorageChangeConfirmDialogShownState() {
        return isStoragePositionQueryShown;
    }

    /**
     * Set to true by AbnormalSdCardDetectFunction whenever the confirm dialog is posted.
     */
    public static void setStorageChangeConfirmDialogShownState(boolean isShown) {
        isStoragePositionQueryShown = isShown;
        LogHelper.logBooleanState(LogHelper.newBuilder("sd card error notify flag : "), isStoragePositionQueryShown, TAG);
    }

    /**
     * Passing "" clears the record. AbnormalSdCardDetectFunction does this after every check.
     */
    public static void writeAbnormalSdCardCid(String cid) {
        PreferencesUtil.writeString("persist_forever", ABNORMAL_SDCARD_CID, cid);
    }

    private static String getCidPath() {
        return "/sys/class/mmc_host/mmc1";
    }

    private static final class CidFileFilter implements FilenameFilter {
        @Override
        public boolean accept(@NonNull File dir, @NonNull String name) {
            // Accepts names of exactly 9 characters that begin with "mmc1:". For example
            // "mmc1:0001" is 5 + 4 = 9 characters and passes.
            return name.length() == 9 && name.startsWith("mmc1:");
        }
    }
}
