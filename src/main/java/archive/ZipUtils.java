package archive;

import com.huawei.secure.android.common.util.LogsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public final class ZipUtils {
    private static final String TAG = "ZipUtils";

    private ZipUtils() {
    }

    /**
     * Unpacks a zip file into a folder; an entry whose path would leave the folder is skipped.
     *
     * @param zipPath the zip file
     * @param outputDir the folder
     * @return the paths of the files written, empty when the zip cannot be read
     */
    public static List<String> unzip(String zipPath, String outputDir) {
        List<String> files = new ArrayList<>();
        try (InputStream in = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(in)) {
            // Canonical paths resolve ".." and links, so the check below sees where an entry
            // really lands.
            String rootPath = new File(outputDir).getCanonicalPath();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(outputDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // The separator keeps a sibling such as "out2" from passing as inside "out"; the
                // root itself also fails.
                if (!targetPath.startsWith(rootPath + File.separator)) {
                    LogsUtil.d(TAG, "skip entry outside the folder: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // read gives -1 at the end of the current entry, so each file gets only its
                    // own bytes.
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                files.add(targetPath);
            }
        } catch (IOException e) {
            // Files written before an error stay in the returned list.
            LogsUtil.d(TAG, "unzip exception:" + e.getMessage());
        }
        return files;
    }
}
