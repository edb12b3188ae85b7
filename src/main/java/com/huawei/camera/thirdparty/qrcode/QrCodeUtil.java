/*
 * Reads screen facts for the scanner and picks a camera preview size. getOptimalPreviewSize tries
 * four searches in turn, from strictest to loosest, and the first one that finds a size wins. Each
 * search keeps supported sizes whose height is below a cap. It then picks the one whose height is
 * nearest the shorter side of the display's usable area.
 */
package com.huawei.camera.thirdparty.qrcode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.huawei.camera.util.Size;

import java.util.List;

/**
 * Qr code Utils.
 */
public class QrCodeUtil {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Size getScreenPixel(final Activity activity) {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // The real size covers the whole display, system bars included, unlike
        // getDefaultDisplaySize.
        display.getRealSize(point);
        return new Size(point.x, point.y);
    }
    
    public static int getDisplayRotation(final Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
        case Surface.ROTATION_0:
            return 0;
        case Surface.ROTATION_90:
            return 90;
        case Surface.ROTATION_180:
            return 180;
        case Surface.ROTATION_270:
            return 270;
        }
        // Any rotation value outside the four known ones counts as 0 degrees.
        return 0;
    }
    
    public static Size getDefaultDisplaySize(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return new Size(point.x, point.y);
    }
    
    public static android.hardware.Camera.Size getOptimalPreviewSize(final Activity activity,
            final List<android.hardware.Camera.Size> sizes, final double expectedRatio) {
        if (sizes == null)
            return null;
        
        int halflimit = 730;
        int limit = 1000;
        Size pixel = getScreenPixel(activity);
        // Screens whose shorter real side is under 1000 pixels cap the height at 730; other
        // screens cap it at 1000.
        if (Math.min(pixel.mWidth, pixel.mHeight) < 1000) {
            limit = halflimit;
        }

        android.hardware.Camera.Size result;
        result = getPreviewSizeUnderMaxValueWithRatio(activity, sizes, expectedRatio, limit);
        if (result == null) {
            // The order is: matching ratio under the cap, then matching ratio below 65536, then
            // any ratio under the cap, then any ratio below 65536. A null or empty list gives
            // null.
            result = getPreviewSizeUnderMaxValueWithRatio(activity, sizes, expectedRatio, 65536);
        }
        if (result == null) {
            result = getPreviewSizeUnderMaxValueWithoutRatio(activity, sizes, limit);
        }
        if (result == null) {
            result = getPreviewSizeUnderMaxValueWithoutRatio(activity, sizes, 65536);
        }
        return result;
    }
    
    private static android.hardware.Camera.Size getPreviewSizeUnderMaxValueWithRatio(
            final Activity activity, final List<android.hardware.Camera.Size> sizes,
            final double expectedRatio, final int limit) {
        if (sizes == null)
            return null;

        android.hardware.Camera.Size result = null;
        Size display = getDefaultDisplaySize(activity);
        int minPictureDimension = Math.min(display.mWidth, display.mHeight);
        double minDifferenceHeight = Double.MAX_VALUE;
        double ratio;

        for (android.hardware.Camera.Size temp : sizes) {
            // The resolution of SurfaceView must be small enough.
            if (temp.height < limit) {
                ratio = 1.0 * temp.width / temp.height;
                // The ratio is width over height, and sizes more than 0.05 off the expected ratio
                // are skipped. For example, against 1.777, 1280x720 (1.778) passes while 960x720
                // (1.333) does not.
                if (Math.abs(ratio - expectedRatio) > 0.05) {
                    continue;
                }
                // Strict less-than keeps the earlier size on a tie. For example, with a usable
                // short side of 720, 1280x720 scores 0 and beats 640x480, which scores 240.
                if (Math.abs(temp.height - minPictureDimension) < minDifferenceHeight) {
                    result = temp;
                    minDifferenceHeight = Math.abs(temp.height - minPictureDimension);
                }
            }
        }

        return result;
    }

    private static android.hardware.Camera.Size getPreviewSizeUnderMaxValueWithoutRatio(
            final Activity activity, final List<android.hardware.Camera.Size> sizes, final int limit) {
        if (sizes == null)
            return null;

        android.hardware.Camera.Size result = null;
        Size display = getDefaultDisplaySize(activity);
        int minPictureDimension = Math.min(display.mWidth, display.mHeight);
        double minDifferenceHeight = Double.MAX_VALUE;

        for (android.hardware.Camera.Size temp : sizes) {
            if (temp.height < limit) {
                // Makes the same nearest-height choice as the ratio search, but with no ratio
                // filter.
                if (Math.abs(temp.height - minPictureDimension) < minDifferenceHeight) {
                    result = temp;
                    minDifferenceHeight = Math.abs(temp.height - minPictureDimension);
                }
            }
        }

        return result;
    }
    
}
