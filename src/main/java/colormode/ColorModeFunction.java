/*
 * Exposes a color mode camera feature with the values "0", "1" and "2". getSupportedValueSet keeps
 * whichever of the three the camera reports, getUiElements supplies one element per value, and
 * isAvailable gates the feature on that report plus a configuration flag. set parses the chosen
 * string to a byte and applies it to both the capture and preview flows, optionally persisting it
 * under three keys first. get reads the persisted value back, and on its first run it migrates a
 * value stored under an older key, using a stored flag so the migration happens once.
 */
package colormode;

import app.beauty.ModeRequestHelper;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.function.effect.FilterEffectUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;

/**
 * Feature to set color mode.
 */
public final class ColorModeFunction extends FunctionBase {
    /**
     * Store scope passed as the first argument to every read and persist call in this class.
     */
    private static final String KEY_APP = "persist_forever";

    private static final String KEY_COMPATIBLE_VERSION = "effect_extension_v2";

    /**
     * Key whose stored value get returns. persistVersions writes it with the three-argument
     * persist, unlike the other two keys.
     */
    private static final String KEY_COMPATIBLE_VERSION_FOR_HIGH_FEATURE = "colormode_extension_v2";

    private static final String KEY_COMPATIBLE_VERSION_FOR_AI_VIDEO_3RD = "mivovia_resolution_extension_v2";

    /**
     * Older key, read only during the one-time migration in get; nothing here writes it.
     */
    private static final String KEY_COLOR_MODE_VERSION = "colormode_extension";

    /**
     * Migration flag: it holds "1" once get has run the migration, and is read with a default of
     * "0".
     */
    private static final String KEY_COMPATIBLE_VERSION_LOWER_THAN_23 = "effect_low_version_flag";

    private static final String TAG = "a";

    /**
     * Writes the same value under three keys, so a later get returns it through the high-feature
     * key. Both set and the migration in get call this.
     */
    private void persistVersions(String subCapMode) {
        persist(KEY_APP, KEY_COMPATIBLE_VERSION_FOR_HIGH_FEATURE, subCapMode);
        persist(KEY_APP, KEY_COMPATIBLE_VERSION, true, false, subCapMode);
        persist(KEY_APP, KEY_COMPATIBLE_VERSION_FOR_AI_VIDEO_3RD, true, false, subCapMode);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface functionParam) {
        // Disabled or restore-default requests report "0" without touching storage, so they also
        // skip the migration below.
        if (functionParam.isDisabled() || functionParam.isRestoreDefault()) {
            return "0";
        }
        String initializedKey = KEY_APP;
        String lowVersionKey = KEY_COMPATIBLE_VERSION_LOWER_THAN_23;
        String lowVersionValue = read(initializedKey, lowVersionKey, false, false, "0");
        // The old value is migrated only once; the flag marks the migration as done.
        if (!"1".equals(lowVersionValue)) {
            String currentVersionName = KEY_COLOR_MODE_VERSION;
            // Value persisted under the old key.
            String colorModeValue = read(initializedKey, currentVersionName, false, false, null);
            if (colorModeValue != null) {
                try {
                    // Byte.parseByte accepts only -128 to 127, so text such as "abc" or "300"
                    // throws and is only logged. A parsed value is copied to the new keys only
                    // when FilterEffectUtil's filter check accepts it; otherwise the old value is
                    // dropped.
                    if (FilterEffectUtil.isLeicaFilter(Byte.parseByte(colorModeValue))) {
                        persistVersions(colorModeValue);
                    }
                } catch (NumberFormatException e) {
                    Log.error(TAG, "Unit_value2, LeicaColor error: ".concat(colorModeValue));
                }
            }
            // Written after the try, so the flag is set whether the old value was missing,
            // rejected or unparseable. Later calls skip the whole block.
            persist(initializedKey, KEY_COMPATIBLE_VERSION_LOWER_THAN_23, false, false, "1");
        }
        // Example: the old key holds "1" and the filter check accepts 1, so the migration copies
        // it and this returns "1". With nothing stored anywhere, it returns "0".
        return read(initializedKey, KEY_COMPATIBLE_VERSION_FOR_HIGH_FEATURE, "0");
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.COLOR_MODE;
    }

    @Nullable
    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Each reported byte is matched by its decimal text, and only 0, 1 and 2 are kept, in
        // reported order with duplicates included. Example: the bytes {2, 5, 0} give ["2", "0"].
        byte[] origin = env.getCharacteristics().get(CameraCapabilityKeys.supportedColorModes);
        if (origin != null) {
            ArrayList<String> list = new ArrayList<>(10);
            for (byte b : origin) {
                if ("0".equals(String.valueOf(b))) {
                    list.add("0");
                } else if ("1".equals(String.valueOf(b))) {
                    list.add("1");
                } else if ("2".equals(String.valueOf(b))) {
                    list.add("2");
                } else {
                    Log.debug(TAG, "Ignore this case.");
                }
            }
            // No array, or an array holding none of the three values, yields null rather than an
            // empty set.
            if (list.size() > 0) {
                return new ValueSet().setValues(list);
            }
        }
        return null;
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // One element per value, matching the strings getSupportedValueSet can return, all placed
        // in the color mode container view.
        return new FixedUiElements()
                .add(new UiElement().setValue("0").setIconId(2131230905).setTitleId(
                        2131886710).setDescId(2131886168)
                        .setViewId(R.id.effect_none))
                .add(new UiElement().setValue("1").setIconId(2131230907).setTitleId(
                        2131886709).setDescId(2131886167)
                        .setViewId(R.id.effect_brilliant))
                .add(new UiElement().setValue("2").setIconId(2131230906).setTitleId(
                        2131886711).setDescId(2131886169)
                        .setViewId(R.id.effect_live))
                .setViewId(R.id.colormode_container);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface settings) {
        // Checked first, so the feature is hidden in this capture state regardless of camera
        // support.
        if (AppUtil.isBackForFrontCaptureState()) {
            return false;
        }
        boolean valuesNotNull = settings.getCharacteristics().get(CameraCapabilityKeys.supportedColorModes) != null;
        // A present but empty mode array still counts as supported here, although
        // getSupportedValueSet then returns null.
        return valuesNotNull && CustomConfigurationUtil.isDmSupported();
    }

    @Override
    public boolean set(@NonNull String value, boolean waitingCameraAvailable, boolean updateSettings, boolean isMute) {
        // Persisting happens before parsing, so a value that later fails to parse is still stored.
        if (waitingCameraAvailable) {
            persistVersions(value);
        }

        byte realValue;
        try {
            realValue = Byte.parseByte(value);
        } catch (NumberFormatException e) {
            // An unparseable value returns here and leaves both flows unchanged.
            ModeRequestHelper.appendNumberError(e, new StringBuilder("byte parse exception "), TAG);
            return false;
        }

        // The same byte goes to the capture and preview flows, so both requests carry one mode.
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.colorMode, realValue);
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.colorMode, realValue);
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        return false;
    }
}
