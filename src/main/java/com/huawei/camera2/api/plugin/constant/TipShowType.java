/*
 * Gathers the tip show-type strings together with message codes 110 to 114, Bundle key strings for
 * preview width, height, top margin and start margin, and two further setting keys. The private
 * constructor keeps the class a pure holder of constants.
 */
package com.huawei.camera2.api.plugin.constant;

/**
 * 
 * Constants defining tip show type.
 *
 */
public class TipShowType {

    public static final String TIP_SHOW_ONCE = "tip_show_once";
    public static final String TIP_SHOW_EVERY_ENTRACNCE = "tip_show_every_entracnce";
    public static final String TIP_SHOW_ALWAYS = "tip_show_always";

    /**
     * The message codes run consecutively from 110 to 114, so a new code must use a value outside
     * this range to stay distinct.
     */
    public static final int MSG_LONG_CLICK_DOWN = 110;
    public static final int MSG_LONG_CLICK_UP = 111;
    public static final int MSG_SEND_PREVIEW_SIZE = 112;
    public static final int MSG_ON_PAUSE = 113;
    public static final int MSG_ON_DESTROY = 114;
    public static final String PREVIEW_WIDTH_BUNDLE_KEY = "preview_width_bundle_key";
    public static final String PREVIEW_HEIGHT_BUNDLE_KEY = "preview_height_bundle_key";
    public static final String PREVIEW_MARGIN_TOP_BUNDLE_KEY = "preview_margin_top_bundle_key";
    public static final String PREVIEW_MARGIN_START_BUNDLE_KEY = "preview_margin_start_bundle_key";

    public static final String SCREEN_READER_ENABLE_KEY = "accessibility_screenreader_enabled";
    public static final String QUESTION_AND_ANSWER_ENABLED = "question_and_answer_enabled";

    private TipShowType()
    {
    }
}
