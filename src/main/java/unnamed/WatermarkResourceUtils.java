/*
 * Static helpers that fetch, unpack and catalog camera watermark font resources, mostly by calling
 * a theme-manager content provider through ContentResolver.call on one fixed URI.
 * decryptAndUnzipResource drives the main path: it asks the provider for a paster-font file and
 * streams it through copyFile into a temp file inside the output directory. It then unzips it
 * there and asks the provider via deleteTempFile to drop its copy; on most failures it clears the
 * output with deleteFile and deleteDirectory. queryLocalWmResources scans the flowerFont and
 * pasterFont folders under the app files directory, keeping those checkFlowerTextValid accepts and
 * versioning them through getLocalVersion.
 */
package unnamed;

import com.huawei.camera.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import archive.ZipUtils;

import com.huawei.secure.android.common.intent.IntentUtils;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.secure.android.common.util.LogsUtil;
import com.huawei.secure.android.common.util.SafeString;



import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WatermarkResourceUtils {
    /**
     * Tag of every log line in this class: "WM_" followed by the simple class name.
     */
    public static final String logTag = "WM_".concat(WatermarkResourceUtils.class.getSimpleName());
    public static ManagerInitializer sharedState = null;

    public interface ProgressCallback {
    }

    public interface ResultCallback {
    }

    /**
     * Told when a theme resource group has been loaded.
     */
    public interface Callback {
        /**
         * Called with the loaded group.
         *
         * @param group the loaded theme group
         */
        void onResourceLoaded(ThemeGroupBean group);
    }

    /**
     * Fetches the paster font package from the theme manager, copies it to a temp file and unzips it
     * into the output directory.
     *
     * @return 0 on success, a negative code on failure
     */
    public static int decryptAndUnzipResource(Context context, String inputFilePath, String outputPath,
            String packageName, String subType) {
        // Starts as the full input path; it is cut below to the last path segment and used only to
        // name the temp file.
        String fileName = inputFilePath;
        long startTime = System.currentTimeMillis();
        // An empty path of either kind returns -1 before any directory or provider work.
        if (TextUtils.isEmpty(inputFilePath) || TextUtils.isEmpty(outputPath)) {
            LogsUtil.f(logTag, "inputFilePath or outputPath is empty");
            return -1;
        }
        File outputDir = FileUtils.newFile(outputPath);
        // An existing directory is reused; an existing regular file at outputPath, or a failed
        // mkdirs, makes the call return -1.
        boolean isDirReady = outputDir.exists() ? outputDir.isDirectory() : outputDir.mkdirs();
        if (!isDirReady) {
            LogsUtil.f(logTag, "outputFileDir is not directory");
            return -1;
        }
        // Same provider URI as the login, membership and paster-support queries below.
        Uri sUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme");
        Bundle param = new Bundle();
        param.putString("zipPackageName", inputFilePath);
        param.putString("subType", subType);
        // packageName is sent only when non-null, while zipPackageName carries the raw input path,
        // not the cut file name.
        if (packageName != null) {
            param.putString("packageName", packageName);
        }
        File tempFile = null;
        FileInputStream inputStream = null;
        int resultCode;
        try {
            // Failure codes: -2 null reply, -6 no pasterFontPathUri, -5 copy failed, -3 unzip gave
            // no entries, -4 any exception. All but -5 delete the whole output directory,
            // including files that were there before this call.
            Bundle bundle = context.getContentResolver().call(sUri, "get_paster_font_resource", null, param);
            if (bundle == null) {
                deleteFile(outputDir);
                return -2;
            }
            String pasterFontPathUri = bundle.getString("pasterFontPathUri");
            if (TextUtils.isEmpty(pasterFontPathUri)) {
                deleteFile(outputDir);
                return -6;
            }
            // Any exception while opening or reading the provider's file lands in the Exception
            // handler and returns -4.
            ParcelFileDescriptor descriptor = context.getContentResolver()
                    .openFileDescriptor(Uri.parse(pasterFontPathUri), "r");
            inputStream = new FileInputStream(descriptor.getFileDescriptor());
            if (!TextUtils.isEmpty(inputFilePath)) {
                // Example: "fonts/heart.zip" becomes "heart.zip"; a path without a separator is
                // used whole.
                int lastIndexOf = inputFilePath.lastIndexOf(File.separator);
                if (lastIndexOf != -1) {
                    fileName = SafeString.substring(inputFilePath, lastIndexOf + 1);
                }
            }
            // The temp file sits inside outputPath itself with ".zip" replaced by nothing, e.g.
            // "<outputPath>/heart_<millis>.temp"; the timestamp keeps repeated calls from reusing
            // one name.
            tempFile = FileUtils.newFile(outputPath + File.separator + SafeString.replace(fileName, ".zip", "")
                    + "_" + System.currentTimeMillis() + ".temp");
            // copyFile closes inputStream in its own finally block whether the copy succeeds or
            // not.
            if (!copyFile(inputStream, tempFile)) {
                resultCode = -5;
            } else {
                List<?> unzipList = ZipUtils.unzip(tempFile.getCanonicalPath(), outputPath);
                LogsUtil.h(logTag, " unzip result " + unzipList);
                // The provider is asked to delete its copy only once an unzip was attempted, not
                // after a failed copy or an exception.
                deleteTempFile(context, sUri, pasterFontPathUri, subType);
                // Success requires a non-null, non-empty entry list; an unzip returning null or
                // nothing counts as -3.
                if (unzipList != null && unzipList.size() > 0) {
                    LogsUtil.d(logTag, "decryptAndUnzipResource cost= "
                            + (System.currentTimeMillis() - startTime) + "ms");
                    resultCode = 0;
                } else {
                    deleteFile(outputDir);
                    resultCode = -3;
                }
            }
        } catch (Exception exception) {
            LogsUtil.f(logTag, "decryptAndUnzipResource Exception:" + exception.getMessage());
            if (tempFile != null) {
                LogsUtil.h(logTag, "deleteResult = " + tempFile.delete());
            }
            closeStream(inputStream);
            deleteFile(outputDir);
            return -4;
        } catch (Throwable throwable) {
            if (tempFile != null) {
                LogsUtil.h(logTag, "deleteResult = " + tempFile.delete());
            }
            closeStream(inputStream);
            throw throwable;
        }
        // Reached only for codes 0, -3 and -5, where tempFile is always set because every earlier
        // exit returns; the temp file is removed in all three.
        LogsUtil.h(logTag, "deleteResult = " + tempFile.delete());
        closeStream(inputStream);
        return resultCode;
    }

    /**
     * Returns the version field of the parsed description file; only a missing file is caught and
     * yields an empty string, and the stream is closed on every path.
     */
    public static String getLocalVersion(String descriptionPath) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(descriptionPath);
            return DescriptionParser.parse(inputStream).version;
        } catch (FileNotFoundException exception) {
            LogsUtil.d(logTag, "getLocalVersion exception:" + exception.getMessage());
        } finally {
            closeStream(inputStream);
        }
        return "";
    }

    /**
     * Asks the provider to delete the file behind delTempFileUri, tagged with subType; an empty
     * URI sends nothing, and any exception from the call is logged and swallowed.
     */
    public static void deleteTempFile(Context appContext, Uri pasterFontUri, String delTempFileUri, String subType) {
        if (!TextUtils.isEmpty(delTempFileUri)) {
            Bundle tempBundle = new Bundle();
            tempBundle.putString("delTempFileUri", delTempFileUri);
            tempBundle.putString("subType", subType);
            try {
                appContext.getContentResolver().call(pasterFontUri, "delete_paster_resource", null, tempBundle);
            } catch (Exception e) {
                LogsUtil.f(logTag, "delTempFile exception:" + e.getMessage());
            }
        }
    }

    /**
     * An empty url, or a null context, returns without starting anything.
     */
    public static void openVipPage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            LogsUtil.d(logTag, "vipUrl is empty");
            return;
        }
        try {
            SafeIntent safeIntent = new SafeIntent(new Intent());
            if (context == null) {
                return;
            }
            // The data URI joins two string resources with query parameters: type=6, from as this
            // package, appid from ReceiverUtils.getPackageCategoryCode, the url exactly as passed,
            // and a fixed version string.
            safeIntent.setData(Uri.parse(context.getResources().getString(R.string.theme_manager) + context.getResources().getString(R.string.theme_vip_mall_activity) + "&type=6&from=" + context.getPackageName() + "&appid=" + ReceiverUtils.getPackageCategoryCode(context) + "&url=" + url + "&version=" + "10.0.10.300"));
            safeIntent.addFlags(268435456);
            // With the package set, only the theme manager app can resolve this intent; an
            // IllegalArgumentException is caught and logged.
            safeIntent.setPackage("com.huawei.android.thememanager");
            IntentUtils.safeStartActivity(context, safeIntent);
        } catch (IllegalArgumentException e) {
            LogsUtil.d(logTag, "e:" + e.getMessage());
        }
    }

    /**
     * Null is ignored and an IOException from close is logged, so callers can use it in finally
     * blocks without extra handling.
     */
    public static void closeStream(Closeable mCloseable) {
        if (mCloseable != null) {
            try {
                mCloseable.close();
            } catch (IOException ioException1) {
                LogsUtil.f(logTag, "closeStream IOException.");
            }
        }
    }

    /**
     * True only when the provider replies with has_login set; a null reply, a missing key or any
     * exception gives false.
     */
    public static boolean checkThemeIsLogin(Context context) {
        Bundle bundle = null;
        Uri sUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme");
        Bundle param = new Bundle();
        try {
            bundle = context.getContentResolver().call(sUri, "has_login_account", null, param);
            if (bundle == null) {
                LogsUtil.d(logTag, "checkThemeIsLogin bundle = null");
                return false;
            }
            boolean isLogin = bundle.getBoolean("has_login", false);
            LogsUtil.d(logTag, "checkThemeIsLogin isLogin = " + isLogin);
            return isLogin;
        } catch (Exception exception) {
            LogsUtil.f(logTag, "checkThemeIsLogin exception:" + exception.getMessage());
            return false;
        }
    }

    /**
     * A folder counts as valid when both "<dir>/description.xml" and "<dir>/res/theme.xml" exist;
     * whether they are regular files is not checked. It is used for flower and paster folders
     * alike, and an IOException resolving the path gives false.
     */
    public static boolean checkFlowerTextValid(File file) {
        File descFile;
        File menuFile;
        String filePath;
        try {
            filePath = file.getCanonicalPath();
            descFile = FileUtils.newFile(filePath + File.separator + "description.xml");
            menuFile = FileUtils.newFile(filePath + File.separator + "res" + File.separator + "theme.xml");
            if (descFile.exists() && menuFile.exists()) {
                return true;
            }
            return false;
        } catch (IOException ioException) {
            LogsUtil.d(logTag, "checkFlowerTextValid IOException:" + ioException.getMessage());
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then returns true. Both streams, the
     * caller's input included, are closed in finally; a failed copy can leave a partly written
     * copyToFile, which decryptAndUnzipResource deletes afterwards.
     */
    public static boolean copyFile(FileInputStream localFileInput, File copyToFile) {
        LogsUtil.d(logTag, "copyFile start");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(copyToFile);
            byte[] tempbuffer = new byte[1024];
            while (true) {
                int num = localFileInput.read(tempbuffer);
                if (num == -1) {
                    break;
                }
                fos.write(tempbuffer, 0, num);
            }
            LogsUtil.h(logTag, "copyFile done.");
            return true;
        } catch (FileNotFoundException e) {
            LogsUtil.f(logTag, "copyFile FileNotFoundException.");
        } catch (IOException ioException1) {
            LogsUtil.f(logTag, "copyFile IOException.");
        } finally {
            closeStream(localFileInput);
            closeStream(fos);
        }
        return false;
    }

    /**
     * A path that does not exist gives false; a regular file is deleted directly, and anything
     * else goes to deleteDirectory.
     */
    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return file.delete();
        }
        return deleteDirectory(file);
    }

    /**
     * Result shape: an empty array on a null reply or exception, {"1", url} for a general member,
     * {"2", url} for an expired one, otherwise {"0", ""}.
     */
    public static String[] checkoutIsVipMember(Context context) {
        Uri sUri;
        try {
            sUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme");
            Bundle param = new Bundle();
            Bundle bundle = context.getContentResolver().call(sUri, "is_expired_member", null, param);
            if (bundle == null) {
                LogsUtil.d(logTag, "checkoutIsVipMember bundle = null");
                return new String[0];
            }
            String url = bundle.getString("client_vip_home_url");
            boolean isGeneralMember = bundle.getBoolean("is_general_member", false);
            boolean isExpiredMember = bundle.getBoolean("is_expired_member", false);
            LogsUtil.d(logTag, "isGeneralMember:" + isGeneralMember + ",isExpired:" + isExpiredMember);
            // The general-member flag wins when both flags are true; url is null when the reply
            // lacks client_vip_home_url.
            if (isGeneralMember) {
                return new String[]{"1", url};
            } else if (isExpiredMember) {
                return new String[]{"2", url};
            } else {
                return new String[]{"0", ""};
            }
        } catch (Exception exception) {
            LogsUtil.f(logTag, "checkoutIsVipMember exception:" + exception.getMessage());
            return new String[0];
        }
    }

    /**
     * True only when the provider reports support_paster_font equal to 1; a missing key reads as
     * 0, and a null reply or exception gives false.
     */
    public static boolean isSupportPaster(Context context) {
        Bundle bundle = null;
        Uri sUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/theme");
        Bundle param = new Bundle();
        try {
            bundle = context.getContentResolver().call(sUri, "is_support_paster_font", null, param);
            if (bundle == null) {
                LogsUtil.d(logTag, "isSupportPaster bundle = null");
                return false;
            }
            int isSupport = bundle.getInt("support_paster_font", 0);
            LogsUtil.d(logTag, "isSupportPaster isSupport = " + isSupport);
            return isSupport == 1;
        } catch (Exception exception) {
            LogsUtil.f(logTag, "isSupportPaster exception:" + exception.getMessage());
            return false;
        }
    }

    /**
     * Deletes depth-first, children before dir itself. The first child that fails stops the loop,
     * leaving later entries on disk and returning false. Entries that are neither file nor
     * directory are skipped, and a null listing goes straight to deleting dir.
     */
    public static boolean deleteDirectory(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    flag = file.delete();
                    if (!flag) {
                        break;
                    }
                } else if (file.isDirectory()) {
                    flag = deleteDirectory(file);
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        if (flag) {
            return dir.delete();
        }
        return false;
    }

    /**
     * Builds one PriorityItem per valid folder under <filesDir>/watermark/flowerFont (kind 5) and
     * .../pasterFont (kind 6), with flower items first. Example: a valid folder pasterFont/heart
     * yields kind 6, id 0, code "pasterFont/heart", and groupKey set to the version read from its
     * description.xml, or "" if that file is missing.
     */
    public static ArrayList<PriorityItem> queryLocalWmResources(Context context) {
        long nowTime = System.currentTimeMillis();
        ArrayList<PriorityItem> localResourceList = new ArrayList<>();
        try {
            String filesFilaPath = context.getFilesDir().getCanonicalPath();
            String flowerDirPath = filesFilaPath + File.separator + "watermark" + File.separator + "flowerFont";
            String pasterDirPath = filesFilaPath + File.separator + "watermark" + File.separator + "pasterFont";
            File file = FileUtils.newFile(flowerDirPath);
            // A missing or non-directory flowerFont path is skipped, and the paster scan still
            // runs.
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File fiValid : files) {
                        if (checkFlowerTextValid(fiValid)) {
                            PriorityItem wmMixConfig = new PriorityItem();
                            wmMixConfig.kind = 5;
                            wmMixConfig.id = 0;
                            wmMixConfig.code = "flowerFont" + File.separator + fiValid.getName();
                            wmMixConfig.groupKey = getLocalVersion(flowerDirPath + File.separator + fiValid.getName() + File.separator + "description.xml");
                            localResourceList.add(wmMixConfig);
                        }
                    }
                }
            }
            File pasterFile = FileUtils.newFile(pasterDirPath);
            if (pasterFile.exists() && pasterFile.isDirectory()) {
                File[] pasterFiles = pasterFile.listFiles();
                if (pasterFiles != null) {
                    for (File fiValid2 : pasterFiles) {
                        if (checkFlowerTextValid(fiValid2)) {
                            PriorityItem wmMixConfig2 = new PriorityItem();
                            wmMixConfig2.kind = 6;
                            wmMixConfig2.id = 0;
                            wmMixConfig2.code = "pasterFont" + File.separator + fiValid2.getName();
                            wmMixConfig2.groupKey = getLocalVersion(pasterDirPath + File.separator + fiValid2.getName() + File.separator + "description.xml");
                            localResourceList.add(wmMixConfig2);
                        }
                    }
                }
            }
        } catch (IOException ioException1) {
            // On IOException the list collected so far is returned, skipping the summary logs.
            LogsUtil.f(logTag, "queryLocalWmResources IOException:" + ioException1.getMessage());
            return localResourceList;
        }
        LogsUtil.d(logTag, "queryLocalWmResources 数据总数:" + localResourceList.size());
        LogsUtil.d(logTag, "queryLocalWmResources cost:" + (System.currentTimeMillis() - nowTime) + "ms");
        return localResourceList;
    }
}
