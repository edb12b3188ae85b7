package com.huawei.camera.util;

import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "CAMERA3_" + FileUtil.class.getSimpleName();

    /**
     * Close the Closeable object and ignores all exception.
     *
     * @param c the object can be closed.
     */
    public static void closeSilently(Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (Throwable t) {
                Log.e(TAG, String.format("closeSilently got exception: %s", t.getMessage()));
            }
        }
    }

    /**
     * Make the directory first if it not exist. check if the directory is
     * writable otherwise.
     *
     * @param directory the directory to check.
     * @return true when the directory is available to for writing, otherwise
     *         false.
     */
    public static boolean makeAndCheckDirectory(String directory) {
        boolean ret = false;
        // A null or empty path returns false without touching the file system.
        if (!StringUtil.isEmptyString(directory)) {
            File dirFile = new File(directory);
            // An existing path may be a plain file, so the directory check afterwards is still
            // needed. It covers both the existing and the newly created case.
            if (dirFile.exists() || dirFile.mkdirs()) {
                return dirFile.isDirectory() && dirFile.canWrite();
            } else {
                Log.e(TAG, String.format("mkdir %s error.", directory));
            }
        }
        return ret;
    }

    /**
     * Create a new file.
     *
     * @param file the path of the file.
     * @return true if createNewFile successful, false otherwise.
     */
    public static boolean createFile(String file) {
        boolean ret = false;
        if (!StringUtil.isEmptyString(file)) {
            File dstFile = new File(file);
            try {
                boolean result = dstFile.createNewFile();
                if(result){
                    Log.i(TAG,"Create new file successlly.");
                } else {
                    Log.i(TAG,"The file has been existed.");
                }
                // Success means the file exists afterwards, whether it was just created or already
                // there.
                ret = true;
            } catch (Exception e) {
                Log.e(TAG,"createFile Exception!!");
            }
        }
        return ret;
    }

    /**
     * Check whether the file is available. which means it exist and is writable
     *
     * @param file the path of the file.
     * @return true if the file exist and is writable, false otherwise.
     */
    public static boolean isFileAvailable(String file) {
        boolean ret = false;
        if (!StringUtil.isEmptyString(file)) {
            File dstFile = new File(file);
            ret = dstFile.exists() && dstFile.isFile() && dstFile.canWrite();
        }
        return ret;
    }

    /**
     * Check whether the file exists and is a regular file.
     *
     * @param file the path of the file.
     * @return true if the file exist and is a regular file, false otherwise.
     */
    public static boolean isFileExist(String file) {
        boolean ret = false;
        if (!StringUtil.isEmptyString(file)) {
            File dstFile = new File(file);
            ret = dstFile.exists() && dstFile.isFile();
        }
        return ret;
    }

    /**
     * Delete the file.it will ignore the exception.
     * @param path temp file path
     */
    public static void deleteFile(String path) {
        if (!StringUtil.isEmptyString(path)) {
            File dstFile = new File(path);
            // If the delete fails, deletion is deferred until the VM exits rather than reported.
            // The caller gets no result either way.
            boolean isordi = dstFile.delete();
            if (!isordi) {
                Log.w(TAG, "delete fail, use the deleteOnExit");
                dstFile.deleteOnExit();
            }
        }
    }

    /**
     * Reads the whole file into memory and returns null when it can't be opened or read. An empty
     * file yields a zero-length array, not null.
     */
    public static byte[] readBytes(String fileName) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(fileName);
            bis = new BufferedInputStream(fis);
            bos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "read bytes error!" + e.getMessage());
        } finally {
            // Closing the buffered stream also closes the underlying one. The extra close calls
            // are harmless and cover a constructor that throws partway.
            closeSilently(bis);
            closeSilently(fis);
            closeSilently(bos);
        }
        return null;
    }

    /**
     * write data to the file path.
     *
     * @param data data for the file.
     * @param path the file path.
     * @return true if successful, false otherwise.
     */
    public static boolean writeFile(byte[] data, String path) {
        // The parent directory is created first. A bare file name has no parent, and
        // makeAndCheckDirectory rejects it, so such a path always returns false.
        File dstFile = new File(path);
        String directory = dstFile.getParent();
        if (!makeAndCheckDirectory(directory)) {
            Log.e(TAG, String
                    .format("writeFile directory isnot available path : %s", directory));
            return false;
        }

        FileOutputStream out = null;
        try {
            long start = System.currentTimeMillis();
            out = new FileOutputStream(path);
            out.write(data);
            Log.v(TAG, String.format("writeFile path:%s , cost: %d",
                    path, (System.currentTimeMillis() - start)));
            return true;
        } catch (Exception ex) {
            // On a failed write, the partial file is removed so a truncated file isn't left
            // behind.
            deleteFile(path);
            Log.e(TAG, String.format("writeFile path:%s , got exception %s",
                    path, ex.getMessage()));
        } finally {
            closeSilently(out);
        }
        return false;
    }

    /**
     * Unlike writeFile, this neither creates parent directories nor reports failure. Errors are
     * only logged.
     */
    public static void write(byte[] data, String path,boolean append) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path, append);
            out.write(data);
        } catch (IOException ex) {
            Log.d(TAG, ex.getMessage());
        } finally {
            if( out != null){
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.d(TAG, ex.getMessage());
                }
            }
        }
    }
    /**
     * convert int array to byte array.
     *
     * @param values the int array.
     * @return the byte array.
     */
    public static byte[] convertIntArrToByteArr(int[] values) {
        // Each int takes four bytes, so the output is always exactly four times the input length.
        // A null array throws.
        byte dst[] = new byte[values.length * 4];
        for (int i = 0, j = 0; i < values.length; i++, j += 4) {
            // Bytes are written big-endian, most significant first. For example, 0x01020304
            // becomes 01 02 03 04 and -1 becomes FF FF FF FF.
            dst[j] = (byte) ((values[i] >>> 24) & 0xFF);
            dst[j + 1] = (byte) ((values[i] >>> 16) & 0xFF);
            dst[j + 2] = (byte) ((values[i] >>> 8) & 0xFF);
            dst[j + 3] = (byte) ((values[i] >>> 0) & 0xFF);
        }
        return dst;
    }

    /**
     * Rename the file.
     *
     * @param oldPathName the old file name with path.
     * @param newPathName the new file name with path.
     * @return true if File renameTo success. false otherwise.
     */
    public static boolean rename(String oldPathName, String newPathName) {
        File oldFile = new File(oldPathName);
        File njewFile = new File(newPathName);
        return oldFile.renameTo(njewFile);
    }

    /**
     * This function is used to get available external space.
     *
     * @param path the path of external storage.
     * @return the available space in bytes, or -1 if the path is not
     *         available or cannot be read.
     */
    public static long getAvailableSpace(String path) {
        Log.begin(TAG, "FileUtil.getAvailableSpace");

        try {
            // Creates the directory if it is missing, so querying space has the side effect of a
            // mkdir.
            if (!makeAndCheckDirectory(path)) {
                Log.end(TAG, "FileUtil.getAvailableSpace -1");
                return -1;
            }
            // Accessing the storage may fail, so guard StatFs separately.
            try {
                StatFs stat = new StatFs(path);
                // The cast to long comes before the multiply, so large volumes don't overflow int.
                // For example, 1,000,000 blocks × 4096 bytes gives 4,096,000,000.
                long space = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
                Log.i(TAG, "storage path" + path + " space:" + space);

                Log.end(TAG, "FileUtil.getAvailableSpace " + space);
                return space;
            } catch (Exception ex) {
                Log.i(TAG, "Fail to access external storage", ex);
            }
        } catch (Exception ex) {
            // we can't read the sdcard path.
        }

        Log.end(TAG, "FileUtil.getAvailableSpace");
        return -1;
    }

    /**
     * This function is used to delete the video temp file.
     *
     * @param captureFilePath the filename passed to recorder.
     * @param videoFileDescriptor the file descriptor passed to recorder.
     */
    public static void deleteVideoTempFile(String captureFilePath,
            FileDescriptor videoFileDescriptor) {
        // Only a path is deleted. A file descriptor alone is left for its owner to handle, and an
        // error is logged only when both arguments are null.
        if (null != captureFilePath) {
            deleteFile(captureFilePath);
        } else if (null == videoFileDescriptor) {
            Log.e(TAG, "deleteVideoTempFile all parameters are null.");
        }
    }

    /**
     * delete dir and sub dir.
     * @param dirFile dir to delete
     * @return true if the dir and all its contents were deleted, false otherwise.
     */
    public static boolean deleteDir(File dirFile) {
        // Recursion is depth first: the contents must go before the directory itself can be
        // deleted. The first failure stops the walk and may leave a partial tree.
        if (!clearDir(dirFile)) {
            return false;
        }

        return dirFile.delete();
    }

    /**
     * delete the contents of the dir and keep the dir itself.
     * @param dirFile the dir
     * @return true if all contents were deleted, false otherwise.
     */
    public static boolean clearDir(File dirFile) {
        // A null argument returns false. A non-directory, such as a plain file, returns true, so
        // deleteDir then deletes it as a file.
        if (dirFile != null) {
            if (dirFile.isDirectory()) {
                String[] children = dirFile.list();
                // list() returns null if the directory can't be read, which would throw here.
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dirFile, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Move file to the directory.
     * @param filePath the file path.
     * @param dstDir the destination directory.
     * @return null if move file error, the destination file if move successful.
     */
    public static File moveFile(String filePath, String dstDir) {
        File srcFile = new File(filePath);
        File dstFile = null;
        if (srcFile.exists() && srcFile.isFile()) {
            String fileName = srcFile.getName();
            // renameTo only works within one file system, so a cross-volume move returns null.
            dstFile = new File(dstDir + File.separator + fileName);
            boolean ret = srcFile.renameTo(dstFile);
            if (!ret) {
                dstFile = null;
            }
        }
        return dstFile;
    }

    /**
     * List the files in the special path.
     *
     * @param dirPath the directory path.
     * @param filterName the file name filter String.
     * @return null if dirPath is a file or path not exist,the file array
     *         otherwise.
     */
    public static File[] listFiles(String dirPath, final String filterName) {
        File dir = new File(dirPath);
        File[] files = null;
        // Returns null for a missing path or a plain file. Only names starting with filterName are
        // kept, and an empty filter matches everything.
        if (dir.exists() && !dir.isFile()) {
            files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dirFile, String filename) {
                    return filename.startsWith(filterName);
                }
            });
        }
        return files;
    }
}
