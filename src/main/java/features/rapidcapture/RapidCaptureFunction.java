/*
 * Exposes the rapid capture setting as a feature with three values, and on attach shows a one-off
 * tip to a user who launched the camera through a rapid start. get and set keep the chosen value
 * in the persist_forever store under rapid_setting_extension, with the configured default as the
 * fallback. attach reads and raises a separate counter so the toast stops after three such
 * launches, then strips the rapid extras from the activity intent.
 */
package features.rapidcapture;

import com.huawei.camera.R;
import app.shortcut.ViewAnimUtil;
import app.belmetra.CameraCallbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.MessageLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.Arrays;

public final class RapidCaptureFunction extends FunctionBase {
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        super.attach(functionEnvironmentInterface);
        // Launches from the global entry or the waterproof case skip the toast and the counter
        // entirely.
        if (Util.isStartFromGlobal() || Util.isStartFromWaterProofCase()) {
            return;
        }
        WatchConnectServiceManager watchConnectServiceManager = WatchConnectServiceManager.getInstance();
        if (!watchConnectServiceManager.isStartFromHwWatch()) {
            if (!ViewAnimUtil.isBaliFoldScreenDisplay()) {
                Context context = functionEnvironmentInterface.getContext();
                // The intent extras are only reachable through an Activity; any other context ends
                // here with nothing written.
                boolean isActivity = context instanceof Activity;
                if (!isActivity) {
                    return;
                }
                Activity activity = (Activity) context;
                Intent intent = activity.getIntent();
                SafeIntent safeIntent = new SafeIntent(intent);
                String num = String.valueOf(0);
                // The counter reads as "0" when nothing has been stored yet.
                String readString = PreferencesUtil.readString("persist_forever", "prompt_close_rapid", 2, 48, num);
                int i;
                try {
                    Integer num2 = Integer.valueOf(readString);
                    i = num2 == null ? 0 : num2.intValue();
                } catch (NumberFormatException e) {
                    // An unparsable stored counter aborts the method, so the counter is not
                    // rewritten and the extras stay on the intent.
                    CameraCallbacks.logNumberError(e, new StringBuilder(" int parse exception "), "a");
                    return;
                }
                MessageLog.debugInt("rapid close toast count : ", i, "a");
                double doubleExtra = safeIntent.getDoubleExtra("elapsed", 0.0d);
                Log.info("a", "showRapidToast: " + doubleExtra + " orientation:" + safeIntent.getIntExtra("orientation", -1));
                // A missing elapsed extra reads as 0.0, and any value below 1e-5 counts as not
                // started through rapid capture, leaving the counter and the intent untouched.
                if (doubleExtra - 0.0d < 1.0E-5d) {
                    return;
                }
                // Only counts 0, 1 and 2 show the toast; for example a stored "2" shows it and
                // writes "3", after which no toast appears but the counter keeps rising.
                if (i < 3) {
                    this.env.getPlatformService().getService(TipsPlatformService.class).showToast(context.getResources().getString(R.string.camera_rapid_max_toast), "ultra_snapshot", 5000);
                }
                String valueOf = String.valueOf(i + 1);
                PreferencesUtil.writeString("persist_forever", "prompt_close_rapid", 2, 48, valueOf);
                // Dropping these extras and putting the cleaned intent back keeps a later attach
                // on the same activity from treating the launch as rapid again.
                safeIntent.removeExtra("elapsed");
                safeIntent.removeExtra("startFromRapid");
                if (isActivity) {
                    activity.setIntent(safeIntent);
                }
                Util.setStartingFromRapid(false);
            }
        }
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // A disabled conflict forces off, and a restore request yields the configured default
        // without reading storage.
        if (conflictParamInterface.isDisabled()) {
            return "rapidoff";
        }
        if (conflictParamInterface.isRestoreDefault()) {
            return CustomConfigurationUtilHelper.getRapidCaptureDefaultValue();
        }
        return read("persist_forever", "rapid_setting_extension", false, true, CustomConfigurationUtilHelper.getRapidCaptureDefaultValue());
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.RAPID_CAPTURE;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("startwithtake", "startonly", "rapidoff"));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Each of the three supported values gets its own title and view id, while the icon, title
        // and remark belong to the setting as a whole.
        return new FixedUiElements().add(new UiElement().setValue("startwithtake").setTitleId(R.string.camera_rapid_capture_startwithcapture).setViewId(R.id.rapid_picture_start_photo)).add(new UiElement().setValue("startonly").setTitleId(R.string.camera_rapid_capture_startonly).setViewId(R.id.rapid_picture_start_only)).add(new UiElement().setValue("rapidoff").setTitleId(R.string.camera_item_off).setViewId(R.id.rapid_picture_close)).setIconId(R.drawable.ic_camera_settings_gesture_rps_hand).setTitleId(R.string.camera_item_rapid_capture).setRemarkId(R.string.camera_rapid_capture_open).setViewId(R.id.grade_layout);
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        return CustomConfigurationUtil.isSupportedRapidCapture() && functionEnvironmentInterface.isEntryMain();
    }

    @Override
    public final boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Device support has the same two conditions as availability: the configuration allows
        // rapid capture and the entry is the main one.
        return isAvailable(functionEnvironmentInterface);
    }

    @Override
    public final boolean set(@NonNull String value, boolean needPersist, boolean z2, boolean z3) {
        // Only persisting calls write to storage; the base class applies the value either way.
        if (needPersist) {
            persist("persist_forever", "rapid_setting_extension", false, true, value);
        }
        return super.set(value, needPersist, z2, z3);
    }
}
