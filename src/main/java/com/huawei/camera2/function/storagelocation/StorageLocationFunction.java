/*
 * Exposes the storage-location preference as an on/off camera function. get reads the persisted
 * value under "storage_location_extension" in the "persist_forever" store. set forwards each new
 * value to a StorageLocationRequest, writes the capture flow's disableStageCapture parameter and
 * may post a StorageLocationEvent. attach must run before set, because the request object is
 * created there and kept across detach and attach cycles; detach only unregisters it from
 * media-save notifications.
 */
package com.huawei.camera2.function.storagelocation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.impl.cameraservice.utils.VersionUtil;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.Arrays;
import java.util.Objects;

import surfaceinfo.FeatureSwitch;
import unnamed.PathJoiner;
import app.ui.CaptureMetadataKeys;

/**
 * 存储位置功能特性。
 */
public final class StorageLocationFunction extends FunctionBase {
    /**
     * Created on the first attach and kept afterwards, so later attaches reuse the same instance;
     * set dereferences it without a null check.
     */
    private StorageLocationRequest locationRequest = null;

    /**
     * 绑定功能环境
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        if (locationRequest == null) {
            locationRequest = new StorageLocationRequest();
        }
        locationRequest.attach(environment);
    }

    /**
     * 解绑,移除媒体保存完成监听
     */
    @Override
    public final void detach(boolean lastFunction) {
        super.detach(lastFunction);
        if (locationRequest != null) {
            Log.debug("StorageLocationRequest", "StorageLocationExtension detach");
            // Only the media-save listener registration is undone here; the request object itself
            // stays and is attached again on the next attach.
            MediaSaveManager.instance().removeMediaSaveFinishedListener(locationRequest);
        }
    }

    /**
     * 读取持久化的存储位置设置，禁用或恢复默认时返回off
     */
    @Override
    public final String get(@NonNull ConflictParamInterface param) {
        // A disabled or restore-default query yields "off" without consulting the persisted value.
        if (param.isDisabled() || param.isRestoreDefault()) {
            return "off";
        }
        return read("persist_forever", "storage_location_extension", "off");
    }

    /**
     * 返回id
     */
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.PREFER_STORAGE;
    }

    /**
     * 支持on/off两个值
     */
    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(new String[]{"on", "off"}));
    }

    /**
     * 将其与选项绑定
     */
    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // Returning null hides the option on car devices and when VersionUtil reports the msg
        // version.
        if (FeatureSwitch.isCarDevice() || VersionUtil.isMsgVersion()) {
            return null;
        }
        UiElement builtInElement =
                PathJoiner.addValue("on", new FixedUiElements())
                        .add(new UiElement().setValue("off"))
                        .setTitleId(R.string.title_storage)
                        .setIconId(R.drawable.ic_mode_menu_selector_store)
                        .setViewId(2131362405);
        // The private-user remark takes priority; otherwise a remark is added only when burst
        // capture is configured, and with neither no remark is set.
        if (AppUtil.isPrivateUser()) {
            builtInElement.setRemarkId(R.string.setting_location_storage_remark_private_user);
        } else if (CustomConfigurationUtil.isBurstCaptureSupported()) {
            builtInElement.setRemarkId(R.string.setting_location_last_built_in_storage_remark);
        }
        return builtInElement;
    }

    @Override
    public final boolean set(@NonNull String value, boolean isInitialOperation, boolean isUiInitiated, boolean avoidShowingToast) {
        // Only initial operations store the value, so on other calls the read below may still see
        // an older persisted value.
        if (isInitialOperation) {
            persist("persist_forever", "storage_location_extension", value);
        }
        locationRequest.set(env, value, isInitialOperation, isUiInitiated, avoidShowingToast);
        boolean capture2SdcardEnabled = "on".equals(value);
        // Provisional write; the parameter is written again below with the final result.
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.disableStageCapture, capture2SdcardEnabled);
        capture2SdcardEnabled = "on".equals(value);
        // The SD-card check applies only when the persisted setting is on. Example: value "on",
        // persisted "on", no physical card gives hasSdcard false, so disableStageCapture ends
        // false; with persisted "off", value "on" leaves it true.
        if (Objects.equals(read("persist_forever", "storage_location_extension", "off"), "on")) {
            boolean hasSdcard = locationRequest.hasSdcard();
            CaptureFlowUtil.logInfo("physicalSdCard ", hasSdcard, "StorageLocationFunction");
            capture2SdcardEnabled = hasSdcard && capture2SdcardEnabled;
            ReporterWrap.reporterSdcardExist(String.valueOf(hasSdcard), env);
        }
        // Final write, overriding the provisional one above.
        env.getMode().getCaptureFlow().setParameter(CaptureMetadataKeys.disableStageCapture, capture2SdcardEnabled);
        // inform listener
        if (isUiInitiated) {
            env.getBus().post(new GlobalChangeEvent.StorageLocationEvent());
        }
        return true;
    }
}
