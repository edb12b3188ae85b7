package com.huawei.camera.util;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.animation.Interpolator;

import com.huawei.camera.controller.CameraApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The application helpers of the camera package: resources, screen sizes, calls and audio. The shared ones are
 * those of {@link com.huawei.camera2.utils.AppUtil}.
 */
public final class AppUtil {
    private static final String TAG = "AppUtil";

    private static final int JPEG_QUALITY = 100;

    private static final int WIDE_SCREEN_SHORT_SIDE_DP = 600;

    private static final float RATIO_4_TO_3 = 4f / 3f;

    private AppUtil() {
    }

    /**
     * Binds the helpers to the application.
     *
     * @param application the application
     */
    public static void initialize(CameraApplication application) {
        com.huawei.camera2.utils.AppUtil.initialize(application);
    }

    /**
     * Unbinds the helpers from the application.
     */
    public static void release() {
        com.huawei.camera2.utils.AppUtil.release();
    }

    /**
     * Returns the application's context.
     *
     * @return the context
     */
    public static Context getContext() {
        return com.huawei.camera2.utils.AppUtil.getContext();
    }

    /**
     * Returns the application's content resolver.
     *
     * @return the content resolver
     */
    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    /**
     * Returns a system service.
     *
     * @param name the service's name
     * @return the service
     */
    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    /**
     * Converts dp to pixels.
     *
     * @param dp the dp
     * @return the pixels
     */
    public static int dpToPixel(int dp) {
        return com.huawei.camera2.utils.AppUtil.dpToPixel(dp);
    }

    /**
     * Converts dp to pixels.
     *
     * @param dp the dp
     * @return the pixels
     */
    public static int dpToPixel(float dp) {
        return com.huawei.camera2.utils.AppUtil.dpToPixel(dp);
    }

    /**
     * Returns a colour resource.
     *
     * @param resId the resource id
     * @return the colour
     */
    public static int getColor(int resId) {
        return com.huawei.camera2.utils.AppUtil.getColor(resId);
    }

    /**
     * Returns a dimension resource in pixels.
     *
     * @param resId the resource id
     * @return the pixels
     */
    public static int getDimensionPixelSize(int resId) {
        return com.huawei.camera2.utils.AppUtil.getDimensionPixelSize(resId);
    }

    /**
     * Returns a drawable resource.
     *
     * @param resId the resource id
     * @return the drawable
     */
    public static Drawable getDrawable(int resId) {
        return com.huawei.camera2.utils.AppUtil.getDrawable(resId);
    }

    /**
     * Returns a string resource.
     *
     * @param resId the resource id
     * @return the string
     */
    public static String getString(int resId) {
        return com.huawei.camera2.utils.AppUtil.getString(resId);
    }

    /**
     * Returns an integer resource, or a default when there is no such resource.
     *
     * @param resId the resource id
     * @param defaultValue the default
     * @return the integer
     */
    public static int getInteger(int resId, int defaultValue) {
        try {
            // getInteger throws NotFoundException for an unknown id; the default is returned
            // instead, so callers need no try.
            return getContext().getResources().getInteger(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * Loads an interpolator resource.
     *
     * @param resId the resource id
     * @return the interpolator
     */
    public static Interpolator getInterpolator(int resId) {
        return com.huawei.camera2.utils.AppUtil.getInterpolator(resId);
    }

    /**
     * Loads an animator set resource and gives all its animations an interpolator resource.
     *
     * @param animatorResId the animator set's resource id
     * @param interpolatorResId the interpolator's resource id
     * @return the animator set
     */
    public static AnimatorSet getAnimatorSetWithInterpolate(int animatorResId, int interpolatorResId) {
        // The cast requires the resource's root to be a set; any other animator root throws
        // ClassCastException.
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), animatorResId);
        // AnimatorSet.setInterpolator applies to every child animation and replaces the
        // interpolators set in the resource.
        set.setInterpolator(getInterpolator(interpolatorResId));
        return set;
    }

    /**
     * Returns the screen's width in pixels.
     *
     * @return the width
     */
    public static int getScreenWidth() {
        return com.huawei.camera2.utils.AppUtil.getScreenWidth();
    }

    /**
     * Returns the screen's height in pixels.
     *
     * @return the height
     */
    public static int getScreenHeight() {
        return com.huawei.camera2.utils.AppUtil.getScreenHeight();
    }

    /**
     * Returns the screen's size in pixels, short side as the width.
     *
     * @return the size
     */
    public static Size getScreenPixel() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        // The short side is the width whatever the current orientation, so portrait and landscape
        // give the same size.
        return new Size(Math.min(width, height), Math.max(width, height));
    }

    /**
     * Returns the navigation bar's height.
     *
     * @return the height in pixels
     */
    public static int getNavigationBarHeight() {
        return com.huawei.camera2.utils.AppUtil.getNavigationBarHeight(getContext());
    }

    /**
     * Returns the side margin of a 4:3 preview on a tablet: half of what the screen's long side has beyond it.
     *
     * @return the margin in pixels
     */
    public static int getMarginValueForPad() {
        Size screen = getScreenPixel();
        // The int cast comes before halving. Example: for 1600x2560, a 4:3 preview is 2133.3 tall,
        // (int)426.7 = 426, /2 = 213. Screens shorter than 4:3 give 0.
        return Math.max(0, (int) (screen.mHeight - screen.mWidth * RATIO_4_TO_3) / 2);
    }

    /**
     * Returns the bottom padding of a 1:1 preview on a tablet: half of what the screen's long side has beyond it.
     *
     * @return the padding in pixels
     */
    public static int getPADDINGBOTTOM1B1ForPad() {
        Size screen = getScreenPixel();
        // Example: 1600x2560 gives (2560 - 1600) / 2 = 480.
        return Math.max(0, (screen.mHeight - screen.mWidth) / 2);
    }

    /**
     * Returns the bottom padding of a 4:3 preview on a tablet.
     *
     * @return the padding in pixels
     */
    public static int getPADDINGBOTTOM4B3ForPad() {
        // This is the same value as the 4:3 side margin, so changing one changes both.
        return getMarginValueForPad();
    }

    /**
     * Whether the product is a tablet.
     *
     * @return true for a tablet
     */
    public static boolean isTabletProduct() {
        return com.huawei.camera2.utils.AppUtil.isTabletProduct();
    }

    /**
     * Whether the product is a tablet with a wide screen (short side of at least 600 dp).
     *
     * @return true for a wide screen tablet
     */
    public static boolean isWideScreenTablet() {
        // smallestScreenWidthDp does not depend on orientation, so a tablet keeps the same answer
        // when rotated.
        return isTabletProduct()
                && getContext().getResources().getConfiguration().smallestScreenWidthDp >= WIDE_SCREEN_SHORT_SIDE_DP;
    }

    /**
     * Whether the layout runs right to left.
     *
     * @return true for right to left
     */
    public static boolean isLayoutDirectionRTL() {
        return com.huawei.camera2.utils.AppUtil.isLayoutDirectionRtl();
    }

    /**
     * Whether the caller runs on the main thread.
     *
     * @return true on the main thread
     */
    public static boolean isUiThread() {
        // myLooper is null on a thread without a looper, which compares unequal, so such threads
        // count as not the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Whether an app is installed.
     *
     * @param packageName the app's package
     * @return true when installed
     */
    public static boolean isAppInstalled(String packageName) {
        return com.huawei.camera2.utils.AppUtil.isAppInstalled(packageName);
    }

    /**
     * Whether audio goes to a Bluetooth headset.
     *
     * @return true when it does
     */
    public static boolean isBluetoothA2dpOn() {
        return com.huawei.camera2.utils.AppUtil.isBluetoothA2dpOn();
    }

    /**
     * Whether a call is going on.
     *
     * @return true during a call
     */
    public static boolean isCalling() {
        return com.huawei.camera2.utils.AppUtil.isCalling();
    }

    /**
     * Whether the phone is idle: no call rings or goes on.
     *
     * @return true when idle
     */
    public static boolean isCallIDLE() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as idle, so devices without telephony are never
        // treated as in a call.
        return manager == null || manager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Pauses other apps' audio playback, by taking the audio focus.
     */
    public static void pauseAudioPlayback() {
        com.huawei.camera2.utils.AppUtil.requestAudioFocus();
    }

    /**
     * Stops the FM radio playing, by taking the audio focus.
     */
    public static void stopFMRadioPlay() {
        // This makes the same audio focus request as pauseAudioPlayback and stopVoiceRecording;
        // the three differ only in name.
        com.huawei.camera2.utils.AppUtil.requestAudioFocus();
    }

    /**
     * Asks other apps to stop using audio (voice recording included), by taking the audio focus.
     */
    public static void stopVoiceRecording() {
        com.huawei.camera2.utils.AppUtil.requestAudioFocus();
    }

    /**
     * Saves a bitmap as a JPEG in the app's cache.
     *
     * @param bitmap the bitmap
     * @param fileName the file's name
     * @return the file's URI, or null on failure
     */
    public static Uri saveToFile(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // The name is resolved under the cache directory, and an existing file of that name is
        // overwritten.
        File file = new File(getContext().getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "save bitmap failed", e);
            return null;
        }
    }

    /**
     * Writes data to a file in the app's cache.
     *
     * @param data the data
     * @param fileName the file's name
     * @return the file's URI, or null on failure
     */
    public static Uri writeDataToTempFile(byte[] data, String fileName) {
        // Null data returns null without touching the cache; an empty array makes an empty file.
        if (data == null) {
            return null;
        }
        File file = new File(getContext().getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "write temp file failed", e);
            return null;
        }
    }

    /**
     * Decodes a drawable resource into a bitmap.
     *
     * @param resId the resource
     * @return the bitmap, or null without a context or when the resource cannot be decoded
     */
    public static Bitmap getBitMapByID(int resId) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // decodeResource returns null for a resource that is not a decodable image.
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
