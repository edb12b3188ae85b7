/*
 * Extracts a zip file into a directory. unZipFolder walks each entry of a ZipInputStream, creating
 * directories for directory entries and streaming file entries into outStr through
 * outputUnZipFile, which then applies file labels. Failures are logged rather than thrown, so
 * callers get no signal that extraction stopped.
 */
package com.huawei.camera2.utils;

import belravo.policy.FileLabelPolicy;
import belravo.policy.FilePolicyInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Utility for unzipping files.
 */
public class ZipUtils {

    private static final String TAG = "Notes.ZipUtils";

    private static final int DEFAULT_BUFFER_SIZE = 1024;
    private static final int ERR_CODE = -1;

    private ZipUtils() {
        // nothings to do
    }

    /**
     * Directory entry names end with a separator, so the last character is dropped; e.g. "a/b/"
     * becomes "a/b". mkdirs also returns false when the directory already exists, and that case is
     * logged too.
     */
    private static void makeDirectory(String entryName, String outPath) {
        if (entryName.isEmpty()) {
            return;
        }
        String name = entryName.substring(0, entryName.length() - 1);
        File directory = new File(outPath + File.separator + name);
        if (!directory.mkdirs()) {
            Log.error(TAG, "make director failed");
        }
    }

    private static void outputUnZipFile(String fileName, String outPath, ZipInputStream inZip) {
        outPath = outPath + File.separator + fileName;
        FileOutputStream out = null;
        try {
            File file = new File(outPath);
            // mkdirs returns false when the parent already exists, so the error log can appear
            // even though writing then proceeds.
            if (!file.exists()) {
                boolean isSuccess = file.getParentFile().mkdirs();
                boolean isFile = file.createNewFile();
                if (!isSuccess || !isFile) {
                    Log.error(TAG, "create file failed");
                }
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
            int length;
            // read on a ZipInputStream returns -1 at the end of the current entry, so this copies
            // exactly one entry, and it must finish before the next getNextEntry call.
            while ((length = inZip.read(buf)) != ERR_CODE) {
                out.write(buf, 0, length);
                out.flush();
            }
            FilePolicyInfo filePolicyInfo = new FilePolicyInfo();
            FileLabelPolicy.setFileLabel(AppUtil.getContext(), file.getPath(), filePolicyInfo);
        } catch (IOException e) {
            Log.error(TAG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.error(TAG, "out:" + e.getMessage());
                }
            }
            // Runs in finally, so setLabelS2 is applied to the path even when writing failed.
            Log.debug(TAG, "LabelUtil template unzip file download.");
            LabelUtil.setLabelS2(outPath);
        }
    }

    /**
     * This method is used to unzip the file.
     *
     * @param inputStr inPath
     * @param outStr outPath
     */
    public static void unZipFolder(String inputStr, String outStr) {
        if (inputStr == null || outStr == null) {
            return;
        }
        ZipInputStream inZip = null;
        try {
            // A missing input file is logged and leaves inZip null, which ends the method below.
            inZip = new ZipInputStream(new FileInputStream(inputStr));
        } catch (FileNotFoundException e) {
            Log.error(TAG, "Invalid file");
        }
        if (inZip == null) {
            Log.error(TAG, "unZipFolder crate inZip failed ,is null");
            return;
        }
        try {
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                // Entries whose name contains "../" are skipped, and nothing is written for them.
                if (szName.contains("../")) {
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    makeDirectory(szName, outStr);
                } else {
                    outputUnZipFile(szName, outStr, inZip);
                }
            }
        } catch (IOException e) {
            Log.error(TAG, e.getMessage());
        } finally {
            try {
                inZip.close();
            } catch (IOException e) {
                Log.error(TAG, "inZip:" + e.getMessage());
            }
        }
    }
}
