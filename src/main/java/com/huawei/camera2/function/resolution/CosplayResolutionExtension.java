/*
 * Offers a short list of preview resolutions for a cosplay camera mode and applies the chosen one
 * by restarting the preview flow. On preAttach the camera's SurfaceHolder output sizes are copied
 * into filteredSupportList, cut down to at most one size per aspect-ratio group from the strings a
 * subclass returns from getSupportedPreviewSize, and turned into resolutionMapList rows. The
 * default or saved size is then applied between the pre- and post-change callbacks. attach binds
 * the rows to the radio menu, and a click persists the choice per mode name before the post
 * callback. Photo variants (isVideo false) also drive a RawPhotoSwitch through the same lifecycle
 * calls and feed it rotation from orientation events received while registered on the bus.
 */
package com.huawei.camera2.function.resolution;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.ArrayMap;
import android.util.Size;
import android.view.SurfaceHolder;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class CosplayResolutionExtension extends ResolutionExtension {

    private static final String TAG = "OSGI_NCAM_" + CosplayResolutionExtension.class.getSimpleName();

    /**
     * Sizes left after filtering, in the order the stream configuration map reported them; index 0
     * is the fallback default, and initResolution builds resolutionMapList rows in this same
     * order.
     */
    protected List<Size> filteredSupportList = new ArrayList<>();

    public CosplayResolutionExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        if (!isVideo()) {
            // This class creates the switch only for photo variants and guards every later
            // rawPhotoSwitch use with the same isVideo check.
            rawPhotoSwitch = new RawPhotoSwitch(this);
        }
        Log.d(TAG, "init: " + this);
    }

    @Override
    public void preAttach(Mode currentMode) {
        super.preAttach(currentMode);
        // Sizes must be loaded before the default value is read below, because
        // getDefaultPreviewSizeValue returns null while filteredSupportList is empty.
        init(cameraService.getCameraCharacteristics());
        if (!isVideo()) {
            rawPhotoSwitch.preAttach();
        }
        bus.register(this);
        String currentValue = getDefaultPreviewSizeValue();
        Log.begin(TAG, "onPreChangeResolution");
        // false here, versus true in the menu click listener, which also sets changedFromUser
        // before its own callbacks.
        defaultCallback.onPreChangeResolution(currentValue, false);
        Log.end(TAG, "onPreChangeResolution");
        // setPreviewSize ignores a null size or an unset mode.
        setPreviewSize(convertStringToSize(currentValue));
        Log.begin(TAG, "onPostChangeResolution");
        defaultCallback.onPostChangeResolution(currentValue, false);
        Log.end(TAG, "onPostChangeResolution");
        Log.d(TAG, "resolution preAttach: " + this);
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        initViews();
        updateSecondLevelMenu();
        tipConfiguration = initTipConfiguration();
        if (!isVideo()) {
            rawPhotoSwitch.initRawIcon();
            rawPhotoSwitch.initSavingText();
        }
    }

    @Override
    public void attach(final Mode currentMode) {
        super.attach(currentMode);
        if (!isVideo()) {
            rawPhotoSwitch.attach();
        }
        String title = getPreviewTitle(convertStringToSize(getDefaultPreviewSizeValue()));
        mainMenuItem.setCurrentValue(title);
        if (radioListMenuResolution != null) {
            radioListMenuResolution.setData(resolutionMapList);
            radioListMenuResolution.update();
            // indexOf compares Size objects against the filtered list and gives -1 when the saved
            // value is not among the filtered sizes.
            int chioceIndex = filteredSupportList.indexOf(convertStringToSize(getDefaultPreviewSizeValue()));
            radioListMenuResolution.checkItem(chioceIndex);
            radioListMenuResolution.setOnItemClickListener(new MenuItemLayout.OnItemClickListener() {
                @Override
                public boolean onClicked(int position, String value) {
                    mainMenuItem.setCurrentValue(value);
                    radioListMenuResolution.checkItem(position);
                    // The row's value string, not its displayed title, is what gets applied and
                    // persisted; row positions follow filteredSupportList order.
                    String resolutionValue = (String) resolutionMapList.get(position).get("value");
                    Size size = convertStringToSize(resolutionValue);
                    changedFromUser = true;
                    defaultCallback.onPreChangeResolution(resolutionValue, true);
                    setPreviewSize(size);
                    if (currentMode != null) {
                        // Saved under the mode name so getDefaultPreviewSizeValue reads it back on
                        // the next preAttach or attach; skipped when no mode was passed.
                        PreferencesUtil.writeARCosplayResolution(currentMode.getModeName(), resolutionValue);
                    }
                    defaultCallback.onPostChangeResolution(resolutionValue, true);
                    return true;
                }
            });
        }
    }

    @Override
    public void detach() {
        // Unregistering first stops orientation events from reaching rawPhotoSwitch during or
        // after its detach.
        bus.unregister(this);
        if (!isVideo()) {
            rawPhotoSwitch.detach();
        }
        super.detach();
    }

    @Override
    public List<UiElement> getUiElements() {
        // Photo variants with RAW support add the RAW icon and the saving-state text next to the
        // resolution menu entry; otherwise only the menu entry is returned.
        if (!isVideo() && rawPhotoSwitch.isRawSurpported()) {
            return Arrays.asList((UiElement) new UiElementImpl(0, Location.TIPSSCREEN, rawPhotoSwitch.rawIcon, null, null),
                    (UiElement) new UiElementImpl(0, Location.CAPTURE_STATE_BAR, rawPhotoSwitch.savingStateTextView, null, null),
                    new UiElementImpl(UiRankConstant.SettingsMenu.RESOLUTION.ordinal(), Location.SETTINGS_MENU, mainMenuItem,
                            null, secondLevelMenu));
        }
        return Collections.singletonList(new UiElementImpl(UiRankConstant.SettingsMenu.RESOLUTION.ordinal(),
                Location.SETTINGS_MENU, mainMenuItem, null, secondLevelMenu));
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // An orientation of -1 is ignored, so the last computed rotation stays in place.
        if (event == null || event.getOrientationChanged() == -1) {
            return;
        }
        if (!isVideo()) {
            // Converts the device orientation into an EXIF rotation using the camera
            // characteristics.
            rawPhotoSwitch.orientation = CameraUtil.getExifInterfaceRotation(event.getOrientationChanged(),
                    cameraService.getCameraCharacteristics());
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    /**
     * First filtered size, or null (logged) while the list has not been filled.
     */
    protected Size getDefaultPreviewSize() {
        if (filteredSupportList.isEmpty()) {
            Log.e(TAG, "Options have not updated.");
            return null;
        }
        return filteredSupportList.get(0);
    }

    protected String getDefaultPreviewSizeValue() {
        Size size = getDefaultPreviewSize();
        if (size == null) {
            Log.e(TAG, "Options have not updated.");
            return null;
        } else {
            if (mode != null) {
                // Reads the value stored for this mode, handing the first filtered size's string
                // along with the mode name; without a mode that string is returned directly.
                return PreferencesUtil.readARCosplayResolution(mode.getModeName(), convertSizeToString(size));
            } else {
                return convertSizeToString(size);
            }
        }
    }

    private void init(SilentCameraCharacteristics characteristics) {
        // Without characteristics the size list is left as it was and no menu rows are built.
        if (characteristics == null) {
            Log.e(TAG, "characteristics is null.");
            return;
        }
        if (!isVideo()) {
            rawPhotoSwitch.rawPhotoInit(characteristics);
        }
        StreamConfigurationMap mStreamConfigurationMap = characteristics
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Arrays.asList gives a fixed-size view, so sizes are copied into the mutable
        // filteredSupportList before filtering removes entries; they are appended to whatever the
        // list already holds.
        List<Size> supportList = Arrays.asList(mStreamConfigurationMap.getOutputSizes(SurfaceHolder.class));
        for (Size size : supportList) {
            filteredSupportList.add(size);
        }
        // Quotas 1, 1, 1 keep at most one 4:3, one 16:9-or-18:9 and one 1:1 size.
        filterSupportsByDefinedValues(filteredSupportList, 1, 1, 1, getSupportedPreviewSize());
        initResolution();
    }

    protected String getPreviewTitle(Size size) {
        Log.d(TAG, "getPreviewTitle, should not goes here");
        return null;
    }

    private void setPreviewSize(Size size) {
        if (size == null || mode == null) {
            return;
        }
        cameraService.setCaptureSize(null, 256);
        mode.getPreviewFlow().setParameter(Key.CONTROL_SIZE, size);
        // Restarting makes the preview flow pick up the new CONTROL_SIZE parameter.
        mode.getPreviewFlow().restart();
        Log.d(TAG, "setPreviewSize: " + size);
    }

    /**
     * Removes in place every size whose string is not in definedValues or whose ratio group
     * already holds its quota; sizes of any other ratio are always removed. A counter is
     * incremented only after contains succeeds, so undefined sizes use no slot, and 18:9 and 16:9
     * share ratioCount16. Example with quotas 1, 1, 1 and defined 1280x720, 960x720, 720x720:
     * reported sizes 1920x1080, 1280x720, 960x720, 720x720 leave the last three, since 1920x1080
     * is not defined.
     */
    private static void filterSupportsByDefinedValues(List<Size> supportedValues, int count4_3, int count16_9_or_18_9,
            int count1_1, List<String> definedValues) {
        int ratioCount4 = 0, ratioCount16 = 0, ratioCount1 = 0;
        // Removal goes through the iterator, because removing from the list directly inside this
        // loop would throw ConcurrentModificationException.
        for (Iterator<Size> itr = supportedValues.iterator(); itr.hasNext();) {
            Size item = itr.next();
            String value = convertSizeToString(item);
            if (SizeUtil.isPictureSizeRatio4To3(item)) {
                // The empty branch keeps the size; a second defined 4:3 size reaches a count of 2
                // and is removed.
                if (definedValues.contains(value) && ++ratioCount4 <= count4_3) {
                } else {
                    itr.remove();
                }
            } else if (SizeUtil.isPictureSizeRatio18To9(item)) {
                if (definedValues.contains(value) && ++ratioCount16 <= count16_9_or_18_9) {
                } else {
                    itr.remove();
                }
            } else if (SizeUtil.isPictureSizeRatio16To9(item)) {
                if (definedValues.contains(value) && ++ratioCount16 <= count16_9_or_18_9) {
                } else {
                    itr.remove();
                }
            } else if (SizeUtil.isPictureSizeRatio1To1(item)) {
                if (definedValues.contains(value) && ++ratioCount1 <= count1_1) {
                } else {
                    itr.remove();
                }
            } else {
                itr.remove();
            }
        }
        Log.d(TAG, "filterSupportsByDefinedValues: " + supportedValues.toString());
    }

    /**
     * Subclasses supply the allowed size strings, in the same form convertSizeToString produces;
     * this base returns null.
     */
    protected List<String> getSupportedPreviewSize() {
        Log.d(TAG, "should not goes here");
        return null;
    }

    @Override
    protected void setMainMenuEnable() {
        if (mainMenuItem != null) {
            // Video variants enable the entry only when two or more sizes remain; photo variants
            // keep it enabled regardless.
            boolean mainMenuEnable = (filteredSupportList.size() > 1);
            if (!isVideo()){
                mainMenuEnable = true;
            }
            mainMenuItem.setGray(!mainMenuEnable);
            mainMenuItem.setEnabled(mainMenuEnable);
        }
    }

    /**
     * The value key is read back by the click listener in attach, and radio marks the row matching
     * the current choice.
     */
    protected void addResolution(Size size, boolean isCurValue) {
        Map<String, Object> map = new ArrayMap<>();
        map.put("title", getPreviewTitle(size));
        map.put("radio", isCurValue);
        map.put("secondtitle", String.format(pluginContext.getString(R.string.picture_resolution_size),
                size.getWidth(), size.getHeight()));
        map.put("value", convertSizeToString(size));
        resolutionMapList.add(map);
    }

    protected void initResolution() {
        if (filteredSupportList.isEmpty()) {
            Log.e(TAG, "Options have not updated.");
            return;
        }
        String curValue = getDefaultPreviewSizeValue();
        int count = filteredSupportList.size();
        // Rebuilt from scratch so row positions stay aligned with filteredSupportList, which the
        // click listener relies on when it maps a clicked position to a value.
        resolutionMapList.clear();
        for (int i = 0; i < count; i++) {
            addResolution(filteredSupportList.get(i),
                    curValue.equals(convertSizeToString(filteredSupportList.get(i))));
        }
    }

}
