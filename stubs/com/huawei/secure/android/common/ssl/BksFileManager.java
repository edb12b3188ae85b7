/*
 * Stand-in for com.huawei.secure.android.common.ssl.BksFileManager of the maker's secure SDK: keeps the app's bks
 * trust store file.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Keeps the bks trust store of the app in its private files and unpacks a new one from a zip archive.
 */
public final class BksFileManager {
    private static final String BKS_DIR = "secure_bks";

    private static final String BKS_FILE = "trust.bks";

    private static final String BKS_SUFFIX = ".bks";

    private BksFileManager() {
    }

    /**
     * Returns the path of the app's bks file.
     *
     * @param context the context
     * @return the path
     */
    public static String getBksPath(Context context) {
        return new File(new File(context.getFilesDir(), BKS_DIR), BKS_FILE).getPath();
    }

    /**
     * Unpacks the first bks entry of a zip archive to the app's bks file.
     *
     * @param context the context
     * @param zipPath the archive
     * @return true when a bks entry was unpacked, false when the archive holds none
     * @throws SecurityCommonException when the archive cannot be read or the file cannot be written
     */
    public static boolean unzipBks(Context context, String zipPath) throws SecurityCommonException {
        File target = new File(getBksPath(context));
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry bksEntry = null;
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                if (!entry.isDirectory() && entry.getName().endsWith(BKS_SUFFIX)) {
                    bksEntry = entry;
                    break;
                }
            }
            if (bksEntry == null) {
                return false;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (InputStream in = zip.getInputStream(bksEntry); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            throw new SecurityCommonException("unzip bks failed", e);
        }
    }
}
