/*
 * Exposes the camera's supported ISO settings as a selectable feature. On attach it reads the
 * device's supported ISO byte codes from the camera characteristics and builds two parallel string
 * arrays: one holds the codes as decimal text and the other holds display titles. Those arrays
 * feed both the supported value set and the UI element list, where index i pairs a value with its
 * title. Choosing a value parses it back to a byte and applies it to both the capture and preview
 * flows. When an event is fired, the value is also persisted so get can return it later,
 * defaulting to "0", the auto code.
 */
package com.huawei.camera2.function.iso;

import shared.util.log.helper.LogHelper;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.Map;

public class IsoBaseFunction extends FunctionBase {
    private static final String TAG = LogHelper.appendClassName(IsoBaseFunction.class, LogHelper.newBuilder("OSGI_NCAM_"));
    /**
     * Maps device ISO byte codes to display titles. Code 0 is absent because value2Title titles it
     * from a localized auto string instead.
     */
    private static final Map<Byte, String> S_MAP_ISO_TITLES = new ArrayMap(30);
    private String[] supportIsoNameArrays;
    private String[] supportIsoValueArrays;
    private String titleIsoAuto = null;

    static {
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 1), "ISO 50");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 2), "ISO 100");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 10), "ISO 125");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 11), "ISO 160");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 3), "ISO 200");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 12), "ISO 250");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 13), "ISO 320");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 4), "ISO 400");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 14), "ISO 500");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 15), "ISO 640");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 5), "ISO 800");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 16), "ISO 1000");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 6), "ISO 1250");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 7), "ISO 1600");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 8), "ISO 3200");
        S_MAP_ISO_TITLES.put(Byte.valueOf((byte) 9), "ISO 6400");
    }

    /**
     * Renders a byte code as plain decimal text, so 10 becomes "10". set parses this text back
     * with Byte.valueOf, so both sides must stay in step.
     */
    private static String parseIsoValue(Byte value) {
        return String.valueOf(value);
    }

    /**
     * Builds supportIsoValueArrays and supportIsoNameArrays with the same length and order as the
     * device list. If the characteristic is missing, both arrays keep their previous contents,
     * which are null on the first attach, and getUiElements then returns an empty list.
     */
    private void initIsoArray(FunctionEnvironmentInterface env) {
        byte[] availableISO = env.getCharacteristics().get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_ISO_VALUE);
        if (availableISO == null) {
            Log.error(TAG, "iso data has error!!!");
            return;
        }
        this.supportIsoValueArrays = new String[availableISO.length];
        this.supportIsoNameArrays = new String[availableISO.length];
        for (int i = 0; i < availableISO.length; i++) {
            String tag = TAG;
            LogHelper.logDebugValue(LogHelper.concat("range[", i, "] = "), availableISO[i], tag);
            this.supportIsoValueArrays[i] = parseIsoValue(Byte.valueOf(availableISO[i]));
            // Unknown codes get a placeholder title, so no title is ever null. For example, a code
            // of 20 yields the value "20" with the title "ISO undefined".
            String value2str = value2Title(availableISO[i]);
            String[] isoNames = this.supportIsoNameArrays;
            if (value2str == null) {
                value2str = "ISO undefined";
            }
            isoNames[i] = value2str;
        }
    }

    /**
     * Code 0 resolves to the localized auto title, which is loaded once and cached in
     * titleIsoAuto. Other codes come from the static table, or null when the code is not in it.
     */
    private String value2Title(byte isoValue) {
        if (isoValue == (byte) 0) {
            if (this.titleIsoAuto == null) {
                this.titleIsoAuto = this.env.getContext().getString(R.string.iso_auto);
            }
            return this.titleIsoAuto;
        }
        return S_MAP_ISO_TITLES.get(Byte.valueOf(isoValue));
    }

    public void attach(@NonNull FunctionEnvironmentInterface env) {
        super.attach(env);
        // The arrays are rebuilt on every attach from the current characteristics. value2Title
        // reads its context through the env field, not through this argument.
        initIsoArray(env);
    }

    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        // Returns the persisted value, or "0" when nothing has been stored. The param argument is
        // not consulted.
        return read("persist_on_awhile", "iso_extension", parseIsoValue(Byte.valueOf((byte) 0)));
    }

    @Nullable
    public Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }

    public FeatureId getFeatureId() {
        return FeatureId.ISO;
    }

    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(this.supportIsoValueArrays));
    }

    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements uiElements = new FixedUiElements();
        // Items are added only when both arrays exist and have equal length. Otherwise an empty
        // FixedUiElements is returned, with no icon, title or view id set.
        if (!(this.supportIsoValueArrays == null || this.supportIsoNameArrays == null || this.supportIsoNameArrays.length != this.supportIsoValueArrays.length)) {
            for (int i = 0; i < this.supportIsoValueArrays.length; i++) {
                uiElements.add(new UiElement().setValue(this.supportIsoValueArrays[i]).setTitleString(this.supportIsoNameArrays[i]));
            }
            uiElements.setIconId(R.drawable.ic_camera_setting_iso).setTitleId(R.string.iso_settings_title).setViewId(R.id.feature_iso);
        }
        return uiElements;
    }

    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Returns true only for a front camera whose feature is preserved by the custom
        // configuration, and then only if the base check also passes.
        return !CameraUtil.isFrontCamera(environment.getCharacteristics()) ? false : !CustomConfigurationUtil.isFeaturePreservedInEmui6() ? false : super.isAvailable(environment);
    }

    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environment) {
        return CustomConfigurationUtil.isFeaturePreservedInEmui6();
    }

    public boolean set(@NonNull String value, boolean fireEvent, boolean forceSetCaptureRequest, boolean forceRefreshCapture) {
        Byte iso;
        try {
            // Byte.valueOf accepts only decimal text from -128 to 127. Any other input, such as
            // "abc" or "300", is logged and makes set return false without touching the camera.
            iso = Byte.valueOf(value);
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.newBuilder("byte parse exception "), TAG);
            iso = null;
        }
        if (iso == null) {
            return false;
        }
        LogHelper.logDebugObject("CaptureRequestEx.HUAWEI_ISO,apply iso, value is ", iso, TAG);
        // The same code goes to both the capture flow and the preview flow, and then the UI is
        // refreshed.
        this.env.getMode().getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_ISO, iso);
        this.env.getMode().getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_ISO, iso);
        LogHelper.refreshUi(this.env, null);
        // Only sets with fireEvent true persist the value. Other sets change the camera but leave
        // what get returns unchanged.
        if (fireEvent) {
            persist("persist_on_awhile", "iso_extension", value);
        }
        return true;
    }
}
