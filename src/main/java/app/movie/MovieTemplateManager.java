/*
 * Turns a movie template package into files in a directory. decryptAndUnzipResource validates its
 * arguments and asks the theme content provider for a copy of the input, returned as
 * decryptPathUri. It copies that stream to a temporary file, unzips the file through unzip2, then
 * asks the provider to delete its copy and removes the temporary file. unzip2 places each entry
 * via resolveZipEntryPath and prepareFile, and stops past 52428800 bytes in total or 1024 files.
 * Results are integer codes: 0 on success and a distinct negative value for each failure point.
 */
package app.movie;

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

public final class MovieTemplateManager
{
    /**
     * Provider URI used both to obtain and to delete the decrypted copy.
     */
    private static final Uri themeUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme");
    
    /**
     * Returns the number of non-directory entries written, or -1 on an IOException or when a limit
     * is exceeded; directory entries are created but not counted. It closes zipInputStream itself.
     */
    private static int unzip2(ZipInputStream zipInputStream, String outputFileDir)
    {
        FileOutputStream out = null;
        try
        {
            ZipEntry zipEntry = null;
            byte[] buf = new byte[2048];
            int fileSize = 0;
            int fileCount = 0;
            zipEntry = zipInputStream.getNextEntry();
            // Both limits are checked before each entry, so the loop stops once the total exceeds
            // 52428800 bytes or the count reaches 1025; the checks after the loop turn either case
            // into -1.
            while (zipEntry != null && fileSize <= 52428800 && fileCount <= 1024)
            {
                // Throws IllegalStateException for an entry that resolves outside outputFileDir;
                // only IOException is caught here, so it propagates out of this method.
                String outputFilePath = resolveZipEntryPath(zipEntry.getName(), outputFileDir);
                Log.i("MovieTemplateManager", "unzip() zipentry: " + zipEntry);
                File file = new File(outputFilePath);
                if (zipEntry.isDirectory())
                {
                    File mkdirFile = new File(outputFilePath);
                    Log.i("MovieTemplateManager", "unzip() mkdirFileSuc: " + mkdirFile.mkdirs());
                    zipEntry = zipInputStream.getNextEntry();
                }
                else
                {
                    prepareFile(file);
                    // The previous entry's stream is closed before out is reassigned; the finally
                    // block closes the last one.
                    closeStream(out);
                    out = new FileOutputStream(file, false);
                    int len = 0;
                    len = zipInputStream.read(buf, 0, 2048);
                    // Example: with 52,420,000 bytes already written, a 20,000-byte entry crosses
                    // 52428800 after five 2048-byte chunks. The inner loop breaks with the file
                    // partly written, fileSize takes the new total, and the outer loop exits to
                    // return -1.
                    int newFileSize = fileSize;
                    // the limit is checked against the running total while this entry is written
                    while (len > -1)
                    {
                        out.write(buf, 0, len);
                        newFileSize += len;
                        if (newFileSize > 52428800)
                            break;
                        len = zipInputStream.read(buf, 0, 2048);
                    }
                    // Also reached after a break, skipping the rest of that entry before the next
                    // getNextEntry.
                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                    // Counted after the entry, so an entry cut short by the size limit still
                    // counts.
                    fileCount++;
                    fileSize = newFileSize;
                }
            }
            if (fileSize > 52428800)
            {
                Log.w("MovieTemplateManager", "too big file to be unzipped, unzip failure");
                return -1;
            }
            if (fileCount > 1024)
            {
                Log.w("MovieTemplateManager", "too many files to be unzipped, unzip failure");
                return -1;
            }
            return fileCount;
        }
        catch (IOException ioe)
        {
            Log.e("MovieTemplateManager", "unzip IOException occured. ", ioe);
            return -1;
        }
        finally
        {
            closeStream(zipInputStream);
            closeStream(out);
        }
    }
    
    /**
     * Return codes: -1 for a null context, an empty path or an unusable output directory; -2 when
     * the provider yields no path; -3 when unzip2 returns 0 or -1; -4 for an unknown provider URI
     * or a missing file; -5 when the temporary copy fails; 0 when at least one file was extracted.
     */
    public static int decryptAndUnzipResource(@Nullable Context context, @Nullable String inputFilePath, @Nullable String outputPath)
    {
        Log.i("MovieTemplateManager", "decryptAndUnzipResource");
        boolean res = true;
        if (context == null)
        {
            res = false;
            Log.e("MovieTemplateManager", "context == null");
        }
        else if (TextUtils.isEmpty(inputFilePath) || TextUtils.isEmpty(outputPath))
        {
            res = false;
            Log.e("MovieTemplateManager", "inputFilePath or outputPath is empty");
        }
        else
        {
            File outputFileDir = new File(outputPath);
            // An existing path must already be a directory; a missing one is created along with
            // its parents.
            res = outputFileDir.exists() ? outputFileDir.isDirectory() : outputFileDir.mkdirs();
            if (!res)
                Log.e("MovieTemplateManager", "outputFileDir is not directory");
        }
        
        if (!res)
            return -1;
        
        Uri uri = themeUri;
        Bundle bundle = new Bundle();
        bundle.putString("inputFilePath", inputFilePath);
        bundle.putString("packageName", "com.huawei.camera");
        String decryptPathUri = null;
        try
        {
            // A null result bundle and an IllegalArgumentException from the call both leave
            // decryptPathUri null, which returns -2.
            Bundle resultBundle = context.getContentResolver().call(uri, "get_movie_resource", null, bundle);
            if (resultBundle != null)
                decryptPathUri = resultBundle.getString("decryptPathUri");
            else
                Log.e("MovieTemplateManager", "bundle is null");
        }
        catch (IllegalArgumentException iae)
        {
            Log.e("MovieTemplateManager", "uri is not known");
        }
        
        if (decryptPathUri == null)
            return -2;
        InputStream tempInputStream = null;
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        File tempFile = null;
        try
        {
            // An empty but non-null path means the input file is unzipped as it is, without a
            // temporary copy.
            if (TextUtils.isEmpty(decryptPathUri))
            {
                Log.i("MovieTemplateManager", "decryptPath is empty");
                tempInputStream = new FileInputStream(inputFilePath);
                zipInputStream = new ZipInputStream(tempInputStream);
            }
            else
            {
                inputStream = context.getContentResolver().openInputStream(Uri.parse(decryptPathUri));
                // The temporary name is the input's last path segment plus an underscore, the
                // current time in milliseconds and .temp. For example, input /a/b/t.zip gives
                // outputPath/t.zip_<millis>.temp, inside the extraction directory.
                tempFile = new File(outputPath + File.separator + 
                        (TextUtils.isEmpty(inputFilePath) ? inputFilePath : inputFilePath.substring(inputFilePath.lastIndexOf(File.separator) + 1)) + "_" + System.currentTimeMillis() + ".temp");
                // copyFile closes inputStream whatever the outcome; a failed copy returns -5 here.
                if (copyFile(tempFile, inputStream))
                {
                    tempInputStream = new FileInputStream(tempFile);
                    zipInputStream = new ZipInputStream(tempInputStream);
                }
                else
                {
                    return -5;
                }
            }
            int unzipResult = unzip2(zipInputStream, outputPath);
            Log.i("MovieTemplateManager", " unzip count " + unzipResult);
            // Cleanup runs only after unzip2 returns normally.
            deleteTempResources(context, decryptPathUri, tempFile);
            // Zero extracted files counts as a failure, the same as -1.
            return unzipResult > 0 ? 0 : -3;
        }
        catch (IllegalArgumentException iae)
        {
            Log.e("MovieTemplateManager", "content provider uri is not known");
            return -4;
        }
        catch (FileNotFoundException fe)
        {
            Log.e("MovieTemplateManager", "FileNotFoundException found");
            return -4;
        }
        finally
        {
            closeStream(tempInputStream);
            closeStream(inputStream);
            closeStream(zipInputStream);
        }
    }
    
    /**
     * Asks the provider to delete its copy only when a non-empty path was returned, then removes
     * the local temporary file if one was made.
     */
    private static void deleteTempResources(Context context, String decryptPathUri, File tempFile)
    {
        if (!TextUtils.isEmpty(decryptPathUri))
        {
            Bundle bundle = new Bundle();
            bundle.putString("delTempFileUri", decryptPathUri);
            context.getContentResolver().call(themeUri, "delete_movie_resource", null, bundle);
        }
        if (tempFile != null)
        {
            boolean deleteResult = tempFile.delete();
            Log.i("MovieTemplateManager", "deleteResult = " + deleteResult);
        }
    }
    
    private static String resolveZipEntryPath(String zipEntryName, String outputFileDir)
                    throws IOException
    {
        // Canonical paths resolve .. segments and symbolic links; for example, entry ../x under
        // /data/out becomes /data/x, which fails the check below and throws.
        File tempFile = new File(outputFileDir, zipEntryName);
        String tempFilePath = tempFile.getCanonicalPath();
        String outputDirPath = new File(outputFileDir).getCanonicalPath();
        // Appending the separator keeps a sibling such as /data/outside from passing as being
        // inside /data/out.
        if (!tempFilePath.startsWith(outputDirPath + File.separator) && !tempFilePath.equals(outputDirPath))
        {
            throw new IllegalStateException("File is outside extraction " + "target directory.");
        }
        return tempFilePath;
    }
    
    /**
     * Leaves an empty file at the path: an existing one is deleted, missing parent directories are
     * made, and a new file is created; failures are only logged.
     */
    private static void prepareFile(File file)
        throws IOException
    {
        if (file.exists())
        {
            boolean delete = file.delete();
            Log.i("MovieTemplateManager", "deleteFile is" + delete);
        }
        if (!file.getParentFile().exists())
        {
            boolean mkdirs = file.getParentFile().mkdirs();
            Log.i("MovieTemplateManager", "isMkDirSucceed=" + mkdirs);
        }
        if (!file.isFile())
        {
            boolean isFile = file.createNewFile();
            Log.i("MovieTemplateManager", "isCreateFileSucceed=" + isFile);
        }
    }
    
    /**
     * Copies in 1024-byte chunks and returns whether the copy finished; both streams are closed in
     * the finally block, and a null stream returns false without creating the file.
     */
    private static boolean copyFile(File outputPutFile, InputStream inputStream)
    {
        FileOutputStream out = null;
        if (inputStream == null)
        {
            return false;
        }
        try
        {
            out = new FileOutputStream(outputPutFile);
            byte[] buf = new byte[1024];
            int len = inputStream.read(buf);
            while (len != -1)
            {
                out.write(buf, 0, len);
                len = inputStream.read(buf);
            }
            Log.i("MovieTemplateManager", "copyFile done.");
            return true;
        }
        catch (FileNotFoundException fe)
        {
            Log.e("MovieTemplateManager", "copyFile FileNotFoundException found");
            return false;
        }
        catch (IOException ioe)
        {
            Log.e("MovieTemplateManager", "copyFile IOException found " + CameraUtil.getExceptionMessage(ioe));
            return false;
        }
        finally
        {
            closeStream(inputStream);
            closeStream(out);
        }
    }
    
    /**
     * Null-tolerant close that logs and swallows IOException, so the finally blocks that call it
     * never throw from closing.
     */
    private static void closeStream(Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                Log.e("MovieTemplateManager", "closeStream IOException.");
            }
        }
    }
}
