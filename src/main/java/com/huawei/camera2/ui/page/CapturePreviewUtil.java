/*
 * Copies the visible camera preview surface into a Bitmap with PixelCopy and passes that frame to
 * an accessibility hand-off service, a text-recognition activity or blur generation. Every path
 * goes through getBitmap, which works only after setPreviewSize has stored a size and when given
 * an Activity context. getPreviewFrameForA11y picks the path by feature id. On the text path the
 * frame is masked to an enlarged text quadrilateral, rotated level, cropped to its visible
 * content, stored by frame number and served through a binder stub. Two platform methods are
 * looked up by reflection when the class loads.
 */
package com.huawei.camera2.ui.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Size;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import app.accessibility.AccessibilityHandOffFunction;

import com.huawei.camera.R;
import com.huawei.camera.controller.accessibility.IPreviewForScreenReader;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import textrecognition.TextIndicatorData;
import textrecognition.TextRecognitionFunction;

public class CapturePreviewUtil {
    /**
     * Positions in the eight-value corner array, read as x0, y0, x1, y1, x2, y2, x3, y3; even
     * indices are x values and odd indices are y values.
     */
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;
    private static final int INDEX_5 = 5;
    private static final int INDEX_6 = 6;
    private static final int INDEX_7 = 7;
    /**
     * Pixels added on each side of the text rectangle when the text area is enlarged.
     */
    private static final int TEXT_EXTENDED_OFFSET = 15;
    private static final String TAG = "CapturePreviewUtil";
    private static final String BUNDLE_KEY = "IMAGE";
    /**
     * Resolved once in the static block and left null if the lookup fails; getPreviewFrameForA11y
     * returns early while it is null.
     */
    private static Method requestPreviewImageMethod;
    private static Method getRequestQueueSizeMethod;
    /**
     * Shared static state set by setPreviewSize; getBitmap and getPreviewFrameForA11y both do
     * nothing while it is null.
     */
    private static Size previewSize;
    /**
     * PixelCopy callbacks run on this handler thread's looper, so getBitmap must not be called on
     * that thread: the callback could not run while block() waits, and every copy would time out.
     */
    private static Handler availableCallbackHandler = new Handler(HandlerThreadUtil.getLooper());

    private CapturePreviewUtil() {
    }

    static {
        // Each lookup has its own try block, so a failure in the first one does not stop the
        // second. getDeclaredMethod also finds non-public methods of that class, while getMethod
        // below finds only public ones.
        try {
            Class classType = Class.forName("com.huawei.camera.HwCameraUtil");
            requestPreviewImageMethod = classType.getDeclaredMethod("requestPreviewImage",
                String.class, ImageReader.class);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "Initialize CapturePreviewUtil failed, ClassNotFoundException : "
                    + CameraUtil.getExceptionMessage(e));
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "Initialize CapturePreviewUtil failed, NoSuchMethodException : "
                    + CameraUtil.getExceptionMessage(e));
        }

        try {
            Class classType = Class.forName("com.huawei.camera.HwCameraUtil");
            getRequestQueueSizeMethod = classType.getMethod("getRequestQueueSize");
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "Initialize CapturePreviewUtil failed, ClassNotFoundException : "
                    + CameraUtil.getExceptionMessage(e));
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "Initialize CapturePreviewUtil failed, NoSuchMethodException : "
                    + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Returns null when the context is not an Activity, the preview view is missing or hidden, its
     * surface is invalid, no preview size is set, or the copy fails or takes longer than 150 ms.
     */
    public static Bitmap getBitmap(@NonNull Context context) {
        if (!(context instanceof Activity)) {
            Log.warn(TAG, "gitBitmap without activity.");
            return null;
        }
        Activity activity = (Activity) context;
        SurfaceView surfaceView = activity.findViewById(R.id.numeric_texture_surface_provider_provide_preview);
        if (surfaceView == null) {
            Log.warn(TAG, "surfaceView is null");
            return null;
        }
        Surface surface = surfaceView.getHolder().getSurface();
        if (surface == null || !surface.isValid() || !surfaceView.isShown()) {
            Log.warn(TAG, "getBitmap failed, surface is null");
            return null;
        }
        if (previewSize == null) {
            Log.info(TAG, "previewSize is null");
            return null;
        }
        // Width and height are swapped, so a 1920x1080 preview size gives a 1080x1920 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(previewSize.getHeight(), previewSize.getWidth(),
                Bitmap.Config.ARGB_8888);
        // Constructed open and then closed at once, so block() below waits until the callback
        // calls open().
        final ConditionVariable waitBitmap = new ConditionVariable(true);
        waitBitmap.close();
        // A one-element array, because the anonymous listener can write only to effectively final
        // locals.
        final boolean[] isRequestSuccess = {false};
        try {
            PixelCopy.request(surface, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if (copyResult == PixelCopy.SUCCESS) {
                        isRequestSuccess[0] = true;
                    } else {
                        Log.warn(TAG, "PixelCopy result: " + copyResult);
                    }
                    waitBitmap.open();
                }
            }, availableCallbackHandler);
        } catch (IllegalArgumentException e) {
            // If the request throws, nothing ever opens the condition, so the full 150 ms wait
            // still runs before null is returned.
            Log.warn(TAG, "PixelCopy request failed");
        }
        if (!waitBitmap.block(150)) {
            Log.warn(TAG, "obtainBitmap timeout");
        }
        // After a timeout the flag is still false, so null is returned even though the copy may
        // finish later.
        return isRequestSuccess[0] ? bitmap : null;
    }

    /**
     * Stores the frame under its frame number, then starts the service with a binder whose
     * getPreview looks the frame up by the number the caller passes in.
     */
    private static void getPreviewForAlly(Context applicationContext, long currentFrameNumber, Intent intent) {
        Bitmap previewImage = getBitmap(applicationContext);
        if (previewImage == null) {
            Log.warn(TAG, "getPreviewForAlly failed, bitmap is null");
            return;
        }
        AccessibilityHandOffFunction.putData(currentFrameNumber, previewImage);
        Bundle bundle = new Bundle();
        bundle.putBinder(BUNDLE_KEY, new IPreviewForScreenReader.PreviewStub() {
            @Override
            public Bitmap getPreview(long currentFrameNumber) {
                return AccessibilityHandOffFunction.getData(currentFrameNumber);
            }
        });
        intent.putExtras(bundle);
        applicationContext.startService(intent);
    }

    /**
     * Unlike the hand-off path, it trims the frame to the recognized text region, adds the frame
     * number as TIMESTAMP and starts an activity, not a service.
     */
    private static void getPreviewForHivision(Context applicationContext,
                                                       long currentFrameNumber,
                                                       Intent intent,
                                                       TextIndicatorData textIndicator) {
        Bitmap previewImage = getBitmap(applicationContext);
        if (previewImage == null) {
            Log.warn(TAG, "getPreviewForHivision failed, bitmap is null");
            return;
        }
        // Masking and rotation leave transparent pixels around the text, and crop() then removes
        // those fully zero border rows and columns.
        previewImage = getTextBitmap(previewImage, textIndicator);
        TextRecognitionFunction.putBitmap(currentFrameNumber, crop(previewImage));
        Bundle bundle = new Bundle();
        bundle.putBinder(BUNDLE_KEY, new IPreviewForScreenReader.PreviewStub() {
            @Override
            public Bitmap getPreview(long currentFrameNumber) {
                return TextRecognitionFunction.getBitmap(currentFrameNumber);
            }
        });
        intent.putExtras(bundle);
        intent.putExtra("TIMESTAMP", currentFrameNumber);
        Log.debug(TAG, "start normal HiVision for text recognition");
        try {
            // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TASK clears any
            // existing task of that activity first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            applicationContext.startActivity(intent);
            Log.debug(TAG, "start HiVision activity for text recognition");
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Must be called before any capture; until then getBitmap and getPreviewFrameForA11y return
     * without doing anything.
     */
    public static void setPreviewSize(Size parameterPreviewSize) {
        previewSize = parameterPreviewSize;
    }

    /**
     * Does nothing if the reflective lookup failed or no preview size is set. The text-recognition
     * path also needs an earlier recognition result, and any other feature id is ignored.
     */
    public static void getPreviewFrameForA11y(long currentFrameNumber, Intent intent, Context context, FeatureId featureId) {
        if (requestPreviewImageMethod == null || previewSize == null) {
            return;
        }
        Log.debug(TAG, "getPreviewFrameForA11y width: " + previewSize.getWidth() + ",height: " + previewSize.getHeight());
        if (featureId == FeatureId.ACCESSIBILITY_HANDOFF) {
            getPreviewForAlly(context,currentFrameNumber, intent);
        } else if (featureId == FeatureId.TEXT_RECOGNITION) {
            TextIndicatorData textIndicator = TextRecognitionFunction.getLastResult();
            if (textIndicator != null) {
                getPreviewForHivision(context, currentFrameNumber, intent, textIndicator);
            }
        } else {
            Log.pass();
        }
    }

    /**
     * Lets callers tell a missing platform method apart from a real queue size of zero, because
     * getRequestQueueSize returns 0 in both cases.
     */
    public static boolean isRequestQueueSizeMethodDefined() {
        return getRequestQueueSizeMethod != null;
    }

    public static int getRequestQueueSize() {
        int requestQueueSize = 0;
        if (getRequestQueueSizeMethod == null) {
            Log.error(TAG, "getRequestQueueSize method is null.");
            return requestQueueSize;
        }
        Object queueSize = null;
        try {
            // invoke(null) calls the method as a static method.
            queueSize = getRequestQueueSizeMethod.invoke(null);
        } catch (IllegalAccessException e) {
            Log.debug(TAG, "getRequestQueueSize IllegalAccessException: " + CameraUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            Log.error(TAG, "getRequestQueueSize InvocationTargetException: " + CameraUtil.getExceptionMessage(e));
        }
        // A result that is null or not an Integer leaves the default of 0.
        if (queueSize != null && (queueSize instanceof Integer)) {
            requestQueueSize = (int)queueSize;
        }
        return requestQueueSize;
    }

    /**
     * Pushes a point away from the base point by dividing its offset by scaleX, which is below 1.
     * For example, base 100, point 60 and scale 0.8 give 100 - 40 / 0.8 = 50. The result is then
     * clamped to 0 through the screen width for even (x) indices, or the screen height for odd (y)
     * indices.
     */
    private static float getPointValue(float baseValue, float point, double scaleX, int index) {
        float extendedPoint = (float) (baseValue - (baseValue - point) / scaleX);
        float max = Math.max(extendedPoint, 0.0f);
        return Math.min(max, (index % 2 == 0) ? AppUtil.getScreenWidth() : AppUtil.getScreenHeight());
    }

    /**
     * Waits for the blur frame of a mode switch. obtainCurrentFrameForBlur makes that frame
     * synchronously, so it is ready whenever this runs and nothing is waited for.
     *
     * @param timeoutMs the longest wait in milliseconds
     */
    public static void waitBlurBitmapDone(int timeoutMs) {
        Log.debug(TAG, "waitBlurBitmapDone: blur frame is made synchronously, timeout " + timeoutMs);
    }

    /**
     * Returns false only when no frame could be copied; the copied frame is handed to
     * ImageUtils.generateBitmap.
     */
    public static boolean obtainCurrentFrameForBlur(Context context) {
        Bitmap previewImage = getBitmap(context);
        if (previewImage == null) {
            Log.warn(TAG, "obtainCurrentFrameForBlur failed, bitmap is null");
            return false;
        }
        ImageUtils.generateBitmap(previewImage, 10);
        return true;
    }

    // Keeps only the extended text quadrilateral of the bitmap and rotates it by the text angle.
    private static Bitmap getTextBitmap(Bitmap bitmap, TextIndicatorData textIndicatorData) {
        Path path = new Path();
        int[] corner = textIndicatorData.getCorners();
        // Expects getCorners to hold eight values, four x,y corners in drawing order, since
        // indices 0 to 7 are read below.
        float[] extendedPoints = getTextExtendedPoints(corner, textIndicatorData.getRect());
        path.moveTo(extendedPoints[INDEX_0], extendedPoints[INDEX_1]);
        path.lineTo(extendedPoints[INDEX_2], extendedPoints[INDEX_3]);
        path.lineTo(extendedPoints[INDEX_4], extendedPoints[INDEX_5]);
        path.lineTo(extendedPoints[INDEX_6], extendedPoints[INDEX_7]);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(1);

        // The mask is fully transparent except for the filled quadrilateral. With SRC_IN, the
        // frame is drawn only where the mask is already opaque, so pixels outside the text shape
        // stay zero.
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        float angle = textIndicatorData.getAngle();
        float correctedAngle;
        // Compares the y values of the first two corners. If the first corner is lower on screen,
        // the absolute angle is used; if higher, the negated angle; if level, no rotation.
        if (corner[INDEX_1] > corner[INDEX_3]) {
            correctedAngle = Math.abs(angle);
        } else if (corner[INDEX_1] < corner[INDEX_3]) {
            correctedAngle = -angle;
        } else {
            correctedAngle = 0;
        }
        Matrix matrix = new Matrix();
        // Rotates about the midpoint of the first two corners, using integer division. For
        // example, corners at (100, 200) and (300, 180) give a pivot of (200, 190).
        matrix.postRotate(correctedAngle, (corner[INDEX_0] + corner[INDEX_2]) / 2,
            (corner[INDEX_1] + corner[INDEX_3]) / 2);
        // With a rotation matrix the new bitmap takes the size of the rotated bounds, so it can be
        // larger than the mask; the added area is left transparent.
        Bitmap tempImage = Bitmap.createBitmap(mask, 0, 0,
            mask.getWidth(), mask.getHeight(), matrix, true);

        return tempImage;
    }

    // Cuts away the all-zero rows and columns at the edges of the bitmap.
    private static Bitmap crop(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int maxRow = height;
        int maxColumn = width;
        int minRow = 0;
        int minColumn = 0;
        boolean isAllGardeIsZero = true;
        int[] arrayTemp = new int[width];
        int[] array = new int[width];
        Arrays.fill(arrayTemp, 0);
        // Stops at the first row that has any non-zero pixel. If every row is zero, minRow stays
        // 0.
        Label1: for (int i = 0; i < height; i++) {
            if (!isAllGardeIsZero) {
                break Label1;
            }
            bitmap.getPixels(array, 0, width, 0, i, width, 1);
            if (Arrays.equals(arrayTemp, array)) { //pixels of all lines are 0 , then continue
                continue;
            }
            minRow = i;
            isAllGardeIsZero = false;
        }
        // Searches upward from the bottom, stopping above minRow. If no later row has content,
        // maxRow equals minRow. For example, content in rows 10 to 20 of a 30-row bitmap gives
        // rows 10 to 20, a height of 11.
        maxRow = minRow;
        Label2: for (int i = height - 1; i > minRow; i--) {
            bitmap.getPixels(array, 0, width, 0, i, width, 1);
            if (Arrays.equals(arrayTemp, array)) { //pixels of all lines are 0 , then continue
            } else {
                maxRow = i;
                break Label2;
            }
        }
        isAllGardeIsZero = true;
        // Column buffers are height long, because getPixels with stride 1 reads one column from
        // top to bottom.
        arrayTemp = new int[height];
        array = new int[height];
        Arrays.fill(arrayTemp, 0);
        Label3: for (int i = 0; i < width; i++) {
            if (!isAllGardeIsZero) {
                break Label3;
            }
            bitmap.getPixels(array, 0, 1, i, 0, 1, height);
            if (Arrays.equals(arrayTemp, array)) {
                continue;
            }
            minColumn = i;
            isAllGardeIsZero = false;
        }
        maxColumn = minColumn;
        Label4: for (int i = width - 1; i > minColumn; i--) {
            bitmap.getPixels(array, 0, 1,i, 0, 1, height);
            if (Arrays.equals(arrayTemp, array)) {
            } else {
                maxColumn = i;
                break Label4;
            }
        }
        // An all-zero bitmap gives a 1x1 result taken at the top-left corner.
        bitmap = Bitmap.createBitmap(bitmap, minColumn, minRow,
                maxColumn - minColumn + 1, maxRow - minRow + 1);
        return bitmap;
    }

    /**
     * Enlarges the text quadrilateral about the midpoint of its first and third corners, so that
     * its diagonal grows as the rectangle would if padded by TEXT_EXTENDED_OFFSET on each side.
     */
    private static float[] getTextExtendedPoints(int[] textLocalPoints, Rect textRect) {
        int baseX = (textLocalPoints[0] + textLocalPoints[4]) / 2;
        int baseY = (textLocalPoints[1] + textLocalPoints[5]) / 2;
        // Ratio of the rectangle's diagonal to the diagonal of the padded rectangle, always below
        // 1. For a 40x30 rectangle: 50 / sqrt(70² + 60²) ≈ 50 / 92.2 ≈ 0.54, so each corner moves
        // about 1.84 times as far from the base point.
        double scaleX = Math.sqrt(Math.pow(textRect.width(), 2) + Math.pow(textRect.height(), 2))
                / Math.sqrt(Math.pow(textRect.width() + 2 * TEXT_EXTENDED_OFFSET, 2) + Math.pow(textRect.height() + 2 * TEXT_EXTENDED_OFFSET, 2));

        float[] extendedPoints = new float[textLocalPoints.length];
        for (int i = 0; i < textLocalPoints.length; ++i) {
            extendedPoints[i] = getPointValue((i % 2 == 0) ? baseX : baseY, textLocalPoints[i], scaleX, i);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("points = ").append(Arrays.toString(textLocalPoints))
                .append(", extendedPoints = ").append(Arrays.toString(extendedPoints));
        Log.debug(TAG, builder.toString());
        return extendedPoints;
    }
}
