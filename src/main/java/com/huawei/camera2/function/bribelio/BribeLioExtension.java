/*
 * Provides an image-adjust settings-menu entry whose sub-menu holds up to four sliders: exposure
 * compensation, saturation, contrast and brightness. Each slider appears only when the opened
 * camera reports values for it. isAvailable decides whether the function applies to a camera at
 * all, init builds the main item and an empty container, onCameraOpened reads the ranges and
 * rebuilds the sub-menu, and preAttach reloads persisted slider positions. Moving a slider
 * persists the position and pushes the value into the current mode's capture and preview flows.
 * readValue and writeValue keep those values under the function configuration's persist settings.
 */
package com.huawei.camera2.function.bribelio;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.SeekBarMenuItem;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

/**
 * Image adjustment function: contrast, saturation, brightness and exposure compensation seek bars in the settings menu.
 */
public class BribeLioExtension extends FunctionBase {
    private static final String TAG = "OSGI_NCAM_" + BribeLioExtension.class.getSimpleName();
    /**
     * Filled in onCameraOpened. For the three byte arrays only the length is used, to size a
     * slider. For compensation only the first and last elements are used, as the slider's bounds.
     */
    private byte[] availableContrast = null;
    private byte[] availableSaturation = null;
    private byte[] availableBrightness = null;
    private Float[] availableCompensation = null;

    /**
     * mainMenuItem and secondLevelMenu are created once in initViews and handed out by
     * getUiElements. secondLevelMenuLayout is the inflated content, replaced on every camera open.
     */
    private SingleLineMenuItem mainMenuItem;
    private LinearLayout secondLevelMenu;
    private LinearLayout secondLevelMenuLayout;

    /**
     * Each slider is created the first time its adjustment is available and is reused after that.
     * Its range and listener therefore stay as computed from the arrays seen at creation.
     */
    private SeekBarMenuItem seekBarContrast;
    private SeekBarMenuItem seekBarSaturation;
    private SeekBarMenuItem seekBarBrightness;
    private SeekBarMenuItem seekBarCompensation;

    /**
     * Set on every camera open. They decide which sliders are added to the sub-menu and which ones
     * updateValues refreshes.
     */
    private boolean isContrastAvailable;
    private boolean isSaturationAvailable;
    private boolean isBrightnessAvailable;
    private boolean isCompensationAvailable;


    /**
     * <br> Description: constructor </br>
     *
     * @param bundleContext the osgi framework context
     * @param functionConfiguration the configuration of function
     */
    public BribeLioExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics info) {
        // A null characteristics object means the function is reported as unavailable.
        if (info == null) {
            return false;
        }
        // These locals shadow the fields, so isAvailable changes no object state.
        boolean isContrastAvailable = false;
        boolean isSaturationAvailable = false;
        boolean isBrightnessAvailable = false;
        boolean isCompensationAvailable = false;
        byte[] contrast = info.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_CONTRAST);
        byte[] saturation = info.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_SATURATION);
        byte[] brightness = info.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_BRIGHTNESS);
        // This returns an empty array when both focus modes are supported, and an empty array
        // counts as not available here.
        Float[] compensation = getAvailableCompensation(info);
        if (contrast != null && contrast.length > 0) {
            isContrastAvailable = true;
        }
        if (saturation != null && saturation.length > 0) {
            isSaturationAvailable = true;
        }
        if (brightness != null && brightness.length > 0) {
            isBrightnessAvailable = true;
        }
        if (compensation != null && compensation.length > 0) {
            isCompensationAvailable = true;
        }

        // The function applies to a camera when at least one of the four adjustments has values.
        return isContrastAvailable || isSaturationAvailable || isBrightnessAvailable || isCompensationAvailable;
    }


    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        initViews();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics info) {
        super.onCameraOpened(info);
        availableContrast = info.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_CONTRAST);
        availableSaturation = info.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_SATURATION);
        availableBrightness = info.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_BRIGHTNESS);
        availableCompensation = getAvailableCompensation(info);

        // All four flags are recomputed on each open, so a camera with fewer adjustments drops the
        // sliders it lacks.
        isContrastAvailable = availableContrast != null && availableContrast.length > 0;
        isSaturationAvailable = availableSaturation != null && availableSaturation.length > 0;
        isBrightnessAvailable = availableBrightness != null && availableBrightness.length > 0;
        isCompensationAvailable = availableCompensation != null && availableCompensation.length > 0;

        // Rebuilds the sub-menu so its sliders match the adjustments of the opened camera.
        updateSecondLevelMenu();
    }

    @Override
    public void preAttach(Mode currentMode) {
        super.preAttach(currentMode);
        // Slider positions are restored from persistence each time before the function attaches to
        // a mode.
        updateValues();
    }

    /**
     * Init UI values readed from persistence.
     */
    private void updateValues() {
        // Only available sliders are touched, because the others may never have been created. A
        // stored string that is not a number makes Float.valueOf throw NumberFormatException.
        if (isContrastAvailable) {
            seekBarContrast.setCurrentValue(Float.valueOf(readValue("image_adjust_contrast", "0")));
        }
        if (isSaturationAvailable) {
            seekBarSaturation.setCurrentValue(Float.valueOf(readValue("image_adjust_saturation", "0")));
        }
        if (isBrightnessAvailable) {
            seekBarBrightness.setCurrentValue(Float.valueOf(readValue("image_adjust_brightness", "0")));
        }
        if (isCompensationAvailable) {
            seekBarCompensation.setCurrentValue(Float.valueOf(readValue("image_adjust_compensation", "0")));
        }
    }


    private void initViews() {
        mainMenuItem = new SingleLineMenuItem(context);
        mainMenuItem.setIcon(pluginContext.getDrawable(R.drawable.ic_camera_setting_justice));
        mainMenuItem.setTitle(pluginContext.getString(R.string.image_adjustment_559));
        // If the item's layout has a value text view, it is hidden, so the row shows only the icon
        // and title.
        TextView txtValue = (TextView) mainMenuItem.findViewById(R.id.tv_menu_item_value);
        if (txtValue != null) {
            txtValue.setVisibility(View.INVISIBLE);
        }
        // The outer container is never replaced. Only its child changes in updateSecondLevelMenu,
        // so the view given out by getUiElements stays valid.
        secondLevelMenu = new LinearLayout(context);
    }

    private void updateSecondLevelMenu() {
        // The layout is inflated again on each camera open, so the sliders follow the
        // adjustments the current camera supports. Existing sliders are detached first.
        if (secondLevelMenuLayout != null) {
            // The reused sliders must leave the old layout before they are added to the new one,
            // because an Android view can have only one parent and addView would throw otherwise.
            secondLevelMenuLayout.removeView(seekBarCompensation);
            secondLevelMenuLayout.removeView(seekBarSaturation);
            secondLevelMenuLayout.removeView(seekBarContrast);
            secondLevelMenuLayout.removeView(seekBarBrightness);
        }
        secondLevelMenuLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.menu_image_adjust, null);
        TextView textView = (TextView) secondLevelMenuLayout.findViewById(R.id.tv_menu_title);
        if (CustomConfigurationUtil.isDMSupported()) {
            Util.setLKTypeFace(context, textView);
        }
        // The order of these blocks sets the order of the sliders: compensation, saturation,
        // contrast, brightness.
        if (isCompensationAvailable) {
            if (seekBarCompensation == null) {
                // Compensation moves in steps of 0.1 and uses the float overload. The other three
                // use the byte overload with a step of 1.
                seekBarCompensation = createBribeLioItem(
                        pluginContext.getString(R.string.image_adjustment_compensation),
                        availableCompensation, 0.1f, CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, "image_adjust_compensation");
            }
            secondLevelMenuLayout.addView(seekBarCompensation);
        }
        if (isSaturationAvailable) {
            if (seekBarSaturation == null) {
                seekBarSaturation = createBribeLioItem(
                        pluginContext.getString(R.string.image_adjustment_saturation),
                        availableSaturation, CaptureRequestEx.HUAWEI_SATURATION_VALUE, "image_adjust_saturation");
            }
            secondLevelMenuLayout.addView(seekBarSaturation);
        }
        if (isContrastAvailable) {
            if (seekBarContrast == null) {
                seekBarContrast = createBribeLioItem(
                    pluginContext.getString(R.string.image_adjustment_contrast),
                    availableContrast, CaptureRequestEx.HUAWEI_CONTRAST_VALUE, "image_adjust_contrast");
            }
            secondLevelMenuLayout.addView(seekBarContrast);
        }
        if (isBrightnessAvailable) {
            if (seekBarBrightness == null) {
                seekBarBrightness = createBribeLioItem(
                    pluginContext.getString(R.string.image_adjustment_brightness),
                    availableBrightness, CaptureRequestEx.HUAWEI_BRIGHTNESS_VALUE, "image_adjust_brightness");
            }
            secondLevelMenuLayout.addView(seekBarBrightness);
        }

        // Any previous inflated layout is dropped, so the container holds exactly one child.
        secondLevelMenu.removeAllViews();
        secondLevelMenu.addView(secondLevelMenuLayout);
    }

    /**
     * Create menu item function.
     *
     * @param title      item name
     * @param available  available array of values
     * @param key        capture key
     * @param persistKey The field name
     * @return SeekBarMenuItem
     */
    private SeekBarMenuItem createBribeLioItem(String title, final byte[] available, final CaptureRequest.Key<Byte> key,
            final String persistKey) {
        // For an empty array init is skipped, and the item is returned without a range or a
        // listener.
        SeekBarMenuItem menuItem = new SeekBarMenuItem(context);
        if (available.length > 0) {
            int length = available.length;
            // The range is centred on zero. Length 5 gives min = -4/2 = -2 and max = 2. Length 4
            // gives min = -3/2 = -1 (integer division truncates toward zero) and max = 2.
            final int min = -(length - 1) / 2;
            int max = min + length - 1;
            // The stored value is the signed slider position, not the value sent to the camera.
            // The (int) cast below truncates any fraction.
            String persistValue = readValue(persistKey, "0");
            float defaultValue = Float.valueOf(persistValue);
            menuItem.init(title, min, max, 1, (int) defaultValue, new SeekBarMenuItem.OnValueChangeListener() {
                @Override
                public void onValueChanged(float newValue, boolean val) {
                    // The signed position is persisted, but the request gets newValue - min, which
                    // shifts the range to start at 0. With length 5, slider -2 sends 0 and slider
                    // 2 sends 4.
                    writeValue(persistKey, String.valueOf((byte) newValue));
                    float value = newValue - min;
                    setBribeLioValue(key, (byte) value);
                    // When val is true the change is reported to menuConfigurationService. (byte)
                    // value + min turns the value back into the signed position, for example 4 +
                    // (-2) = 2. The cast requires the service to implement
                    // MenuConfigurationListener.
                    if (val) {
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1,
                                persistKey, String.valueOf((byte) value + min));
                    }
                }
            });
        }
        return menuItem;
    }
    /**
     * Create menu item function.
     *
     * @param title      item name
     * @param available  available array of values
     * @param step       SeekBar step
     * @param key        capture key
     * @param persistKey The field name
     * @return SeekBarMenuItem
     */
    private SeekBarMenuItem createBribeLioItem(final String title, final Float[] available, final float step,
            final CaptureRequest.Key key, final String persistKey) {
        Log.d(TAG, "create item: " + title);
        SeekBarMenuItem menuItem = new SeekBarMenuItem(context);
        if (available.length > 0) {
            // The bounds come from the first and last elements, which getAvailableCompensation
            // builds in ascending order. intValue truncates toward zero.
            final int min = available[0].intValue();
            final int max = available[available.length - 1].intValue();
            String persistValue = readValue(persistKey, "0");
            float defaultValue = Float.valueOf(persistValue);
            menuItem.init(title, min, max, step, defaultValue, new SeekBarMenuItem.OnValueChangeListener() {
                @Override
                public void onValueChanged(float newValue, boolean val) {
                    // Unlike the byte version, the value is persisted, sent and reported unchanged
                    // as a float, with no offset.
                    writeValue(persistKey, String.valueOf(newValue));
                    setBribeLioValue(key, newValue);
                    if (val) {
                        ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(1,
                        persistKey, String.valueOf(newValue));
                    }
                }
            });
        }
        return menuItem;
    }

    /**
     * Update values to camera driver.
     * @param key captureRequest key
     * @param data captureRequest values
     */
    private void setBribeLioValue(CaptureRequest.Key key, Object data) {
        // With no mode attached nothing is sent. The caller has already persisted the value by
        // then.
        if (mode == null) {
            return;
        }
        // The value is set on both the capture and preview flows, so still captures and preview
        // use the same setting. The capture call on the preview flow then issues a request with
        // it.
        mode.getCaptureFlow().setParameter(key, data);
        mode.getPreviewFlow().setParameter(key, data);
        mode.getPreviewFlow().capture(null);
    }

    @Override
    public List<UiElement> getUiElements() {
        // One element: the main item in the settings menu at the IMAGE_ADJUST rank, with
        // secondLevelMenu as its sub-menu.
        return Collections.singletonList((UiElement)
                new UiElementImpl(UiRankConstant.SettingsMenu.IMAGE_ADJUST.ordinal(),
                    Location.SETTINGS_MENU, mainMenuItem,
                    null, secondLevelMenu));
    }

    /**
     * Check if the continuous-picture and auto focus modes are both available.
     * @param info CameraCharacteristics
     * @return true if both focus modes are available, otherwise false
     */
    private boolean isFocusAvailable(SilentCameraCharacteristics info) {
        int[] availableAfList = info.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        List<Integer> availableAfs = new ArrayList<>();
        // The primitive array is boxed into a list so that contains can test both modes.
        for (int afItem : availableAfList) {
            availableAfs.add(afItem);
        }
        return availableAfs.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                && availableAfs.contains(CaptureRequest.CONTROL_AF_MODE_AUTO);
    }

    /**
     * When both continuous-picture and auto focus modes are available, the list is empty.
     * Otherwise the list is [min,...,max] of the AE compensation range, or null if there is no range.
     * @param info CameraCharacteristics
     * @return list of result
     */
    private Float[] getAvailableCompensation(SilentCameraCharacteristics info) {
        // When both focus modes are present no compensation values are offered, and the empty
        // array makes the compensation slider unavailable.
        if (isFocusAvailable(info)) {
            return new Float[0];
        }
        Range<Integer> range = info.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Float[] compensationList = null;
        if (range != null) {
            int max = range.getUpper();
            int min = range.getLower();
            // The array has one entry per integer in the inclusive range. For a range of -4 to 4
            // that is 9 entries, -4.0 through 4.0.
            compensationList = new Float [max - min + 1];
            int i = 0;
            for (int item = min; item <= max; item++, i++) {
                compensationList[i] = (float) item;
            }
        }
        // The result is null when the camera reports no compensation range.
        return compensationList;
    }

    /**
     * @param persistKey   The field name
     * @param defaultValue Default value
     * @return readValue
     */
    public String readValue(String persistKey, String defaultValue) {
        // readValue and writeValue pass the same configuration fields with the key, so a value
        // written by a slider is the one read back for that configuration.
        return PreferencesUtil.readString(functionConfiguration.persistType, persistKey,
                functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType,
                defaultValue);
    }

    /**
     * @param persistKey The field name
     * @param value        persistKey value
     */
    public void writeValue(String persistKey, String value) {
        PreferencesUtil.writeString(functionConfiguration.persistType, persistKey,
                functionConfiguration.supportedCamera, functionConfiguration.supportedEntryType,
                value);
    }

}
