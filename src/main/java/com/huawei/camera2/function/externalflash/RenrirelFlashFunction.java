/*
 * Drives an external flash unit from the camera preview and capture flows, offering off, on, torch
 * and modeling values that are persisted and shown as fixed UI elements. After attach, a preview
 * callback records ISO, exposure, face position, white-balance temperature and flash intensity
 * from every preview result. A resolution callback registers a pre-restart handler that sizes a
 * YUV ImageReader from the current capture size. When a capture starts, the class raises the
 * preview frame rate, sends reader frames to the TTL manager and starts either a wide-angle
 * capture or a TTL sequence. It passes itself to that manager, and through its savePicture,
 * unlockFocus, getFaceRect and initPreviewRequest methods the saved JPEG gets written, EXIF and
 * the thumbnail get updated, and the preview gets restored.
 */
package com.huawei.camera2.function.externalflash;

import shared.camera.util.helper.ZoomHelper;
import shared.common.util.helper.LogFormatUtil;
import shared.metadata.keys.VendorRequestKeys;
import shared.metadata.keys.VendorResultKeys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.MediaProviderUtils;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.hwmnote.HwMnoteInfo;
import com.jalravik.utils.multimedia.JpegHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * The fields below the constants are written by the preview, capture and resolution callbacks and
 * read later when a capture runs, so their values always come from the most recent preview result
 * or resolution change.
 */
public class RenrirelFlashFunction extends FunctionBase implements TttListener {
    private static final String TAG = RenrirelFlashFunction.class.getSimpleName();
    private static final int QUALITY = 100;
    /**
     * Each YUV reader created by createPreviewImageReader can hold up to five images at a time.
     */
    private static final int MAX_IMAGE_NUM = 5;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int ILLEGAL = -1;
    /**
     * Divides the nanosecond exposure time from a capture result into seconds, so 10,000,000 ns
     * becomes 0.01 s.
     */
    private static final double SHUTTER_UNIT = 1000000000.0;
    private static final String VALUE_OFF = "off";
    private static final String VALUE_ON = "on";
    private static final String VALUE_TORCH = "torch";
    private static final String VALUE_MODELING = "modeling";
    /**
     * Preview frame rate requested while a TTL capture runs; unlockFocus sends 0 instead to return
     * to the normal rate.
     */
    private static final byte RENRIREL_FPS = 30;
    private CameraService cameraService;
    private StorageService storageService;
    private ThumbnailService thumbnailService;
    private PlatformService platformService;
    private TtlManagerListener ttlManager;
    /**
     * Stays null until the pre-restart handler sees a capture size and calls
     * createPreviewImageReader; detach sets it back to null.
     */
    private ImageReader yuvCaptureImageReader = null;
    /**
     * Lock held while savePicture opens, writes and closes the JPEG file.
     */
    private final Object syncObj = new Object();
    private ExternalFlashListener renrirelFlashKt;
    private Range<Integer> isoRange;
    private Range<Long> shutterSpeedRawRange;
    private CaptureRequestBuilder previewRequestBuilder;
    private int orientationValue;
    private Location currentLocation;
    /**
     * Refreshed on every preview result by updateMakeNoteInfo and written into the saved JPEG by
     * updateExifInfo.
     */
    private CustomExifInfo makeNoteInfo = new CustomExifInfo();
    private Mode mode;
    /**
     * Last size used to build the YUV reader; the pre-restart handler rebuilds the reader only
     * when the new size differs from it.
     */
    private Size yuvCaptureSize = null;
    /**
     * The same continuation object goes to every video-light switch and TTL call.
     */
    private ExternalFlashManager.FlashContinuation flashContinuation = new ExternalFlashManager.FlashContinuation();
    /**
     * Largest detected face from the latest preview result in UI coordinates, or null when no face
     * scored above the threshold.
     */
    private Rect faceRectOfTtl = null;
    /**
     * Starts at 8 and is replaced on every preview result; onCaptureProcessStarted passes it to
     * the TTL manager.
     */
    private double currentFlashIntensity = 8;
    private int previewTemperature = 0;
    /**
     * Starts with all zeros, so a capture before the first preview result sends zero ISO, exposure
     * and skew.
     */
    private PreviewCameraParam cameraParams = new PreviewCameraParam();

    /**
     * Both callbacks registered here are removed again in detach; without a mode nothing is
     * registered.
     */
    private void addCaptureCallBackForExternal() {
        if (mode == null) {
            return;
        }
        mode.getCaptureFlow().addCaptureProcessCallback(cameraCaptureProcessCallback);
        mode.getPreviewFlow().addCaptureCallback(previewCallback);
    }

    /**
     * Order matters here: the services and the mode must be resolved before setPreViewFlowRequest,
     * which needs cameraService and mode.
     */
    @Override
    public void attach(FunctionEnvironmentInterface environment) {
        super.attach(environment);
        cameraService = (CameraService) LogFormatUtil.getService(env, CameraService.class);
        mode = environment.getMode();
        renrirelFlashKt = ExternalFlashManager.instance().getRenrirelKt();
        platformService = (PlatformService) LogFormatUtil.getService(env, PlatformService.class);
        // The resolution callback is skipped only for the front camera in the live-photo mode;
        // every other combination registers it.
        boolean isVideo = "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName());
        if (platformService != null && !(env.isFrontCamera() && isVideo)) {
            platformService.getService(ResolutionService.class).addResolutionCallback(resolutionCallback);
        }
        // 添加拍照回调用来判断拍照流程等。
        addCaptureCallBackForExternal();
        if (platformService != null) {
            storageService = platformService.getService(StorageService.class);
            thumbnailService = platformService.getService(ThumbnailService.class);
        }
        // Both ranges are read from the camera characteristics once per attach and later handed to
        // runTTLSequence.
        isoRange = env.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        shutterSpeedRawRange = env.getCharacteristics()
                .get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        if (renrirelFlashKt != null) {
            ttlManager = renrirelFlashKt.getTtlManager();
        }
        // Creates the separate preview request builder and gives it to the preview flow as its
        // external builder.
        setPreViewFlowRequest();
        // Outside the pro photo mode the professional flag is set to 0 and a preview capture is
        // issued so the new value reaches the camera.
        if (!mode.getModeName().equals("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {
            mode.getPreviewFlow().setParameter(VendorRequestKeys.PROFESSIONAL_MODE_FLAG, (byte) 0);
            mode.getPreviewFlow().capture(null);
        }
    }

    /**
     * Undoes attach: takes the YUV surface off the external builder, removes the reader from the
     * camera service, resets the flash intensity state and unregisters all callbacks.
     */
    @Override
    public void detach(boolean removed) {
        super.detach(removed);
        Log.info(TAG, "detach");
        if (yuvCaptureImageReader != null && previewRequestBuilder != null && yuvCaptureImageReader.getSurface() != null) {
            previewRequestBuilder.removeTarget(yuvCaptureImageReader.getSurface());
            cameraService.removeImageReaders(Collections.singletonList(yuvCaptureImageReader));
        }
        if (renrirelFlashKt != null) {
            renrirelFlashKt.resetFlashIntensityState();
        }
        // Clearing yuvCaptureSize makes the next pre-restart handler treat any capture size as new
        // and build a fresh reader.
        previewRequestBuilder = null;
        yuvCaptureSize = null;
        yuvCaptureImageReader = null;
        mode.getCaptureFlow().removeCaptureProcessCallback(cameraCaptureProcessCallback);
        mode.getPreviewFlow().removeCaptureCallback(previewCallback);
        if (platformService != null) {
            ResolutionService resolutionService = platformService.getService(ResolutionService.class);
            resolutionService.removeResolutionCallback(resolutionCallback);
        }
        if (ttlManager != null) {
            ttlManager.detach();
        }
    }

    /**
     * Receives a YUV frame, turns it into a rotated JPEG on disk, then refreshes the thumbnail,
     * EXIF, media store and storage space; every exit after a non-null image ends in unlockFocus.
     */
    @Override
    public void savePicture(Image img) {
        if (img == null) {
            return;
        }
        Log.info(TAG, "save ttl Picture ");
        // getRotateYuvImage closes img, so img must not be read after this call.
        YuvImage yuvImage = getRotateYuvImage(img);
        if (yuvImage == null) {
            unlockFocus(false);
            return;
        }
        // The file name comes from the current time through MediaNameUtil, and the directory from
        // getSavePath.
        String name = MediaNameUtil.createJpegName(System.currentTimeMillis());
        String path = getSavePath();
        // If the directory cannot be created, unlockFocus restores the preview fps and targets
        // before the method returns.
        if (!FileUtil.makeAndCheckDirectory(path)) {
            unlockFocus(false);
            return;
        }
        String filePath = LogFormatUtil.concat(path, name, ".jpg");
        synchronized (syncObj) {
            File file = new File(filePath);
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(file);
                // Compresses the whole rotated image, from (0,0) to its full width and height, at
                // quality 100.
                yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), QUALITY, outStream);
            } catch (FileNotFoundException e) {
                Log.error(TAG, "Fail to create FileOutputStream to save capture result because of FileNotFoundException");
                // Returning here inside try still runs the finally block, but it skips the
                // thumbnail and EXIF update.
                unlockFocus(false);
                return;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        Log.error(TAG, "Fail to close FileOutputStream");
                    }
                }
                Log.debug(TAG, "LabelUtil renrirel Save file");
                // The label is applied inside finally, so the path gets it whether or not
                // compression succeeded.
                LabelUtil.setLabelS3(filePath);
            }
        }
        // Thumbnail and EXIF updates read the file back from disk, so they only run after the
        // stream is closed.
        setResultBitMap(filePath);
        updateExifInfo(filePath);
        if (storageService != null) {
            storageService.updateStorageSpace(null);
        }
        unlockFocus(false);
    }

    private void setResultBitMap(final String path) {
        // Decodes the saved JPEG again with the current orientation to build the thumbnail bitmap.
        Bitmap bitmap = BitmapUtil.makeBitmap(new File(path), 540, orientationValue);
        BitmapUtil.makeSquareBitmap(bitmap, true);
        if (thumbnailService != null) {
            thumbnailService.updateThumbnail(bitmap);
        }
    }

    /**
     * Writes EXIF and registers the image with the media provider; returns without either when no
     * mode is set.
     */
    private void updateExifInfo(String path) {
        if (mode == null) {
            return;
        }
        Location location = currentLocation;
        int modeType;
        // The mode type passed to HwMnoteInfo comes from the mode name: BeautyMode gives 23,
        // ProPhotoMode gives 2, any other mode gives 0.
        if (mode.getModeName().equals("com.huawei.camera2.mode.beauty.BeautyMode")) {
            modeType = 23;
        } else if (mode.getModeName().equals("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {
            modeType = 2;
        } else {
            Log.debug(TAG, "updateExifInfo: Ignore this case.");
            modeType = 0;
        }
        HwMnoteInfo info = new HwMnoteInfo(false, modeType);
        // Location is whatever the last GPS event delivered and may be null when none arrived.
        JpegHandler.setExifData(path, location, orientationValue, info, makeNoteInfo);
        if (env.getContext() != null) {
            // The media store entry uses the same orientation and location as the EXIF data.
            MediaProviderUtils.addImageExternal(env.getContext().getContentResolver(), path, "image/jpeg",
                    orientationValue, location);
        }
    }

    /**
     * Returns off while a back-for-front capture is active, for a null, disabled or
     * restore-default conflict parameter; otherwise the persisted value, which defaults to off.
     */
    @Override
    public String get(ConflictParamInterface conflictParam) {
        if (AppUtil.isBackForFrontCaptureState()) {
            return "off";
        }
        if (conflictParam == null) {
            return "off";
        }
        if (conflictParam.isDisabled()) {
            return "off";
        }
        if (conflictParam.isRestoreDefault()) {
            return "off";
        }
        return read("persist_forever", "renrirel_flash_extension", true, false, "off");
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.RENRIREL_FLASH;
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // The order of values here matches the order of the UI elements below.
        return new ValueSet().setValues(Arrays.asList(VALUE_OFF, VALUE_ON, VALUE_TORCH, VALUE_MODELING));
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        return new FixedUiElements()
                .add(new UiElement().setValue(VALUE_OFF).setIconId(R.drawable.flash_off)
                        .setTitleId(R.string.flash_turned_off).setDescId(R.string.accessibility_falsh_mode_off)
                        .setViewId(R.id.feature_renrirel_flash_off))
                .add(new UiElement().setValue(VALUE_ON).setIconId(R.drawable.flash_on)
                        .setTitleId(R.string.flash_turned_on).setDescId(R.string.accessibility_falsh_mode_on)
                        .setViewId(R.id.feature_renrirel_flash_on))
                .add(new UiElement().setValue(VALUE_TORCH).setIconId(R.drawable.flash_always_on)
                        .setTitleId(R.string.flash_turned_torch).setDescId(R.string.accessibility_falsh_mode_torch)
                        .setViewId(R.id.feature_renrirel_flash_torch))
                .add(new UiElement().setValue(VALUE_MODELING).setIconId(R.drawable.flash_modeling_light)
                        .setTitleId(R.string.flash_turned_modeling_light)
                        .setDescId(R.string.accessibility_falsh_modeling_light)
                        .setViewId(R.id.feature_renrirel_flash_modeling))
                .setViewId(R.id.feature_renrirel_flash);
    }

    /**
     * Never available during a back-for-front capture; otherwise the external flash ability
     * decides for this environment.
     */
    @Override
    public boolean isAvailable(FunctionEnvironmentInterface environmentInterface) {
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        return ExternalFlashManager.getAbility().isRenrirelAvailable(environmentInterface);
    }

    /**
     * Sticky subscriptions deliver the last posted event when registering, so location and
     * orientation are filled in even if they were posted before attach.
     */
    @Subscribe(sticky = true)
    public void onGpsLocationChanged(GlobalChangeEvent.GpsLocationChanged gpsLocation) {
        this.currentLocation = gpsLocation.getLocation();
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientation) {
        this.orientationValue = orientation.getOrientationChanged();
    }

    @Override
    public void reset() {
        // This assumes renrirelFlashKt is non-null. Unlike attach, it does not check for null.
        ttlManager = renrirelFlashKt.getTtlManager();
    }

    /**
     * Every path returns false. When the unit is connected, torch and modeling switch its video
     * light on, on and off switch it off, and other strings change nothing.
     */
    @Override
    public boolean set(String value, boolean applyUi, boolean internal, boolean finalValue) {
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        if (!ExternalFlashManager.getAbility().isRenrirelConnected(env)) {
            return false;
        }
        // Only a value coming from the UI is written to the persist_forever store, so get returns
        // it later.
        if (applyUi) {
            persist("persist_forever", "renrirel_flash_extension", true, false, value);
        }
        switch (value) {
            case VALUE_MODELING:
            case VALUE_TORCH:
                doRenrirelFlashTorch(true);
                break;
            case VALUE_ON:
            case VALUE_OFF:
                doRenrirelFlashTorch(false);
                break;
            default:
                break;
        }
        // LPE/BPE需要切换为拍照模式
        if ((CameraUtil.isLivePhotoEnhanceOrGarbeRixSupport()) && !VALUE_OFF.equals(value)
                && ("com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(env.getModeName()))) {
            // A non-off value in the live-photo mode on a supported device persists the photo mode
            // group state and switches to the photo mode.
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.photo.PhotoMode", env.getContext(), true);
            env.setCurrentMode("com.huawei.camera2.mode.photo.PhotoMode");
        }
        return false;
    }

    /**
     * Sends the latest preview ISO, exposure and skew to the TTL manager first, then picks a
     * wide-angle capture when the zoom is in the wide range and the full TTL sequence otherwise.
     */
    private void captureTtlPicture() {
        Log.debug(TAG, "captureTtlPicture");
        if (ttlManager == null) {
            return;
        }
        ttlManager.updateCameraParams(cameraParams.isoValue, cameraParams.actualExposureTime, cameraParams.actualFrameReadingTime);
        if (isWideAngel()) {
            ttlManager.captureWidePicture(previewTemperature, flashContinuation);
        } else {
            ttlManager.runTTLSequence(isoRange, shutterSpeedRawRange, previewTemperature, flashContinuation);
        }
    }

    /**
     * 根据拍照分辨率动态创建yuvCaptureImageReader
     *
     * @param aspectRatio 相机画面的宽高比
     */
    private void createPreviewImageReader(double aspectRatio) {
        // Without a capture size no reader is built, and yuvCaptureImageReader keeps its previous
        // value.
        if (yuvCaptureSize == null) {
            return;
        }
        // 当宽高比大于1且高度大于等于3072时，采用3264x2448（美颜模式为2048x1536）来获取帧
        yuvCaptureImageReader = ImageReader.newInstance(yuvCaptureSize.getWidth(), yuvCaptureSize.getHeight(),
                ImageFormat.YUV_420_888, MAX_IMAGE_NUM);
        // For example a 4096x3072 capture with ratio 1.33 gets a 3264x2448 reader, or 2048x1536 in
        // the beauty mode; a 4096x1840 capture with ratio 2.23 gets 1920x1080.
        boolean is4kNormalHeight = (this.yuvCaptureSize.getHeight() >= 3072) && (aspectRatio > 1);
        if (is4kNormalHeight) {
            int height = 2448;
            int width = 3264;
            if (mode.getModeName().equals("com.huawei.camera2.mode.beauty.BeautyMode")) {
                height = 1536;
                width = 2048;
            }
            yuvCaptureImageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, MAX_IMAGE_NUM);
        } else if (((this.yuvCaptureSize.getWidth() >= 4096) && (aspectRatio > 2)) || isWideAngel()) {
            yuvCaptureImageReader = ImageReader.newInstance(1920, 1080, ImageFormat.YUV_420_888, MAX_IMAGE_NUM);
        } else {
            Log.debug(TAG, "createPreviewImageReader: Ignore this case.");
        }

        // The square check runs last, so a square capture outside the beauty mode always ends with
        // a 1456x1456 reader, even after the wide-angle branch chose 1920x1080.
        if (this.yuvCaptureSize.getWidth() == this.yuvCaptureSize.getHeight()) {
            if (!mode.getModeName().equals("com.huawei.camera2.mode.beauty.BeautyMode")) {
                yuvCaptureImageReader = ImageReader.newInstance(1456, 1456, ImageFormat.YUV_420_888, MAX_IMAGE_NUM);
            }
        }
        Log.info(TAG, LogFormatUtil.newStringBuilder("yuvCaptureSize width = ").append(yuvCaptureImageReader.getWidth()).toString());
        Log.info(TAG, "yuvCaptureSize height = " + yuvCaptureImageReader.getHeight());
    }

    /**
     * Converts the frame to NV21, closes it, then rotates by 90 degrees; a 1920x1080 frame becomes
     * a YuvImage 1080 wide and 1920 tall, which is why width and height are swapped below. Returns
     * null without a TTL manager.
     */
    private YuvImage getRotateYuvImage(Image img) {
        if (ttlManager == null) {
            return null;
        }
        int width = img.getWidth();
        int height = img.getHeight();
        byte[] bytes = ttlManager.convertYUV_420_888toNV21(img);
        try {
            img.close();
        } catch (IllegalStateException e) {
            LogFormatUtil.appendExceptionAndLog(new StringBuilder(), "savePicture IllegalStateException:", e, TAG);
        } catch (Exception e) {
            LogFormatUtil.appendExceptionAndLog(new StringBuilder(), "image close exception: ", e, TAG);
        }
        byte[] rotateYuv = RotationUtil.rotateYuv(bytes, width, height, 90);
        return new YuvImage(rotateYuv, ImageFormat.NV21, height, width, null);
    }

    /**
     * Reads the zoom ratio from the main preview builder, using the control key when the platform
     * supports it; false when no mode is set or the ratio is missing.
     */
    private boolean isWideAngel() {
        if (mode == null) {
            return false;
        }
        boolean isControlZoomRatioSupported = CameraUtil.isControlZoomRatioSupported();
        CaptureRequest.Key<Float> key = isControlZoomRatioSupported
                ? VendorRequestKeys.CONTROL_ZOOM_RATIO : VendorRequestKeys.ZOOM_RATIO;
        Float currentZoom = mode.getPreviewFlow().getRequestBuilder().get(key);
        if (currentZoom != null) {
            return ZoomHelper.isWideAngleZoom(currentZoom);
        }
        return false;
    }

    /**
     * Uses a strict comparison, so among faces of equal area the first one wins, zero-area faces
     * are never picked, and an empty list gives null.
     */
    private Face findBiggestFace(List<Face> faces) {
        Face biggestFace = null;
        int area = 0;
        int size = faces.size();
        for (int i = 0; i < size; i++) {
            Face face = faces.get(i);
            int tempArea = face.getBounds().width() * face.getBounds().height();
            if (tempArea > area) {
                biggestFace = face;
                area = tempArea;
            }
        }
        return biggestFace;
    }

    /**
     * Converts driver-space bounds to UI coordinates through the Coordinate service; a null face
     * gives null.
     */
    private Rect getFaceUiCoordinate(Face face) {
        if (face == null) {
            return null;
        }
        Coordinate coordinate = (Coordinate) LogFormatUtil.getService(env, Coordinate.class);
        return coordinate.driverToUi(face.getBounds());
    }

    /**
     * Uses the first array element when it is positive and 0 otherwise; a missing key, another
     * value type or an exception also gives 0.
     */
    private int getAwbColorTemperature(TotalCaptureResult result) {
        int colorTemperature = 0;
        try {
            int[] colorTemperatures = null;
            if (result.get(VendorResultKeys.AWB_COLOR_TEMPERATURE) instanceof int[]) {
                colorTemperatures = result.get(VendorResultKeys.AWB_COLOR_TEMPERATURE);
            }
            if (colorTemperatures != null) {
                colorTemperature = colorTemperatures[0] > 0 ? colorTemperatures[0] : 0;
            }
        } catch (IllegalThreadStateException e) {
            Log.error(TAG, "Get the awb color temperature failed with IllegalThreadStateException.");
            return 0;
        } catch (Exception e) {
            Log.info(TAG, CameraUtil.getExceptionMessage(e));
        }
        return colorTemperature;
    }

    /**
     * 根据人脸分析结果，计算转换为camera坐标的人脸位置，现在为UI坐标信息
     *
     * @param captureResult 在previewSession获取到的拍照结果，用于提取拍照结果中对应时刻的人脸信息
     * @return 人脸面积最大的人脸的位置，坐标转换后的人脸信息,未检测到的话返回null
     */
    private Rect getFaceInfo(CaptureResult captureResult) {
        // Standard faces give scores, while the vendor key gives a flat array of four ints per
        // face.
        Face[] faces = captureResult.get(CaptureResult.STATISTICS_FACES);
        int[] faceBounds = null;
        try {
            faceBounds = captureResult.get(VendorResultKeys.FACE_RECTS);
        } catch (IllegalThreadStateException e) {
            StringBuilder builder = LogFormatUtil.newStringBuilder("get ");
            builder.append(VendorResultKeys.FACE_RECTS);
            builder.append(" failed.te ");
            LogFormatUtil.appendAndLog(builder, e.getMessage(), TAG);
        } catch (Exception e) {
            StringBuilder builder = LogFormatUtil.newStringBuilder("get ");
            builder.append(VendorResultKeys.FACE_RECTS);
            builder.append(" failed. ");
            LogFormatUtil.appendAndLog(builder, CameraUtil.getExceptionMessage(e), TAG);
        }
        final int scoreThresold = 50;
        final int bounds = 4;
        List<Face> faceList = new ArrayList<>(10);
        // Bounds are replaced only when the counts match: two faces need eight ints, and the
        // second face takes indices 4 to 7 as left, top, right and bottom.
        if (faces != null && !CollectionUtil.isEmptyCollection(faceBounds)
                && faces.length == faceBounds.length / bounds) {
            for (int i = 0; i < faces.length; i++) {
                Rect rect = faces[i].getBounds();
                rect.set(faceBounds[bounds * i], faceBounds[(bounds * i) + 1], faceBounds[(bounds * i) + 2],
                        faceBounds[(bounds * i) + 3]);
            }
        }

        if (faces != null) {
            for (Face f : faces) {
                // Faces scoring exactly 50 or less are dropped before the largest face is chosen.
                if (f.getScore() > scoreThresold) {
                    faceList.add(f);
                }
            }
        }

        // 多个人脸的话取面积最大的人脸
        Face biggestFace = findBiggestFace(faceList);
        return getFaceUiCoordinate(biggestFace);
    }

    /**
     * Fills the EXIF note from the preview: the flash field is set to 1 when the feature value is
     * on or modeling, the shutter value is the exposure in seconds as text, such as 0.01, and
     * metering, white balance and EV get fixed values.
     */
    private void updateMakeNoteInfo(int iso, double shutterSpeed) {
        String flashValue = env.getUiService().getFeatureValue(FeatureId.RENRIREL_FLASH, null);
        if (flashValue != null && (flashValue.equals(VALUE_ON) || flashValue.equals(VALUE_MODELING))) {
            makeNoteInfo.setFlashValue("1");
        }
        makeNoteInfo.setShutterExposureValue(shutterSpeed + "");
        makeNoteInfo.setIsoValue(iso + "");
        makeNoteInfo.setMeteringModeValue("1");
        makeNoteInfo.setWhiteBalanceValue("0");
        makeNoteInfo.setEvValue("0/1");
    }

    /**
     * Only a CaptureFlowImpl can be told the capture process finished; any other capture flow gets
     * no notification from here.
     */
    private void customCaptureProcessCompleted() {
        if (mode.getCaptureFlow() instanceof CaptureFlowImpl) {
            ((CaptureFlowImpl) mode.getCaptureFlow()).notifyCaptureProcessCompleted();
        }
    }

    /**
     * Ends a TTL capture: optionally refreshes the TTL manager, removes the YUV surface from both
     * preview builders, restores the frame rate, submits the preview and signals capture
     * completion.
     */
    @Override
    public void unlockFocus(boolean repeat) {
        if (repeat) {
            reset();
        }
        Log.info(TAG, "unlockFocus and reset fps to normal");
        if (yuvCaptureImageReader != null && previewRequestBuilder != null) {
            mode.getPreviewFlow().getRequestBuilder().removeTarget(yuvCaptureImageReader.getSurface());
            previewRequestBuilder.removeTarget(yuvCaptureImageReader.getSurface());
        }
        // 恢复正常帧率
        env.getMode().getPreviewFlow().setParameter(VendorRequestKeys.PREVIEW_FPS, (byte) 0);
        // The capture call submits the frame-rate reset; without it the preview would stay at the
        // TTL rate.
        mode.getPreviewFlow().capture(null);
        customCaptureProcessCompleted();
    }

    @Override
    public Rect getFaceRect() {
        return faceRectOfTtl;
    }

    /**
     * Requires previewRequestBuilder and yuvCaptureImageReader to be set, which attach and the
     * pre-restart handler do.
     */
    @SuppressFBWarnings("NP_NULL_ON_SOME_PATH")
    @Override
    public CaptureRequestBuilder initPreviewRequest() {
        Log.info(TAG, "initPreviewRequest");
        // 为TTL算法增机AEAWB结果流
        previewRequestBuilder.addTarget(yuvCaptureImageReader.getSurface());
        previewRequestBuilder.addTarget(cameraService.getPreviewSurface());
        // Crop region and zoom are copied from the main preview builder so the TTL stream frames
        // the same area; the zoom value is unboxed, so it must be present.
        Rect cropRegionRect = mode.getPreviewFlow().getRequestBuilder().get(CaptureRequest.SCALER_CROP_REGION);
        float currentZoom = CameraUtil.isControlZoomRatioSupported() ? mode.getPreviewFlow().getRequestBuilder()
                .get(VendorRequestKeys.CONTROL_ZOOM_RATIO)
                : mode.getPreviewFlow().getRequestBuilder().get(VendorRequestKeys.ZOOM_RATIO);
        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegionRect);
        previewRequestBuilder.set(VendorRequestKeys.ZOOM_RATIO, currentZoom);
        if (CameraUtil.isControlZoomRatioSupported()) {
            previewRequestBuilder.set(VendorRequestKeys.CONTROL_ZOOM_RATIO, currentZoom);
        }
        if (mode.getModeName().equals("com.huawei.camera2.mode.prophoto.ProPhotoMode")) {
            previewRequestBuilder.set(VendorRequestKeys.PROFESSIONAL_MODE_FLAG, (byte) 0);
        }
        return previewRequestBuilder;
    }

    /**
     * The builder uses the preview template and is handed to the preview flow only when that flow
     * is a PreviewFlowImpl.
     */
    private void setPreViewFlowRequest() {
        previewRequestBuilder = cameraService.createPreviewRequest(CameraDevice.TEMPLATE_PREVIEW);
        if (mode.getPreviewFlow() instanceof PreviewFlowImpl) {
            ((PreviewFlowImpl) mode.getPreviewFlow()).setExternalRequestBuilder(previewRequestBuilder);
        }
    }

    /**
     * Falls back to a fixed default camera directory when there is no storage service or it
     * returns null.
     */
    private String getSavePath() {
        String dir = (storageService == null) ? null : storageService.getCameraPreferStoragePath();
        if (dir == null) {
            dir = "/storage/emulated/0/DCIM/Camera/";
        }
        return dir;
    }

    /**
     * get the param info from preview
     * @param result current capture result
     * @param iso current capture iso
     * @param exposureTime current capture exposure time
     * @return preview camera param
     */
    private PreviewCameraParam getPreviewParamsForTtl(TotalCaptureResult result, int iso, Long exposureTime) {
        // Missing skew or exposure values become 0; the exposure stays in nanoseconds here, unlike
        // the seconds used for the EXIF note.
        Long frameReadingTime = result.get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);
        long readingTime = (frameReadingTime != null) ? frameReadingTime : 0;
        long exposureTimeValue = (exposureTime != null) ? exposureTime : 0;
        return new PreviewCameraParam(iso, exposureTimeValue, readingTime);
    }

    /**
     * Does nothing without the external flash component; otherwise switches its video light with
     * the shared continuation.
     */
    private void doRenrirelFlashTorch(boolean renrirelFlashOn) {
        if (renrirelFlashKt == null) {
            return;
        }
        LogFormatUtil.logBoolean("doRenrirelFlashOn ", renrirelFlashOn, TAG);
        renrirelFlashKt.switchVideoLight(renrirelFlashOn, flashContinuation);
    }

    /**
     * Runs for every preview result and refreshes all per-frame state a later capture reads; for
     * example ISO 400 with 10,000,000 ns exposure gives an exposure of 0.01 s for the note and the
     * flash intensity.
     */
    private HwCaptureCallback previewCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Integer isoTagVal = result.get(VendorResultKeys.SENSOR_ISO);
            int iso = (isoTagVal != null) ? isoTagVal : 0;
            Long exposureTagVal = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            Long exposureTimeRawValue = (exposureTagVal != null) ? exposureTagVal : 0L;
            double exposureTime = exposureTimeRawValue.doubleValue() / SHUTTER_UNIT;
            updateMakeNoteInfo(iso, exposureTime);
            faceRectOfTtl = getFaceInfo(result);
            currentFlashIntensity = ExternalFlashUtil.getFlashIntensity(iso, exposureTime);
            previewTemperature = getAwbColorTemperature(result);
            // The raw exposure tag is passed rather than the seconds value, so a missing tag
            // reaches getPreviewParamsForTtl as null and becomes 0 there.
            cameraParams = getPreviewParamsForTtl(result, iso, exposureTagVal);
        }
    };

    /**
     * Reports the flash state when a capture starts and, when allowed, starts the TTL flow; the
     * prepare and completed callbacks only call the base class and log.
     */
    private final Mode.CaptureFlow.CaptureProcessCallback cameraCaptureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessPrepare() {
            super.onCaptureProcessPrepare();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            Log.debug(TAG, "renrirel capture start");
            reportExternalFlash();
            Context context = env.getContext();
            // When the context is an Activity that is not using Renrirel capture, the TTL sequence
            // is skipped. It also runs only when both the TTL manager and the YUV reader exist.
            if (context instanceof Activity && !ExternalFlashManager.getAbility().isUsingRenrirelCapture((Activity) context)) {
                return;
            }
            // The TTL manager is started and given the camera service, reader, flash component and
            // this listener before frames can arrive through the listener set next.
            if (ttlManager != null && yuvCaptureImageReader != null) {
                ttlManager.onCaptureProcessStarted(currentFlashIntensity, flashContinuation);
                ttlManager.setParams(cameraService, yuvCaptureImageReader, renrirelFlashKt,
                        RenrirelFlashFunction.this);
                yuvCaptureImageReader.setOnImageAvailableListener(previewImageAvailableListener, BaseFlow.getImageCallbackHandler());
                // The frame rate rises before the preview capture that applies it and before the
                // TTL picture starts; unlockFocus later lowers it again.
                env.getMode().getPreviewFlow().setParameter(VendorRequestKeys.PREVIEW_FPS, RENRIREL_FPS);
                LogFormatUtil.capturePreview(env, null);
                // take picture
                captureTtlPicture();
            }
        }

        /**
         * 拍照结束
         *
         * @param parameter          拍照参数
         * @param captureResult 拍照结果
         */
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult captureResult) {
            super.onCaptureProcessCompleted(parameter, captureResult);
            Log.debug(TAG, " capture end");
        }
    };

    /**
     * Runs on the image callback handler and hands each reader to the TTL manager when one exists.
     */
    private ImageReader.OnImageAvailableListener previewImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (ttlManager != null) {
                ttlManager.onPreViewImageAvailable(reader);
            }
        }
    };

    /**
     * Reports the value that get returns with an empty conflict parameter, and only while the unit
     * is connected.
     */
    private void reportExternalFlash() {
        boolean isConnected = ExternalFlashManager.getAbility().isRenrirelConnected(env);
        if (isConnected) {
            String flashState = get(ConflictParamInterface.EMPTY_CONFLICT_PARAM);
            ReporterWrap.reportExternalFlash(env, flashState);
        }
    }

    /**
     * Rank 10 sets where this handler sits among other pre-restart handlers; it rebuilds the YUV
     * reader for the new capture size.
     */
    private Mode.CaptureFlow.PreRestartHandler createSurfaceHandler = new Mode.CaptureFlow.PreRestartHandler() {
        @Override
        public int getRank() {
            return 10;
        }

        @Override
        public boolean handle(List<ImageReader> mOld, Map<ImageReader, Boolean> myNew, Size outputSize) {
            Log.debug(TAG, "newYuvCaptureFlow handle");
            if (mode == null) {
                return false;
            }
            CaptureRequestBuilder requestBuilder = mode.getCaptureFlow().getRequestBuilder();
            if (requestBuilder == null) {
                return false;
            }
            // The capture size array holds width then height, so fewer than two entries ends the
            // handler with false.
            int[] size = requestBuilder.get(VendorRequestKeys.CAPTURE_SIZE);
            if (size == null || size.length <= 1) {
                return false;
            }
            Size captureSize = new Size(size[0], size[1]);

            Log.debug(TAG, "captureSize: " + captureSize);
            // The ratio comes from the raw capture size, for example {4096, 3072} gives 1.33, and
            // is kept even when SizeUtil replaces the size below.
            double cameraAspectRatio = (double) captureSize.getWidth() / (double) captureSize.getHeight();

            StreamConfigurationMap multiConfigs = env.getCharacteristics()
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            List<Size> streamConfigList = new ArrayList<Size>(Arrays.asList(multiConfigs.getOutputSizes(SurfaceHolder.class)));
            // SizeUtil picks from the SurfaceHolder output sizes using the ratio and height; a
            // null result leaves the raw capture size in use.
            Size capSizeWithCameraRatio = SizeUtil.getMaxTargetCaptureSizeWithRatio(streamConfigList, cameraAspectRatio, captureSize.getHeight());
            if (capSizeWithCameraRatio != null) {
                captureSize = capSizeWithCameraRatio;
            }
            // The old surface comes off the external builder and the old reader is queued in mOld
            // for removal by the caller.
            if (yuvCaptureImageReader != null && previewRequestBuilder != null) {
                previewRequestBuilder.removeTarget(yuvCaptureImageReader.getSurface());
            }
            if (yuvCaptureImageReader != null) {
                Log.debug(TAG, "yuvCaptureImageReader != null, remove");
                mOld.add(yuvCaptureImageReader);
            }
            // A new reader is built and added to myNew only for a changed size, and true is
            // returned only in that case.
            if (!captureSize.equals(yuvCaptureSize)) {
                yuvCaptureSize = captureSize;
                createPreviewImageReader(cameraAspectRatio);
                myNew.put(yuvCaptureImageReader, false);
                return true;
            }
            return false;
        }
    };


    /**
     * Registers the pre-restart handler before every resolution change; the post-change and
     * first-preview callbacks do nothing.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onPreChangeResolution(String resolution, boolean hasAIModeChanged) {
            if (mode != null) {
                mode.getPreviewFlow().addPreRestartHandler(createSurfaceHandler);
            }
        }

        @Override
        public void onPostChangeResolution(String resolution, boolean hasAIModeChanged) {
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean hasAIModeChanged) {
        }
    };

    /**
     * Preview values copied for the TTL manager: ISO, exposure time in nanoseconds and
     * rolling-shutter skew, all 0 by default.
     */
    private static class PreviewCameraParam {
        int isoValue = 0;
        long actualExposureTime = 0;
        long actualFrameReadingTime = 0;

        PreviewCameraParam() {
        }

        PreviewCameraParam(int isoValue, long exposureTime, long frameReadingTime) {
            this.isoValue = isoValue;
            this.actualExposureTime = exposureTime;
            this.actualFrameReadingTime = frameReadingTime;
        }
    }
}
