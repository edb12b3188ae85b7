/*
 * Adds front-camera portrait beauty to the camera function framework. It checks support through
 * PortraitHelper. In init it creates a shared BeautyConfiguration and an operator over it, then
 * forwards preAttach, attach, camera-open and detach events to that operator. getUiElements builds
 * one toggle button and one portrait bar on first call, keeps the toggle's shown state in step
 * with the bar, and returns both as a single effect-bar element. init must run before attach,
 * detach, getUiElements or onCameraOpened, because they all use the operator or configuration it
 * creates.
 */
package com.huawei.camera2.function.beauty;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class BeautyPortraitFrontExtension extends FunctionBase {

    /**
     * Shared by the operator and the portrait bar, so both read and change the same values.
     */
    private BeautyConfiguration mConfiguration;
    private ScrollBarToggle mScrollBarToggle;
    private BeautyPortraitBar mBeautyPortraitBar;
    private BeautyPortraitFrontOperator mOperator;

    public BeautyPortraitFrontExtension(Context pBundleContext, FunctionConfiguration pFunctionConfiguration) {
        super(pBundleContext, pFunctionConfiguration);
    }

    @Override
    public void init(CameraEnvironment pCameraEnvironment) {
        super.init(pCameraEnvironment);
        mConfiguration = new BeautyConfiguration();
        mOperator = new BeautyPortraitFrontOperator(mConfiguration);
    }

    @Override
    public void preAttach(Mode pCameraMode) {
        super.preAttach(pCameraMode);
        mOperator.preAttach();
    }

    @Override
    public void attach(Mode pCameraMode) {
        super.attach(pCameraMode);
        mOperator.attach(pCameraMode);
        // The bar exists only once getUiElements has run; until then attach only configures the
        // operator.
        if (null != mBeautyPortraitBar) {
            mBeautyPortraitBar.updateViews();
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics pSilentCameraCharacteristics) {
        return PortraitHelper.isAvailable(pSilentCameraCharacteristics);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics pSilentCameraCharacteristics) {
        super.onCameraOpened(pSilentCameraCharacteristics);
        mOperator.onCameraOpened(pSilentCameraCharacteristics);
    }

    @Override
    public void detach() {
        super.detach();
        mOperator.detach();
    }

    @Override
    public List<UiElement> getUiElements() {
		// Both views are built once and then reused, so every later call wraps the same toggle and
		// bar in a new element.
		if (mScrollBarToggle == null) {
            mScrollBarToggle = new ScrollBarToggle(context, bus, context.getDrawable(R.drawable.btn_portrait_mode_adjust),
                    context.getDrawable(R.drawable.btn_portrait_mode_active), platformService, functionConfiguration.name);
            // The toggle may have no image view, in which case no content description is set.
            if (mScrollBarToggle.getToggleImageView() != null) {
                mScrollBarToggle.getToggleImageView().setContentDescription(context.getResources().getString(R.string.casio_beauty_title));
            }
        }
        if (mBeautyPortraitBar == null) {
            mBeautyPortraitBar = new BeautyPortraitBar(context, mOperator, mConfiguration, getRangeConfigurationBuilder());
            // This listener only mirrors the bar's visibility onto the toggle; the value-change
            // callback is left empty.
            mBeautyPortraitBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
                @Override
                public void onScrollBarValueChanged(String pMoreValue, boolean isFromUser) {

                }

                @Override
                public void onScrollBarShown(boolean pAdd) {
                    // Passes true whatever pAdd is, so the toggle gets the same argument on every
                    // show.
                    mScrollBarToggle.onScrollBarShown(true);
                }

                @Override
                public void onScrollBarHidden(boolean pIsQuick) {
                    // Passes true whatever pIsQuick is, matching the show callback.
                    mScrollBarToggle.onScrollBarHidden(true);
                }
            });
        }

        // Rank 13 is the same rank given to the slider in getRangeConfigurationBuilder.
        UiElement uiElement = new UiElementImpl(13, Location.EFFECT_BAR, mScrollBarToggle, null, mBeautyPortraitBar);
        return Arrays.asList(uiElement);
    }

    /**
     * Builds the slider settings handed to the portrait bar: minimum and middle values of 0, a
     * difference value of 1, and a step read from a dimension resource. The value and the level
     * marks are always shown, and the bar does not fade.
     */
    public RangeConfigurationBuilder getRangeConfigurationBuilder() {
        return getBaseRangeConfigurationBuilder()
                .rank(13)
                .name(functionConfiguration.name)
                .valueDescriptionType(1)
                .seekBarFadeAbility(false)
                .seekBarMinValue(String.valueOf(0))
                .seekBarMidValue(String.valueOf(0))
                .seekBarStepValue(String.valueOf(AppUtil.getFloatValue(R.dimen.beauty_seek_bar_step_value)))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarLevelVisibility(true)
                .valueVisible(true).alwaysShow(true)
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_camera_bar_beauty))
                .menuConfigurationService(menuConfigurationService);
    }
}
