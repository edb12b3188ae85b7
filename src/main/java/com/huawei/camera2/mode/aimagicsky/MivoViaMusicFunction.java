/*
 * Feature function for the AI video music option, whose on/off value is derived from whether a
 * music path is saved in preferences rather than stored as a setting. A set coming from the user
 * opens a music manager activity for a result and reports the action to the user action service;
 * any other set changes nothing.
 */
package com.huawei.camera2.mode.aimagicsky;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.huawei.camera2.api.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Collections;

public class MivoViaMusicFunction extends FunctionBase {
    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.AI_VIDEO_MUSIC;
    }

    @Override
    public UiElementInterface getUiElements(Context context) {
        // Both elements share one description resource and differ only by icon.
        return new FixedUiElements()
                .add(new UiElement()
                        .setValue("off")
                        .setIconId(2130838514)
                        .setDescId(2131427571))
                .add(new UiElement()
                        .setValue("on")
                        .setIconId(2130838515)
                        .setDescId(2131427571))
                .setViewId(R.id.feature_aivideomusic);
    }

    @Override
    public ValueSetInterface getSupportedValueSet() {
        // Only one value is offered at a time: "on" when a path is saved and "off" otherwise, so
        // the choice follows the stored path.
        if (PreferencesUtil.readMivoViaMusicPath(null) == null) {
            return new ValueSet().setValues(Collections.singletonList("off"));
        } else {
            return new ValueSet().setValues(Collections.singletonList("on"));
        }
    }

    @Override
    public String get(@NonNull ConflictParamInterface conflictParam) {
        if (PreferencesUtil.readMivoViaMusicPath(null) == null) {
            return "off";
        } else {
            return "on";
        }
    }

    @Override
    public boolean set(String value, boolean persist, boolean fromUser, boolean fromAttach) {
        // The value argument is ignored; sets not from the user, such as attach or restore, do
        // nothing but still return true.
        if (fromUser) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.camera",
                    "com.huawei.aimagicskymusic.ui.activity.MusicManagerActivity"));
            // Passes the saved path, which is null when none is stored.
            intent.putExtra("musicPath", PreferencesUtil.readMivoViaMusicPath(null));
            ((Activity) env.getContext()).startActivityForResult(intent, 1004);
            ((UserActionService.ActionCallback) env.getPlatformService().getService(UserActionService.class))
                    .onAction(UserActionService.UserAction.ACTION_GOTO_MUSIC, true);
        }
        // Always reports success, whether or not an activity was started.
        return true;
    }
}
