/*
 * Manages the on-disk files of downloaded plugins under the app cache directory, where each plugin
 * has pluginInfos/<name>/info and pluginInfos/<name>/media folders resolved by getPluginDir, which
 * the path, delete and flag methods all share. verifySha256 hashes a file and compares it with an
 * expected hex digest, and unzipTo extracts an archive into a temporary directory under
 * entry-count, size and path-escape limits before moving it into an empty destination. needsUpdate
 * compares a cloud version code with the one PluginXmlParser reads from the stored
 * plugin-info.xml. A flag file in the media folder, written by markMediaExists and tested by
 * isMediaNotReady, records that media was placed.
 */
package plugin.market;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ActionConsumer;
import com.huawei.pluginmanager.CloudPluginInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import unnamed.AnimationStartOrFileDeleteConsumer;

/**
 * file utils
 */

public final class PluginFileUtils {
    public static final int ZERO = 0;

    /**
     * Prefix shared by every log call in this class.
     */
    private static final String TAG = "PluginMarket_".concat(PluginFileUtils.class.getSimpleName());

    /**
     * Lookup table mapping a nibble value 0 to 15 to its upper-case hex digit.
     */
    private static final char[] HEX_DIGITS =
            new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private PluginFileUtils() {
    }

    /**
     * verify file
     *
     * @param file   file
     * @param sha256 sha256
     * @return sha256 is same or not
     */
    public static boolean verifySha256(@NonNull File file, @NonNull String sha256) {
        // Missing files and directories fail isFile, so both are rejected together with an empty
        // expected hash before any reading.
        if (!file.isFile() || TextUtils.isEmpty(sha256)) {
            LogUtil.w(TAG, "input file or sha256 is invalid.");
            return false;
        }
        LogUtil.d("get sha256 begin", TAG);
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "SHA-256 not available.");
            return false;
        }

        // The file is read in 8 KB chunks so large archives never need to fit in memory, and only
        // count bytes are hashed because the last read is usually short.
        byte[] buffer = new byte[8192];
        int count;
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file), 8192);
            while ((count = inputStream.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, count);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Get sha256 digest error.");
            return false;
        } finally {
            // Closing in finally keeps the descriptor from leaking when a read throws.
            closeQuietly(inputStream);
        }
        LogUtil.d("get sha256 end.", TAG);
        byte[] mdBytes = messageDigest.digest();
        StringBuilder sb = new StringBuilder(mdBytes.length * 2);
        // Each byte becomes two hex characters, high nibble first, so a 32-byte digest gives 64
        // characters. The mask and unsigned shift avoid sign extension: byte 0x3C gives "3C", and
        // byte -1 (0xFF) gives indices 15 and 15, "FF".
        for (byte md : mdBytes) {
            sb.append(HEX_DIGITS[(md & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[md & 0x0f]);
        }
        Optional<String> dataOptional = Optional.of(sb.toString());

        if (dataOptional.isPresent()) {
            LogUtil.d(TAG, "file sha256 {}; excepted is {}", dataOptional, sha256);
            // The expected value is upper-cased with a fixed locale, so "ab12..." matches the
            // computed "AB12..."; otherwise the match is exact, and surrounding spaces make it
            // fail.
            return sha256.toUpperCase(Locale.ENGLISH).equals(dataOptional.get());
        }
        return false;
    }

    /**
     * close closeable quietly
     *
     * @param closeable closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so callers can pass a stream that never got opened.
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            // A close failure is only logged and never thrown, so a finally block cannot replace
            // the caller's earlier result with an exception.
            LogUtil.e(TAG, "close err " + e.getMessage());
        }
    }

    /**
     * delete file or delete files contained in dir recursively
     *
     * @param file file to be deleted.
     */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        LogUtil.d(TAG, "delete file {}", file);
        // A path that does not exist is a no-op.
        if (!file.exists()) {
            return;
        }

        // Children are removed first because a directory can only be deleted once empty. listFiles
        // returns null on an I/O error; the children are then skipped and the delete below fails.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }

        // Failure falls back to deletion at JVM exit instead of throwing, so callers cannot tell
        // whether the file is already gone.
        if (!file.delete()) {
            LogUtil.i(TAG, "delete file failed, will deleteOnExit.");
            file.deleteOnExit();
        }
    }

    /**
     * delete plugin info and media folder
     *
     * @param context    context
     * @param pluginName plugin package name
     */
    public static void deleteInfoAndMedia(Context context, String pluginName) {
        // The info path goes to the consumer only when getPluginDir yields one, that is, when no
        // non-directory occupies it; media is then handled the same way.
        getPluginDir(context, pluginName, "info").ifPresent(
                new AnimationStartOrFileDeleteConsumer(1));
        deleteMedia(context, pluginName);
    }

    /**
     * delete camera plugin media
     *
     * @param context    context
     * @param pluginName plugin name
     */
    public static void deleteMedia(Context context, String pluginName) {
        // The media path goes to the consumer only when nothing that is not a directory occupies
        // it.
        getPluginDir(context, pluginName, "media")
                .ifPresent(new ActionConsumer(5));
    }

    /**
     * Extracts all entries into targetDir, limited to 1024 entries and 100 MB in total.
     */
    private static void unzipEntries(ZipInputStream zipInputStream, String targetDir) throws IOException {
        try {
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            int entryCount = 0;
            // Running byte total across all entries, not reset per entry.
            int remaining = 0;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                File file = new File(targetDir, name);
                // Canonical paths resolve "..", "." and symbolic links, so an entry "../x" under
                // /tmp/t resolves to /tmp/x, fails both tests and aborts. The separator suffix
                // keeps /tmp/tx from passing as inside /tmp/t.
                String canonicalPath = file.getCanonicalPath();
                String targetPath = new File(targetDir).getCanonicalPath();
                if (!canonicalPath.equals(targetPath) && !canonicalPath.startsWith(targetPath + File.separator)) {
                    throw new IllegalStateException("File is outside extraction target directory.");
                }
                // Later writes use the resolved canonical path.
                file = new File(canonicalPath);

                if (zipEntry.isDirectory()) {
                    // An existing directory is accepted; only a failed mkdirs aborts.
                    if (!file.exists() && !file.mkdirs()) {
                        throw new IOException("unzip failed when create file");
                    }
                } else {
                    File parentDir = file.getParentFile();
                    // Parents are created here because a file entry can arrive without a directory
                    // entry before it.
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IOException("unzip failed when create file");
                    }
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
                    try {
                        {
                            int count = zipInputStream.read(buffer, 0, 1024);
                            // Copying stops once the running total passes 100 MB (104,857,600
                            // bytes), so at most one 1 KB buffer beyond it is written before the
                            // check after the entry throws.
                            while (remaining <= 100 * 1024 * 1024 && count != -1) {
                                bos.write(buffer, 0, count);
                                remaining += count;
                                count = zipInputStream.read(buffer, 0, 1024);
                            }
                        }
                        bos.flush();
                    } finally {
                        closeQuietly(bos);
                    }
                }
                // The current entry is closed before getNextEntry moves to the next one.
                zipInputStream.closeEntry();
                // Both limits are checked after the entry is written, so the 1025th entry is
                // extracted before the abort; files already written stay in targetDir for the
                // caller to remove.
                if ((++entryCount) > 1024 || remaining > 100 * 1024 * 1024) {
                    throw new IllegalStateException("unzip overflow");
                }
            }
        } catch (IOException | IllegalStateException e) {
            throw e;
        }
    }

    /**
     * get plugin info file path
     *
     * @param context    Context
     * @param pluginName plugin name
     * @return plugin info file path
     */
    public static Optional<String> getPluginInfoFile(@NonNull Context context, String pluginName) {
        // The file path is built even if the file does not exist; the result is empty only when
        // the info path is occupied by a non-directory.
        Optional<Path> infoDir = getPluginDir(context, pluginName, "info");
        return infoDir.isPresent()
                ? Optional.of(infoDir.get().toString() + File.separator + "plugin-info.xml")
                : Optional.empty();
    }

    /**
     * get plugin dir  may be info or media
     *
     * @param context    Context
     * @param pluginName pluginName
     * @param child      info or media
     * @return Optional<Path>
     */
    private static Optional<Path> getPluginDir(Context context, String pluginName, String child) {
        // For plugin "foo" and child "media" this gives <cache>/pluginInfos/foo/media. Nothing is
        // created here, so the Optional is present even when the folder does not exist yet.
        Path path = Paths.get(context.getCacheDir().getPath(), "pluginInfos", pluginName, child);
        // A regular file sitting at the path yields empty, so callers skip it; the log text says
        // media for either child.
        if (Files.exists(path) && !Files.isDirectory(path)) {
            LogUtil.e(TAG, "media dir is occupied.");
            path = null;
        }
        return Optional.ofNullable(path);
    }

    /**
     * get plugin info dir
     *
     * @param context    Context
     * @param pluginName pluginName
     * @return Optional<Path>
     */
    public static Optional<Path> getInfoDir(Context context, String pluginName) {
        return getPluginDir(context, pluginName, "info");
    }

    /**
     * get plugin media dir
     *
     * @param context    Context
     * @param pluginName pluginName
     * @return Optional<Path>
     */
    public static Optional<Path> getMediaDir(Context context, String pluginName) {
        return getPluginDir(context, pluginName, "media");
    }

    /**
     * whether the cache dir has at least 100 MB available
     *
     * @param context Context
     * @return true if enough space is available
     */
    public static boolean hasEnoughSpace(@NonNull Context context) {
        StatFs stat = new StatFs(context.getCacheDir().getAbsolutePath());
        // Bytes free to the app are free blocks times block size; 30,000 blocks of 4,096 bytes
        // give 122,880,000, which is at least 104,857,600, so the result is true.
        long size = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        LogUtil.d(TAG, "Available space {}", size);
        return size >= 100 * 1024 * 1024;
    }

    /**
     * whether media resource ready
     *
     * @param context    Context
     * @param pluginName pluginName
     * @return true: not ready, false: ready
     */
    public static boolean isMediaNotReady(@NonNull Context context, @NonNull String pluginName) {
        Optional<Path> mediaDir = getPluginDir(context, pluginName, "media");
        // True when the media path is occupied by a file or the flag file is absent; only the
        // flag's presence is checked, not the folder's contents.
        return mediaDir.isPresent()
                ? !Files.exists(Paths.get(mediaDir.get().toString(), "mediaExist.flagFile"))
                : true;
    }

    /**
     * whether update plugin
     *
     * @param context    Context
     * @param pluginInfo plugin info
     * @return true: update, false: not update
     */
    public static boolean needsUpdate(@NonNull Context context, CloudPluginInfo pluginInfo) {
        Optional<String> infoFile = getPluginInfoFile(context, pluginInfo.getPluginName());
        // Updates when the info path cannot be formed or the cloud version is strictly greater.
        // Since readVersionCode returns 0 for a missing or unreadable file, cloud version 4 with
        // no plugin-info.xml gives true, while 4 against a stored 4 gives false.
        return !infoFile.isPresent() || pluginInfo.getVersionCode() > PluginXmlParser.readVersionCode(infoFile.get());
    }

    /**
     * unzip file to destination
     *
     * @param zipFile source zip file
     * @param destDir unzip destination
     * @return true if unzip successfully, false otherwise.
     */
    public static boolean unzipTo(@NonNull Path zipFile, @NonNull Path destDir) {
        // The source must be an existing regular file.
        if (zipFile == null || !Files.exists(zipFile) || !Files.isRegularFile(zipFile)) {
            LogUtil.w(TAG, "invalid zip file");
            return false;
        }

        // The destination may be absent or an empty directory; a file or a non-empty directory is
        // refused, so extraction never merges into existing content.
        if (destDir == null || (Files.exists(destDir)
                && (!Files.isDirectory(destDir) || hasChildren(destDir.toFile().listFiles())))) {
            LogUtil.w(TAG, "unzip dest dir is invalid or is not empty");
            return false;
        }

        LogUtil.d(TAG, "begin to unzip file {}", zipFile);
        boolean isSuccess = true;
        ZipInputStream zipInputStream = null;
        Path tmpDir = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile.toFile())));
            // Extracting into a fresh directory in the system temp folder first means destDir
            // receives either the whole tree or nothing.
            tmpDir = Files.createTempDirectory("tmp");
            unzipEntries(zipInputStream, tmpDir.toString());
            LogUtil.d("unzip finished.", TAG);
            if (!Files.exists(destDir)) {
                Files.createDirectories(destDir);
            }
            // A destination that exists at this point is an empty directory, which
            // REPLACE_EXISTING allows the move to replace.
            Files.move(tmpDir, destDir, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | IllegalStateException e) {
            LogUtil.e(TAG, "unzip failed with exception: " + e.getMessage());
            // On any failure the destination is removed, including an empty one that existed
            // before the call.
            deleteRecursively(destDir.toFile());
            isSuccess = false;
        } finally {
            if (tmpDir != null) {
                // After a successful move tmpDir no longer exists, so this is a no-op; after a
                // failure it removes the partial extraction.
                deleteRecursively(tmpDir.toFile());
            }
            closeQuietly(zipInputStream);
        }
        return isSuccess;
    }

    /**
     * Null, returned for a non-directory or an I/O error, counts as having no children.
     */
    private static boolean hasChildren(File[] files) {
        return files != null && files.length > 0;
    }

    /**
     * mark media exists by creating a flag file
     *
     * @param context    Context
     * @param pluginName plugin package name
     */
    public static void markMediaExists(@NonNull Context context, String pluginName) {
        // createNewFile returns false when the flag already exists, which is only logged; it
        // throws IOException when the media folder itself has not been created, which is caught
        // and logged.
        Optional<Path> mediaDir = getPluginDir(context, pluginName, "media");
        if (mediaDir.isPresent()) {
            Path flagFile = Paths.get(mediaDir.get().toString(), "mediaExist.flagFile");
            try {
                LogUtil.i(TAG, "write media exists flag file {}", flagFile.toFile().createNewFile());
            } catch (IOException e) {
                LogUtil.w(TAG, "create media exists flag file failed.");
            }
        }
    }
}
