/*
 * Fluent builder for tip configurations. Chained setters fill name, preferences, camera and
 * entry-type fields, which are declared in ConfigurationBuilderBase, plus the local option name
 * and show type. Each terminal tipHint or tipToast call copies the current values into a new
 * TipConfigurationImpl, so every setter must be called before the terminal method.
 */
package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;
import android.view.View;

import com.huawei.camera2.api.plugin.configuration.TipConfiguration;

public class TipConfigurationBuilder extends ConfigurationBuilderBase {

    /**
     * Option whose "on" state shows the hint icon. It is passed as the option of every hint
     * content built here.
     */
    private String optionConfigurationName;
    /**
     * The show type defaults to "tip_show_always" unless tipShowType(String) is called.
     */
    protected String tipShowType = "tip_show_always";

    /**
     * builder
     *
     * @return TipConfigurationBuilder
     */
    public static TipConfigurationBuilder builder() {
        return new TipConfigurationBuilder();
    }

    public TipConfigurationBuilder name(String name) {
        this.name = name;
        return this;
    }

    public TipConfigurationBuilder preferences(SharedPreferences preferences) {
        this.preferences = preferences;
        return this;
    }

    /**
     * showHintIconWhenOptionOn
     *
     * @param optionConfigurationName optionConfigurationName
     * @return TipConfigurationBuilder
     */
    public TipConfigurationBuilder showHintIconWhenOptionOn(String optionConfigurationName) {
        this.optionConfigurationName = optionConfigurationName;
        return this;
    }

    public TipConfigurationBuilder supportedCamera(int supportedCamera) {
        this.supportedCamera = supportedCamera;
        return this;
    }

    public TipConfigurationBuilder supportedEntryType(int supportedEntryType) {
        this.supportedEntryType = supportedEntryType;
        return this;
    }

    /**
     * tipHint
     *
     * @param onclickListener onclickListener
     * @return TipConfigurationImpl
     */
    public TipConfiguration tipHint(View.OnClickListener onclickListener) {
        // Only the click listener is set here, so a hint content is built only when that listener
        // is not null.
        return new TipConfigurationImpl().setType(TipConfiguration.Type.TIP_HINT).setName(name).setTipShowType(
                tipShowType).setPreferences(preferences).setSupportedCamera(supportedCamera)
                .setSupportedEntryType(supportedEntryType)
                .setHintContent(optionConfigurationName, null, null, onclickListener, false);
    }

    /**
     * tipHint
     *
     * @param view view
     * @return TipConfigurationImpl
     */
    public TipConfiguration tipHint(View view) {
        // If view is null, no hint content is created, because content and listener are also null
        // here.
        return new TipConfigurationImpl().setType(TipConfiguration.Type.TIP_HINT).setName(name).setTipShowType(
                tipShowType).setPreferences(preferences).setSupportedCamera(supportedCamera)
                .setSupportedEntryType(supportedEntryType)
                .setHintContent(optionConfigurationName, null, view, null, false);
    }

    /**
     * show tip hint given by the view
     *
     * @param view view
     * @param useAnimation true use animation show hint
     * @return TipConfigurationImpl
     */
    public TipConfiguration tipHint(View view, boolean useAnimation) {
        return new TipConfigurationImpl().setType(TipConfiguration.Type.TIP_HINT).setName(name).setTipShowType(
                tipShowType).setPreferences(preferences).setSupportedCamera(supportedCamera)
                .setSupportedEntryType(supportedEntryType)
                .setHintContent(optionConfigurationName, null, view, null, useAnimation);
    }

    /**
     * tipHint
     *
     * @param content content
     * @return TipConfigurationImpl
     */
    public TipConfiguration tipHint(String content) {
        // A null content string gives a configuration with null hint content.
        return new TipConfigurationImpl().setType(TipConfiguration.Type.TIP_HINT).setName(name).setTipShowType(
                tipShowType).setPreferences(preferences).setSupportedCamera(supportedCamera)
                .setSupportedEntryType(supportedEntryType)
                .setHintContent(optionConfigurationName, content, null, null, false);
    }

    /**
     * Affects only configurations built after this call, since the terminal methods read the field
     * when they run.
     */
    public TipConfigurationBuilder tipShowType(String tipShowType) {
        this.tipShowType = tipShowType;
        return this;
    }

    /**
     * tipToast
     *
     * @return TipConfigurationImpl
     */
    public TipConfiguration tipToast() {
        // A toast passes no content, view or listener, so its hint content stays null.
        return new TipConfigurationImpl().setType(TipConfiguration.Type.TIP_TOAST).setName(name).setTipShowType
                (tipShowType)
                .setPreferences(preferences).setSupportedCamera(supportedCamera)
                .setSupportedEntryType(supportedEntryType)
                .setHintContent(optionConfigurationName, null, null, null, false);
    }
}
