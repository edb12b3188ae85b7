/*
 * Obtains a movie template resource through a content provider and extracts it as a zip archive
 * into an output directory. decryptAndUnzipResource validates its arguments and asks the provider
 * for a decrypted content URI. If the URI is empty it reads the input file directly; otherwise it
 * first copies the URI's stream into a temporary file. unzip then writes each entry under the
 * output directory, enforcing path containment, a total-size limit and an entry-count limit, after
 * which the provider resource and temp file are released. Results are reported as integer status
 * codes.
 */
package com.huawei.camera2.shared.story.template;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.huawei.camera2.utils.CameraUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MovieTemplateManager {
    private static final int BUNDLE_NULL = -2;
    private static final int BUFFER_SIZE = 2048;
    private static final int COPY_ERROR = -5;
    private static final int HAS_EXCEPTION = -4;
    private static final int PARAM_ERROR = -1;
    private static final String TAG = "MovieTemplateManager";
    /**
     * Cap in bytes on the running total written across all extracted entries together.
     */
    private static final int TOO_BIG = 52428800;
    /**
     * Cap on counted file entries; directory entries never count.
     */
    private static final int TOO_MANY = 1024;
    private static final int SUCCESS = 0;
    /**
     * unzip returns this on failure, and since it is not positive the caller maps it to
     * UNZIP_ERROR.
     */
    private static final int UNKNOWN_ERROR = -1;
    private static final int UNZIP_ERROR = -3;
    private static final String AUTHORITY = "com.huawei.android.thememanager.ContentProvider";
    /**
     * Target of both the get_movie_resource and delete_movie_resource calls.
     */
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/theme");

    private MovieTemplateManager() {
    }

    /**
     * Null is ignored and an IOException is only logged, so this can run in finally blocks without
     * replacing the outcome.
     */
    private static void closeStream(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "closeStream IOException.");
            }
        }
    }

    /**
     * Replaces dst's contents with the whole stream and closes both streams even on failure. It
     * returns false for null arguments or any I/O error.
     */
    private static boolean copyFile(InputStream inputStream, File dst) {
        if (null == inputStream || null == dst) {
            return false;
        }

        boolean hasException = false;
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int bytesRead = inputStream.read(buffer);
            while (bytesRead != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer);
            }
            Log.i(TAG, "copyFile done.");
        } catch (FileNotFoundException e) {
            hasException = true;
            Log.e(TAG, "copyFile FileNotFoundException found");
        } catch (IOException e) {
            hasException = true;
            Log.e(TAG, "copyFile IOException found " + CameraUtil.getExceptionMessage(e));
        } finally {
            closeStream(inputStream);
            closeStream(fileOutputStream);
        }
        return !hasException;
    }

    /**
     * Returns true for an existing directory or one mkdirs creates; an existing regular file gives
     * false.
     */
    private static boolean createOrExistsDir(File file) {
        return null != file && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * Asks the provider to release what it exposed at uriString; nothing is sent for a null or
     * empty string.
     */
    private static void delTempFile(Uri uri, Context context, @Nullable String uriString) {
        if (!TextUtils.isEmpty(uriString)) {
            Bundle bundle = new Bundle();
            bundle.putString("delTempFileUri", uriString);
            context.getContentResolver().call(uri, "delete_movie_resource", null, bundle);
        }
    }

    /**
     * Returns SUCCESS when at least one file entry was extracted. It returns PARAM_ERROR for bad
     * arguments, BUNDLE_NULL when no URI came back, COPY_ERROR when the temp copy fails,
     * UNZIP_ERROR when unzip yields no files or fails, and HAS_EXCEPTION when opening a stream
     * throws.
     */
    @SuppressWarnings("PMD.DataflowAnomalyAnalysis")
    public static int decryptAndUnzipResource(@Nullable Context context, @Nullable String inputFilePath,
                                              @Nullable String outputPath,
                                              @Nullable String packageName) {
        ZipInputStream zipInputStream = null;
        int unzipCount;
        InputStream inputStream = null;
        Log.i(TAG, "decryptAndUnzipResource");

        if (!parametersValid(context, inputFilePath, outputPath)) {
            return PARAM_ERROR;
        }

        String uriString = getDecryptPathUri(context, inputFilePath, packageName, URI);
        // Null means no reply, no decryptPathUri key or an unknown provider; an empty string
        // instead selects reading the input file as a plain zip.
        if (null == uriString) {
            return BUNDLE_NULL;
        }

        File tempFile = null;
        try {
            if (TextUtils.isEmpty(uriString)) {
                Log.i(TAG, "decryptPath is empty");
                zipInputStream = new ZipInputStream(new FileInputStream(inputFilePath));
            } else {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(uriString));
                // The temp copy is placed in the output directory: for example /a/b/tpl.zip
                // becomes tpl.zip_<millis>.temp.
                tempFile = new File(outputPath + File.separator + getFileName(inputFilePath)
                        + "_" + System.currentTimeMillis() + ".temp");

                if (!copyFile(inputStream, tempFile)) {
                    return COPY_ERROR;
                }
                zipInputStream = new ZipInputStream(new FileInputStream(tempFile));
            }

            unzipCount = unzip(zipInputStream, outputPath);
            Log.i(TAG, " unzip count " + unzipCount);
            deleteTempFiles(context, uriString, tempFile);
            // unzip yields the file count or -1, so zero files and failures both become
            // UNZIP_ERROR.
            return unzipCount > 0 ? SUCCESS : UNZIP_ERROR;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "content provider uri is not known");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException found");
        } finally {
            closeStream(zipInputStream);
            closeStream(inputStream);
        }
        return HAS_EXCEPTION;
    }

    private static void deleteTempFiles(Context context, @Nullable String uriString, @Nullable File tempFile) {
        delTempFile(URI, context, uriString);
        if (tempFile != null) {
            Log.i(TAG, "deleteResult = " + tempFile.delete());
        }
    }

    private static Bundle getBundle(String inputFilePath, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("inputFilePath", inputFilePath);
        bundle.putString("packageName", packageName);
        return bundle;
    }

    /**
     * Sends the input path and package name to get_movie_resource and reads decryptPathUri from
     * the reply.
     */
    private static String getDecryptPathUri(Context context, String inputFilePath, String packageName, Uri uri) {
        String decryptPathUri = null;
        Bundle bundle = getBundle(inputFilePath, packageName);
        try {
            Bundle resultBundle = context.getContentResolver().call(uri, "get_movie_resource", null, bundle);
            if (null == resultBundle) {
                Log.e(TAG, "bundle is null");
                return decryptPathUri;
            }
            decryptPathUri = resultBundle.getString("decryptPathUri");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "uri is not known");
        }
        return decryptPathUri;
    }

    /**
     * Returns the text after the last separator, so /a/b/tpl.zip gives tpl.zip; a path with no
     * separator, or an empty or null path, comes back unchanged.
     */
    private static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        int sepIndex = filePath.lastIndexOf(File.separator);
        if (sepIndex != -1) {
            filePath = filePath.substring(sepIndex + 1);
        }
        return filePath;
    }

    /**
     * Leaves an empty regular file: an existing one is deleted, missing parent directories are
     * created, then a new file is made. Failed deletes or mkdirs are only logged; only
     * createNewFile can throw.
     */
    private static void makeFile(File extractFile) throws IOException {
        if (extractFile.exists()) {
            boolean deleteFile = extractFile.delete();
            Log.i(TAG, "deleteFile is" + deleteFile);
        }

        if (!extractFile.getParentFile().exists()) {
            boolean isMkDirSucceed = extractFile.getParentFile().mkdirs();
            Log.i(TAG, "isMkDirSucceed=" + isMkDirSucceed);
        }

        if (!extractFile.isFile()) {
            boolean isCreateFileSucceed = extractFile.createNewFile();
            Log.i(TAG, "isCreateFileSucceed=" + isCreateFileSucceed);
        }
    }

    /**
     * Creates the output directory if it is missing, so passing this check means outputPath is a
     * directory.
     */
    private static boolean parametersValid(Context context, String inputFilePath,
                                           String outputPath) {
        if (null == context) {
            Log.e(TAG, "context == null");
            return false;
        }

        if (TextUtils.isEmpty(inputFilePath) || TextUtils.isEmpty(outputPath)) {
            Log.e(TAG, "inputFilePath or outputPath is empty");
            return false;
        }

        File outputFileDir = new File(outputPath);
        if (!createOrExistsDir(outputFileDir)) {
            Log.e(TAG, "outputFileDir is not directory");
            return false;
        }
        return true;
    }

    /**
     * Returns the canonical path only when it is outDir itself or lies beneath it. An entry like
     * ../x canonicalizes outside and throws IllegalStateException, which unzip does not catch.
     */
    private static String sanitzeFileName(String fileName, String outDir) throws IOException {
        String canonicalPath = new File(outDir, fileName).getCanonicalPath();
        String canonicalDir = new File(outDir).getCanonicalPath();
        // The prefix test includes the separator, so a sibling directory whose name starts with
        // outDir's name does not pass.
        if (canonicalPath.equals(canonicalDir) || canonicalPath.startsWith(canonicalDir + File.separator)) {
            return canonicalPath;
        }
        throw new IllegalStateException("File is outside extraction target directory.");
    }

    /**
     * Extracts entries in stream order and returns the count of file entries, or UNKNOWN_ERROR on
     * a limit breach or IOException. totalBytes carries across entries, so the size cap covers the
     * whole archive. Files already written stay on disk.
     */
    @SuppressWarnings({"PMD.AvoidInstantiatingObjectsInLoops", "PMD.AvoidBranchingStatementAsLastInLoop"})
    private static int unzip(ZipInputStream zipInputStream, String outputPath) {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileOutputStream fileOutputStream = null;
        ZipEntry zipEntry;
        int totalBytes = 0;
        int zipEntryCount = 0;
        try {
            zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                String fileName = sanitzeFileName(zipEntry.getName(), outputPath);
                Log.i(TAG, "unzip() zipentry: " + zipEntry);
                File extractFile = new File(fileName);

                boolean mkdirFileSuc;
                if (!zipEntry.isDirectory()) {
                    makeFile(extractFile);
                    fileOutputStream = new FileOutputStream(extractFile, false);
                    totalBytes = writeExtractFileStream(totalBytes, zipInputStream, fileOutputStream, buffer);
                    zipInputStream.closeEntry();
                    closeStream(fileOutputStream);
                } else {
                    mkdirFileSuc = extractFile.mkdirs();
                    Log.i(TAG, "unzip() mkdirFileSuc: " + mkdirFileSuc);
                    // directory entries are not counted towards the limits
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }

                // Limits are checked after an entry is fully written and counted, so the 1025th
                // file entry is still written before the count check fails.
                zipEntry = zipInputStream.getNextEntry();
                zipEntryCount++;
                if (totalBytes > TOO_BIG) {
                    Log.w(TAG, "too big file to be unzipped, unzip failure");
                    return UNKNOWN_ERROR;
                }

                if (zipEntryCount > TOO_MANY) {
                    Log.w(TAG, "too many files to be unzipped, unzip failure");
                    return UNKNOWN_ERROR;
                }
            }

            return zipEntryCount;
        } catch (IOException e) {
            Log.e(TAG, "unzip IOException occured. ", e);
        } finally {
            closeStream(zipInputStream);
            closeStream(fileOutputStream);
        }
        return UNKNOWN_ERROR;
    }

    /**
     * Adds this entry's bytes to totalBytes. Because the check runs before each write, the total
     * can overshoot by up to one buffer: from TOO_BIG - 800, one 2048-byte write reaches TOO_BIG +
     * 1248, and the rest of the entry is left unwritten.
     */
    private static int writeExtractFileStream(int totalBytes, ZipInputStream zipInputStream,
                                              FileOutputStream fileOutputStream,
                                              byte[] buffer) throws IOException {
        int length = zipInputStream.read(buffer, 0, BUFFER_SIZE);
        int writtenBytes = totalBytes;
        // the limit is checked against the running total written so far
        while (writtenBytes <= TOO_BIG && length > -1) {
            fileOutputStream.write(buffer, 0, length);
            writtenBytes += length;
            length = zipInputStream.read(buffer, 0, BUFFER_SIZE);
        }
        return writtenBytes;
    }
}
