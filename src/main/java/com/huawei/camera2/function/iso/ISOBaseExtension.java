/*
 * Adds an ISO single-choice entry to the settings menu and pushes the chosen value to the camera
 * as an extended capture-request parameter. When a camera opens, the supported ISO codes are read
 * from the camera characteristics, turned into decimal value strings and display titles, and
 * loaded into the option list. Menu choices, attach, session changes and detach all go through
 * settingIsoValue. It posts an IsoRunnable to the UI thread, and that runnable updates
 * currentISOValue and runs the request stored under "iso" in functions. That request sets the
 * value on both the capture and preview flows and triggers a preview capture.
 */
package com.huawei.camera2.function.iso;

import android.app.Activity;
import android.util.ArrayMap;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Map;

import android.content.Context;

/**
 * The base extension for add ISO function to camera
 */
public class ISOBaseExtension extends FunctionBase {
    private static final String TAG = "ISOBaseExtension";

    /**
     * Display titles keyed by the byte code the camera reports; codes are not in ISO order, e.g.
     * code 10 is ISO 125 while code 3 is ISO 200. Code 0 is not stored here and is handled by
     * value2Title instead.
     */
    private static final Map<Byte, String> sMapIsoTitle = new ArrayMap<Byte, String>(); // iso value map to iso title

    /**
     * Declared after sMapIsoTitle and built by the same byte-to-decimal conversion as supported
     * values, so it is "0", the code value2Title shows as the auto title.
     */
    private static final String DEFAULT_ISO_VALUE = parseISOValue((byte) 0); // DEFAULT ISO VALUE

    /**
     * Menu titles, index-aligned with supportIsoValueArray; both stay null until init reads a
     * non-null range.
     */
    private String[] supportIsoNameArray = null; // iso name value

    private String[] supportIsoValueArray = null; // support iso value

    static {// map for iso value and iso title: eg. 1, iso50
        sMapIsoTitle.put((byte) 1, "ISO 50");
        sMapIsoTitle.put((byte) 2, "ISO 100");
        sMapIsoTitle.put((byte) 10, "ISO 125");
        sMapIsoTitle.put((byte) 11, "ISO 160");
        sMapIsoTitle.put((byte) 3, "ISO 200");
        sMapIsoTitle.put((byte) 12, "ISO 250");
        sMapIsoTitle.put((byte) 13, "ISO 320");
        sMapIsoTitle.put((byte) 4, "ISO 400");
        sMapIsoTitle.put((byte) 14, "ISO 500");
        sMapIsoTitle.put((byte) 15, "ISO 640");
        sMapIsoTitle.put((byte) 5, "ISO 800");
        sMapIsoTitle.put((byte) 16, "ISO 1000");
        sMapIsoTitle.put((byte) 6, "ISO 1250");
        sMapIsoTitle.put((byte) 7, "ISO 1600");
        sMapIsoTitle.put((byte) 8, "ISO 3200");
        sMapIsoTitle.put((byte) 9, "ISO 6400");
    }

    /**
     * Last value handed to IsoRunnable, as a decimal string that getISOValue must be able to parse
     * back into a byte.
     */
    private String currentISOValue = DEFAULT_ISO_VALUE;

    /**
     * Create a new instance of ISOBaseExtension.
     *
     * @param bundleContext
     *            bundle context
     * @param functionConfiguration
     *            function configuration
     */
    public ISOBaseExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
        // Field initializers for isoRequest and functions run right after super() returns, before
        // this body, so both are non-null here even though they are declared further down.
        functions.put("iso", this.isoRequest);
    }

    private final Mode.Request isoRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            // A value that is not a decimal byte string makes Byte.valueOf throw
            // NumberFormatException here.
            Byte value = getISOValue(currentISOValue);
            Log.d(TAG, "CaptureRequestEx.HUAWEI_ISO,apply iso, value is " + value);
            // The capture flow only stores the value for later shots; the preview flow also gets
            // it and is captured, so the change takes effect in preview at once.
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_ISO, value);
            Log.d(TAG, "[schedule] captureflow set iso parameter,not capture");
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_ISO, value);
            mode.getPreviewFlow().capture(null);
            Log.d(TAG, "[schedule] previewflow set iso parameter,capture");
        }
    };

    private ArrayMap<String, Mode.Request> functions = new ArrayMap<>(); // request name to request

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // Built once and then reused, so the listener and default are attached only on the first
        // call; onCameraOpened calls this again on every camera open and gets the same object.
        if (optionConfiguration != null) {
            return optionConfiguration;
        }

        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder()
                .rank(UiRankConstant.SettingsMenu.ISO.ordinal()).title(context.getString(R.string.iso_settings_title))
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_iso)).defaultValue(DEFAULT_ISO_VALUE)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        Log.d(TAG, "change value is " + value);
                        settingIsoValue(value);
                    }
                });
        return builder.singleChoice(Location.SETTINGS_MENU);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        Log.d(TAG, "ISOBaseExtension attach");
        // optionConfiguration must already be non-null here; the stored menu value replaces the
        // field default before it is reapplied.
        currentISOValue = optionConfiguration.getValue();
        Log.d(TAG, "currentISOValue is " + currentISOValue);
        settingIsoValue(currentISOValue);

        bus.register(this);
    }

    @Override
    public void onSessionAvailable(boolean isAvailable) {
        super.onSessionAvailable(isAvailable);
        Log.d(TAG, "sesssion avaliable is " + isAvailable);
        settingIsoValue(currentISOValue);
    }

    /**
     * Fills both arrays from the supported code list, e.g. range {0, 2, 10} gives values {"0",
     * "2", "10"} and names {auto title, "ISO 100", "ISO 125"}; a code missing from sMapIsoTitle is
     * named "ISO undefined".
     */
    private void init(SilentCameraCharacteristics cameraCharacteristics) {
        byte[] range = cameraCharacteristics.get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_ISO_VALUE);
        // On a null range both arrays keep whatever they held before, possibly the lists from an
        // earlier camera.
        if (range == null) {
            Log.e(TAG, "iso data has error!!!");
            return;
        }
        supportIsoValueArray = new String[range.length];
        supportIsoNameArray = new String[range.length];
        for (int i = 0; i < range.length; i++) {
            Log.d(TAG, "range[" + i + "] = " + range[i]);
            supportIsoValueArray[i] = parseISOValue(range[i]);
            String title = value2Title(range[i]);
            supportIsoNameArray[i] = title == null ? "ISO undefined" : title;
        }
    }

    private class IsoRunnable implements Runnable {
        private String value;

        /**
         * Create a new instance of IsoRunnable.
         *
         * @param value
         *            iso value
         */
        public IsoRunnable(String value) {
            this.value = value;
        }

        @Override
        public void run() {
            // Without an attached mode nothing changes, not even currentISOValue.
            if (mode == null) {
                Log.w(TAG, "unable to setting iso");
                return;
            }
            // A null value resets the field to the default without sending any request.
            if (value == null) {
                currentISOValue = DEFAULT_ISO_VALUE;
                return;
            }
            Log.d(TAG, "setting iso");
            currentISOValue = value;
            functions.get("iso").apply(mode);
        }
    }

    private void settingIsoValue(String value) {
        // The cast requires context to be an Activity; the runnable runs later on the UI thread,
        // so its mode and value checks happen at run time, not when it is posted.
        ActivityUtil.runOnUiThread((Activity) context, new IsoRunnable(value));
    }

    @Override
    public void detach() {
        Log.d(TAG, "detach");
        // Posted before super.detach, but it only runs later, so it acts on whatever mode is set
        // when it executes.
        settingIsoValue(currentISOValue);
        bus.unregister(this);
        super.detach();
    }

    private String mTitleISOAuto = null;

    private String value2Title(byte value) {
        if (value == 0) {
            // The localized auto title is loaded on first use and cached.
            if (mTitleISOAuto == null) {
                mTitleISOAuto = context.getString(R.string.iso_auto);
            }
            return mTitleISOAuto;
        } else {
            return sMapIsoTitle.get(value);
        }
    }

    private static String parseISOValue(Byte value) {
        return String.valueOf(value);
    }

    private static byte getISOValue(String isoValue) {
        return Byte.valueOf(isoValue);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics cameraCharacteristics) {
        super.onCameraOpened(cameraCharacteristics);
        Log.d(TAG, "onCameraOpened");
        // Characteristics come from cameraService, not from the parameter; if either is null, the
        // option list is left unchanged.
        if (cameraService == null) {
            return;
        }
        if (cameraService.getCameraCharacteristics() == null) {
            return;
        }

        init(cameraService.getCameraCharacteristics());
        optionConfiguration = initOptionConfiguration();
        // An empty or unread list leaves the options as built, with "0" kept as the default.
        if (supportIsoNameArray != null && supportIsoNameArray.length > 0) {
            optionConfiguration.updateOptions(supportIsoNameArray, supportIsoValueArray, DEFAULT_ISO_VALUE);
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        // Null characteristics or a failing feature gate both return false before the base check
        // runs.
        if (cameraCharacteristics == null) {
            return false;
        }
        if (!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }

        return super.isAvailable(cameraCharacteristics);
    }

}
