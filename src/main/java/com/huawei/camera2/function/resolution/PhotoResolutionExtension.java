/*
 * Builds the photo resolution setting for a camera mode. At preAttach it loads capture, preview
 * and thumbnail size lists from the active camera's characteristics, or from the back wide camera
 * when the saved zoom lies below 1, picks the current value and builds the radio-list rows. When a
 * size is applied (by default, by a user click, or after a preview result reports a switch between
 * the wide and normal physical cameras), it writes preview, capture, thumbnail and real-JPEG sizes
 * into the mode's flows and notifies menu listeners. currentZoomRangeType is the shared state that
 * decides which characteristics every step reads. Calls follow init, preAttach, prepareFunctionUi,
 * attach and detach, with the event-bus orientation subscription active between preAttach and
 * detach.
 */
package com.huawei.camera2.function.resolution;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.ArrayMap;
import android.util.Size;
import android.view.OrientationEventListener;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService.MenuConfigurationListener;
import com.huawei.camera2.api.platform.service.ResolutionService.ResolutionCallback;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.resolution.photo.ResolutionValue;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionParams;
import com.huawei.camera2.function.resolution.photo.DevicePhotoResolutionSupports;
import com.huawei.camera2.function.resolution.photo.PhotoResolutionValue;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.list.MenuItemLayout.OnItemClickListener;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResDef;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * default resolution menu extension
 */
public class PhotoResolutionExtension extends ResolutionExtension {
    /**
     * Exact sizes matched with equals in the is20M, is24M and is40M checks, so a size with a
     * similar pixel count but other width or height does not match.
     */
    private static final Size IGNORED_20M_SIZE = new Size(5120, 3840);

    private static final Size IGNORED_24M_SIZE = new Size(5632, 4224);

    private static final Size IGNORED_40M_SIZE = ConstantValue.CAMERA_RESOLUTION_40M;

    /**
     * Mode names, matched by string equality against the mode name from preAttach, for which
     * setCaptureSize also writes the vendor thumbnail-size key to the preview flow.
     */
    private static final List<String> USE_HUAWEI_THUMB_SIZE_MODES = Arrays.asList(
            "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
            "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
            "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
            "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode");

    /**
     * Zoom range codes stored in currentZoomRangeType; the wide code makes getCharacteristics
     * prefer the back wide camera and skips the quick-start persist.
     */
    private static final int ZOOM_RANGE_NORMAL = 0;

    private static final int ZOOM_RANGE_WIDE = 1;

    /**
     * Built in handleResolutionInit for the current mode and characteristics, then read by
     * getOptimalPreviewSize, handleRadioListMenuResolution and the persist calls, so preAttach
     * must run before any of them.
     */
    private PhotoResolutionParams resolutionParams;
    /**
     * Replaced in updateSupports whenever characteristics are non-null, so it follows the camera
     * whose sizes were loaded last rather than the one seen at init.
     */
    private ResolutionValue resolutionValue;
    private Size[] jpegThumbnailSizes;
    private List<Size> jpegQuickThumbnailSupports;
    private List<Size> devicePreviewSupports;
    /**
     * Holds the sizes of captureResDefs in the same order; the menu rows are built from this list,
     * so a row index is also an index here.
     */
    private List<Size> captureSupports = new ArrayList();
    private List<ResDef> captureResDefs = new ArrayList<>();
    /**
     * Sizes from the HAL-reported list; a chosen size found here is persisted under the sr key and
     * may turn on the dual-sensor mode in setCaptureSize.
     */
    private List<Size> superResolutions = new ArrayList();
    /**
     * Current capture size string from resolutionValue; when null or empty, preAttach and attach
     * apply nothing.
     */
    private String defaultValue;
    private String mModeName;

    private boolean isFrontCamera;

    private MenuConfigurationListener menuConfigurationListener;
    /**
     * Starts at normal; preAttach sets it from the saved smart zoom and processPhysicalId from
     * each preview result's physical camera id.
     */
    private int currentZoomRangeType = ZOOM_RANGE_NORMAL;

    /**
     * constructor
     *
     * @param bundleContext Bundle的上下文信息.
     * @param config        FeatureInfo的配置信息.
     */
    public PhotoResolutionExtension(Context bundleContext, FunctionConfiguration config) {
        super(bundleContext, config);
    }

    /**
     * One menu row: the size title, the radio check state, a second title formatted with width and
     * height, and the value string that the click handler converts back into a Size.
     */
    private Map<String, Object> createUiData(Size size, boolean value) {
        Map<String, Object> sizeInfo = new ArrayMap();

        sizeInfo.put("title", SizeUtil.getCaptureResolutionTitle(context, size,
                pluginContext.getString(R.string.picture_size_description),
                pluginContext.getString(R.string.picture_size_decimal_description)));
        sizeInfo.put("radio", value);
        sizeInfo.put("secondtitle", String.format(
                pluginContext.getString(R.string.picture_resolution_size), size.getWidth(), size.getHeight()));
        sizeInfo.put("value", convertSizeToString(size));
        return sizeInfo;
    }

    /**
     * Adds one row per size in list order, so the row index matches the index in suppSizes; the
     * click handler relies on this. An empty list logs and yields no rows, and currentSize must
     * not be null when the list has entries.
     */
    protected List<Map<String, Object>> createUiData(List<Size> suppSizes, String currentSize) {
        List<Map<String, Object>> menuItems = new ArrayList();
        if (suppSizes.isEmpty()) {
            Log.e("PhotoResolutionExtension", "Options have not updated.");
            return menuItems;
        }
        int size = suppSizes.size();
        for (int index = 0; index < size; index++) {
            menuItems.add(createUiData(suppSizes.get(index),
                    currentSize.equals(convertSizeToString(suppSizes.get(index)))));
        }
        return menuItems;
    }

    @Override
    public void init(CameraEnvironment context) {
        super.init(context);

        // Supports secondary-menu of RawPhotoSwitch
        this.rawPhotoSwitch = new RawPhotoSwitch(this);

        this.menuConfigurationListener = (MenuConfigurationListener) super.platformService.getService(
                MenuConfigurationService.class);
        // Starting value for the camera open at init; updateSupports swaps it for the camera whose
        // characteristics it loads.
        this.resolutionValue = new PhotoResolutionValue(this.context, this.cameraService.getCameraCharacteristics());

    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
    }

    /**
     * Updates the offered sizes for a fixed-size subclass. This extension builds its own list from
     * the capture supports in preAttach, so it has nothing to update here.
     *
     * @param characteristics characteristics of the opened camera
     */
    protected void updateOptions(SilentCameraCharacteristics characteristics) {
        Log.d("PhotoResolutionExtension", "updateOptions: options follow the capture supports");
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        // Stored before handleResolutionInit because the params, the thumbnail mode check and
        // isProPhotoMode all read it.
        mModeName = mode.getModeName();
        // Paired with the unregister in detach; while registered, onOrientationChanged receives
        // events.
        this.bus.register(this);
        // A saved value strictly between 0 and 1 selects the wide range, for example 0.6; values
        // such as 1.0 or 2 select normal, and a null value keeps the previous range.
        String smartZoom = PreferencesUtil.readSmartAssistantZoom((Activity) this.context);
        if (smartZoom != null) {
            if (Float.valueOf(smartZoom) > 0 && Float.valueOf(smartZoom) < 1) {
                Log.d("PhotoResolutionExtension", "preAttach set currentZoomRangeType wide");
                currentZoomRangeType = ZOOM_RANGE_WIDE;
            } else {
                Log.d("PhotoResolutionExtension", "preAttach set currentZoomRangeType normal");
                currentZoomRangeType = ZOOM_RANGE_NORMAL;
            }
        }
        // The raw switch gets the same characteristics that the zoom range chooses, so raw and
        // resolution options agree.
        rawPhotoSwitch.rawPhotoInit(getCharacteristics());
        Log.d("PhotoResolutionExtension", "preAttach handleResolutionInit");
        rawPhotoSwitch.preAttach();
        // Fills defaultValue and resolutionMapList; everything below reads them.
        handleResolutionInit(getCharacteristics());
        if (this.defaultValue != null && !this.defaultValue.isEmpty()) {
            // The callback is captured once, so both the pre and post notifications depend on
            // whether it existed before the size was applied.
            ResolutionCallback callback = this.defaultCallback;
            if (callback != null) {
                this.defaultCallback.onPreChangeResolution(this.defaultValue, false);
            }
            MenuConfigurationService service = this.menuConfigurationService;
            if (service != null) {
                ((MenuConfigurationListener) service).onConfigurationChanged(2,
                        "photo_resolution_extension", this.defaultValue);
            }

            Log.d("PhotoResolutionExtension", "attach setCaptureSize defaultValue = " + this.defaultValue);
            // Writes the default size into the flows; this is skipped with a warning if no mode is
            // set yet.
            setCaptureSize(ResolutionExtension.convertStringToSize(this.defaultValue));
            if (callback != null) {
                this.defaultCallback.onPostChangeResolution(this.defaultValue, false);
            }
        }
    }

    /**
     * 获取相机
     *
     * @return characteristics
     */
    SilentCameraCharacteristics getCharacteristics() {
        SilentCameraCharacteristics tmp = null;
        // The wide camera's characteristics are used only when the range is wide, the open camera
        // is not front-facing and post-processing is on; otherwise, or when the wide lookup
        // returns null, the service's current characteristics are returned.
        if (currentZoomRangeType == ZOOM_RANGE_WIDE && !CameraUtil.isFrontCamera(cameraService
                .getCameraCharacteristics()) && isPostProcessSupported(cameraService.getCameraCharacteristics())) {
            tmp = GlobalCameraManager.get().getBackWideCameraCharacteristics();
        }
        if (tmp == null) {
            tmp = cameraService.getCameraCharacteristics();
        }
        return tmp;
    }

    private void handleResolutionInit(SilentCameraCharacteristics characteristics) {
        // Order matters: supports must be loaded before getCurrentValue reads captureResDefs, and
        // the rows are built last so the chosen value is checked.
        resolutionParams = PhotoResolutionParams.create(context, characteristics,
                mModeName);
        updateSupports(characteristics, resolutionParams);
        defaultValue = resolutionValue.getCurrentValue(resolutionParams, captureResDefs, characteristics);
        this.resolutionMapList = createUiData(this.captureSupports, this.defaultValue);
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // Views are built before the second-level menu is filled and before the raw icon and
        // saving text are created.
        initViews();
        updateSecondLevelMenu();
        this.tipConfiguration = initTipConfiguration();
        rawPhotoSwitch.initRawIcon();
        rawPhotoSwitch.initSavingText();
    }

    @Override
    public List<UiElement> getUiElements() {
        // Three elements: the raw icon on the tips screen, the saving text in the capture state
        // bar, and the resolution item with its submenu in the settings menu ranked by the
        // resolution ordinal.
        return Arrays.asList(
                new UiElementImpl(
                        0, Location.TIPSSCREEN, rawPhotoSwitch.rawIcon, null, null),

                new UiElementImpl(
                        0, Location.CAPTURE_STATE_BAR, rawPhotoSwitch.savingStateTextView, null, null),

                new UiElementImpl(
                        UiRankConstant.SettingsMenu.RESOLUTION.ordinal(), Location.SETTINGS_MENU, this.mainMenuItem,
                        null, secondLevelMenu)
        );
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        rawPhotoSwitch.attach();
        // Sets the main item's title and fills the radio list before the default value is
        // persisted and the config flags are sent.
        handleRadioListMenuResolution();

        if (this.defaultValue != null && !this.defaultValue.isEmpty()) {
            persistResolutionForQuickStartIfNeed(defaultValue);

            // Sends the 20M, 24M and 40M flags for the default size so listeners start in a state
            // that matches it.
            updateConfiguration(ResolutionExtension.convertStringToSize(this.defaultValue));
        }
        // Every completed preview result is checked for its physical camera id, which is how a
        // switch between wide and normal cameras is detected after attach.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                    TotalCaptureResult result) {
                processPhysicalId(result);
            }
        });
    }

    private void persistResolutionForQuickStartIfNeed(String value) {

        // In the wide range nothing is stored, so quick start only ever reads a value chosen in
        // the normal range.
        if (ZOOM_RANGE_WIDE == currentZoomRangeType) {
            Log.d("PhotoResolutionExtension", "persistResolutionForQuickStartIfNeed: false");
            return;
        }
        Log.d("PhotoResolutionExtension", "persistResolutionForQuickStartIfNeed: true");

        // 拍照界面，持久化当前分辨率，用作快启进入下次拍照界面使用
        PreferencesUtil.persistResolutionForQuickStart(value, cameraService.getCameraCharacteristics(), preferences,
                (Activity) context);
    }

    private void processPhysicalId(TotalCaptureResult result) {
        Byte physicalId = null;
        // The vendor key may be unknown to this result; the resulting IllegalArgumentException is
        // treated the same as a missing id.
        try {
            physicalId = result.get(CaptureResultEx.HUAWEI_PREVIEW_CAMERA_PHYSICAL_ID);
        } catch (IllegalArgumentException e) {
            // ignore: key not available in this result
        }
        if (physicalId == null) {
            return;
        }
        String wideAngelId = GlobalCameraManager.get().getWideAngelId();
        // The id byte's decimal text is compared with the wide camera id string; a match gives the
        // wide range, and any other id, or a null wide id, gives normal.
        int zoonRangeType = (wideAngelId != null && wideAngelId.equals(physicalId.toString())) ?
                ZOOM_RANGE_WIDE : ZOOM_RANGE_NORMAL;

        // 超广角、常规能力不同，变更分辨率
        if (zoonRangeType != currentZoomRangeType) {
            // Only a change of range reloads supports, so repeated results from the same camera
            // cost nothing.
            currentZoomRangeType = zoonRangeType;
            Log.d("PhotoResolutionExtension",
                    "processPhysicalId currentZoomRangeType change to " + currentZoomRangeType);
            handleResolutionInit(getCharacteristics());
            if (this.defaultValue != null && !this.defaultValue.isEmpty()) {
                // Only the real JPEG size on the capture flow is updated here; the preview is not
                // restarted, unlike in setCaptureSize.
                setRealCaptureSizeOnly(ResolutionExtension.convertStringToSize(this.defaultValue));
            }
            // 设置数据
            handleRadioListMenuResolution();
        }
    }

    private void handleRadioListMenuResolution() {
        // The current value is read again with getCharacteristics, so the main item's title
        // follows the current zoom range.
        String tmpResolutionString = this.resolutionValue.getCurrentValue(resolutionParams,
                this.captureResDefs, getCharacteristics());
        String tmpResolution = SizeUtil.getCaptureResolutionTitle(context,
                ResolutionExtension.convertStringToSize(tmpResolutionString),
                pluginContext.getString(R.string.picture_size_description),
                pluginContext.getString(R.string.picture_size_decimal_description));
        this.mainMenuItem.setCurrentValue(tmpResolution);

        // Without a radio list only the title is updated; the click listener is installed again on
        // each call.
        if (this.radioListMenuResolution != null) {
            this.radioListMenuResolution.setData(this.resolutionMapList);
            this.radioListMenuResolution.update();
            this.radioListMenuResolution.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public boolean onClicked(int itemId, String itemValue) {
                    // Returning true with no mode or no callback marks the click as handled while
                    // changing nothing.
                    if (PhotoResolutionExtension.this.mode == null) {
                        return true;
                    }

                    // The logic for handling users selecting the resolution
                    if (PhotoResolutionExtension.this.defaultCallback == null) {
                        Log.e("PhotoResolutionExtension", " defaultCallback is null.");
                        return true;
                    }

                    PhotoResolutionExtension.this.mainMenuItem.setCurrentValue(itemValue);
                    PhotoResolutionExtension.this.radioListMenuResolution.checkItem(itemId);
                    // itemId indexes resolutionMapList, whose rows follow captureSupports order,
                    // so the row's value string is the chosen size.
                    String stringSize = (String) PhotoResolutionExtension.this.resolutionMapList.get(itemId)
                            .get("value");
                    Size size = ResolutionExtension.convertStringToSize(stringSize);

                    boolean superResolution = false;
                    // Size equality compares width and height, so a size is a super-resolution
                    // choice exactly when it appears in the HAL-reported list.
                    for (Size sr : superResolutions) {
                        if (sr.equals(size)) {
                            superResolution = true;
                            break;
                        }
                    }

                    // With one choice or none, nothing is stored, so the saved values stay as they
                    // were.
                    if (PhotoResolutionExtension.this.captureSupports.size() > 1) {
                        PhotoResolutionExtension.this.resolutionValue.persist(resolutionParams,
                                superResolution ? "capture_size_sr" : "capture_size_normal", stringSize);
                        PhotoResolutionExtension.this.resolutionValue.persist(resolutionParams,
                                "capture_size", stringSize);
                    }
                    persistResolutionForQuickStartIfNeed(stringSize);

                    // Marks this change as user-driven for code that reads the flag.
                    PhotoResolutionExtension.this.changedFromUser = true;
                    ResolutionCallback callback = PhotoResolutionExtension.this.defaultCallback;
                    if (callback != null) {
                        PhotoResolutionExtension.this.defaultCallback.onPreChangeResolution(stringSize, true);
                    }
                    MenuConfigurationService menuConfigurationService =
                            PhotoResolutionExtension.this.menuConfigurationService;
                    if (menuConfigurationService != null) {
                        ((MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(
                                1, "photo_resolution_extension", itemValue);
                    }
                    // Config flags are sent before the sizes are written and the preview restarts.
                    updateConfiguration(size);
                    setCaptureSize(size);
                    if (callback != null) {
                        PhotoResolutionExtension.this.defaultCallback.onPostChangeResolution(stringSize, true);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void detach() {
        // Clearing the callback first makes any later click on the list exit early in the handler.
        this.defaultCallback = null;
        this.bus.unregister(this);
        rawPhotoSwitch.detach();
    }

    private void updateSupports(SilentCameraCharacteristics characteristics, PhotoResolutionParams parameter) {
        // With null characteristics every earlier list and the current resolutionValue stay
        // unchanged.
        if (characteristics == null) {
            Log.w("PhotoResolutionExtension", "init characteristicsChanged == null");
            return;
        }
        // The value follows the camera the service has open now, not the one at init.
        this.resolutionValue = new PhotoResolutionValue(this.context, characteristics);
        this.isFrontCamera =
                characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        // The standard thumbnail size list, which setCaptureSize searches for a size of the chosen
        // aspect ratio.
        this.jpegThumbnailSizes = characteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
        this.jpegQuickThumbnailSupports = SizeUtil.getHwQuickThumbnail(characteristics);
        this.devicePreviewSupports = this.resolutionValue.getPreviewSupports(parameter, characteristics);
        this.superResolutions = DevicePhotoResolutionSupports.getHalReportResolutions(characteristics);
        this.captureResDefs = this.resolutionValue.getCaptureSupports(parameter, characteristics);
        // A new list is built on each call so a list read earlier is never changed in place.
        this.captureSupports = new ArrayList<>(this.captureResDefs.size());
        for (ResDef resDef : this.captureResDefs) {
            this.captureSupports.add(resDef.getSize());
        }
    }

    private boolean isUsingDualCameraFusionSRAlgo(Size size) {
        // True only for a HAL-listed size when the secondary sensor is not used alone and the
        // camera does not face front.
        return this.superResolutions != null && this.superResolutions.contains(size) && !Util.isUsingSecondarySensorOnly()
                && !this.isFrontCamera;
    }

    /**
     * 是否支持双摄 fusion 拍照优化
     *
     * @param cc characteristics
     * @return is post process supported
     */
    public boolean isPostProcessSupported(SilentCameraCharacteristics cc) {
        // Returns false for null characteristics, no mode, no capture flow or no request builder;
        // true needs both the characteristic byte and the request's post-process mode byte to
        // equal 1.
        if (cc == null) {
            return false;
        }
        Mode tempMode = mode;
        if (tempMode == null) {
            return false;
        }
        Byte ppSwitch = cc.get(CameraCharacteristicsEx.HUAWEI_POST_PROCESS_SUPPORTED);
        boolean ccPPSwitch = ppSwitch != null && ppSwitch == 1;
        if (tempMode.getCaptureFlow() == null) {
            return false;
        }
        if (tempMode.getCaptureFlow().getRequestBuilder() == null) {
            return false;
        }
        Byte captureValue = tempMode.getCaptureFlow().getRequestBuilder().get(
                CaptureRequestEx.HUAWEI_IMAGE_POST_PROCESS_MODE);
        boolean valueEnabled = captureValue != null && captureValue == 1;
        return ccPPSwitch && valueEnabled;
    }

    private boolean is20MResolution(Size size) {
        if (IGNORED_20M_SIZE.equals(size)) {
            return true;
        }
        return false;
    }

    private boolean is24MResolution(Size size) {
        if (IGNORED_24M_SIZE.equals(size)) {
            return true;
        }
        return false;
    }

    private boolean is40MResolution(Size size) {
        if (IGNORED_40M_SIZE.equals(size)) {
            return true;
        }
        return false;
    }

    /**
     * 配置变更
     *
     * @param size 分辨率
     */
    private void updateConfiguration(Size size) {
        // Each call sends all three keys as on or off, so listeners always get the full state.
        // Example: 5632x4224 in superResolutions on a back camera gives config_20m off, config_24m
        // on and config_40m off; the 40M flag depends on the size alone.
        if (isUsingDualCameraFusionSRAlgo(size) && is20MResolution(size)) {
            this.menuConfigurationListener.onConfigurationChanged(1, "config_20m", "on");
        } else {
            this.menuConfigurationListener.onConfigurationChanged(1, "config_20m", "off");
        }
        if (isUsingDualCameraFusionSRAlgo(size) && is24MResolution(size)) {
            this.menuConfigurationListener.onConfigurationChanged(1, "config_24m", "on");
        } else {
            this.menuConfigurationListener.onConfigurationChanged(1, "config_24m", "off");
        }
        if (is40MResolution(size)) {
            this.menuConfigurationListener.onConfigurationChanged(1, "config_40m", "on");
        } else {
            this.menuConfigurationListener.onConfigurationChanged(1, "config_40m", "off");
        }
    }

    private void setRealCaptureSizeOnly(Size size) {
        // No effect beyond a warning when the mode is missing.
        Mode tempMode = this.mode;
        if (tempMode == null) {
            Log.w("PhotoResolutionExtension", "currentMode is null!!");
        } else {
            tempMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE,
                    new int[] {size.getWidth(), size.getHeight()});

            Log.d("PhotoResolutionExtension", "setCaptureSizeOnly width = " + size.getWidth()
                    + " height = " + size.getHeight());
        }
    }

    private void setCaptureSize(Size captureSize) {
        Log.begin("PhotoResolutionExtension", "setCaptureSize");
        Mode tmpMode = this.mode;
        if (tmpMode == null) {
            Log.w("PhotoResolutionExtension", "currentMode is null!!");
            Log.end("PhotoResolutionExtension", "setCaptureSize");
            return;
        }

        // Aspect ratio as a double, for example 4000x3000 gives 1.333..., used to pick a preview
        // and a thumbnail of the same shape.
        final double radio = captureSize.getWidth() / (double) captureSize.getHeight();

        // The preview control size is the best preview size for that ratio among the preview
        // supports loaded in updateSupports.
        this.mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE,
                getOptimalPreviewSize(PhotoResolutionExtension.this.devicePreviewSupports, radio));

        Size thumbSize = SizeUtil.getThumbnailMaxSizeForRatio(radio, PhotoResolutionExtension.this.jpegThumbnailSizes);

        // The vendor thumbnail key is written only for the listed modes; the standard thumbnail
        // key is set on the capture flow for every mode further down.
        if (USE_HUAWEI_THUMB_SIZE_MODES.contains(mModeName)) {
            this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_JPEG_THUMBNAIL_SIZE,
                    new int[] {thumbSize.getWidth(), thumbSize.getHeight()});
        }

        // 打开存在后处理的应用关闭后处理或者无存后处理，那么capture走常规流程
        Size hwCaptureSize = SizeUtil.getHwCaptureSize(isPostProcessSupported(cameraService.getCameraCharacteristics()),
                radio, PhotoResolutionExtension.this.jpegQuickThumbnailSupports,
                captureSize, false);
        // The capture flow's control size is the size that SizeUtil derives from post-process
        // support, the ratio and the quick-thumbnail list, while the chosen size itself goes into
        // the real JPEG key below.
        this.mode.getCaptureFlow().setParameter(Key.CONTROL_SIZE, hwCaptureSize);

        // For HAL-listed super-resolution sizes the same dual-sensor mode value is written to both
        // the preview and capture flows.
        if (isUsingDualCameraFusionSRAlgo(captureSize)) {
            this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 3);
            this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE, (byte) 3);

            Log.d("PhotoResolutionExtension", "super resolution SetParameter key="
                    + CaptureRequestEx.HUAWEI_DUAL_SENSOR_MODE + " value=3");
        }
        // The chosen size is written to both flows so that preview and capture requests carry the
        // same real JPEG size.
        this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE,
                new int[] {captureSize.getWidth(), captureSize.getHeight()});

        this.mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE,
                new int[] {captureSize.getWidth(), captureSize.getHeight()});

        // The same thumbSize is set on the capture flow's standard JPEG thumbnail key.
        this.mode.getCaptureFlow().setParameter(CaptureRequest.JPEG_THUMBNAIL_SIZE, thumbSize);

        // restart preview flow to make changes effective
        this.mode.getPreviewFlow().restart();

        // Paired with the begin call; the early return also closes it.
        Log.end("PhotoResolutionExtension", "setCaptureSize");
    }

    /**
     * 获取最佳预览尺寸
     *
     * @param sizes 预览尺寸列表
     * @param ratio 比例
     * @return 最佳预览尺寸
     */
    protected Size getOptimalPreviewSize(List<Size> sizes, double ratio) {
        // The preview-width limit comes from resolutionParams, and the limit is built with the
        // characteristics chosen by the zoom range.
        return SizeUtil.getOptimalPreviewSize(sizes, ratio, mModeName, new SizeUtil.PreviewSizeLimit(context, false,
                resolutionParams.isLimitPreviewWidth1280(), getCharacteristics()), false);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Null or unknown orientation events are ignored, so the raw switch keeps the last known
        // rotation.
        if (event == null || event.getOrientationChanged() == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // The rotation is computed from the camera the service has open, even when the wide range
        // is active.
        this.rawPhotoSwitch.orientation = CameraUtil.getExifInterfaceRotation(event.getOrientationChanged(),
                cameraService.getCameraCharacteristics());
    }

    /**
     * 初始化方法，用于初始化当前模式的 TipConfiguration.
     *
     * @return tip config 小贴士配置信息
     */
    @Override
    protected TipConfiguration initTipConfiguration() {
        // The tip is set to show always and is shown as a toast.
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    protected boolean isProPhotoMode() {
        // Pro photo mode is decided by whether the current mode name supports the raw format.
        return CameraUtil.isModeSupportRawFormat(mModeName);
    }
}
