/*
 * Camera function plugin for the two-pictures option: an "off" or "on" value that is persisted
 * forever, shown as a fixed two-value UI element, and offered only when configuration and camera
 * characteristics allow it. On attach it creates a dialog controller and subscribes to the
 * environment bus. In photo or beauty mode it then asks the controller for a one-time tip dialog.
 * A sticky event from the beauty tip dialog makes the same request later. Detach unsubscribes
 * before the base class detaches.
 */
package com.huawei.camera2.function.twopictures;

import app.shared.util.helper.LogHelper;

import android.content.Context;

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
import com.huawei.camera2.commonui.TipDialog;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;

import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class TwoPictures extends FunctionBase {
    /**
     * Number of days placed into the description remark shown under the setting.
     */
    private static final int WIDE_IMG_HOLD_DAYS = 30;
    private TwoPicturesDialogController twoPicturesDialogController;

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // The controller must exist before bus registration, because greenrobot EventBus delivers
        // a pending sticky DialogChosen event during register and its handler uses the controller.
        twoPicturesDialogController = new TwoPicturesDialogController(environment);
        environment.getBus().register(this);
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(environment.getMode().getModeName())
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(environment.getMode().getModeName())) {
            // The controller repeats the mode check and also requires the front camera, main entry
            // and unset flags, so this call may show nothing.
            twoPicturesDialogController.showTipDialog();
        }
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Checks only the current environment's characteristics, whereas isDeviceSupport accepts
        // either the back or the front camera.
        return CustomConfigurationUtilHelper.isTwoPicturesEnabled()
                && env.isEntryMain()
                && CameraUtil.isTwoPicturesCaptureSupported(env.getCharacteristics());
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(new String[]{"off", "on"}));
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // A conflicting feature forces "off" without changing the stored value.
        boolean isConflictTwoPictures = conflictParamInterface.isDisabled();
        if (isConflictTwoPictures) {
            return "off";
        }
        // Reads the forever-persisted value, which defaults to "on" when nothing is stored yet.
        return read("persist_forever", "two_pictures_extension", false, true, "on");
    }

    @Override
    public boolean set(@NonNull String value, boolean isFromUser, boolean setInHardware, boolean setInCache) {
        // Only user choices are persisted. Other callers get true with no state change, and the
        // hardware and cache flags are ignored.
        if (isFromUser) {
            persist("persist_forever", "two_pictures_extension", false, true, value);
        }
        return true;
    }

    @Override
    public void detach(boolean isReOpenFacing) {
        // Guards against a null env, since registration went through env in attach.
        if (env != null) {
            env.getBus().unregister(this);
        }
        super.detach(isReOpenFacing);
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        // Device-level support is true when either the back or the front camera characteristics
        // allow two-picture capture.
        return CustomConfigurationUtilHelper.isTwoPicturesEnabled()
                && (CameraUtil.isTwoPicturesCaptureSupported(CameraUtil.getBackCameraCharacteristics())
                || CameraUtil.isTwoPicturesCaptureSupported(CameraUtil.getFrontCameraCharacteristics()));
    }

    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context) {
        // The remark formats the description string with WIDE_IMG_HOLD_DAYS (30) in the display
        // locale.
        return LogHelper.addValueElement("off", new FixedUiElements())
                .add(new UiElement().setValue("on"))
                .setIconId(R.drawable.ic_two_pictures)
                .setTitleId(R.string.two_pictures_button)
                .setRemarkString(String.format(Locale.getDefault(Locale.Category.DISPLAY),
                        context.getString(R.string.two_pictures_description), Integer.valueOf(WIDE_IMG_HOLD_DAYS)))
                .setViewId(R.id.feature_two_pictures);
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.TWO_PICTURES;
    }

    /**
     * Sticky, so a choice posted before registration is still received. Only the beauty tip
     * dialog's result triggers the two-pictures tip, which lets it follow the beauty tip.
     */
    @Subscribe(sticky = true)
    public void onTipDialogChosenEvent(@NonNull TipDialog.DialogChosen dialogChosenParam) {
        if (dialogChosenParam.getDialogName().equals("BeautyTipDialog")) {
            twoPicturesDialogController.showTipDialog();
        }
    }
}
