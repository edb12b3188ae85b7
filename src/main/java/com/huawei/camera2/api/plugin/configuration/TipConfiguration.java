/*
 * Describes one tip: its display type, its hint content, a show-type string and calls that read
 * and record whether it has been shown. HintContent bundles what the tip displays. Its name,
 * option configuration name, text, anchor view and first-time flag are final and set only in the
 * constructor. Only the click listener can change afterwards. TipsStatusListener combines
 * View.OnClickListener with a way to hand it the tip's view.
 */
package com.huawei.camera2.api.plugin.configuration;

import android.view.View;

/**
 * Configuration for displaying tips.
 *
 */
public interface TipConfiguration extends ConfigurationItem
{
    Type getType();

    HintContent getHintContent();

    String getTipShowType();

    boolean isNeedShow();

    boolean hasShown();

    void shown(boolean tag);

    void persist();

    /**
     * Content to be displayed in a hint.
     */
    class HintContent {
        private final boolean isNeedShowFirstTime;
        private final String name;
        private final String optionConfigurationName;
        private final String text;
        private final View view; // the position of the displayed hints can be specified.
        /**
         * The only mutable field; it stays null until setTipsClickListener is called, so callers
         * of getTipsOnclickListener must handle null.
         */
        private View.OnClickListener tipsOnclickListener;

        /**
         * The first three parameters are all Strings, so passing them in the wrong order still
         * compiles; keep the order name, option configuration name, text.
         */
        public HintContent(String name, String optionConfigurationName, String text, View view, boolean isShowFirstTime) {
            this.name = name;
            this.optionConfigurationName = optionConfigurationName;
            this.text = text;
            this.view = view;
            this.isNeedShowFirstTime = isShowFirstTime;
        }

        public String getName() {
            return name;
        }

        public String getOptionConfigurationName() {
            return optionConfigurationName;
        }

        public String getText() {
            return text;
        }

        public View.OnClickListener getTipsOnclickListener() {
            return tipsOnclickListener;
        }

        public void setTipsClickListener(View.OnClickListener listener) {
            this.tipsOnclickListener = listener;
        }

        public View getView() {
            return view;
        }

        public boolean isNeedShowFirstTime()
        {
            return isNeedShowFirstTime;
        }
    }

    interface TipsStatusListener extends View.OnClickListener{
        void setTipsView(View view);

        @Override
        void onClick(View view);
    }

    /**
     * Enumeration for tip types.
     */
    enum Type {
        TIP_HINT,
        TIP_TOAST,
        TIP_TEXT_VIEW,
        TIP_TOAST_WITH_VIEW,
        TIP_IMAGEVIEW,
        TIP_2_IMAGEVIEW,
        /** The text view that shows the zoom ratio. */
        TIP_ZOOM_TEXT_VIEW,
        /** The toast shown at the bottom of the screen. */
        TIP_TOAST_BOTTOM
    }
}
