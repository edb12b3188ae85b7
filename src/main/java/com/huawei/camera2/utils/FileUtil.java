/*
 * Static helpers that save, verify, read, copy and delete camera files, either through plain file
 * paths or through MediaStore content URIs. A checked save works as a loop. A write goes to a path
 * or a URI. Then checkFile reads the bytes back and compares SHA-256 digests with the source
 * array. On a mismatch or an empty read, it rewrites through the matching write method with
 * checkCount raised by one. Once the count passes CHECK_TIME, only the lengths are compared, which
 * ends the loop. The class holds no mutable state; only makeAndCheckDirectory locks on the class.
 */
package com.huawei.camera2.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class FileUtil {
    /**
     * deleteThumbnailFile needs both the prefix and CACHE_SUFFIX, so IMG_1.thumbnail is deleted
     * while IMG_1.jpg and a.thumbnail are kept.
     */
    private static final String CACHE_PREFIX = "IMG_";
    private static final String CACHE_SUFFIX = ".thumbnail";
    /**
     * delete(Context) hands cache entries whose names start with this to deleteDirWithFile.
     */
    private static final String BUNDLE = "bundle";
    private static final String TAG = FileUtil.class.getSimpleName();
    /**
     * isExternalStoragePath treats a path as external when it starts with STORAGE but not with
     * INTERNAL_STORAGE_PATH. For example, /storage/ABCD-1234/DCIM is external and
     * /storage/emulated/0/DCIM is not.
     */
    private static final String STORAGE = "/storage/";
    private static final String INTERNAL_STORAGE_PATH = "/storage/emulated/";
    private static final String LOCAL_CHARSET_TYPE = "UTF-8";
    private static final String VIDEO_BASE_URI = "content://media/external/video/media";
    /**
     * These shift distances and the 0xff mask split an int into four bytes in
     * convertIntArrToByteArr.
     */
    private static final int INT_TO_BYTE_24 = 24;
    private static final int INT_TO_BYTE_16 = 16;
    private static final int INT_TO_BYTE_8 = 8;
    private static final int PREFIX_16_BITS = 0xff;
    /**
     * checkFile compares digests while checkCount is at most this value and only lengths above it.
     * That length-only branch never rewrites, which bounds the retry recursion.
     */
    private static final int CHECK_TIME = 3;
    private static final int VALUE_DEFAULT = 0;
    private static final int BYTE_ARRAY_NUMBER = 4;
    /**
     * getText returns the kept line at this zero-based index, that is, the second non-empty line.
     */
    private static final int LINE_NUMBER = 1;
    private static final int ARRAY_INDEX_2 = 2;
    private static final int ARRAY_INDEX_3 = 3;
    private static final int ERROR_CODE = -1;
    /**
     * Chunk size used by the one-argument readBytes and readBytesByUri overloads.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private FileUtil() {
    }

    /**
     * check file saved is correct or not
     *
     * @param jpeg       file data
     * @param path       file path
     * @param checkCount check times
     * @return true: success; false: fail
     */
    public static boolean writeFileWithCheck(byte[] jpeg, String path, int checkCount) {
        // Null data or an empty path fails before anything is written.
        if (jpeg == null || StringUtil.isEmptyString(path)) {
            return false;
        }
        if (!writeFile(jpeg, path)) {
            return false;
        }
        // Passing a null resolver and URI makes checkFile read back by path and, on failure, retry
        // through this method again.
        return checkFile(null, null, jpeg, path, checkCount);
    }

    /**
     * write media store image
     *
     * @param jpeg           byte[] to write
     *
     * @return true: success; false: fail
     */
    public static boolean writeByUri(ContentResolver cr, Uri uri, byte[] jpeg) {
        // Mode "w" opens the URI for writing; a null stream means it could not be opened, and
        // nothing is written.
        OutputStream outputStream = MediaStoreUtil.picUri2OutputStream(cr, uri, "w");
        if (outputStream == null) {
            Log.error(TAG, "outputStream is null");
            return false;
        }
        Log writing = Log.begin(TAG, "writing " + jpeg.length + " bits file into " + uri);
        // writeIntoStream closes the stream in its finally block whether the write succeeds or
        // not, so the stream cannot be reused afterwards.
        boolean isSucceed = writeIntoStream(outputStream, jpeg);
        writing.end();
        return isSucceed;
    }

    /**
     * Write file with check.
     *
     * @param cr   ContentResolver
     * @param uri  uri that need to write.
     * @param path saving image path
     * @param jpeg byte[] to write
     *
     * @return true: success; false: fail
     */
    public static boolean writeByUriWithCheck(ContentResolver cr, Uri uri, String path, byte[] jpeg, int checkCount) {
        // The resolver and URI are not checked here; a null stream from picUri2OutputStream is the
        // only guard for them.
        if (jpeg == null || path == null) {
            Log.error(TAG, "jpeg or path is null");
            return false;
        }
        OutputStream outputStream = MediaStoreUtil.picUri2OutputStream(cr, uri, "w");
        if (outputStream == null) {
            Log.error(TAG, "outputStream is null");
            return false;
        }
        // The private writeByUri overload closes outputStream on every path and reports failures
        // with the given path.
        Log.info(TAG, "write " + jpeg.length + " bits file into " + uri);
        // write into stream
        boolean isSucceed = writeByUri(outputStream, jpeg, path);

        //if return true, disable check
        if (checkCount < 0) {
            // A negative checkCount skips read-back verification, so the bare write result is
            // returned.
            return isSucceed;
        } else {
            if (isSucceed) {
                // Only a successful write is verified. A failed check can recurse back into this
                // method through reWriteFileWithCheck with checkCount + 1.
                return checkFile(cr, uri, jpeg, path, checkCount);
            }
        }
        // A failed write returns false without any retry.
        return false;
    }

    /**
     * check file size is correct and sha value is corrrect
     *
     * @param jpeg       saved file
     * @param path       actual saved file
     * @param checkCount checkCount is the time of readBytes fail
     * @return true if check file success, otherwise return false
     */
    private static boolean checkFile(ContentResolver cr, Uri uri, byte[] jpeg, String path, int checkCount) {
        // Tracks the duration of the whole check until one of the end() calls below.
        Log closeTracker = Log.begin(TAG, "checkFile file: " + path);
        // Past CHECK_TIME attempts (for example checkCount 4 with CHECK_TIME 3), the digest is
        // skipped. A non-empty read whose length equals jpeg.length counts as success, and nothing
        // is rewritten.
        if (checkCount > CHECK_TIME) {
            byte[] bytes = readBytes(cr, uri, path);
            if (bytes != null && bytes.length > 0 && jpeg.length == bytes.length) {
                Log.info(TAG, "checkFile file: Failed three times. Only the file size is check.");
                return true;
            }
            Log.error(TAG, "check file fail");
            closeTracker.end();
            return false;
        }
        // readBytes returns an empty array on an IOException, so a read error is handled here like
        // an empty file and triggers a rewrite rather than a failure.
        byte[] bytes = readBytes(cr, uri, path);
        if (bytes == null || bytes.length <= 0) {
            boolean isRewritten = reWriteFileWithCheck(cr, uri, jpeg, path, checkCount);
            closeTracker.end();
            return isRewritten;
        }
        // The size is logged in bytes and in megabytes; for example, 3145728 bytes logs as 3.0 MB.
        Log.debug(TAG, "check file size=" + bytes.length + "B," + " equivalently " + (bytes.length / 1024.0f / 1024.0f)
                + "MB");
        // Digests of the source array and of the read-back bytes are compared with Arrays.equals,
        // so any differing byte makes them unequal.
        byte[] saveSha = ImageChecksumUtil.getSha256CheckSum(jpeg);
        byte[] readSha = ImageChecksumUtil.getSha256CheckSum(bytes);
        // A digest mismatch is ignored when Util.isAlgoArch1() returns true, so on that path any
        // non-empty read passes.
        if (!Arrays.equals(saveSha, readSha) && !Util.isAlgoArch1()) {
            // Each digest mismatch is reported with the attempt count before the rewrite.
            ReporterWrap.reportReWriteFileWithCheck(checkCount);
            boolean isRewritten = reWriteFileWithCheck(cr, uri, jpeg, path, checkCount);
            closeTracker.end();
            return isRewritten;
        } else {
            Log.debug(TAG, "checkFile right at " + checkCount + " time");
            closeTracker.end();
            return true;
        }
    }

    /**
     * Chooses the retry path from the arguments: a missing resolver or URI means a path write
     * through writeFileWithCheck, otherwise a URI write through writeByUriWithCheck. Both pass
     * checkCount + 1, so a call started at 0 checks digests at counts 0 to 3 and reaches the
     * length-only check at 4.
     */
    private static boolean reWriteFileWithCheck(ContentResolver cr, Uri uri, byte[] jpeg, String path, int checkCount) {
        Log.error(TAG, "checkFile error at " + checkCount + " time.");
        return ((cr == null || uri == null) ? writeFileWithCheck(jpeg, path, checkCount + 1)
                : writeByUriWithCheck(cr, uri, path, jpeg, checkCount + 1));
    }

    /**
     * Write file for jpeg path, use File.
     *
     * @param jpeg byte[] data to be written
     * @param path target file path
     * @return true if write success, otherwise return false
     */
    private static boolean writeFile(byte[] jpeg, String path) {
        Log writeTracker = Log.begin(TAG, "writeFile path: " + path);
        // The parent directory is created first if it is missing; a path with no parent directory
        // passes null to makeAndCheckDirectory.
        File file = new File(path);
        String parentDir = file.getParent();
        if (!makeAndCheckDirectory(parentDir)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", parentDir));
            writeTracker.end();
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            long writeFileStartTime = System.currentTimeMillis();
            // FileOutputStream truncates an existing file, so the result holds exactly jpeg.
            outputStream = new FileOutputStream(path);
            outputStream.write(jpeg);
            // file.length() is read after the write, so the log shows the on-disk size next to the
            // array length.
            Log.verbose(TAG, String.format(Locale.ENGLISH, "writeFile path:%s , cost: %d , length : %d, file length : %d",
                    path, System.currentTimeMillis() - writeFileStartTime, jpeg.length, file.length()));
        } catch (IOException exception) {
            // writeFail logs and reports the error; the finally block still closes the stream and
            // ends the tracker before false is returned.
            writeFail(exception, path);
            return false;
        } finally {
            closeSilently(outputStream);
            writeTracker.end();
        }
        return true;
    }

    /**
     * Write jpeg to outputStream
     *
     * @param outputStream outputStream
     * @param jpeg         jpeg byte array data
     * @param path         saved path
     * @return true if write success, otherwise return false
     */
    private static boolean writeByUri(OutputStream outputStream, byte[] jpeg, String path) {
        // Unlike the public overload, this one takes an already opened stream and closes it in
        // finally on every path, including this null check only when the stream is non-null.
        if (outputStream == null || jpeg == null) {
            Log.error(TAG, "outputStream or jpeg is null");
            return false;
        }
        try {
            Log writeTracker = Log.begin(TAG, Log.Domain.WKF,
                    "write jpeg data, size=" + jpeg.length + "B, equivalently "
                            + (jpeg.length / 1024.0f / 1024.0f)
                            + "MB");
            outputStream.write(jpeg);
            // The flush pushes buffered bytes out before the method returns true and closes the
            // stream.
            outputStream.flush();
            writeTracker.end();
            return true;
        } catch (IOException exception) {
            Log.error(TAG, "IOException : " + CameraUtil.getExceptionMessage(exception));
            // The path is passed only so the failure report names the target file.
            writeFail(exception, path);

        } finally {
            Log.debug(TAG, "close outputStream");
            closeSilently(outputStream);
        }
        // Reached only after an IOException, once the finally block has closed the stream.
        return false;
    }

    /**
     * Same write, flush and close steps as the private writeByUri, but without a path, so a
     * failure is only logged and not reported through writeFail.
     */
    private static boolean writeIntoStream(OutputStream outputStream, byte[] jpeg) {
        if (outputStream == null || jpeg == null) {
            Log.error(TAG, "outputStream or jpeg is null");
            return false;
        }
        try {
            Log writeTracker = Log.begin(TAG, Log.Domain.WKF,
                    "write jpeg data, size=" + jpeg.length + "B, equivalently "
                            + (jpeg.length * 1f / 1024f / 1024f)
                            + "MB");
            outputStream.write(jpeg);
            outputStream.flush();
            writeTracker.end();
            return true;
        } catch (IOException exception) {
            Log.error(TAG, "IOException : " + CameraUtil.getExceptionMessage(exception));
        } finally {
            Log.debug(TAG, "close outputStream");
            closeSilently(outputStream);
        }
        return false;
    }

    /**
     * The same formatted text goes to the log and to CameraBusinessRadar.appendKeyMsg.
     */
    private static void writeFail(Exception exception, String path) {
        Log.error(TAG, String.format(Locale.ENGLISH, "writeFile path:%s , got exception %s", path,
                    CameraUtil.getExceptionMessage(exception)));
        CameraBusinessRadar.appendKeyMsg("100", "1101", String.format(Locale.ENGLISH,
                "writeFile path:%s , got exception %s", path, CameraUtil.getExceptionMessage(exception)));
    }

    /**
     * read all bytes by passed parameters.
     *
     * @param filePath file path
     * @return bytes
     */
    public static byte[] readBytes(ContentResolver cr, Uri uri, String filePath) {
        // Reading by URI happens only on API level 30 (R) or later and only when both the resolver
        // and the URI are present. Otherwise the path is read, so on older releases a URI write is
        // verified through its file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (cr != null && uri != null)) {
            return readBytesByUri(cr, uri);
        } else {
            return readBytes(filePath);
        }
    }

    /**
     * @param fileUri uri
     * @return bytes.
     */
    public static byte[] readBytesByUri(ContentResolver cr, Uri fileUri) {
        return readBytesByUri(cr, fileUri, DEFAULT_BUFFER_SIZE);
    }

    /**
     * read all bytes by Uri.
     *
     * @param fileUri    file uri
     * @param bufferSize bufferSize
     * @return bytes
     */
    @SuppressFBWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static byte[] readBytesByUri(ContentResolver cr, Uri fileUri, int bufferSize) {
        // A non-positive buffer size returns an empty array, which checkFile treats as a failed
        // read.
        if (bufferSize <= 0) {
            Log.error(TAG, "bufferSize illegal,return");
            return new byte[0];
        }
        Log fileTracker = Log.begin(TAG, "readBytes uri: " + fileUri);
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // The URI is opened through MediaStoreUtil.picUri2InputStream and wrapped in a buffer
            // for chunked reads.
            inputStream = MediaStoreUtil.picUri2InputStream(cr, fileUri);
            bufferedInputStream = new BufferedInputStream(inputStream);
            byteArrayOutputStream = new ByteArrayOutputStream(bufferSize);
            byte[] bytes = new byte[bufferSize];
            int bytesRead;
            Log readerTracker = Log.begin(TAG, "readBytes: write file for check");
            // Each read may return fewer than bufferSize bytes, so only bytesRead bytes are
            // appended; -1 marks the end of the stream.
            while ((bytesRead = bufferedInputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, bytesRead);
            }
            readerTracker.end();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException exception) {
            // An IOException yields an empty array rather than null.
            Log.error(TAG, "read bytes error! " + CameraUtil.getExceptionMessage(exception));
        } finally {
            // The wrapper is closed before the underlying stream; closeSilently ignores nulls left
            // by a failed open.
            closeSilently(bufferedInputStream);
            closeSilently(inputStream);
            closeSilently(byteArrayOutputStream);
            fileTracker.end();
        }
        return new byte[0];
    }

    /**
     * read all bytes by file path.
     *
     * @param path file absolute path
     * @return bytes
     */
    public static byte[] readBytes(String path) {
        return readBytes(path, DEFAULT_BUFFER_SIZE);
    }

    /**
     * read all bytes by passed parameters.
     *
     * @param path       file absolute path
     * @param bufferSize bufferSize
     * @return bytes
     */
    @SuppressFBWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static byte[] readBytes(String path, int bufferSize) {
        // A non-positive buffer size returns an empty array without opening the file.
        if (bufferSize <= 0) {
            Log.error(TAG, "bufferSize illegal,return");
            return new byte[0];
        }
        Log fileTracker = Log.begin(TAG, "readBytes file: " + path);
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // FileNotFoundException is an IOException, so a missing file also ends in the catch
            // below and yields an empty array.
            fileInputStream = new FileInputStream(path);
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            byteArrayOutputStream = new ByteArrayOutputStream(bufferSize);
            byte[] bytes = new byte[bufferSize];
            int bytesRead;
            Log readerTracker = Log.begin(TAG, "readBytes: write file for check");
            // Copies chunk by chunk until -1; for example, a 2500-byte file with a 1024-byte
            // buffer appends 1024, 1024 and 452 bytes.
            while ((bytesRead = bufferedInputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, bytesRead);
            }
            readerTracker.end();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException exception) {
            Log.error(TAG, "read bytes error! " + CameraUtil.getExceptionMessage(exception));
        } finally {
            closeSilently(bufferedInputStream);
            closeSilently(fileInputStream);
            closeSilently(byteArrayOutputStream);
            fileTracker.end();
        }
        return new byte[0];
    }

    /**
     * get file name from file path
     *
     * @param targetFilePath file path
     * @return file name
     */
    public static String getFileName(String targetFilePath) {
        // For /sdcard/DCIM/IMG_1.jpg the result is IMG_1.jpg; a string that Paths.get rejects is
        // logged and gives "".
        Path path = null;
        try {
            path = Paths.get(targetFilePath);
        } catch (InvalidPathException exception) {
            Log.error(TAG, CameraUtil.getExceptionMessage(exception));
        }
        return path != null ? path.getFileName().toString() : "";
    }

    /**
     * Rename file by the source path and the destination path.
     *
     * @param srcPath path of source file
     * @param destPath path of destination file
     * @return true if rename success, otherwise return false
     */
    public static boolean rename(String srcPath, String destPath) {
        // Null paths are reported to CameraBusinessRadar and fail. Otherwise the boolean result of
        // File.renameTo is returned, and it signals failure without throwing.
        if (srcPath == null || destPath == null) {
            CameraBusinessRadar.appendKeyMsg("100", "1101", String.format(Locale.ENGLISH,
                    "Fail rename:%s , got exception:%s", srcPath, "src or dist is null"));
            return false;
        }
        return new File(srcPath).renameTo(new File(destPath));
    }

    /**
     * Read file as text.
     *
     * @param filePath filePath
     * @return content
     */
    public static String getText(String filePath) {
        // Set only when the path is not a regular file, so null is returned just in that case;
        // read errors fall through to the map lookup.
        boolean folderNotFind = false;
        InputStreamReader inputStreamReader = null;
        BufferedReader in = null;
        Map<Integer, String> contents = new HashMap<Integer, String>();
        try {
            File file = new File(filePath);
            Log.debug(TAG, "getText: " + filePath);
            if (file.isFile() && file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                inputStreamReader = new InputStreamReader(fis, LOCAL_CHARSET_TYPE);
                in = new BufferedReader(inputStreamReader);
                int i = 0;
                String line;
                // Empty lines are skipped without advancing i, and each kept line is cut at its
                // first '+'. For example, the lines "a+1", "" and "b+2" store 0 to a and 1 to b,
                // so the result is b.
                while ((line = in.readLine()) != null) {
                    if (!"".equals(line)) {
                        String[] content = line.split("\\+");
                        contents.put(i, content[0]);
                        i++;
                    }
                }
            } else {
                Log.debug(TAG, "getText: no files find");
                folderNotFind = true;
            }
        } catch (UnsupportedEncodingException exception) {
            Log.error(TAG, "UnsupportedEncodingException: " + CameraUtil.getExceptionMessage(exception));
        } catch (FileNotFoundException exception) {
            Log.error(TAG, "FileNotFoundException: " + CameraUtil.getExceptionMessage(exception));
        } catch (IOException exception) {
            Log.error(TAG, "IOException: " + CameraUtil.getExceptionMessage(exception));
        } finally {
            // The reader and the buffered reader are closed separately, each with its own catch,
            // so a failing close does not skip the other.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException exception) {
                    Log.error(TAG, "inputStreamReader close exception: " + exception.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                    Log.error(TAG, "bufferedReader close exception: " + exception.getMessage());
                }
            }
        }
        if (folderNotFind) {
            return null;
        }
        // Returns the second kept line, or null when fewer than two lines were kept.
        return contents.get(LINE_NUMBER);
    }

    /**
     * write file by path
     *
     * @param buffer file's buffer
     * @param path file path
     * @param isContinued true append
     */
    public static void write(byte[] buffer, String path, boolean isContinued) {
        // The parent directory is created first; isContinued true appends to the file, and false
        // truncates it.
        File file = new File(path);
        String parentDir = file.getParent();
        if (!makeAndCheckDirectory(parentDir)) {
            Log.error(TAG, String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", parentDir));
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path, isContinued);
            fos.write(buffer);
        } catch (IOException exception) {
            Log.error(TAG, CameraUtil.getExceptionMessage(exception));
            // Failures are logged and reported, but the method returns nothing, so callers cannot
            // see them.
            CameraBusinessRadar.appendKeyMsg("100", "1101", CameraUtil.getExceptionMessage(exception));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exception) {
                    Log.error(TAG, CameraUtil.getExceptionMessage(exception));
                }
            }
        }
    }

    /**
     * Clear directory.
     *
     * @param folderPath The folder path to be cleared.
     * @return true for operation success.
     */
    public static boolean clearDir(File folderPath) {
        // Null fails, while a non-directory, including a missing path, counts as already clear.
        if (folderPath == null) {
            return false;
        }
        if (!folderPath.isDirectory()) {
            return true;
        }
        // Each child is removed through deleteDir, which recurses into subdirectories; the first
        // failure stops the loop and leaves the remaining entries in place.
        String[] list = folderPath.list();
        if (list != null) {
            for (String each : list) {
                if (!deleteDir(new File(folderPath, each))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works like clearDir, but only entries named with CACHE_PREFIX and CACHE_SUFFIX are deleted;
     * other names return true from deleteThumbnailFile and are kept.
     */
    public static boolean clearAllThumbnailFile(File folderPath) {
        if (folderPath == null) {
            return false;
        }
        if (!folderPath.isDirectory()) {
            return true;
        }
        String[] list = folderPath.list();
        if (list != null) {
            for (String each : list) {
                if (!deleteThumbnailFile(folderPath, each)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Empties dir through clearDir, which calls back here for each child, and then deletes dir
     * itself. For a plain file, clearDir returns true and the file is deleted; for null, clearDir
     * returns false before dir is used.
     */
    public static boolean deleteDir(File dir) {
        if (!clearDir(dir)) {
            return false;
        }
        return dir.delete();
    }

    /**
     * The parameter named list is a single entry name within dir, not a collection.
     */
    private static boolean deleteThumbnailFile(File dir, String list) {
        if (list == null || (!list.startsWith(CACHE_PREFIX)) || (!list.endsWith(CACHE_SUFFIX))) {
            return true;
        }
        return deleteDir(new File(dir, list));
    }

    @SuppressFBWarnings(value = "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    public static void delete(Context context) {
        // Cache entries starting with BUNDLE are passed to deleteDirWithFile, which acts only on
        // directories, so plain files with that prefix stay.
        if (context == null) {
            return;
        }
        String cacheDir = context.getCacheDir().getPath();
        File dir = new File(cacheDir);
        boolean folderNotFind = false;
        if (!dir.exists()) {
            Log.debug(TAG, "file not exist!");
            folderNotFind = true;
        }
        if (folderNotFind) {
            return;
        }
        // listFiles returns null on an I/O error, and the method then returns without deleting
        // anything.
        File[] fileArray = dir.listFiles();
        if (fileArray == null) {
            return;
        }
        File file = null;
        for (File list : fileArray) {
            String name = list.getName();
            if (name != null && name.startsWith(BUNDLE)) {
                file = list;
                deleteDirWithFile(file);
                Log.debug(TAG, "delete file :" + file.getPath());
            }
        }
    }

    /**
     * If immediate deletion fails, deleteOnExit schedules it for normal VM termination.
     */
    public static void deleteFile(String imagePath) {
        if (StringUtil.isEmptyString(imagePath)) {
            return;
        }
        Log.info(TAG, "deleteFile : " + imagePath);
        File file = new File(imagePath);
        if (!file.delete()) {
            Log.warn(TAG, "delete fail, use the deleteOnExit");
            file.deleteOnExit();
        }
    }

    /**
     * get file path.
     *
     * @param file file.
     * @return absolute file path.
     */
    public static String getAbsolutePath(@NonNull File file) {
        // getPath returns the path as the File was built, so it is absolute only when the File was
        // created from an absolute path.
        return file.getPath();
    }

    public static long getAvailableSpace(String savePath) {
        Log spaceTracker = Log.begin(TAG, "FileUtil.getAvailableSpace");

        // Returned when the directory cannot be made into a writable directory or StatFs throws.
        long invalidPath = -3L;
        // makeAndCheckDirectory may create savePath as a side effect of this query.
        if (makeAndCheckDirectory(savePath)) {
            try {
                StatFs stat = new StatFs(savePath);
                // Both factors are cast to long before multiplying; 2,000,000 blocks of 4096 bytes
                // is 8,192,000,000, which an int could not hold.
                long space = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                Log.info(TAG, "storage path" + savePath + " space:" + space);
                spaceTracker.end();
                return space;
            } catch (IllegalArgumentException exception) {
                Log.error(TAG, "Fail to access external storage" + CameraUtil.getExceptionMessage(exception));
            } catch (Exception exception) {
                Log.error(TAG, "Fail to access external storage" + CameraUtil.getExceptionMessage(exception));
            }
        }
        spaceTracker.end();
        return invalidPath;
    }

    public static long modifiedRound2Second(@NonNull String filePath) {
        // Stays -1 when the file is missing or access throws SecurityException. Otherwise
        // milliseconds are truncated to seconds, so 12345 ms gives 12.
        int errorcode = ERROR_CODE;
        long second = errorcode;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                second = file.lastModified() / 1000L;
            }
        } catch (SecurityException exception) {
            Log.error(TAG, CameraUtil.getExceptionMessage(exception));
        }
        return second;
    }

    @SuppressFBWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS")
    public static byte[] convertIntArrToByteArr(int[] thumbDataInt) {
        // Null input gives null; an empty array gives an empty array.
        if (thumbDataInt == null) {
            return null;
        }
        byte[] thumbDataByte = new byte[thumbDataInt.length * BYTE_ARRAY_NUMBER];
        // i advances by four per int, writing the most significant byte first, so 0x01020304
        // becomes the bytes 01, 02, 03, 04.
        for (int i = 0, j = 0; j < thumbDataInt.length; i += BYTE_ARRAY_NUMBER, j++) {
            thumbDataByte[i] = (byte) ((thumbDataInt[j] >>> INT_TO_BYTE_24) & PREFIX_16_BITS);
            thumbDataByte[i + 1] = (byte) ((thumbDataInt[j] >>> INT_TO_BYTE_16) & PREFIX_16_BITS);
            thumbDataByte[i + ARRAY_INDEX_2] = (byte) ((thumbDataInt[j] >>> INT_TO_BYTE_8) & PREFIX_16_BITS);
            thumbDataByte[i + ARRAY_INDEX_3] = (byte) ((thumbDataInt[j] >>> 0) & PREFIX_16_BITS);
        }
        return thumbDataByte;
    }

    /**
     * Delete all file of folder.
     *
     * @param file The target file or folder.
     * @return True if delete success else return false.
     */
    public static boolean deleteFiles(File file) {
        // Deletes depth-first, so children go before their parent directory. Failures are only
        // logged, and true is returned in every case, including null or a missing path.
        if (file != null && file.isFile()) {
            if (!file.delete()) {
                Log.error(TAG, "delete file failed");
            }
            return true;
        }
        if (file != null && file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null || list.length == 0) {
                if (!file.delete()) {
                    Log.error(TAG, "delete file failed");
                }
            } else {
                for (File each : list) {
                    deleteFiles(each);
                }
                if (!file.delete()) {
                    Log.error(TAG, "delete file failed");
                }
            }
        }
        return true;
    }

    /**
     * Delete the folder and all file in folder of passing the path .
     *
     * @param file The path of passing waiting to deal.
     */
    public static void deleteDirWithFile(File file) {
        // Does nothing for null, missing paths or plain files.
        if (file == null) {
            return;
        }
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        String tag = TAG;
        File[] files = file.listFiles();
        if (files != null) {
            // Files are deleted, subdirectories recurse, and entries that are neither file nor
            // directory are logged and left, so the final delete of their parent can fail.
            for (File each : files) {
                if (each != null) {
                    if (each.isFile()) {
                        if (!each.delete()) {
                            Log.debug(tag, "deleteFile failed!");
                        }
                    } else if (each.isDirectory()) {
                        deleteDirWithFile(each);
                    } else {
                        Log.debug(tag, "Please check file type");
                    }
                }
            }
        }
        // A failed delete of the directory is only logged at debug level; the method has no
        // result.
        if (!file.delete()) {
            Log.debug(tag, "deleteDir failed!");
        }
    }

    public static long getFileSize(String path) {
        long defaultValue = VALUE_DEFAULT;
        // Empty paths and paths containing ../ or ..\ return 0 before any lookup.
        if (StringUtil.isEmptyString(path) || path.contains("../")
                || path.contains("..\\")) {
            return defaultValue;
        }
        // StorageUtil.getInternalPath maps the input; a null mapping returns 0, and the mapped
        // path, not the input, is the one sized.
        if (StorageUtil.getInternalPath(path) == null) {
            Log.error(TAG, "filePath is null");
            return defaultValue;
        }
        File file = new File(StorageUtil.getInternalPath(path));
        if (!file.exists()) {
            return defaultValue;
        }
        return file.length();
    }

    public static boolean isFileAvailable(String fileName) {
        if (StringUtil.isEmptyString(fileName)) {
            return false;
        }
        File file = new File(fileName);
        // Returns false whenever CustomConfigurationUtil.isSupportedThumbnailForServiceHost() is
        // true; otherwise the path must be an existing, writable regular file.
        return (!CustomConfigurationUtil.isSupportedThumbnailForServiceHost()) && file.exists() && file.isFile()
                && file.canWrite();
    }

    public static boolean isFileExist(String fileName) {
        if (StringUtil.isEmptyString(fileName)) {
            return false;
        }
        File file = new File(fileName);
        // Directories give false, since the path must be a regular file.
        return file.exists() && file.isFile();
    }

    /**
     * Null is ignored, and a close failure is logged, never thrown, so callers can use this in
     * finally blocks.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException exception) {
            String exceptionMessage = String.format(Locale.ENGLISH,
                "closeSilently got exception: %s", exception.getMessage());
            Log.error(TAG, exceptionMessage);
        }
    }


    /**
     * Copies the file at pluginFilePath to cameraPath/fileName and returns the new path, or ""
     * when an argument is null or empty or the copy fails.
     */
    public static String copyFileToSave(String cameraPath, String fileName, String pluginFilePath) {
        if (cameraPath == null || TextUtils.isEmpty(cameraPath)) {
            Log.error(TAG, "The cameraPath is invalid.");
            return "";
        }
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            Log.error(TAG, "The fileName is invalid.");
            return "";
        }
        if (pluginFilePath == null || TextUtils.isEmpty(pluginFilePath)) {
            Log.error(TAG, "The pluginFilePath is invalid.");
            return "";
        }
        Log.debug(TAG, "Copy starts.");
        boolean isCopySuccess = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File fromFile = new File(pluginFilePath);
        File toFile = new File(cameraPath, fileName);
        try {
            // An existing target is reused and truncated by FileOutputStream; if the target is
            // missing and createNewFile returns false, nothing is copied and "" is returned.
            if (toFile.exists() || toFile.createNewFile()) {
                Log.debug(TAG, "Copy from the target file.");
                inputStream = new FileInputStream(fromFile);
                outputStream = new FileOutputStream(toFile);
                byte[] buffer = new byte[1024];
                int byteRead;
                // The loop stops at the first read of zero or -1; every positive chunk is written
                // in full.
                while ((byteRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, byteRead);
                }
                isCopySuccess = true;
            }
        } catch (IOException exception) {
            // On an IOException the target is deleted, even if it existed before this call.
            Log.error(TAG, "It is error." + CameraUtil.getExceptionMessage(exception));
            if (!toFile.delete()) {
                Log.info(TAG, "Delete temp file failed.");
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    Log.error(TAG, "Close FileInputStream error." + CameraUtil.getExceptionMessage(exception));
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException exception) {
                    Log.error(TAG, "Close FileOutputStream error." + CameraUtil.getExceptionMessage(exception));
                }
            }
        }
        return isCopySuccess ? toFile.getPath() : "";
    }

    /**
     * get file array in given path.
     *
     * @param filePath  directory path
     * @param endString prefix the file names start with
     * @return An array of abstract pathnames for the files
     */
    public static File[] listFiles(String filePath, @NonNull final String endString) {
        // Entries are kept when their name starts with endString; a missing path or a regular file
        // gives null, as can listFiles itself.
        File f = new File(filePath);
        if (f.exists() && !f.isFile()) {
            return f.listFiles((dir, fileName) ->
                fileName.startsWith(endString)
            );
        }
        return null;
    }

    /**
     * Ensures targetDirectoryPath is an existing, writable directory, creating it with all missing
     * ancestors if needed.
     */
    public static boolean makeAndCheckDirectory(String targetDirectoryPath) {
        if (StringUtil.isEmptyString(targetDirectoryPath)) {
            Log.error(TAG, "path is empty");
            return false;
        }
        File file = new File(targetDirectoryPath);
        if (!file.exists()) {
            // The existence test is repeated inside the class lock, so concurrent callers that
            // both saw it missing do not both treat a lost mkdirs race as failure.
            synchronized (FileUtil.class) {
                if (!file.exists() && !file.mkdirs()) {
                    Log.error(TAG, String.format(Locale.ENGLISH, "mkdir %s error.", targetDirectoryPath));
                    return false;
                }
            }
        }
        // An existing path passes only if it is a writable directory, so a regular file with that
        // name fails.
        boolean canUseAsTargetDirectory = file.isDirectory() && file.canWrite();
        return canUseAsTargetDirectory;
    }
    /**
     * whether is external storage path or not.
     *
     * @param storagePath storagePath
     * @return ture is external path or else not.
     */
    public static boolean isExternalStoragePath(String storagePath) {
        // Null gives false; the prefix test is case-sensitive string matching, with no path
        // normalisation.
        if (storagePath != null && storagePath.startsWith(STORAGE) && (!storagePath.startsWith(INTERNAL_STORAGE_PATH))) {
            return true;
        }
        return false;
    }

    /**
     * @param context Context
     * @param filePath video file path
     * @return Uri
     */
    public static Optional<Uri> getVideoUri(Context context, String filePath) {
        // An empty path, a null context or a missing file gives an empty Optional without a query.
        if (StringUtil.isEmptyString(filePath) || context == null) {
            Log.error(TAG, "getVideoUri illegal parameter.");
            return Optional.empty();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.error(TAG, "getVideoUri file not exists.");
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            // Selects the _ID of the external video row whose DATA column equals filePath exactly.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.MediaColumns._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[] {filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                // A negative index means the _ID column is absent from the cursor.
                if (id < 0) {
                    Log.warn(TAG, "getVideoUri cursor column index is null");
                    return Optional.empty();
                }
                int idInt = cursor.getInt(id);
                Uri baseUri = Uri.parse(VIDEO_BASE_URI);
                // The id is read as an int and appended as a path segment to VIDEO_BASE_URI.
                return Optional.of(Uri.withAppendedPath(baseUri, "" + idInt));
            } else {
                // With no matching row, a new entry with that DATA value is inserted through
                // DataBaseUtil.insert; a null result gives an empty Optional.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return Optional.ofNullable(DataBaseUtil.insert(context.getContentResolver(),
                        filePath, values, true));
            }
        } finally {
            // The cursor is closed on every path, including the early returns inside the try
            // block.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies a plugin file into the install directory of the plugins, under its own name.
     *
     * @param sourcePath the plugin file
     * @param installDirectory the install directory
     * @return the copy's path, "" on failure
     */
    public static String copyFileToInstallDirectoy(String sourcePath, String installDirectory) {
        // The copy keeps the source's last path segment as its file name; copyFileToSave returns
        // "" for a null or empty installDirectory.
        if (sourcePath == null) {
            return "";
        }
        return copyFileToSave(installDirectory, new File(sourcePath).getName(), sourcePath);
    }

    /**
     * Returns the paths of the plugin files installed in the install directory of the plugins.
     *
     * @param context a context
     * @return the paths, empty when none
     */
    public static java.util.List<String> getInstalledBundle(Context context) {
        // The list is never null; a null context gives it empty.
        java.util.List<String> result = new java.util.ArrayList<>();
        if (context == null) {
            return result;
        }
        // listFiles returns null when the bundle path is not a readable directory, which leaves
        // the list empty; subdirectories are skipped by the isFile test.
        File[] files = com.huawei.bundle.BundleUtil.getBundlePath(context, "plugins").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    result.add(file.getPath());
                }
            }
        }
        return result;
    }
}
