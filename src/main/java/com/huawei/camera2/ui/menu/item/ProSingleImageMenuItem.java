/*
 * Drives a single menu row that shows an icon and a bold, shadowed title for the option currently
 * chosen in a second-level option configuration. createView inflates the layout and caches the
 * child views. initView and update both queue their work on handlers owned by the base class, so
 * the icon, title and accessibility text are refreshed off the caller's stack. Long titles are
 * squeezed horizontally to fit. refreshLayout and setViewLayout rearrange and rotate the icon
 * block when the screen type or orientation changes.
 */
package com.huawei.camera2.ui.menu.item;

import app.belmetra.CameraLogHelper;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public class ProSingleImageMenuItem extends AbstractOptionView {
    private static final String TAG = "ProSingleImageMenuItem";
    private static final float PRESS_ALPHA = 0.5F;
    private static final float TEXT_SCALE_X = 1.0F;
    private static final float TEXT_SCALE_X_LONG = 0.8F;
    private static final float TEXT_SCALE_X_ABS = 0.8F;
    private static final float TEXT_SCALE_X_ABS_MIN = 0.001F;
    private static final int MAX_TEXT_SPACE;

    static {
        MAX_TEXT_SPACE = AppUtil.getDimensionPixelSize(2131167094);
    }

    protected ImageView icon;
    private TextView levelOneTextTitle;
    private View relativeLayoutImageView;

    public ProSingleImageMenuItem(Context context) {
        super(context);
    }

    /**
     * Shrinks the title to 0.8 horizontal scale when its width at normal scale exceeds
     * MAX_TEXT_SPACE, after converting that value with Util.dpToPixel. A null title leaves the
     * scale untouched.
     */
    private void adjustTypefaceSpaceIfNeed(TextView textView, String title) {
        if (title == null) {
            return;
        }
        // A previous long title may have left the view at 0.8. The view is reset to 1.0 first so
        // the new title is measured at full width, and a shorter title then goes back to normal
        // scale. The 0.001 tolerance avoids an exact float comparison.
        if (Math.abs(textView.getTextScaleX() - TEXT_SCALE_X_ABS) < TEXT_SCALE_X_ABS_MIN) {
            textView.setTextScaleX(TEXT_SCALE_X);
        }
        float textWidth = textView.getPaint().measureText(title);
        if (textWidth > Util.dpToPixel(MAX_TEXT_SPACE, getContext())) {
            textView.setTextScaleX(TEXT_SCALE_X_LONG);
        }
    }

    @SuppressFBWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
    private void setIcon(Drawable drawable) {
        this.icon.setImageDrawable(drawable);
    }

    private void setTitle(String title) {
        adjustTypefaceSpaceIfNeed(this.levelOneTextTitle, title);
        this.levelOneTextTitle.setText(title);
    }

    private void updateContentDescription(MenuConfiguration menuConfiguration) {
        if (!(menuConfiguration instanceof OptionConfiguration)) {
            return;
        }

        AccessibilityUtil.removeLongPressAccessibility(this.layoutMenuItem);
        // Uses the selected option's description as the spoken text in place of the default
        // long-press hint. A configuration that is not an OptionConfiguration leaves both
        // unchanged.
        this.layoutMenuItem.setContentDescription(((OptionConfiguration) menuConfiguration).getSelectedOption().getDesc());
    }

    @Override
    protected void createView() {
        View view = this.inflater.inflate(R.layout.pro_menu_item_level_one_single_image, this);
        // layoutMenuItem and icon are only assigned when the inflated root is a LinearLayout.
        // Later calls on icon assume that holds.
        if (view instanceof LinearLayout) {
            this.layoutMenuItem = (LinearLayout) view;
            this.icon = this.layoutMenuItem.findViewById(R.id.level_one_clock_icon_image);
        }
        this.levelOneTextTitle = findViewById(R.id.level_one_text_title);
        this.levelOneTextTitle.setTypeface(TypefaceUtil.getHeavyTypeface());
        this.relativeLayoutImageView = findViewById(R.id.relative_layout_ImageView);
        this.levelOneTextTitle.setShadowLayer(2.0F, 0.0F, 0.0F, 0x99000000);  // 0x99000000 means: Alpha: 153, Red: 0, Green: 0, Blue: 0
    }

    @Override
    public void initView(final MenuConfiguration lvl1Configuration, final MenuConfiguration lvl2Configuration) {
        // The whole initialisation runs inside the unique runnable on initHandler. The title, icon
        // and description are applied only after the base class has stored the configurations, and
        // only for option-type second-level configurations.
        HandlerThreadUtil.runOnHandlerUnique(this.initHandler, new Runnable(){
            @Override
            public void run() {
                ProSingleImageMenuItem.super.initView(lvl1Configuration, lvl2Configuration);
                if (!(lvl2Configuration instanceof OptionConfiguration)) {
                    return;
                }

                ProSingleImageMenuItem.this.setTitle(lvl2Configuration.getTitle());
                ProSingleImageMenuItem.this.setIcon(((OptionConfiguration) lvl2Configuration).getSelectedOption().getSelectedTitleIcon());
                ProSingleImageMenuItem.this.updateContentDescription(lvl2Configuration);
                ProSingleImageMenuItem.this.invalidate();
            }
        }, true);
    }

    @Override
    protected void refreshLayout(UiType uiType) {
        View layoutClickIcon = findViewById(R.id.layout_click_icon);
        if (this.relativeLayoutImageView == null || layoutClickIcon == null) {
            return;
        }

        // Both views are removed and re-added in the required order. An Android view that still
        // has a parent cannot be added again. For ALT_FOLD the click icon goes before the image
        // block; for every other type it goes after.
        ViewParent parent = this.relativeLayoutImageView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewParent = (ViewGroup) parent;
        viewParent.removeAllViews();
        if (uiType == UiType.ALT_FOLD) {
            viewParent.addView(layoutClickIcon);
            viewParent.addView(this.relativeLayoutImageView);
        } else {
            viewParent.addView(this.relativeLayoutImageView);
            viewParent.addView(layoutClickIcon);
        }
        this.invalidate();
    }

    @Override
    @SuppressFBWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
    public void setChooseState(boolean isChosen) {
        this.icon.setActivated(isChosen);
        // The icon is redrawn after the activated flag changes, so a drawable whose look depends
        // on that state picks up the new choice.
        setIcon(level2Configuration.getSelectedOption().getSelectedTitleIcon());
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            this.levelOneTextTitle.setAlpha(PRESS_ALPHA);
        } else {
            // Releasing the press restores full opacity, the value 1.0, after the half-transparent
            // pressed look.
            this.levelOneTextTitle.setAlpha(TEXT_SCALE_X);
        }
    }

    @Override
    public void setViewLayout(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        super.setViewLayout(orientationChanged);

        // An orientation of -1 carries no new angle, so nothing rotates.
        if (orientationChanged.getOrientationChanged() == -1) {
            return;
        }

        if (this.relativeLayoutImageView instanceof Rotatable) {
            int orientation = orientationChanged.getOrientationChanged();
            // Orientation events produced when the listener is first registered are applied
            // without animation. Later ones animate the rotation.
            boolean enableAnimation = !orientationChanged.isProducedByRegisterCall();
            ((Rotatable) this.relativeLayoutImageView).setOrientation(orientation, enableAnimation);
        } else {
            return;
        }
        this.invalidate();
    }

    @Override
    public void update() {
        // Only the refresh is queued here. updateUi does the work when updateRunnable runs on
        // updateHandler.
        HandlerThreadUtil.runOnHandlerUnique(this.updateHandler, updateRunnable, false);
    }

    @Override
    void updateUi() {
        if (level2Configuration == null) {
            return;
        }
        // A failing lookup of the selected option's icon is logged and swallowed, so
        // super.update() below still runs.
        try {
            setIcon(level2Configuration.getSelectedOption().getSelectedTitleIcon());
            updateContentDescription(level2Configuration);
        } catch (Exception e) {
            CameraLogHelper.logException(e, new StringBuilder("icon index is invalid:"), TAG);
        }
        super.update();
    }
}
