/*
 * A folding menu bar that adds a title beside FoldingScrollBar's unfold icon. As the bar's width
 * changes, the title's alpha and width follow the unfold progress: it is hidden at zero width when
 * folded and fully shown at the bar's maximum width when unfolded. The menu configuration supplies
 * the title. If it is a RangeConfiguration, it also supplies a value-description template that
 * becomes the accessibility description of the shown value. Orientation events rotate the unfold
 * icon, with an offset for landscape products. initView creates the title view, so it must run
 * before init(RangeConfiguration).
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.squareup.otto.Subscribe;

public class FoldingMenuBar extends FoldingScrollBar {
    /**
     * Only stored and returned here; callers decide what it controls.
     */
    private boolean alwaysShow;
    private MenuConfiguration menuConfiguration;
    private TextView menuTitle;

    public FoldingMenuBar(Context context, Bus bus, PlatformService platformService, UiController uiController, String doId) {
        this(context, null, bus, platformService, uiController, doId);
    }

    public FoldingMenuBar(Context context, AttributeSet attrs, Bus bus, PlatformService platformService, UiController uiController, String doId) {
        super(context, attrs, bus, platformService, uiController, doId);
    }

    @Override
    protected void initView(Context context) {
        this.layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.menu_shutter_fold_item, this);
        init();
        this.menuTitle = (TextView) this.layout.findViewById(R.id.menu_title);
        // Docomo tablets that are not landscape products get a larger title size, applied in raw
        // pixels.
        if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
            this.menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.docome_f06_big_size));
        }
        // In PC desk mode the title is shifted along X by the fold item width, converted through
        // AppUtil.toBaseDimension.
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            this.menuTitle.setTranslationX(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.menu_shutter_fold_item_width)));
        }
        Util.setLKTypeFace(getContext(), this.menuTitle);
    }

    /**
     * Sets both the configuration and the visible title; menuTitle must already exist from
     * initView.
     */
    public void init(RangeConfiguration configuration) {
        this.menuConfiguration = configuration;
        this.menuTitle.setText(configuration.getTitle());
    }

    public void setIsAlwaysShow(boolean isAlwaysShow) {
        this.alwaysShow = isAlwaysShow;
    }

    public boolean getIsAlwaysShow() {
        return this.alwaysShow;
    }

    /**
     * Swaps the configuration without changing the title, which only affects later setIconValue
     * descriptions.
     */
    public void changed(MenuConfiguration menuConfiguration) {
        this.menuConfiguration = menuConfiguration;
    }

    @Override
    public void setIconValue(String txt) {
        this.iconValue.setText(txt);
        // Anything other than a RangeConfiguration clears the description, so no stale text is
        // read out.
        if (this.menuConfiguration == null || !(this.menuConfiguration instanceof RangeConfiguration)) {
            this.unfoldIconLayout.setContentDescription(null);
            return;
        }
        RangeConfiguration rc = (RangeConfiguration) this.menuConfiguration;
        String valueDescription = rc.getValueDescription();
        if (StringUtil.isEmptyString(valueDescription)) {
            this.unfoldIconLayout.setContentDescription(null);
        } else {
            // The localized template is filled with the displayed value txt.
            this.unfoldIconLayout.setContentDescription(LocalizeUtil.getLocalizeString(rc.getValueDescription(), txt));
        }
    }

    @Override
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged evt) {
        // Rotation is applied only when the unfold icon layout can rotate, and -1 counts as no
        // orientation.
        if (evt != null && evt.getOrientationChanged() != -1 && this.unfoldIconLayout != null && (this.unfoldIconLayout instanceof Rotatable)) {
            int degrees = evt.getOrientationChanged();
            degrees = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(degrees);
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                // Landscape products take off a further quarter turn, so a mapped 90 becomes 0 and
                // a mapped 0 becomes -90.
                degrees -= 90;
            }
            ((Rotatable) this.unfoldIconLayout).setOrientation(degrees, true);
        }
    }

    @Override
    protected void onFoldingBarWidthUpdate(int value) {
        super.onFoldingBarWidthUpdate(value);
        // getUnfoldProgress turns the current bar width into the 0 to 1 progress that drives the
        // title.
        updateMenuTitleState(getUnfoldProgress(value));
    }

    private void updateMenuTitleState(@FloatRange(from = 0.0d, to = 1.0d) float progress) {
        this.menuTitle.setAlpha(progress);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.menuTitle.getLayoutParams();
        // With a maximum width of 200 px and a progress of 0.25, the title is 50 px wide at alpha
        // 0.25.
        lp.width = (int) (sFoldingBarMaxWidth * progress);
        this.menuTitle.setLayoutParams(lp);
    }

    @Override
    protected void setToFoldedState() {
        super.setToFoldedState();
        // The folded state forces the title to be invisible and zero-width, whatever the previous
        // progress was.
        updateMenuTitleState(0.0f);
    }

    @Override
    protected void setToUnFoldedState() {
        super.setToUnFoldedState();
        // The unfolded state snaps the title to full opacity and maximum width.
        updateMenuTitleState(1.0f);
    }
}
