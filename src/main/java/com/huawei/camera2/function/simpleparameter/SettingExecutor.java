/*
 * Applies one fixed capture-request value to a mode's preview and/or capture flow, and decides
 * availability from an optional camera-characteristics query. Callers pick a constructor: no query
 * key means always available; a query key alone means the value to apply must appear in the
 * queried characteristic; a query key plus an expected value means the characteristic must equal
 * that value. The other lifecycle hooks do nothing, and all state is final after construction, so
 * apply can be called repeatedly with the same result.
 */
package com.huawei.camera2.function.simpleparameter;

import common.shared.util.helper.LogHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import java.util.Objects;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;

public class SettingExecutor<K, V> implements FunctionExecutor {
    private static final String TAG = "SettingExecutor";
    private final boolean applyToCapture;
    private final boolean applyToPreview;
    /**
     * Null when built with the first constructor, which makes isAvailable return true without
     * reading characteristics.
     */
    private final CameraCharacteristics.Key<K> keyForQuery;
    private final CaptureRequest.Key keyToApply;
    /**
     * Only the third constructor sets this; when non-null it switches isAvailable from a
     * membership test to an equality test.
     */
    private final K valueForQuery;
    private final V valueToApply;

    /**
     * Unconditional setting: no characteristics are queried, so the executor is always reported as
     * available.
     */
    public SettingExecutor(CaptureRequest.Key keyToApply, V valueToApply, boolean applyToPreview, boolean applyToCapture) {
        this.keyForQuery = null;
        this.keyToApply = keyToApply;
        this.valueToApply = valueToApply;
        this.valueForQuery = null;
        this.applyToPreview = applyToPreview;
        this.applyToCapture = applyToCapture;
    }

    /**
     * Availability depends on whether valueToApply is listed in the queried characteristic,
     * through isValueSupported.
     */
    public SettingExecutor(CameraCharacteristics.Key<K> keyForQuery, CaptureRequest.Key keyToApply, V valueToApply, boolean applyToPreview, boolean applyToCapture) {
        this.keyForQuery = keyForQuery;
        this.keyToApply = keyToApply;
        this.valueToApply = valueToApply;
        this.valueForQuery = null;
        this.applyToPreview = applyToPreview;
        this.applyToCapture = applyToCapture;
    }

    /**
     * With both a query key and an expected value, availability requires the queried
     * characteristic to equal the value passed here (deep equality, so arrays compare by content).
     */
    public SettingExecutor(CameraCharacteristics.Key<K> keyForQuery, K valueForQuery, CaptureRequest.Key keyToApply, V valueToApply, boolean applyToPreview, boolean applyToCapture) {
        this.keyForQuery = keyForQuery;
        this.valueForQuery = valueForQuery;
        this.keyToApply = keyToApply;
        this.valueToApply = valueToApply;
        this.applyToPreview = applyToPreview;
        this.applyToCapture = applyToCapture;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void init(Context context, PluginContext pluginContext, SharedPreferences sharedPreferences, OptionConfigurationBuilder optionConfigurationBuilder) {
    }

    /**
     * Null here means no option configuration is offered, so SimpleParameterExtension stores null
     * as its optionConfiguration.
     */
    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public OptionConfiguration getOptionConfiguration() {
        return null;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void attach(FunctionExecutor functionExecutor, Mode mode, OptionConfiguration optionConfiguration, PlatformService platformService) {
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void detach() {
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void prepareExecutorUi() {
    }

    /**
     * Linear scan of an int characteristic for the value; for example values {0, 1, 2} and Integer
     * 1 match at index 1 and return true.
     */
    private boolean checkIntType(int[] values, V value) {
        int length = values.length;
        boolean matched = false;
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            int candidate = values[index];
            // A Byte is widened with its sign kept, so a byte of -1 matches only the int -1, not
            // 255.
            if (value instanceof Byte) {
                matched = candidate == ((Byte) value).byteValue();
            } else if (value instanceof Integer) {
                matched = candidate == ((Integer) value).intValue();
            } else {
                // Any other boxed type leaves matched false, so the loop runs to the end and the
                // method returns false.
                Log.pass();
            }
            if (matched) {
                return true;
            }
            index++;
        }
        return false;
    }

    /**
     * Dispatches on the runtime type of the queried characteristic: int arrays go to checkIntType,
     * byte arrays are scanned here, and anything else is compared directly.
     */
    private boolean isValueSupported(K queried, V value) {
        boolean isIntArray = queried instanceof int[];
        boolean supported = false;
        if (isIntArray) {
            return checkIntType((int[]) queried, value);
        }
        // The byte-array branch assumes the value to apply is a Byte and returns true on the first
        // equal element.
        if (queried instanceof byte[]) {
            for (byte b : (byte[]) queried) {
                if (b == ((Byte) value).byteValue()) {
                    return true;
                }
            }
            return false;
        }
        // A scalar characteristic counts as supported only when compareTo reports equality with
        // the value to apply; non-Comparable results give false.
        if ((queried instanceof Comparable) && ((Comparable) queried).compareTo(value) == 0) {
            supported = true;
        }
        return supported;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        CameraCharacteristics.Key<K> queryKey = this.keyForQuery;
        if (queryKey != null) {
            K queried = silentCameraCharacteristics.get(queryKey);
            K expected = this.valueForQuery;
            if (expected != null) {
                // deepEquals compares contents, so an equal but separately boxed or allocated value
                // from the characteristics counts as a match.
                return queried != null && Objects.deepEquals(queried, expected);
            }
            // A missing characteristic (null) makes the setting unavailable before any type check
            // is tried.
            return queried != null && isValueSupported(queried, this.valueToApply);
        }
        // Reached only when no query key was given.
        return true;
    }

    @Override // com.huawei.camera2.function.simpleparameter.FunctionExecutor
    public void apply(@NonNull Mode mode) {
        StringBuilder captureLog;
        // Preview gets the parameter and is then sent capture(null) at once, so the new value
        // takes effect on the running preview.
        if (this.applyToPreview) {
            mode.getPreviewFlow().setParameter(this.keyToApply, this.valueToApply);
            mode.getPreviewFlow().capture(null);
            String previewTag = TAG;
            StringBuilder previewLog = LogHelper.newBuilder("PreviewFlow setParameter key=");
            previewLog.append(this.keyToApply);
            previewLog.append(" value=");
            previewLog.append(this.valueToApply);
            Log.debug(previewTag, previewLog.toString());
        }
        // The capture flow only stores the parameter; no request is issued here, so it applies to
        // later captures.
        if (this.applyToCapture) {
            mode.getCaptureFlow().setParameter(this.keyToApply, this.valueToApply);
            String captureTag = TAG;
            captureLog = LogHelper.newBuilder("CaptureFlow setParameter key=");
            captureLog.append(this.keyToApply);
            captureLog.append(" value=");
            captureLog.append(this.valueToApply);
            Log.debug(captureTag, captureLog.toString());
        }
    }
}
