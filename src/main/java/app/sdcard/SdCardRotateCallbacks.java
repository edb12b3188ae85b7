/*
 * One object serves two unrelated callback interfaces by holding three untyped references and
 * casting them when a callback fires. For SD card notifications they must be an
 * AbnormalSdCardFunction, a FunctionEnvironmentInterface and a StorageService. For rotation they
 * must be a StoryTemplatePlayer, a View and a Template2. A wrong non-null type fails with
 * ClassCastException only when the callback runs.
 */
package app.sdcard;

import app.nordaren.StoryTemplatePlayer;

import android.view.View;

import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.abnormalsdcarddetect.AbnormalSdCardBroadcastController;
import com.huawei.camera2.function.abnormalsdcarddetect.AbnormalSdCardFunction;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.utils.RotateHelper;

/**
 * Dispatches AbnormalSdCardNotifyCallback.onAbnormalSdCardNotify and
 * RotateHelper.setRotation
 */
public final class SdCardRotateCallbacks implements AbnormalSdCardBroadcastController.AbnormalSdCardNotifyCallback,
        RotateHelper.OnSetRotationListener {
    public final Object target;        // AbnormalSdCardFunction | StoryTemplatePlayer
    public final Object environment;   // FunctionEnvironmentInterface | View
    public final Object service;       // StorageService | Template2

    public SdCardRotateCallbacks(Object target, Object environment, Object service) {
        this.target = target;
        this.environment = environment;
        this.service = service;
    }

    @Override
    public void onAbnormalSdCardNotify() {
        // Passes the held references, cast, to a static handler. No state is kept here.
        AbnormalSdCardFunction.onAbnormalSdCardNotify(
                (AbnormalSdCardFunction) target,
                (FunctionEnvironmentInterface) environment,
                (StorageService) service);
    }

    @Override
    public void setRotation(int rotation) {
        // Forwards the new rotation together with the held references.
        StoryTemplatePlayer.applyRotation(
                (StoryTemplatePlayer) target,
                (View) environment,
                (Template2) service,
                rotation);
    }
}
