/*
 * Presents the camera's supported ISO settings as a selectable feature. attach reads the supported
 * ISO codes from the camera characteristics and builds two arrays of equal length: the codes as
 * decimal strings and their display labels. getSupportedValueSet and getUiElements read those
 * arrays, so until an attach succeeds they give null and an element set with no entries. set
 * parses a chosen string back into a byte, applies it to both the capture and preview flows, and
 * stores it if asked. get reads the stored value.
 */
package iso;

import app.beauty.ModeRequestHelper;

import app.camera.halffold.LogUtil;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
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

import java.util.Arrays;
import java.util.Map;

public final class IsoFunction extends FunctionBase {
    /**
     * Keys are boxed Byte values, so every lookup must also use a Byte, because an Integer key
     * with the same number would not match.
     */
    private static final ArrayMap ISO_VALUE_NAMES;
    /**
     * The localized label for code 0, loaded on first use and then reused.
     */
    private String defaultIsoName;
    /**
     * Index i in isoDescriptions labels the value at index i in isoValues.
     */
    private String[] isoDescriptions;
    private String[] isoValues;

    static {
        // The initial capacity is 30, and the 16 entries below fit within it.
        ArrayMap arrayMap = new ArrayMap(30);
        ISO_VALUE_NAMES = arrayMap;
        arrayMap.put((byte) 1, "ISO 50");
        ISO_VALUE_NAMES.put((byte) 2, "ISO 100");
        ISO_VALUE_NAMES.put((byte) 10, "ISO 125");
        ISO_VALUE_NAMES.put((byte) 11, "ISO 160");
        ISO_VALUE_NAMES.put((byte) 3, "ISO 200");
        ISO_VALUE_NAMES.put((byte) 12, "ISO 250");
        ISO_VALUE_NAMES.put((byte) 13, "ISO 320");
        ISO_VALUE_NAMES.put((byte) 4, "ISO 400");
        ISO_VALUE_NAMES.put((byte) 14, "ISO 500");
        ISO_VALUE_NAMES.put((byte) 15, "ISO 640");
        ISO_VALUE_NAMES.put((byte) 5, "ISO 800");
        ISO_VALUE_NAMES.put((byte) 16, "ISO 1000");
        ISO_VALUE_NAMES.put((byte) 6, "ISO 1250");
        ISO_VALUE_NAMES.put((byte) 7, "ISO 1600");
        ISO_VALUE_NAMES.put((byte) 8, "ISO 3200");
        ISO_VALUE_NAMES.put((byte) 9, "ISO 6400");
    }

    public IsoFunction() {
        this.defaultIsoName = null;
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        String description;
        super.attach(functionEnvironmentInterface);
        byte[] isoBytes = functionEnvironmentInterface.getCharacteristics().get(CameraCapabilityKeys.supportedIsoValues);
        // On null input the arrays keep their earlier contents, which are null on a first attach.
        if (isoBytes == null) {
            Log.error("a", "iso data has error!!!");
            return;
        }
        // Each successful attach replaces both arrays.
        this.isoValues = new String[isoBytes.length];
        this.isoDescriptions = new String[isoBytes.length];
        for (int i = 0; i < isoBytes.length; i++) {
            FeatureConflictUtil.appendAndDebugLog(androidx.constraintlayout.solver.MessageJoin.builderOf("range[", i, "] = "), isoBytes[i], "a");
            // Byte 5 becomes "5", which is then labelled "ISO 800" through the map, and a negative
            // byte becomes text such as "-3".
            this.isoValues[i] = String.valueOf(Byte.valueOf(isoBytes[i]));
            byte isoByte = isoBytes[i];
            // Value 0 is shown with the localized default label, loaded once
            if (isoByte == 0) {
                if (this.defaultIsoName == null) {
                    this.defaultIsoName = this.env.getContext().getString(R.string.isoDefaultValue);
                }
                description = this.defaultIsoName;
            } else {
                description = (String) ISO_VALUE_NAMES.get(Byte.valueOf(isoByte));
            }
            String[] descriptions = this.isoDescriptions;
            if (description == null) {
                // A code with no entry in the map, such as 20, is labelled "ISO undefined".
                description = "ISO undefined";
            }
            descriptions[i] = description;
        }
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // The code-0 text is passed as the last argument of the read.
        return read("persist_on_awhile", "iso_extension", String.valueOf(Byte.valueOf((byte) 0)));
    }

    @Override
    @Nullable
    public final Map<FeatureId, ConflictParamInterface> getConflictParams(@NonNull String value) {
        return super.getConflictParams(value);
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.ISO;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        String[] values = this.isoValues;
        // The array is null until an attach has found ISO data.
        if (values != null) {
            return new ValueSet().setValues(Arrays.asList(values));
        }
        return null;
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        FixedUiElements fixedUiElements = new FixedUiElements();
        if (this.isoValues != null) {
            String[] descriptions = this.isoDescriptions;
            // Entries, icon, title and view id are added only when both arrays exist with the same
            // length; otherwise the empty container is returned.
            if (descriptions != null && descriptions.length == this.isoValues.length) {
                int i = 0;
                while (true) {
                    String[] values = this.isoValues;
                    if (i >= values.length) {
                        break;
                    }
                    // Each element's value is the code string and its title is the matching label.
                    fixedUiElements.add(new UiElement().setValue(values[i]).setTitleString(this.isoDescriptions[i]));
                    i++;
                }
                fixedUiElements.setIconId(R.drawable.ic_pro_action_iso_disabled).setTitleId(R.string.mode_pro_item_iso_hint).setViewId(R.id.rotate_layout_pro_mode_settings_iso_item);
            }
        }
        return fixedUiElements;
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Both a front camera and the configuration flag are required before the base check runs.
        if (!CameraUtil.isFrontCamera(functionEnvironmentInterface.getCharacteristics()) || !CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }
        return super.isAvailable(functionEnvironmentInterface);
    }

    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Device support depends only on the configuration flag, not on the camera.
        return CustomConfigurationUtil.isFeaturePreservedInEmui6();
    }

    @Override
    public final boolean set(@NonNull String value, boolean shouldPersist, boolean unusedFlag, boolean otherUnusedFlag) {
        Byte isoValue;
        try {
            // Byte.valueOf accepts decimal text from -128 to 127, so "200" or "abc" throws, and
            // the method returns false without applying anything.
            isoValue = Byte.valueOf(value);
        } catch (NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder("byte parse exception "), "a");
            return false;
        }
        LogUtil.debugByte("CaptureRequestEx.HUAWEI_ISO,apply iso, value is ", isoValue, "a");
        // The same ISO goes to both the capture flow and the preview flow.
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.iso, isoValue);
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.iso, isoValue);
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        if (shouldPersist) {
            // The original string is stored as given, so "05" is applied as 5 but stored as "05".
            persist("persist_on_awhile", "iso_extension", value);
        }
        return true;
    }
}
