/*
 * Converts between the app's layout coordinates and screen coordinates, and adjusts preview ratios
 * and rotation degrees, for devices whose main view is turned 90 degrees anticlockwise.
 * isMainViewRotate90Acw is the switch: most geometry methods return their input, or an unchanged
 * copy, when it is false, and otherwise swap axes using AppUtil's screen width. The point and rect
 * helpers come in inverse pairs, so a value mapped to the screen and back returns to where it
 * started. setOrientationForDockMode picks the requested activity orientation from the product
 * type.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class LandscapeUtil {
    private static final String TAG = LandscapeUtil.class.getSimpleName();

    private LandscapeUtil() {}

    public static boolean isMainViewRotate90Acw() {
        if (ProductTypeUtil.isCarProduct()) {
            return false;
        }
        // True only off car products, on a landscape product or a fold with full display, and only
        // when split screen is not flagged.
        return (ProductTypeUtil.isLandScapeProduct() || ProductTypeUtil.isFoldProductWithFullDisp())
                && !AltProductUtil.isSplitScreenFlag();
    }

    public static float getBasePreviewLayoutRatio() {
        boolean isVerticalLandscape = isMainViewRotate90Acw() && ProductTypeUtil.isFoldProductWithFullDisp();
        // 0.75 (3:4) when a full-display fold is rotated, otherwise 4:3 as a float.
        return isVerticalLandscape ? 0.75F
                : 1.3333334F;
    }

    public static float getPreviewLayoutRatio(float ratio) {
        boolean isVerticalLandscape = isMainViewRotate90Acw() && ProductTypeUtil.isFoldProductWithFullDisp();
        // Inverts the ratio in the rotated fold case: a 1920x1080 size gives 1.778, which becomes
        // 0.5625.
        return isVerticalLandscape ? 1 / ratio : ratio;
    }

    public static float getPreviewLayoutRatio(@NonNull Size size) {
        return getPreviewLayoutRatio((float) size.getWidth() / size.getHeight());
    }

    public static int getUiRotateDegreeToPost(int uiRotateDegree) {
        int degree = 0;
        if (isMainViewRotate90Acw()) {
            degree += 270;
        }
        if (ProductTypeUtil.isLandScapeProduct()) {
            degree -= 270;
        }
        degree += uiRotateDegree;
        // Rotated landscape products get +270-270 = 0, rotated folds get 270 + ui, and an
        // unrotated landscape product gets -270 + ui; with ui 0 that last case returns -270
        // because Java's remainder keeps the sign.
        return degree % 360;
    }

    public static int getWindowRotateDegree(int uiRotateDegree) {
        int degree = uiRotateDegree;
        if (isMainViewRotate90Acw()) {
            degree += 90;
            degree %= 360;
        }
        return degree;
    }

    @NonNull
    public static Point getScreenPoint(int x, int y) {
        if (isMainViewRotate90Acw()) {
            // With screen width 1080, layout (100, 200) becomes screen (200, 980); getLayoutPoint
            // maps it back.
            return new Point(y, AppUtil.getScreenWidth() - x);
        } else {
            return new Point(x, y);
        }
    }

    @NonNull
    public static Point getLayoutPoint(int x, int y) {
        if (isMainViewRotate90Acw()) {
            return new Point(AppUtil.getScreenWidth() - y, x);
        } else {
            return new Point(x, y);
        }
    }

    public static Rect getScreenRect(Rect layoutRect) {
        if (!isMainViewRotate90Acw()) {
            return layoutRect;
        }
        // Edges follow the same mapping as getScreenPoint: top becomes left, and the width minus
        // right becomes top. Returns the argument itself, not a copy, when the view is not
        // rotated.
        return new Rect(layoutRect.top, AppUtil.getScreenWidth() - layoutRect.right,
                layoutRect.bottom, AppUtil.getScreenWidth() - layoutRect.left);
    }

    public static Rect getLayoutRect(Rect screenRect) {
        if (!isMainViewRotate90Acw()) {
            return screenRect;
        }
        return new Rect(AppUtil.getScreenWidth() - screenRect.bottom, screenRect.left,
                AppUtil.getScreenWidth() - screenRect.top, screenRect.right);
    }

    private static RectF getCentrosymmetricRectF(@NonNull RectF rectF, @NonNull Size previewSize) {
        // Reflects the rect through the preview's centre, using the preview height as the
        // horizontal extent and the preview width as the vertical one.
        return new RectF(previewSize.getHeight() - rectF.right, previewSize.getWidth() - rectF.bottom,
            previewSize.getHeight() - rectF.left, previewSize.getWidth() - rectF.top);
    }

    public static RectF getLayoutRect(@NonNull RectF screenRect, @NonNull Size previewSize) {
        if (!isMainViewRotate90Acw()) {
            return screenRect;
        }
        RectF layoutRectF = new RectF(AppUtil.getScreenWidth() - screenRect.bottom, screenRect.left, AppUtil.getScreenWidth() - screenRect.top, screenRect.right);
        // In right-to-left layouts the rotated rect is also mirrored through the preview centre.
        return AppUtil.isLayoutDirectionRtl() ? getCentrosymmetricRectF(layoutRectF, previewSize) : layoutRectF;
    }

    /**
     * Set orientation for dock mode, either portrait or landscape according to the product type.
     * @param activity    the current activity
     */
    public static void setOrientationForDockMode(@NonNull Activity activity) {
        if (ProductTypeUtil.isCarProduct()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (ProductTypeUtil.isLandScapeProduct() && LandscapeUtil.isMainViewRotate90Acw()) {
            Log begin = Log.begin(TAG, "setOrientationForDockMode LANDSCAPE");
            int entryType = ActivityUtil.getCameraEntryType(activity);
            // only when one of the low three entry type bits is set
            if ((entryType & 7) != 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            // When none of those bits is set, no orientation is requested and only the log is
            // closed.
            begin.end();
        } else {
            Log begin = Log.begin(TAG, "setOrientationForDockMode PORTRAIT");
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            begin.end();
        }
    }

    /**
     * Adjusts a G-sensor angle by the UI rotation applied before posting.
     *
     * @param angle the G-sensor angle
     * @return the adjusted angle
     */
    public static int getGsensorOrientation(int angle) {
        //current rotation degree of the ui
        int uiRotateDegree = LandscapeUtil.getUiRotateDegreeToPost(0);
        //gsensor angle adjust to landscape ui orientation,
        //not angle + uiRotateDegree, prevent angle < uiRotateDegree can't deal right value
        angle = (angle - uiRotateDegree + 360) % 360;
        // Example: a rotated fold gives uiRotateDegree 270, so angle 90 becomes (90 - 270 + 360) %
        // 360 = 180.
        return angle;
    }
}
