/*
 * Holds one tip's settings and tracks whether it should still appear. The "need to show" state is
 * persisted in SharedPreferences under the tip name, camera and entry type: it reads "true" until
 * persist() writes "false". hasShown is a separate in-memory flag set through shown(boolean).
 */
package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;
import android.view.View;

import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.utils.PersistInfo;
import com.huawei.camera2.utils.PreferencesUtil;

public class TipConfigurationImpl implements TipConfiguration {

    private HintContent hintContent;
    private String name;
    private SharedPreferences preferences;
    private int supportedCamera;
    private int supportedEntryType;
    private String tipShowType;
    private Type type;
    /**
     * This is in-memory only and is not written by persist(), so it starts false for each new
     * instance.
     */
    private boolean hasShown = false;
    private View.OnClickListener tipsOnclickListener;

    @Override
    public HintContent getHintContent() {
        return hintContent;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getSupportedCamera() {
        return supportedCamera;
    }

    public int getSupportedEntryType() {
        return supportedEntryType;
    }

    @Override
    public String getTipShowType() {
        return tipShowType;
    }

    @Override
    public Type getType() {
        return type;
    }

    /**
     * @return hasShown
     */
    @Override
    public boolean hasShown() {
        return hasShown;
    }

    /**
     * @return isNeedShow
     */
    @Override
    public boolean isNeedShow() {
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_on_awhile");

        persistInfo.setName(name);
        // The default "true" means a tip that was never persisted shows. Any stored value other
        // than "true" hides it.
        return "true".equals(PreferencesUtil.readString(preferences, persistInfo, supportedCamera,
                supportedEntryType, "true"));
    }

    @Override
    public void persist() {
        PersistInfo persistInfo = new PersistInfo();
        persistInfo.setPersistType("persist_on_awhile");
        persistInfo.setName(name);
        // Writes "false" under the same persist type and keys that isNeedShow reads, so later
        // checks return false for this tip, camera and entry type.
        PreferencesUtil.writeString(preferences, persistInfo, supportedCamera,
                supportedEntryType, "false");
    }

    public TipConfigurationImpl setHintContent(String option, String content, View view, View.OnClickListener
            onClickListener, boolean useAnimation) {
        tipsOnclickListener = onClickListener;
        // A hint content is built only when at least one of content, view or listener is given.
        // Otherwise hintContent keeps its previous value, which is null on a fresh instance.
        if ((content != null || view != null) || onClickListener != null) {
            // This uses the name field, so setName has to be called before this method. The
            // builder's chains call it first.
            hintContent = new HintContent(name, option, content, view, useAnimation);
            hintContent.setTipsClickListener(onClickListener);
        }
        return this;
    }

    public TipConfigurationImpl setName(String name) {
        this.name = name;
        return this;
    }

    public TipConfigurationImpl setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        return this;
    }

    public TipConfigurationImpl setSupportedCamera(int supportedCamera) {
        this.supportedCamera = supportedCamera;
        return this;
    }

    public TipConfigurationImpl setSupportedEntryType(int supportedEntryType) {
        this.supportedEntryType = supportedEntryType;
        return this;
    }

    public TipConfigurationImpl setTipShowType(String tipShowType) {
        this.tipShowType = tipShowType;
        return this;
    }

    public TipConfigurationImpl setType(Type type) {
        this.type = type;
        return this;
    }

    @Override
    public void shown(boolean hasShown) {
        this.hasShown = hasShown;
    }
}
