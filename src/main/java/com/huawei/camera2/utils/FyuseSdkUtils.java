/*
 * Gates and starts an external dynamic-photo SDK used by the 3D panorama mode. A static block
 * reads two system properties once, at class load. One enables the SDK unless the configuration
 * removes 3D panorama; the other enables style transfer. A native-link failure leaves either flag
 * false. initDynamicPhotoSdkIfNeeded loads the mode's split plugin and calls the SDK initializer
 * by reflection while holding both public semaphores, so other code acquiring them waits until
 * init finishes. setExifTagsForDynamicPhoto reaches the SDK's EXIF helper the same way, and the
 * two string helpers build text for the mode's guide.
 */
package com.huawei.camera2.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import app.camera.plugins.SplitPluginLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class FyuseSdkUtils {
    /**
     * Each semaphore has a single permit, so it works as a lock; init holds both through the split
     * load and SDK initialisation.
     */
    public static final Semaphore CONSTANT_VALUE_SEMAPHORE = new Semaphore(1);
    public static final Semaphore PREFERENCE_SEMAPHORE = new Semaphore(1);
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SEC = "YOUR_CLIENT_SECRET";
    private static final String TAG = FyuseSdkUtils.class.getSimpleName();
    private static boolean isFyuseSdkSupport = false;
    private static boolean isStyleTransferSupport = false;

    static {
        try {
            // Passes TRUE as the fallback value, and the result is also ANDed with the
            // configuration's 3D-panorama removal check.
            Object isSupportedObj = CustomConfigurationUtil.getSystemProperty("ro.config.hw_fyuse_enable",
                    Boolean.TRUE, Boolean.class);
            // The instanceof test handles a null or non-Boolean result, which leaves the flag at
            // its initial false.
            if (isSupportedObj instanceof Boolean) {
                isFyuseSdkSupport = ((Boolean) isSupportedObj).booleanValue()
                        && !CustomConfigurationUtilHelper.isRemovePanorama3d();
            }
        } catch (UnsatisfiedLinkError ignore) {
            isFyuseSdkSupport = false;
            Log.error(TAG, "UnsupportedFyuseSDKException : " + ignore.getMessage());
        }

        try {
            // Unlike the SDK flag, this falls back to FALSE, so style transfer stays off unless
            // the property enables it.
            Object isSupportedObj = CustomConfigurationUtil.getSystemProperty("ro.config.hw_fyuse_art_enable", Boolean.FALSE, Boolean.class);
            if (isSupportedObj instanceof Boolean) {
                isStyleTransferSupport = ((Boolean) isSupportedObj).booleanValue();
            }
        } catch (UnsatisfiedLinkError ignore) {
            isStyleTransferSupport = false;
            Log.error(TAG, "UnsupportedStyleTransferException : " + ignore.getMessage());
        }
    }

    private FyuseSdkUtils() {
    }

    public static void initDynamicPhotoSdkIfNeeded(Application application) {
        // Lite builds, and devices without the flag or a gyroscope, return here before touching
        // the semaphores.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        if (!isFyuseSdkSupported(application)) {
            return;
        }
        try {
            // Takes PREFERENCE_SEMAPHORE before CONSTANT_VALUE_SEMAPHORE; other code that takes
            // both should use the same order so the two cannot deadlock.
            PREFERENCE_SEMAPHORE.acquire();
            CONSTANT_VALUE_SEMAPHORE.acquire();
        } catch (InterruptedException e) {
            Log.debug(TAG, "InterruptedException =" + e.getLocalizedMessage());
            PREFERENCE_SEMAPHORE.release();
            CONSTANT_VALUE_SEMAPHORE.release();
        }
        Log log = Log.begin(TAG, "load fyusesdk split");
        // The SDK is called only if this split load returns true; on failure both permits are
        // released before returning.
        boolean isSplitSupport = SplitPluginLoader.loadSplit(application, "Panorama3DMode");
        log.end();
        if (!isSplitSupport) {
            PREFERENCE_SEMAPHORE.release();
            CONSTANT_VALUE_SEMAPHORE.release();
            Log.error(TAG, "load fyusesdk split failed");
            return;
        }
        log = Log.begin(TAG, "FyuseSDK.initWithUserConsent");
        try {
            Class<?> fyuseSDKClass = Class.forName("com.beltevik.sdk.common.FyuseSDK");
            Method initMethod = fyuseSDKClass.getMethod("initWithUserConsent", Context.class, String.class, String.class);
            initMethod.invoke(fyuseSDKClass, application, CLIENT_ID, CLIENT_SEC);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e2) {
            // Listed reflection failures are only logged, so the releases below still run and the
            // app continues without the SDK.
            Log.error(TAG, "FyuseSDK.initWithUserConsent failed, " + CameraUtil.getExceptionMessage(e2));
        }
        PREFERENCE_SEMAPHORE.release();
        CONSTANT_VALUE_SEMAPHORE.release();
        log.end();
    }

    /**
     * Returns true only for a non-null context when the static SDK flag is on and the device
     * reports a gyroscope; the feature check runs on every call.
     */
    public static boolean isFyuseSdkSupported(Context context) {
        boolean isFlashSupport = true;
        if (context == null) {
            return false;
        }
        if (!isFyuseSdkSupport || !context.getPackageManager().hasSystemFeature("android.hardware.sensor.gyroscope")) {
            isFlashSupport = false;
        }
        return isFlashSupport;
    }

    public static boolean isStyleTransferSupported() {
        return isStyleTransferSupport;
    }

    /**
     * Returns the name of the 3D panorama mode, for the guide's text.
     *
     * @param context a context
     * @return the name
     */
    public static String getPanorama3DString(Context context) {
        return context.getString(com.huawei.camera.R.string.mode_name_panorama_3d);
    }

    /**
     * Returns the link to the SDK's privacy policy, as HTML for the guide's text.
     *
     * @param context a context
     * @return the link
     */
    public static String getUserAgreementString(Context context) {
        String url = context.getString(com.huawei.camera.R.string.fyuse_policy_url);
        // Uses the URL as both the href and the visible text; a resource value u yields <a
        // href="u">u</a>.
        return "<a href=\"" + url + "\">" + url + "</a>";
    }

    public static void setExifTagsForDynamicPhoto(Location location, long time, File exifTarget) {
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        // The EXIF helper is created by reflection; if construction yields null, the method only
        // logs and returns.
        ReflectClass exifInterfaceReflectClass = new ReflectClass("com.beltevik.sdk.common.ext.util.exif.ExifInterface");
        Object exifInterface = exifInterfaceReflectClass.invokeCtor();
        if (exifInterface != null) {
            Log log = Log.begin(TAG, "setExifTagsForDynamicPhoto");
            if (location != null) {
                // GPS coordinates are added only when a location is given; the timestamp tag is
                // added every time.
                exifInterfaceReflectClass.invoke(exifInterface, "addGpsTags", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
            }
            exifInterfaceReflectClass.invoke(exifInterface, "addGpsDateTimeStampTag", Long.valueOf(time));
            Object exifTagLists = exifInterfaceReflectClass.invoke(exifInterface, "getAllTags");
            // Writes to exifTarget only if getAllTags returned a non-null result.
            if (exifTagLists != null) {
                exifInterfaceReflectClass.invoke(exifInterface, "setExifTags", exifTarget, exifTagLists);
            }
            log.end();
            return;
        }
        Log.debug(TAG, "setExifTagsForDynamicPhoto ignored");
    }
}
