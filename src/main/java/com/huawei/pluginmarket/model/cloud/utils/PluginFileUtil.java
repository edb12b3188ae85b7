/*
 * Manages the on-device files of downloaded plugins: checking a package's SHA-256, extracting a
 * zip package under entry-count, size and path checks, and finding, flagging and deleting the info
 * and media directories of each package under the app cache. Hashing streams the file through a
 * MessageDigest and compares the uppercase hex result with the expected value. Extraction writes
 * into a new temporary directory, then moves it onto the destination, and on failure deletes the
 * destination. Info and media directories share the layout
 * cache/pluginInfos/<package>/<info|media>. shouldUpdateInfo compares a cloud version code with
 * the one XmlUtil reads from the cached plugin-info.xml.
 */
package com.huawei.pluginmarket.model.cloud.utils;

import com.huawei.camera2.utils.Log;

import common.util.log.helper.LogHelper;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.pluginmanager.CloudPluginInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginFileUtil {
    private static final String TAG = LogHelper.tagFor(PluginFileUtil.class, LogHelper.newBuilder("PluginMarket_"));

    /**
     * Size of the copy buffer for each zip entry, so the size check in doUnzip can overshoot by at
     * most this many bytes.
     */
    private static final int UNZIP_BUFFER_SIZE = 1024;

    private static final int DIGEST_BUFFER_SIZE = 8192;

    /**
     * Limit on the total bytes extracted across all entries of one package (100 MiB), not on each
     * entry.
     */
    private static final int ZIP_TOO_BIG = 100 * 1024 * 1024;

    /**
     * Limit on entries; the check runs after each entry is extracted, so the 1025th entry is
     * written before the overflow exception.
     */
    private static final int ZIP_TOO_MANY = 1024;

    private static final long STORAGE_THRESHOLD = 100 * 1024 * 1024; //100M

    private static final String CHANGELOG_XML_FILE_NAME = "plugin-info.xml";

    private static final String DIR_PLUGIN_INFO = "pluginInfos";

    private static final String INFO = "info";

    private static final String MEDIA = "media";

    /**
     * Empty marker file whose presence in the media directory is what writeMediaExists records and
     * isMediaPackageExists tests.
     */
    private static final String MEDIA_EXISTS_FLAG = "mediaExist.flagFile";

    private static final int READ_ERROR = -1;

    /**
     * Uppercase digits, so digests are compared case-insensitively by uppercasing only the
     * expected value.
     */
    private static final char[] HEX_CHARS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    private PluginFileUtil() {
    }

    /**
     * Checks if the file SHA256 matches the expected SHA256
     */
    public static boolean checkFileSha256(@NonNull File file, @NonNull String excepted) {
        // A directory, a missing file or an empty expected hash fails without any hashing.
        if (!file.isFile() || TextUtils.isEmpty(excepted)) {
            Log.warn(TAG, "input file or sha256 is invalid.");
            return false;
        }

        Optional<String> sha256 = getSha256ContentsDigest(file);
        if (!sha256.isPresent()) {
            return false;
        }

        Log.debug(TAG, "file sha256 {}; excepted is {}", sha256, excepted);
        // The computed digest is already uppercase hex, so an expected value given in lowercase
        // still matches.
        return sha256.get().equals(excepted.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Turn the bytes to hexString
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hexBuilder = new StringBuilder(bytes.length * 2);
        for (Byte b : bytes) {
            // The mask keeps only the high nibble even though the byte is sign-extended; for 0xAB
            // this appends 'A' and then 'B'.
            hexBuilder.append(HEX_CHARS[(b & 0xF0) >>> 4]);
            hexBuilder.append(HEX_CHARS[(b & 0x0F)]);
        }
        return hexBuilder.toString();
    }

    /**
     * Get the file sha256
     */
    private static Optional<String> getSha256ContentsDigest(File file) {
        Log.debug(TAG, "get sha256 begin");

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // should not reach here
            Log.error(TAG, "SHA-256 not available.");
            return Optional.empty();
        }

        int bytesRead;
        byte[] buffer = new byte[DIGEST_BUFFER_SIZE];
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(file), DIGEST_BUFFER_SIZE);
            bytesRead = inputStream.read(buffer);
            // read returns -1 only at end of file; a zero-length read would just add nothing to
            // the digest.
            while (bytesRead != READ_ERROR) {
                digest.update(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }
        } catch (IOException e) {
            Log.error(TAG, "Get sha256 digest error.");
            return Optional.empty();
        } finally {
            // Runs on both success and failure; close accepts the null left when opening the
            // stream threw.
            close(inputStream);
        }
        Log.debug(TAG, "get sha256 end.");
        return Optional.of(toHexString(digest.digest()));
    }

    /**
     * Close the closeable
     *
     * @param closeable the stream to close, may be null
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.error(TAG, LogHelper.newBuilder("close err ").append(e.getMessage()).toString());
        }
    }


    /**
     * Unzip the plugin packages, the destDir must not exist or empty
     *
     * @param fromFilePath input plugin package path
     * @param destDir the path to saving the plugin package
     * @return unzip state
     */
    public static boolean unzipFile(@NonNull Path fromFilePath, @NonNull Path destDir) {
        // The source must be an existing regular file; a directory or missing path returns false
        // before anything is created.
        if (null == fromFilePath || !Files.exists(fromFilePath) || !Files.isRegularFile(fromFilePath)) {
            Log.warn(TAG, "invalid zip file");
            return false;
        }

        // The destination may be absent or an empty directory; an existing file or a non-empty
        // directory is refused so nothing there is overwritten.
        if (isDirInvalidNotEmpty(destDir)) {
            Log.warn(TAG, "unzip dest dir is invalid or is not empty");
            return false;
        }

        Log.debug(TAG, "begin to unzip file {}", fromFilePath);

        ZipInputStream zipInputStream = null;
        Path tmpDir = null;
        try {
            zipInputStream = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(fromFilePath.toFile())));
            // Entries go to a fresh temp directory first, so the destination only receives a fully
            // extracted tree.
            tmpDir = Files.createTempDirectory("tmp");
            doUnzip(zipInputStream, tmpDir.toString());
            Log.debug(TAG, "unzip finished.");
            if (!Files.exists(destDir)) {
                Files.createDirectories(destDir);
            }
            // After a successful move the temp path no longer exists, so the deleteFile in finally
            // returns at its existence check.
            Files.move(tmpDir, destDir, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | IllegalStateException e) {
            Log.error(TAG, "unzip failed with exception: " + e.getMessage());
            // The destination is deleted even if it existed empty before the call.
            deleteFile(destDir.toFile());
            return false;
        } finally {
            if (null != tmpDir) {
                deleteFile(tmpDir.toFile());
            }
            close(zipInputStream);
        }
    }

    /**
     * Returns true for a null path, an existing non-directory, or a directory listing at least one
     * child; a missing path counts as usable, and a directory whose listing fails (null) also
     * counts as usable.
     */
    private static boolean isDirInvalidNotEmpty(Path dir) {
        if (null == dir) {
            return true;
        }

        if (!Files.exists(dir)) {
            return false;
        }

        if (Files.isDirectory(dir)) {
            File file = dir.toFile();
            File[] files = file.listFiles();
            return null != files &&  files.length > 0;
        }

        return true;
    }

    /**
     * Extracts all entries into destDir; throws once the entry count or the total size passes its limit.
     */
    private static void doUnzip(ZipInputStream zipInputStream, String destDir)
            throws IOException, IllegalStateException {
        byte[] buffer = new byte[UNZIP_BUFFER_SIZE];
        // count is not reset between entries, so it holds the running total of bytes written for
        // the whole archive.
        int count = 0;
        int bytesRead = 0;
        int zipEntryNumer = 0;
        while (true) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (null == zipEntry) {
                break;
            }

            // Each entry name is resolved and checked before any file is created for it.
            File entryDestFile = new File(sanitzeFileName(zipEntry.getName(), destDir));
            if (zipEntry.isDirectory()) {
                if (!entryDestFile.exists() && !entryDestFile.mkdirs()) {
                    throw new IOException("unzip failed when create file");
                }
            } else {
                File parentDir = entryDestFile.getParentFile();
                // Parent directories are created because an archive may list a file before, or
                // without, its directory entry.
                if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                    throw new IOException("unzip failed when create file");
                }
                BufferedOutputStream outputStream = null;
                try {
                    outputStream = new BufferedOutputStream(new FileOutputStream(entryDestFile), UNZIP_BUFFER_SIZE);
                    bytesRead = zipInputStream.read(buffer, 0, buffer.length);
                    // Copying stops once the total passes the limit; for example, with count at
                    // 104,857,601 the loop exits and the check after closeEntry throws.
                    while ((bytesRead != -1) && (count <= ZIP_TOO_BIG)) {
                        outputStream.write(buffer, 0, bytesRead);
                        count += bytesRead;
                        bytesRead = zipInputStream.read(buffer, 0, buffer.length);
                    }
                    outputStream.flush();
                } finally {
                    close(outputStream);
                }
            }
            zipInputStream.closeEntry();
            zipEntryNumer++;
            if (zipEntryNumer > ZIP_TOO_MANY || count > ZIP_TOO_BIG) {
                throw new IllegalStateException("unzip overflow");
            }
        }
    }

    /**
     * Resolves the entry against the target and returns its canonical path only if it stays
     * inside; e.g. "../x" under /tmp/tmp123 resolves to /tmp/x and throws.
     */
    private static String sanitzeFileName(String entryName, String intendedDir) throws IOException {
        File f = new File(intendedDir, entryName);
        String canonicalPath;
        canonicalPath = f.getCanonicalPath();
        File iD = new File(intendedDir);
        String canonicalID = iD.getCanonicalPath();
        // The separator is appended so a sibling such as /tmp/tmp1234 does not pass as a prefix of
        // /tmp/tmp123.
        if (canonicalPath.equals(canonicalID) || canonicalPath.startsWith(canonicalID + File.separator)) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }


    /**
     * Removes both cached trees of a package; an absent path in either Optional is skipped.
     */
    public static void deleteInfoAndMediaDir(Context context, String packageName) {
        Optional<Path> infoDir = getPluginInfoDir(context, packageName);
        infoDir.ifPresent((dir) -> {
            deleteFile(dir.toFile());
        });

        deleteMediaDir(context, packageName);
    }

    public static void deleteMediaDir(Context context, String packageName) {
        getPluginMediaDir(context, packageName).ifPresent(dir -> deleteFile(dir.toFile()));
    }

    public static void writeMediaExists(@NonNull Context context, String packageName) {
        Optional<Path> mediaDirOpt = getPluginMediaDir(context, packageName);
        if (!mediaDirOpt.isPresent()) {
            return;
        }

        Path existsFlagFilePath = Paths.get(mediaDirOpt.get().toString(), MEDIA_EXISTS_FLAG);
        try {
            // createNewFile returns false when the flag already exists; an IOException, such as
            // when the media directory is missing, is only logged.
            boolean bool = existsFlagFilePath.toFile().createNewFile();
            Log.info(TAG, "write media exists flag file {}", bool);
        } catch (IOException e) {
            Log.warn(TAG, "create media exists flag file failed.");
        }
    }

    /**
     * Returns true when no media path can be formed or the flag file is absent, and false only
     * when the flag exists.
     */
    public static boolean isMediaPackageExists(@NonNull Context context, @NonNull String pkgName) {
        Optional<Path> mediaDirOpt = getPluginMediaDir(context, pkgName);
        if (!mediaDirOpt.isPresent()) {
            return true;
        }

        Path existsFlagFilePath = Paths.get(mediaDirOpt.get().toString(), MEDIA_EXISTS_FLAG);
        return !Files.exists(existsFlagFilePath);
    }


    /**
     * There store the plugin information
     */
    private static Optional<Path> getPluginDir(Context context, String packageName, String subDir) {
        // Builds the path cacheDir/pluginInfos/<package>/<subDir> without creating any directory.
        Path saveDir = Paths.get(context.getCacheDir().getPath(), DIR_PLUGIN_INFO, packageName, subDir);
        // A regular file sitting at that path makes the result empty, so callers skip the
        // directory instead of treating the file as one.
        if (Files.exists(saveDir) && !Files.isDirectory(saveDir)) {
            Log.error(TAG, "media dir is occupied.");
            saveDir = null;
        }

        return Optional.ofNullable(saveDir);
    }

    /**
     * Get the path of the plugin information storage
     */
    public static Optional<Path> getPluginInfoDir(Context context, String packageName) {
        return getPluginDir(context, packageName, INFO);
    }

    /**
     * Get the path of the plugin picture storage
     */
    public static Optional<Path> getPluginMediaDir(Context context, String packageName) {
        return getPluginDir(context, packageName, MEDIA);
    }

    public static Optional<String> getInfoXmlPath(@NonNull Context context, String packageName) {
        Optional<Path> infoDirOpt = getPluginInfoDir(context, packageName);

        if (infoDirOpt.isPresent()) {
            // The info directory need not exist yet; the path is returned either way and readers
            // handle a missing file.
            String changeXmlPath = infoDirOpt.get().toString() + File.separator + CHANGELOG_XML_FILE_NAME;
            return Optional.of(changeXmlPath);
        }

        return Optional.empty();
    }

    public static boolean isCacheDirSpaceEnough(@NonNull Context context) {
        StatFs statFs = new StatFs(context.getCacheDir().getAbsolutePath());
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        // Free bytes are available blocks times block size; e.g. 25,600 blocks of 4096 bytes give
        // exactly 104,857,600 and pass the check.
        long availableSize = availableBlocks * blockSize;

        Log.debug(TAG, "Available space {}", availableSize);

        return availableSize >= STORAGE_THRESHOLD;

    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has children.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        Log.debug(TAG, "delete file {}", file);
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File f : files)
                    deleteFile(f);
            }
        }
        // A file that cannot be deleted now is queued with deleteOnExit instead of reporting
        // failure.
        if (!file.delete()) {
            Log.info(TAG, "delete file failed, will deleteOnExit.");
            file.deleteOnExit();
        }
    }

    public static boolean shouldUpdateInfo(@NonNull Context ctx, CloudPluginInfo pluginBuff) {
        Optional<String> xmlPathOpt = getInfoXmlPath(ctx, pluginBuff.getPluginName());
        // getXmlResVersionCode returns 0 when the XML is missing or unparsable, so any cloud
        // version code above 0 then triggers an update.
        return !xmlPathOpt.isPresent() || pluginBuff.getVersionCode() > XmlUtil.getXmlResVersionCode(xmlPathOpt.get());
    }
}
