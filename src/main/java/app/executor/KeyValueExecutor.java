/*
 * Writes one fixed request key/value pair to the preview and capture flows, optionally gated on a
 * camera characteristic. The constructor chosen fixes the gate: none, or the characteristic must
 * contain or equal the value, or it must match a separate expected value. The last constructor
 * also lets the caller skip the preview write. isAvailable applies the gate and apply performs the
 * writes; no other lifecycle method has an effect.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.simpleparameter.FunctionExecutor;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

public final class KeyValueExecutor<K, V> implements FunctionExecutor {
    private final CameraCharacteristics.Key<K> characteristicKey;
    private final K expectedValue;
    private final CaptureRequest.Key requestKey;
    private final boolean previewEnabled;
    private final boolean captureEnabled;
    private final V value;

    /**
     * With no characteristic key, isAvailable always returns true; both flows are written.
     */
    public KeyValueExecutor(CaptureRequest.Key key, Byte value) {
        this.characteristicKey = null;
        this.requestKey = key;
        this.value = (V) value;
        this.expectedValue = null;
        this.previewEnabled = true;
        this.captureEnabled = true;
    }

    /**
     * Gated on the characteristic containing or equalling the value that will be written.
     */
    public KeyValueExecutor(CameraCharacteristics.Key key, CaptureRequest.Key request, Byte value) {
        this.characteristicKey = key;
        this.requestKey = request;
        this.value = (V) value;
        this.expectedValue = null;
        this.previewEnabled = true;
        this.captureEnabled = true;
    }

    /**
     * Gated on the characteristic matching expectedValue. hasValues decides whether the preview
     * flow is written, while the capture flow is always written.
     */
    public KeyValueExecutor(CameraCharacteristics.Key characteristics, Byte expectedValue, CaptureRequest.Key key,
            Byte value, boolean hasValues) {
        this.characteristicKey = characteristics;
        this.expectedValue = (K) expectedValue;
        this.requestKey = key;
        this.value = (V) value;
        this.previewEnabled = hasValues;
        this.captureEnabled = true;
    }

    @Override
    public final void init(Context context, PluginContext prototype, SharedPreferences shared,
            OptionConfigurationBuilder builder) {
    }

    @Override
    public final OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        boolean isSupported = true;
        // A null characteristic key means no gate, so the executor stays available.
        if (this.characteristicKey != null) {
            Object capVal = characteristics.get(this.characteristicKey);
            if (this.expectedValue != null) {
                // The match uses ==, so it compares object identity of the boxed values, and a
                // missing characteristic fails.
                if (!(capVal != null && capVal == this.expectedValue)) {
                    isSupported = false;
                }
            } else if (capVal instanceof int[]) {
                isSupported = false;
                for (int support : (int[]) capVal) {
                    if (this.value instanceof Byte) {
                        if (support == ((Byte) this.value).intValue()) {
                            isSupported = true;
                            break;
                        }
                    } else if (this.value instanceof Integer) {
                        if (support == ((Integer) this.value).intValue()) {
                            isSupported = true;
                            break;
                        }
                    } else {
                        Log.pass();
                    }
                }
            } else if (capVal instanceof byte[]) {
                isSupported = false;
                for (byte support2 : (byte[]) capVal) {
                    if (support2 == ((Byte) this.value).byteValue()) {
                        isSupported = true;
                        break;
                    }
                }
            } else {
                // For a single value the characteristic must be Comparable and compare equal to
                // the value; a missing characteristic (null) fails this check.
                if (!((capVal instanceof Comparable) && ((Comparable) capVal).compareTo(this.value) == 0)) {
                    isSupported = false;
                }
            }
        }
        return isSupported;
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
    }

    @Override
    public final void attach(FunctionExecutor executor, Mode mode, OptionConfiguration configuration,
            PlatformService platform) {
    }

    @Override
    public final void prepareExecutorUi() {
    }

    @Override
    public final void apply(@NonNull Mode mode) {
        // On the preview flow the value is set and the request resent at once so the preview
        // reflects it. On the capture flow it is only set and takes effect on the next capture.
        if (this.previewEnabled) {
            mode.getPreviewFlow().setParameter(this.requestKey, this.value);
            mode.getPreviewFlow().capture(null);
            Log.debug("e", "PreviewFlow setParameter key=" + this.requestKey + " value=" + this.value);
        }
        if (this.captureEnabled) {
            mode.getCaptureFlow().setParameter(this.requestKey, this.value);
            Log.debug("e", "CaptureFlow setParameter key=" + this.requestKey + " value=" + this.value);
        }
    }

    @Override
    public final void detach() {
    }
}
