/*
 * Shows a seek bar for the beauty level when the PhotoBeautyParameter or WeltaNixParameter switch
 * turns on, and hides the bar when either one reports another value. The bar's range, end labels
 * and position come from the AbstractBeautyLevelParameter, and progress changes are written back
 * to that parameter through mCameraContext. Both setup and display are skipped when the level
 * parameter is missing or has no supported values.
 */
package com.huawei.camera.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.BeautyParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixParameter;
import com.huawei.camera.ui.element.AbstractHwSeekBarPlus;
import com.huawei.camera.util.Log;

import java.util.List;

/**
 * SeekBar for controlling the beauty level
 */
public class BeautyBarComponent extends AbstractHwSeekBarPlus {

    private static final String TAG = "CAMERA3_"
            + BeautyBarComponent.class.getSimpleName();

    public BeautyBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean resetSetting) {
        // Other parameter types are ignored; an "on" value rebuilds the bar before showing it,
        // though show can still decline.
        if (parameter instanceof PhotoBeautyParameter || parameter instanceof WeltaNixParameter) {
            if ("on".equals(parameter.get())) {
                initializeBar();
                Log.i(TAG, "BeautyBarComponent onParameterChanged");
                show();
            } else {
                hide();
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState lastState) {
    }

    /**
     * 当前是否支持美颜等级参数调节.
     *
     * @return true为支持美颜等级的调节
     */
    private boolean isSupportedBeautyLevel() {
        boolean supportBeauty = false;
        AbstractBeautyLevelParameter beautyLevelParam = mCameraContext
        .getParameter(AbstractBeautyLevelParameter.class);
        if (beautyLevelParam != null) {
            List<String> supportedValues = beautyLevelParam.getSupportedValues();
            // A null list and an empty list both count as unsupported.
            supportBeauty = supportedValues != null && supportedValues.size() >= 1;
        }
        return supportBeauty;
    }

    /**
     * Rebuilds and shows the bar; both steps do nothing while the level parameter is unsupported.
     */
    public void resume() {
        initializeBar();
        show();
    }

    @Override
    public void show() {
        // Support is checked first, so the switch parameters are read only when a level parameter
        // with values exists.
        if (isSupportedBeautyLevel()) {
            Parameter photoBeautyParameter = mCameraContext
                    .getCurrentParameter(PhotoBeautyParameter.class);
            Parameter weltaNixParameter = mCameraContext
                    .getCurrentParameter(WeltaNixParameter.class);
            // Each switch blocks the bar only if it is present and not "on"; a missing parameter
            // does not block it. The photo check tests BeautyParameter while the video check tests
            // WeltaNixParameter.
            if ((!(photoBeautyParameter instanceof BeautyParameter) || "on"
                    .equals(photoBeautyParameter.get()))
                    && (!(weltaNixParameter instanceof WeltaNixParameter) || "on"
                            .equals(weltaNixParameter.get()))
                    ) {
                super.show();
            }
        }
    }

    @Override
    protected void updateContentDescription() {
        // Labels the bar with the current level formatted into the localized string; nothing
        // changes when the context or the level parameter is missing.
        if (mCameraContext != null) {
            AbstractBeautyLevelParameter beautyLevelParam = mCameraContext
            .getParameter(AbstractBeautyLevelParameter.class);
            if (beautyLevelParam != null) {
                mSeekBarLayout.setContentDescription(String.format(
                        getResources().getString(R.string.beauty_level_content),
                        beautyLevelParam.get()));
            }
        }
    }

    /**
     * fromUser is not checked, so any progress change, not only a user drag, updates both labels
     * and writes the new value back as a string through setParameter.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //save beauty level in Parameter
        updateLevelTextView(progress);
        updateLevelTipTextView(progress);
        AbstractBeautyLevelParameter beautyLevelParam = mCameraContext
                .getParameter(AbstractBeautyLevelParameter.class);
        if (beautyLevelParam != null) {
            beautyLevelParam.set(String.valueOf(progress));
            mCameraContext.setParameter(beautyLevelParam, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // The tip shows the stored level rather than the bar's progress; the stored value must
        // parse as an integer, or Integer.valueOf throws.
        AbstractBeautyLevelParameter beautyLevelParam = mCameraContext
                .getParameter(AbstractBeautyLevelParameter.class);
        if (beautyLevelParam != null) {
            updateLevelTipTextView(Integer.valueOf(beautyLevelParam.get()));
            mTipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initializeBar() {
        if (isSupportedBeautyLevel()) {
            super.initializeBar();
            mTitle.setText(getResources().getString(R.string.beauty_level_title));
            AbstractBeautyLevelParameter beautyLevelParam = mCameraContext
                    .getParameter(AbstractBeautyLevelParameter.class);
            if (beautyLevelParam != null) {
                // mSeekBarSize counts the supported values; the bar's max is the span from min
                // level to max level, and progress is set to the stored level as it is. For levels
                // 0 to 10 with a stored "5", the max is 10 and the bar sits at 5.
                mSeekBarSize = beautyLevelParam.getSupportedValues().size();
                mMinLevel.setText(String.valueOf(beautyLevelParam.getMinLevel()));
                mMaxLevel.setText(String.valueOf(beautyLevelParam.getMaxLevel()));
                int curBeautyLevel = Integer.valueOf(beautyLevelParam.get());
                mSeekBar.setMax(beautyLevelParam.getMaxLevel()
                        - beautyLevelParam.getMinLevel());
                mSeekBar.setProgress(curBeautyLevel);
                updateLevelTextView(curBeautyLevel);
            }
        }
    }

    @Override
    protected void updateLevelTextView(int level) {
        // After the superclass update, the level label shows the plain number.
        super.updateLevelTextView(level);
        mLevel.setText(String.valueOf(level));
    }

    @Override
    protected void updateLevelTipTextView(int level) {
        // After the superclass update, the tip shows the plain number.
        super.updateLevelTipTextView(level);
        mTip.setText(String.valueOf(level));
    }
}
