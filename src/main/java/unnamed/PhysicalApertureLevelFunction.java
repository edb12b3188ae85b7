/*
 * Offers the physical aperture F-numbers of the lens that is streaming preview and sends the
 * chosen F-number as a manual value. A preview capture callback, added in attach and removed in
 * detach, reads the physical camera id of each result. It rebuilds the shared supported list from
 * that lens's capabilities when the lens type changes or after attach. The same step sets isTele,
 * which get and set use to choose the main or tele storage key, so before the first preview result
 * both use the main key.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import mivovia.material.HwCameraAdapterWrap;
import modemapping.CameraCharacteristicsCache;
import app.ui.CaptureMetadataKeys;
import app.ui.CameraCapabilityKeys;

/**
 * Physical aperture level function.
 */
public final class PhysicalApertureLevelFunction extends FunctionBase {
    /**
     * Static and raw-typed, so all instances share it; it starts with four fixed values and is
     * cleared and refilled from the current lens's capability.
     */
    private static ArrayList supportedValues = new ArrayList(Arrays.asList("1.4", "2.0", "2.8", "4.0"));
    /**
     * -1 for any lens other than the first tele lens, which gives 5; it starts at 0, so the first
     * processed result always differs.
     */
    private int cameraType = 0;
    private boolean isTele = false;
    /**
     * Forces the next preview result to rebuild the list even when the lens type has not changed;
     * set in attach and cleared after each processed result.
     */
    private boolean needsRefresh = true;
    private CameraCaptureSession.CaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Runs on every completed preview capture; needsRefresh is cleared afterwards whatever
            // processPhysicalId did, including its early returns.
            PhysicalApertureLevelFunction.this.processPhysicalId(result);
            PhysicalApertureLevelFunction.this.needsRefresh = false;
        }
    };

    private void processPhysicalId(TotalCaptureResult result) {
        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(result);
        if (physicalId == null) {
            Log.error("e0$d", "processPhysicalId is null");
            return;
        }
        boolean isFour = false;
        String fourPhysicalId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
        // The ids are compared as text, so a physical id byte of 3 matches a first-tele id of "3".
        if (fourPhysicalId != null && fourPhysicalId.equals(physicalId.toString())) {
            isFour = true;
        }
        int currentCameraType = -1;
        if (isFour) {
            currentCameraType = 5;
        }
        // The list is rebuilt only on a lens type change or a pending refresh, so repeated results
        // from the same lens cost just one id lookup each.
        if (this.cameraType != currentCameraType || this.needsRefresh) {
            androidx.fragment.app.IntLog.debugInt("processPhysicalId, cameraType, ", currentCameraType, "e0$d");
            this.cameraType = currentCameraType;

            SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(physicalId.toString());
            // A missing IPS capability counts as unsupported, which selects the tele capability
            // and key.
            boolean isSupportIPS = CameraCharacteristicsCache.getIpsSupported(characteristics.getCharacteristics()).isPresent() ? CameraCharacteristicsCache.getIpsSupported(characteristics.getCharacteristics()).get().booleanValue() : false;
            CameraCharacteristics.Key<float[]> vafNumValues = null;
            if (isSupportIPS) {
                this.isTele = false;
                vafNumValues = CameraCapabilityKeys.actuatorVAFNumberCapability;
            } else {
                this.isTele = true;
                vafNumValues = CameraCapabilityKeys.actuatorVAFNumberTeleCapability;
            }

            float[] values = characteristics.get(vafNumValues);
            // If the lens reports no F-numbers the previous list is kept; cameraType is already
            // updated, so no rebuild happens until the type changes or attach runs again.
            if (values == null) {
                Log.error("e0$d", "getSupportValue, values is null");
                return;
            }
            supportedValues.clear();
            // Each float is boxed and written with String.valueOf, so 2.0f becomes "2.0", the same
            // text form get uses for its default.
            for (Float value : values) {
                supportedValues.add(String.valueOf(value));
            }
            // Tells the UI that this feature's value set changed so it reloads
            // getSupportedValueSet.
            if (this.env != null) {
                this.env.getUiService().notifyDataChanged(FeatureId.PHYSICAL_APERTURE_LEVEL, true);
            }
        }
    }

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface intf) {
        super.attach(intf);
        this.needsRefresh = true;
        this.env.getMode().getPreviewFlow().addCaptureCallback(this.captureCallback);
    }

    @Override
    public final void detach(boolean byCreate) {
        this.env.getMode().getPreviewFlow().removeCaptureCallback(this.captureCallback);
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface cpi) {
        // Restore default returns 2.0 when it is listed or the list is empty, otherwise the first
        // listed value; for example, ["1.4", "2.8"] gives "1.4".
        if (cpi.isRestoreDefault()) {
            if (!supportedValues.contains(String.valueOf(2.0f)) && supportedValues.size() != 0) {
                return (String) supportedValues.get(0);
            }
            return String.valueOf(2.0f);
        }
        String defaultValue = String.valueOf(2.0f);
        // Otherwise the stored value for the current lens kind is returned, or "2.0" if none is
        // stored; the stored value is not checked against supportedValues.
        String xml = read("persist_on_awhile", this.isTele ? "physical_aperture_tele" : "physical_aperture_main", null);
        if (xml == null) {
            return defaultValue;
        }
        return xml;
    }

    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.PHYSICAL_APERTURE_LEVEL;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(supportedValues);
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return new UnfixedUiElements().setTitleId(2131887432).setDescId(2131887432);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface intf) {
        return CameraUtil.isAperturePhotoSupported(intf.getCharacteristics()) && CameraUtil.isSupportPhysicalApertureLevelInApertureMode(intf.getCharacteristics());
    }

    @Override
    public final boolean set(@NonNull String value, boolean pictureTaken, boolean videoTaken, boolean workingModeChanged) {
        if (pictureTaken) {
            // Stored only after a picture, under the key chosen by the isTele value from the
            // latest processed preview result.
            persist("persist_on_awhile", this.isTele ? "physical_aperture_tele" : "physical_aperture_main", value);
        }
        Optional<RulerTabState> currentState = RulerTabState.findByFeature(FeatureId.PHYSICAL_APERTURE_LEVEL);
        // A different feature showing in the ruler tab leaves the request unchanged.
        if (currentState.isPresent() && currentState.get().getCurrentFeatureId() != FeatureId.PHYSICAL_APERTURE_LEVEL) {
            return true;
        }
        // apertureType 1 selects the manual F-number, which is sent on both flows before the
        // preview flow is captured so the value takes effect.
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.apertureType, 1);
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.apertureType, 1);
        this.env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.vaManualFNum, Float.valueOf(SecurityUtil.parseFloat(value)));
        this.env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.vaManualFNum, Float.valueOf(SecurityUtil.parseFloat(value)));
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(this.env, null);
        return true;
    }
}
