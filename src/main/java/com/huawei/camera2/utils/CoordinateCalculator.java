/*
 * Keeps a pair of matrices that convert between camera-driver coordinates and the on-screen
 * preview layout. Driver coordinates are the sensor active array, with the zoom crop applied. Bus
 * events for camera characteristics, preview layout size and preview size, plus the display
 * rotation, each set one bit in a condition mask. Once all four bits are set, every later update
 * rebuilds the matrices. A rebuild composes aspect compensation, crop zoom, mirroring, rotation,
 * layout scaling and translation into the driver-to-UI matrix, then inverts it for the
 * UI-to-driver direction. Point helpers also convert among screen, preview and picture spaces
 * using the stored sizes and the derived display orientation.
 */
package com.huawei.camera2.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;

import app.ui.CameraCapabilityKeys;
import app.shortcut.AltProductUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

public class CoordinateCalculator implements Coordinate {
    private static final String TAG = "CoordinateCalculator";
    /**
     * Size of the preview layout on screen, taken from PreviewLayoutSizeChanged; it is the layout
     * size in the matrix, and conversions return the origin while it is zero.
     */
    private int screenNailWidth = 0;
    private int screenNailHeight = 0;
    /**
     * Size of the camera preview stream, taken from PreviewSizeChanged; used for aspect
     * compensation and for picture/preview conversions.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private boolean isMirror = false;
    private int displayRotation = 0;
    /**
     * Stays -1 until a rebuild or a picture conversion derives it from the sensor orientation;
     * afterwards it holds 0, 90, 180 or 270.
     */
    private int displayOrientation = -1;
    private SilentCameraCharacteristics characteristics;
    /**
     * Bitmask of the conditions received so far; bits are only ORed in, never cleared, so once
     * complete it stays complete.
     */
    private int currentCondition = 0;
    private boolean isInitialized = false;
    /**
     * Copy-on-write, so notification loops can iterate while listeners are added or removed from
     * other threads.
     */
    private final List<StateChangeListener> stateListeners = new CopyOnWriteArrayList();
    /**
     * Zoom crop region in sensor coordinates; null stands for the whole sensor array, which
     * setMatrix substitutes before building.
     */
    private Rect cropRegion;
    /**
     * Always the inverse of matrix2Ui as of the last rebuild; both are identity before the first
     * one.
     */
    private Matrix matrix2Driver = new Matrix();
    private Matrix matrix2Ui = new Matrix();
    private Handler deviceThreadHandler;
    /**
     * 4369 is 0x1111, the OR of the four condition bits 1, 16, 256 and 4096, so a rebuild needs
     * layout, rotation, characteristics and preview size.
     */
    private static final int NECESSARY_CONDITION = 4369;
    private static final int CONDITION_PREVIEW_LAYOUT = 1;
    private static final int CONDITION_PREVIEW_SIZE = 4096;
    private static final int CONDITION_CAMERA_CHARACTER = 256;
    private static final int SENSOR_ARRAY_SIZE = 4;
    private static final int WIDTH_HEIGHT_DIVIDE = 2;
    private static final int INDEX_OF_ARRAY_2 = 2;
    private static final int INDEX_OF_ARRAY_3 = 3;
    private static final int CONDITION_DISPLAY_ROTATION = 16;
    private static final int MATRIX_INVERT_VALUE = -1;
    private Bus bus;

    /**
     * Constructor
     * Registers on the bus to receive the events cameraCharacteristics, previewLayout and previewSize.
     *
     * @param bus           The bus
     * @param displayDevice The initial display rotation
     */
    public CoordinateCalculator(@NonNull Bus bus, int displayDevice) {
        this.bus = bus;
        // Registers before setting the rotation bit, so events arriving during registration only
        // record their bits until the mask is complete.
        bus.register(this);
        initDisplayRotation(displayDevice);
    }

    /**
     * CallOnDriverUiMatrixChanged
     */
    public static void notifyDriverUiMatrixChanged(CoordinateCalculator calculator) {
        // Notifies synchronously on the caller's thread, without the main-thread hop that
        // callOnDriverUiMatrixChanged makes.
        calculator.notifyStateListenersOfMatrixChange();
    }

    private void callOnDriverUiMatrixChanged() {
        // The device thread handler is looked up lazily and cached once found; while it is
        // unavailable, notification runs inline.
        if (deviceThreadHandler == null) {
            deviceThreadHandler = HandlerThreadUtil
                    .getDeviceThreadHandler(AppUtil.getActivity().get());
        }
        // Calls made on the main thread are moved onto the device thread; calls from any other
        // thread notify directly on that thread.
        if (deviceThreadHandler != null
                && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            deviceThreadHandler.post(
                    () -> notifyStateListenersOfMatrixChange());
        } else {
            notifyStateListenersOfMatrixChange();
        }
    }

    private int getDisplayOrientation(int sensorOrientation) {
        // Subtracts the display rotation as given, adds 90 on a fold product in full display that
        // is not split-screen, then wraps into 0..359. Example: sensor 90 and rotation 180 give
        // -90, and (-90 + 360) % 360 = 270.
        int sensorOrientationDegree = sensorOrientation - displayRotation;

        if (ProductTypeUtil.isFoldProductWithFullDisp() && !AltProductUtil.isSplitScreenFoldFullDisplay()) {
            sensorOrientationDegree += 90;
        }

        return (sensorOrientationDegree + 360) % 360;
    }

    private void initDisplayRotation(int displayDevice) {
        displayRotation = displayDevice;
        this.updateMatrix(CONDITION_DISPLAY_ROTATION);
    }

    /*
     * 1. Compensate for crop region caused by aspect ratio
     * 2. Compensate for matrix caused by zooming
     * 3. Compensate for matrix caused by direction
     * 4. Compensate for matrix caused by coordinate system
     * 5. Compensate for translation caused by direction and aspect ratio
     */
    private void initMatrix2Ui(Matrix matrixUi2Driver, int orientation, int previewWidth, int previewHeight,
                                      MatrixUiInfo matrixUiInfo) {
        // With neither a crop region nor a sensor array, returns leaving the matrix as it was,
        // which is identity after the reset in setMatrix.
        if (matrixUiInfo.getCropRegion() == null) {
            if (matrixUiInfo.getSensorArray() == null) {
                return;
            }
            matrixUiInfo.setCropRegion(matrixUiInfo.getSensorArray());
        }

        Rect cropRegion = matrixUiInfo.getCropRegion();
        Rect sensorArray = matrixUiInfo.getSensorArray();
        // For 90 or 270 the layout width and height are swapped so both are expressed along the
        // sensor's axes.
        int uiPreviewWidth = orientation % 180 == 0 ? matrixUiInfo.getLayoutWidth() : matrixUiInfo.getLayoutHeight();
        int uiPreviewHeight = orientation % 180 == 0 ? matrixUiInfo.getLayoutHeight() : matrixUiInfo.getLayoutWidth();
        float ratioDiff = (float) previewWidth / previewHeight - (float) uiPreviewWidth / uiPreviewHeight;
        // Differences of 0.01 or less in aspect ratio are treated as equal, to absorb integer-size
        // rounding.
        boolean aspectRatioChanged = Math.abs(ratioDiff) > 0.01f;

        int transY = 0;
        // On wide 3:2 or 16:9 devices, the preview width is recomputed to the UI aspect, and half
        // the aspect gap becomes a vertical shift. Example: UI 1920x1080 with preview 1440x1080
        // gives ratioDiff = 1.333 - 1.778 = -0.444, previewWidth 1920 and transY = -240.
        if ((CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported()) && aspectRatioChanged) {
            previewWidth = uiPreviewWidth * previewHeight / uiPreviewHeight;
            transY = (int) (ratioDiff * uiPreviewHeight / WIDTH_HEIGHT_DIVIDE);
        }

        // 1. adjust the cropRegion center and lengthen the sides input by aspect
        if (cropRegion.height() != 0 && previewHeight != 0) {
            float previewCropRatio = (float) previewWidth / previewHeight;
            float cropRegionRatio = (float) cropRegion.width() / cropRegion.height();
            // Stretches the axis that the crop region is short on, about its center, so the crop's
            // aspect matches the preview. Example: a 16:9 preview over a 4:3 crop scales y by
            // 1.778 / 1.333 = 1.333.
            if (previewCropRatio > cropRegionRatio) {
                MathUtil.postScale(matrixUi2Driver, 1.0f, previewCropRatio / cropRegionRatio,
                        cropRegion.centerX(),
                        cropRegion.centerY());
            } else {
                MathUtil.postScale(matrixUi2Driver, cropRegionRatio / previewCropRatio, 1.0f,
                        cropRegion.centerX(),
                        cropRegion.centerY());
            }
        }

        // 2. add crop region
        scaleCropRegion(matrixUi2Driver, sensorArray, cropRegion, matrixUiInfo);

        // 3. add rotation
        matrixUi2Driver.postRotate(orientation);

        // 4. adjust to layout
        if (sensorArray.height() != 0 && sensorArray.width() != 0) {
            // After rotation by 90 or 270 the x axis carries sensor height, so x is scaled against
            // sensor height and y against sensor width.
            if (orientation % 180 == 0) {
                MathUtil.postScale(matrixUi2Driver,
                        (float) uiPreviewWidth / sensorArray.width(),
                        (float) uiPreviewHeight / sensorArray.height());
            } else {
                MathUtil.postScale(matrixUi2Driver,
                        (float) uiPreviewHeight / sensorArray.height(),
                        (float) uiPreviewWidth / sensorArray.width());
            }
        }

        // 5. adjust to origin center, top, bottom cut to center
        translate(matrixUi2Driver, orientation, transY, matrixUiInfo);
    }

    private void notifyStateListenersOfMatrixChange() {
        // Unlike the onInitialized loop in setMatrix, this loop skips null entries.
        for (StateChangeListener stateListener : stateListeners) {
            if (stateListener != null) {
                stateListener.onDriverUiMatrixChanged();
            }
        }
    }

    private void scaleCropRegion(@NonNull Matrix matrixUi2Driver, @NonNull Rect sensorArray, @NonNull Rect cropRegion,
                                        @NonNull MatrixUiInfo matrixUiInfo) {
        // Moves the crop center onto the sensor center, then scales by sensor size over crop size
        // about that center. This enlarges the zoomed area to fill the array: a centered 2000x1500
        // crop of a 4000x3000 array scales by 2.
        matrixUi2Driver.postTranslate(sensorArray.centerX() - cropRegion.centerX(),
                sensorArray.centerY() - cropRegion.centerY());

        if (cropRegion.width() != 0) {
            if (cropRegion.height() != 0) {
                MathUtil.postScale(matrixUi2Driver,
                        (float) sensorArray.width() / cropRegion.width(),
                        (float) sensorArray.height() / cropRegion.height()
                                * (matrixUiInfo.isMirror() ? MATRIX_INVERT_VALUE : 1),
                        sensorArray.centerX(),
                        sensorArray.centerY());
            }
        }
    }

    /**
     * Converts a layout point to a picture of width x height. Each branch scales by the picture
     * size over the layout size and swaps or flips axes for the orientation. Example, orientation
     * 90: imageX comes from y and imageY = height - x * height / screenNailWidth.
     */
    private Point screenToPicture(Point point, int width, int height) {
        int x = point.x;
        int y = point.y;

        if (screenNailHeight == 0 || screenNailWidth == 0) {
            return new Point(0, 0);
        }

        int imageX;
        int imageY;
        if (displayOrientation == 0) {
            imageX = (int) (x * width * 1.0 / screenNailHeight);
            imageY = (int) (y * height * 1.0 / screenNailWidth);
        } else if (displayOrientation == 90) {
            imageX = (int) (y * width * 1.0 / screenNailHeight);
            imageY = (int) (height - x * height * 1.0 / screenNailWidth);
        } else if (displayOrientation == 180) {
            imageX = width - (int) (x * width * 1.0 / screenNailHeight);
            imageY = height - (int) (y * height * 1.0 / screenNailWidth);
        } else {
            imageX = (int) (width - y * width * 1.0 / screenNailHeight);
            imageY = (int) (x * height * 1.0 / screenNailWidth);
        }
        return new Point(imageX, imageY);
    }

    private void setMatrix() {
        matrix2Ui.reset();
        Rect sensorArray;
        boolean isSensorArrayValid;
        // Characteristics are read under the same lock the characteristics handler writes with, so
        // the sensor array comes from one consistent object.
        synchronized (this) {
            sensorArray = null;
            if (characteristics != null) {
                // When only the secondary sensor is in use, its sub active array size is used,
                // read as left, top, right, bottom. Any other length falls back to the main active
                // array.
                if (Util.isUsingSecondarySensorOnly()) {
                    CameraCharacteristics.Key<int[]> key = CameraCapabilityKeys.hwSubActiveArraySize;
                    int[] subArraySize = characteristics.get(key);
                    Log.debug(TAG, "Get " + key.getName() + " : " + Arrays.toString(subArraySize));
                    if (subArraySize != null && subArraySize.length == SENSOR_ARRAY_SIZE) {
                        sensorArray = new Rect(subArraySize[0], subArraySize[1], subArraySize[WIDTH_HEIGHT_DIVIDE],
                                subArraySize[INDEX_OF_ARRAY_3]);
                    } else {
                        Log.warn(TAG, "Error translating " + key.getName() + " : " + Arrays.toString(subArraySize));
                    }
                }
                if (sensorArray == null) {
                    sensorArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                }
            }
            isSensorArrayValid = sensorArray != null;
        }

        AssertUtil.assertTrue(isSensorArrayValid, "sensorArray = null");
        // Without a zoom event since the last characteristics change, the crop is the full sensor
        // array, giving no zoom.
        if (cropRegion == null) {
            cropRegion = sensorArray;
        }
        displayOrientation = characteristics != null
                ? getDisplayOrientation(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION))
                : displayOrientation;
        MatrixUiInfo matrixUiInfo = new MatrixUiInfo()
                .setMirror(isMirror)
                .setLayoutHeight(screenNailHeight)
                .setLayoutWidth(screenNailWidth)
                .setSensorArray(sensorArray)
                .setCropRegion(cropRegion);
        initMatrix2Ui(matrix2Ui, displayOrientation, previewWidth, previewHeight, matrixUiInfo);
        Log.debug(TAG, "matrix2Ui" + matrix2Ui.toString());
        // matrix2Driver is overwritten with the inverse; if the matrix cannot be inverted,
        // Android's invert returns false and the contents of matrix2Driver are not defined.
        matrix2Ui.invert(matrix2Driver);
        // The first completed build announces onInitialized; every later build sends a
        // matrix-changed notification instead.
        if (!isInitialized) {
            isInitialized = true;
            for (StateChangeListener stateListener : stateListeners) {
                stateListener.onInitialized();
            }
        } else {
            this.callOnDriverUiMatrixChanged();
        }
    }

    private void translate(Matrix matrixUi2Driver, int orientation, int transY,
            MatrixUiInfo matrixUiInfo) {
        matrixUi2Driver.postTranslate(0, transY);
        if (orientation == 270) {
            matrixUi2Driver.postTranslate(0f, matrixUiInfo.getLayoutHeight());
        } else if (orientation == 90) {
            matrixUi2Driver.postTranslate(matrixUiInfo.getLayoutWidth(), 0f);
        } else if (orientation == 180) {
            matrixUi2Driver.postTranslate(matrixUiInfo.getLayoutWidth(), matrixUiInfo.getLayoutHeight());
        } else {
            Log.debug(TAG, "orientation is 0 not need action");
        }
    }

    private void updateMatrix(int newCondition) {
        // A zero condition adds no bit, so it only rebuilds when the mask is already complete.
        currentCondition |= newCondition;
        if (currentCondition == NECESSARY_CONDITION) {
            setMatrix();
        }
    }

    @Override
    public void addStateListener(StateChangeListener l) {
        stateListeners.add(l);
        // A listener added after the first build is told at once, so it does not miss
        // onInitialized.
        if (isInitialized && l != null) {
            l.onInitialized();
        }
    }

    /**
     * Destroy the CoordinateCalculator
     */
    public void destroy() {
        // Only unregisters from the bus; matrices, listeners and the device handler are left as
        // they are.
        bus.unregister(this);
    }

    @Override
    public Rect driverToUi(Rect sensorRect) {
        RectF uiF = new RectF();
        RectF sensorF = new RectF(sensorRect);
        // mapRect stores the axis-aligned bounds of the mapped corners, so rotations of 90, 180
        // and 270 still yield a normal rect.
        matrix2Ui.mapRect(uiF, sensorF);
        Rect ret = new Rect();
        Util.rectF2Rect(uiF, ret);
        return ret;
    }

    @Override
    public void driverToUi(int[] sensorPoints) {
        // The array holds interleaved x, y pairs and is mapped in place with rounding; null or
        // empty input is ignored.
        if (sensorPoints != null && sensorPoints.length != 0) {
            int pointsSize = sensorPoints.length;
            float[] sensorPtsF = new float[pointsSize];
            for (int i = 0; i < sensorPoints.length; i++) {
                sensorPtsF[i] = sensorPoints[i];
            }
            matrix2Ui.mapPoints(sensorPtsF);
            for (int i = 0; i < sensorPoints.length; i++) {
                sensorPoints[i] = Math.round(sensorPtsF[i]);
            }
        }
    }

    public Point getRefocuPoint(RectRegion ma, int width, int height) {
        Point point = new Point();
        // A missing region, or one equal to an all-zero RectRegion, focuses on the picture center,
        // for example (2000, 1500) for 4000x3000. Otherwise the region's center goes from driver
        // to UI to picture coordinates.
        if (ma == null || ma.equals(new RectRegion(0, 0, 0, 0, 0))) {
            point.x = width / 2;
            point.y = height / 2;
        } else {
            Rect driverRect = new Rect(ma.getX(), ma.getY(), ma.getX() + ma.getWidth(),
                    ma.getY() + ma.getHeight());
            Rect uiRect = this.driverToUi(driverRect);
            point.x = uiRect.centerX();
            point.y = uiRect.centerY();
            point = this.screenToPicture(point, width, height);
        }
        return point;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Subscribe(sticky = true)
    public void onCameraCharacteristicsChanged(@NonNull CameraEvent.CameraCharacteristicsChanged event) {
        SilentCameraCharacteristics newCharacteristics;
        synchronized (this) {
            // The reference is published under the lock, and the local copy lets the mirror check
            // run outside it.
            characteristics = event.getCharacteristics();
            newCharacteristics = characteristics;
        }
        // Camera type 1 is treated as mirrored; clearing the crop region makes the next build
        // start from the new sensor's full array.
        isMirror = CameraUtil.getCurrentCameraType(newCharacteristics) == 1;
        cropRegion = null;
        this.updateMatrix(CONDITION_CAMERA_CHARACTER);
    }

    /**
     * Updates the crop region when the zoom ratio changes.
     *
     * @param event The event
     */
    @Subscribe(sticky = true)
    public void onCropRegionChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        // The event's crop region may itself be null, in which case the build falls back to the
        // sensor array.
        cropRegion = event.getCropRegion();
        this.updateMatrix(0);
    }

    @Override
    public void onDisplayRotationChanged(int displayRotation) {
        initDisplayRotation(displayRotation);
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        screenNailWidth = event.getSize().getWidth();
        screenNailHeight = event.getSize().getHeight();
        this.updateMatrix(CONDITION_PREVIEW_LAYOUT);
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        previewWidth = event.getSize().getWidth();
        previewHeight = event.getSize().getHeight();
        this.updateMatrix(CONDITION_PREVIEW_SIZE);
    }

    @Override
    public Point pictureToPreview(Point point) {
        // Reads characteristics directly, so it may only be called after a characteristics event.
        // On fold full display the layout width is treated as the long side, otherwise as the
        // short side. Example: width 1080 with preview 1440x1080 gives bigger 1440 and smaller
        // 1080. At orientation 90, (100, 200) maps to (200, 980).
        displayOrientation = getDisplayOrientation(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
        int screenNail = 0;
        int preview = 0;
        if (ProductTypeUtil.isFoldProductWithFullDisp() && !AltProductUtil.isSplitScreenFoldFullDisplay()) {
            screenNail = previewWidth != 0 ? (int) (screenNailWidth * 1.0f
                                * previewHeight / previewWidth) : 0;
            preview = screenNailWidth;
        } else {
            screenNail = screenNailWidth;
            preview = previewHeight != 0 ? (int) (screenNailWidth * 1.0f
                                * previewWidth / previewHeight) : 0;
        }
        int bigger = Math.max(screenNail, preview);
        int smaller = Math.min(screenNail, preview);

        if (bigger == 0 || smaller == 0) {
            return new Point(0, 0);
        }

        int transferedX;
        int transferedY;
        if (displayOrientation == 0) {
            transferedX = (int) (point.x * previewWidth * 1.0 / bigger);
            transferedY = (int) (point.y * previewHeight * 1.0 / smaller);
        } else if (displayOrientation == 90) {
            transferedX = (int) (point.y * previewWidth * 1.0 / bigger);
            transferedY = (int) (previewHeight - point.x * previewHeight * 1.0 / smaller);
        } else if (displayOrientation == 180) {
            transferedX = previewWidth - (int) (point.x * previewWidth * 1.0 / bigger);
            transferedY = previewHeight - (int) (point.y * previewHeight * 1.0 / smaller);
        } else {
            transferedX = (int) (previewWidth - point.y * previewWidth * 1.0 / bigger);
            transferedY = (int) (point.x * previewHeight * 1.0 / smaller);
        }
        return new Point(transferedX, transferedY);
    }

    @Override
    public Point pictureToScreen(Point point) {
        // Reverses pictureToPreview for the non-fold case. Example: screenNailWidth 1080, preview
        // 1440x1080 and orientation 90 map (200, 980) to ((1080 - 980) * 1080 / 1080, 200 * 1440 /
        // 1440) = (100, 200).
        displayOrientation = getDisplayOrientation(characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
        int screenNail = screenNailWidth;
        int preview = previewHeight != 0 ? (int) (screenNailWidth * 1.0f
                            * previewWidth / previewHeight) : 0;

        // Zero preview sizes return the origin before any division by previewWidth or
        // previewHeight.
        if (previewWidth == 0 || previewHeight == 0) {
            return new Point(0, 0);
        }

        int bigger = Math.max(screenNail, preview);
        int smaller = Math.min(screenNail, preview);
        int transferedX = point.x;
        int transferedY = point.y;
        if (displayOrientation == 90) {
            transferedX = (int) ((previewHeight - point.y) * 1.0 * smaller / previewHeight);
            transferedY = (int) (point.x * 1.0 * bigger / previewWidth);
        } else if (displayOrientation == 180) {
            transferedX = (int) ((previewWidth - point.x) * 1.0 * bigger / previewWidth);
            transferedY = (int) ((previewHeight - point.y) * 1.0 * smaller / previewHeight);
        } else if (displayOrientation == 0) {
            transferedX = (int) (point.x * 1.0 * bigger / previewWidth);
            transferedY = (int) (point.y * 1.0 * smaller / previewHeight);
        } else {
            transferedX = (int) (point.y * 1.0 * smaller / previewHeight);
            transferedY = (int) ((previewWidth - point.x) * 1.0 * bigger / previewWidth);
        }
        return new Point(transferedX, transferedY);
    }

    @Override
    public void removeStateListener(StateChangeListener l) {
        stateListeners.remove(l);
    }

    /**
     * Bundles the inputs for one build: layout size, sensor array, crop region and the mirror
     * flag. Its setters return this so they can be chained.
     */
    private static class MatrixUiInfo {
        private Rect cropRegion;
        private boolean isMirror;
        private int layoutHeight;
        private int layoutWidth;
        private Rect sensorArray;

        public Rect getCropRegion() {
            return cropRegion;
        }

        public int getLayoutHeight() {
            return layoutHeight;
        }

        public int getLayoutWidth() {
            return layoutWidth;
        }

        public Rect getSensorArray() {
            return sensorArray;
        }

        public boolean isMirror() {
            return isMirror;
        }

        public MatrixUiInfo setCropRegion(Rect cropRegion) {
            this.cropRegion = cropRegion;
            return this;
        }

        public MatrixUiInfo setLayoutHeight(int layoutHeight) {
            this.layoutHeight = layoutHeight;
            return this;
        }

        public MatrixUiInfo setLayoutWidth(int layoutWidth) {
            this.layoutWidth = layoutWidth;
            return this;
        }

        public MatrixUiInfo setMirror(boolean mirror) {
            isMirror = mirror;
            return this;
        }

        public MatrixUiInfo setSensorArray(Rect sensorArray) {
            this.sensorArray = sensorArray;
            return this;
        }
    }

    @Override
    public Rect uiToDriver(Rect uiRect) {
        RectF driverF = new RectF();
        RectF uiF = new RectF(uiRect);
        // When DistributedUtil reports an inverted remote/local case, a copy of matrix2Driver is
        // mirrored in x about the crop center, leaving the shared matrix untouched. Example: crop
        // left 0, width 4000 gives pivot 2000, so driver x 500 becomes 3500.
        if (cropRegion != null
                && characteristics != null
                && DistributedUtil.isInvertRemoteLocal(characteristics)) {
            Matrix matrixInvert = new Matrix(matrix2Driver);
            matrixInvert.postScale(MATRIX_INVERT_VALUE, 1.0f, (float) cropRegion.width() / WIDTH_HEIGHT_DIVIDE + cropRegion.left,
                    (float) cropRegion.height() / WIDTH_HEIGHT_DIVIDE + cropRegion.top);
            matrixInvert.mapRect(driverF, uiF);
        } else {
            matrix2Driver.mapRect(driverF, uiF);
        }

        Rect ret = new Rect();
        Util.rectF2Rect(driverF, ret);
        return ret;
    }
}
