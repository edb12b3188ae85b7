/*
 * Builds a pro-mode option cell that shows a setting's title, such as ISO or EV, and its current
 * value as text. initView posts the title, shadows, typeface and content description onto
 * initHandler. update posts the inherited updateRunnable onto updateHandler. updateUi formats the
 * level 2 configuration's remark according to the title, sets it, and then calls the parent's
 * update. refreshLayout reorders the text and image layouts for the UI type, and setViewLayout
 * rotates the text layout when the orientation changes.
 */
package com.huawei.camera2.ui.menu.item;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.pro.ProOptionConfigurationFactory;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;

/**
 * ProDoubleTextMenuItem displays a menu title (like EV, ISO etc) and the selected option in plain text.
 */
public class ProDoubleTextMenuItem extends AbstractOptionView {
    private static final String TAG = ProDoubleTextMenuItem.class.getSimpleName();
    /**
     * Remark value that is shown unchanged. In content descriptions, it is replaced by fraction
     * text taken from the remark.
     */
    private static final String DESCRIPTION_AUTO = "AUTO";
    private static final String EV_VALUE_ZERO = "0";
    /**
     * Horizontal text scale used for titles or values too wide for the available space.
     */
    private static final float TEXT_SCALE_X_LONG = 0.8f;
    private static final float ALPHA_PRESSED = 0.5f;
    private static final float ALPHA_NOT_PRESSED = 1.0f;
    /**
     * TEXT_SCALE_X_ABS and TEXT_SCALE_X_ABS_MIN detect a previously applied 0.8 scale, allowing
     * for float error.
     */
    private static final float TEXT_SCALE_X_ABS = 0.8f;
    private static final float TEXT_SCALE_X_ABS_MIN = 0.001f;
    private static final float TEXT_SCALE_X = 1.0f;
    private static final int MAX_TEXT_SPACE = AppUtil.getDimensionPixelSize(R.dimen.max_text_space);

    /**
     * Container of the two text views. refreshLayout moves it, and setViewLayout rotates it.
     */
    private View textViewRelativeLayout;
    protected TextView tvTitle;
    protected TextView tvValue;

    /**
     *  Constructor of ProDoubleTextMenuItem
     *  @param context   context of the app
     */
    public ProDoubleTextMenuItem(Context context) {
        super(context);
    }

    /**
     * Null text leaves the scale untouched. The reset runs first so the width is measured at full
     * scale. For example, a 120 px text against a 100 px limit gets a 0.8 scale, while a 90 px one
     * keeps 1.0.
     */
    private void adjustTypefaceSpaceIfNeed(TextView textView, String title) {
        if (title == null) {
            return;
        }
        // Reset a previously narrowed text scale
        if (Math.abs(textView.getTextScaleX() - TEXT_SCALE_X_ABS) < TEXT_SCALE_X_ABS_MIN) {
            textView.setTextScaleX(TEXT_SCALE_X);
        }
        // Narrow the text when it is wider than the available space
        float textWidthDefault = textView.getPaint().measureText(title);
        if (textWidthDefault > Util.dpToPixel(MAX_TEXT_SPACE, getContext())) {
            textView.setTextScaleX(TEXT_SCALE_X_LONG);
        }
    }

    /**
     * Set shadow to a text view of this item.
     *
     * @param textView     the textview to be set shadow
     */
    private void setShadow(TextView textView) {
        // Blur radius 2 with zero offset, so the shadow surrounds the glyphs evenly.
        textView.setShadowLayer(2.0F, 0.0F, 0.0F, 0x99000000);
    }

    /**
     * Set title to this item.
     *
     * @param title      title of the item
     */
    private void setTitle(String title) {
        String mTitle = title;
        adjustTypefaceSpaceIfNeed(tvTitle, mTitle);
        tvTitle.setText(mTitle);
        // Only the EV cell gets a fixed id, so that cell can be found by
        // R.id.pro_ev_single_image_view.
        if ("EV".equals(mTitle)) {
            this.layoutMenuItem.setId(R.id.pro_ev_single_image_view);
        }
    }

    private void updateContentDescription(MenuConfiguration configuration) {
        // Configurations that are not option configurations keep their current description.
        if (!(configuration instanceof OptionConfiguration)) {
            return;
        }
        String descriptionText = ((OptionConfiguration) configuration).getSelectedOption().getDesc();
        // An empty description clears it, and one without AUTO is used unchanged. Otherwise AUTO
        // is replaced by getFractionDescriptionText applied to the remark: "Shutter AUTO" with
        // remark "1/100" becomes "Shutter " followed by that text for "1/100".
        if (StringUtil.isEmptyString(descriptionText)) {
            layoutMenuItem.setContentDescription(null);
        } else if (!descriptionText.contains(DESCRIPTION_AUTO)) {
            layoutMenuItem.setContentDescription(descriptionText);
        } else {
            String localizedDigits = ((OptionConfiguration) configuration).getRemark();
            String replaceString = StringUtil.getFractionDescriptionText(localizedDigits);
            descriptionText = descriptionText.replace(DESCRIPTION_AUTO, replaceString);
            layoutMenuItem.setContentDescription(descriptionText);
        }
        // Runs for all three description cases, including the cleared one.
        AccessibilityUtil.removeLongPressAccessibility(layoutMenuItem);
    }

    @Override
    protected void createView() {
        // Inflating with this as the root returns the item itself, so layoutMenuItem refers to
        // this cell.
        layoutMenuItem = (LinearLayout) inflater.inflate(R.layout.pro_double_text_menu_item_view, this);
        tvTitle = layoutMenuItem.findViewById(R.id.pro_menu_title);
        tvTitle.setTypeface(TypefaceUtil.getHeavyTypeface());
        tvValue = layoutMenuItem.findViewById(R.id.pro_menu_value);
        // Looked up on the whole item, so it may be null. refreshLayout checks for that.
        textViewRelativeLayout = findViewById(R.id.pro_menu_item_text_layout);
    }

    /**
     *  Initialize Pro Double Text MenuItem layout view.
     *
     * @param level1Configuration level1Configuration
     * @param level2Configuration level2Configuration
     */
    @Override
    public void initView(final MenuConfiguration level1Configuration, final MenuConfiguration level2Configuration) {
        // The setup runs on initHandler through HandlerThreadUtil instead of inline.
        // level2Configuration must be non-null, because getTitle is called on it.
        HandlerThreadUtil.runOnHandlerUnique(initHandler, new Runnable() {
            @Override
            public void run() {
                // The parent's initView receives both configurations before the title and
                // description are built here.
                ProDoubleTextMenuItem.super.initView(level1Configuration, level2Configuration);
                setTitle(level2Configuration.getTitle());
                setShadow(tvTitle);
                setShadow(tvValue);
                tvValue.setTypeface(TypefaceUtil.getHeavyTypeface());
                updateContentDescription(level2Configuration);
                invalidate();
            }
        }, true);
    }

    @Override
    protected void refreshLayout(UiType uiType) {
        // Both layouts must exist. They are re-added to the parent of the text layout.
        View titleView = findViewById(R.id.pro_menu_item_images_layout);
        if (textViewRelativeLayout == null || titleView == null) {
            Log.warn(TAG, "view is null");
            return;
        }
        ViewParent parent = textViewRelativeLayout.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            // All children are removed and the two layouts are re-added. ALT_FOLD puts the image
            // layout first, and any other UI type puts the text layout first. Other children of
            // that parent are not re-added.
            viewGroup.removeAllViews();
            if (uiType == UiType.ALT_FOLD) {
                viewGroup.addView(titleView);
                viewGroup.addView(textViewRelativeLayout);
            } else {
                viewGroup.addView(textViewRelativeLayout);
                viewGroup.addView(titleView);
            }
            invalidate();
        } else {
            Log.warn(TAG, "view is null");
        }
    }

    /**
     * Set Pro Double Text MenuItem pressed status.
     *
     * @param newState pressed, true or false
     */
    @Override
    public void setPressed(boolean newState) {
        super.setPressed(newState);
        // Both texts dim to half opacity while pressed and return to full opacity when released.
        tvTitle.setAlpha(newState ? ALPHA_PRESSED : ALPHA_NOT_PRESSED);
        tvValue.setAlpha(newState ? ALPHA_PRESSED : ALPHA_NOT_PRESSED);
    }

    @Override
    public void setChooseState(boolean b) {
        // do nothing
    }

    @Override
    public void setViewLayout(@NonNull GlobalChangeEvent.OrientationChanged event) {
        super.setViewLayout(event);
        // An orientation of -1 still reaches the parent, but the text layout is not rotated.
        if (event.getOrientationChanged() == -1) {
            return;
        }
        // The second argument is true only when the event did not come from a register call.
        if (textViewRelativeLayout instanceof Rotatable) {
            ((Rotatable) textViewRelativeLayout).setOrientation(event.getOrientationChanged(),
                    !event.isProducedByRegisterCall());
            invalidate();
        }
    }

    @Override
    public void update() {
        // Only schedules the parent's updateRunnable on updateHandler. The visible change happens
        // when that runnable runs.
        HandlerThreadUtil.runOnHandlerUnique(updateHandler, updateRunnable, false);
    }

    @Override
    void updateUi() {
        // There is nothing to show until a level 2 configuration is set.
        if (level2Configuration == null) {
            return;
        }
        String content;
        content = level2Configuration.getRemark();
        // The width check uses the raw remark, before digits are localized or F is added.
        adjustTypefaceSpaceIfNeed(tvValue, content);

        // AUTO is shown unchanged. Other values are formatted according to the configuration's
        // title.
        if (!DESCRIPTION_AUTO.equals(content)) {
            String title = level2Configuration.getTitle();
            if ("ISO".equals(title)) {
                content = LocalizeUtil.getLocalizeDigits(content, 0);
            } else if ("EV".equals(title)) {
                content = LocalizeUtil.getLocalizeDigits(content, 0, 1, true);
            } else if ("S".equals(title)) {
                content = LocalizeUtil.getLocalizeDigits(content, 1);
            } else if ("A".equals(title)) {
                // the list is read but not used here
                ArrayList<?> supportedCameraIds = ProOptionConfigurationFactory.proSupportedCameraIds;
                // For title "A", F goes on the side where reading starts. After digit
                // localization, "2.8" becomes "F2.8" in left-to-right layouts and "2.8F" in
                // right-to-left ones.
                String currentFCharacter = "F";
                content = LocalizeUtil.getLocalizeDigits(content, 0, 1, false);
                if (AppUtil.isLayoutDirectionRtl()) {
                    content = content + currentFCharacter;
                } else {
                    content = currentFCharacter + content;
                }
            } else {
                // Unknown titles keep the raw remark and only log a warning.
                Log.warn(TAG, "update failed, undefined string " + content);
            }
        }

        tvValue.setText(content);
        updateContentDescription(level2Configuration);
        // The parent's update runs last, after the text and the description are set.
        super.update();
    }
}
