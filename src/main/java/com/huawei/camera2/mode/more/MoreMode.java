/*
 * Defines a visible single-capture photo mode entry that offers none of the shared camera
 * features. init replaces the inherited attributes with a new ModeConfiguration and fills in the
 * name, type, entry and camera flags, and a title, icon and ranks taken from resources.
 * getConfiguration then adds that object to the superclass configuration.
 */
package com.huawei.camera2.mode.more;

import android.support.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractPhotoMode;
import com.huawei.camera2.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MoreMode extends AbstractPhotoMode {
    public MoreMode(Context context) {
        super(context);
    }

    @Override
    public void init(CameraEnvironment env, PluginManagerController pluginFactory) {
        super.init(env, pluginFactory);
        // A fresh ModeConfiguration replaces whatever super.init left in attributes. Fields not
        // set below keep their ModeConfiguration defaults.
        attributes = new ModeConfiguration();
        // Must match the name in this package's Activator config.
        attributes.modeName = "com.huawei.camera2.mode.more.DownloadMode";
        attributes.modeType = ModeType.SINGLE_CAPTURE;
        attributes.supportedEntryType = 16;
        attributes.supportedCamera = 3;
        attributes.modeTitle = pluginContext.getString(2131428032);
        attributes.modeIcon = pluginContext.getDrawable(2130838394);
        attributes.frontRank = AppUtil.getInteger(2131755116);
        attributes.backRank = AppUtil.getInteger(2131755062);
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface globalEnvironment) {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration config = super.getConfiguration();
        config.add(attributes);
        return config;
    }
}
