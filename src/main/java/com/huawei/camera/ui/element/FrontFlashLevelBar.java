/*
 * A seek bar for the front flash level, shown only when the flash is "torch" on the front camera.
 * Levels are stored as whole numbers, but the bar works in tenths: level 3 is bar value 30. A
 * click, or the end of a drag, snaps the bar to the nearest whole level and saves it. showBar and
 * hideBar also switch the front flash layout on or off, and a flash or camera change picks between
 * them. Every entry point returns early when the level parameter is missing or its capability is
 * unsupported. onResume and onPause simply call initialize and release.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.FlashParameter;
import com.huawei.camera.model.parameter.menu.FrontFlashLevelParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.Log;

/**
*
* The control class [Front flash level seekbar].
*
*/
public class FrontFlashLevelBar extends AbstractHwSeekBar implements UiElement{

    private static final String TAG = "CAMERA3_"
            + FrontFlashLevelBar.class.getSimpleName();

    /**
     * Scale between stored level and bar value: level 4 becomes 40, and 40 maps back to 4.
     */
    private static final float FRONTFLASH_LEVEL_MUTIPLE = 10;
    /**
     * Upper limit on the number of bar steps across the range.
     */
    private static final int MAX_STEP_NUM = 80;

    private CameraContext mCameraContext;

    /**
     * Set in initialize. While it is null, every guard treats the bar like an unsupported one.
     */
    private FrontFlashLevelParameter mFrontFlashLevelParameter;

    /**
     * Constructor of FrontFlashLevelBar
     *
     * @param context
     *            context information of FrontFlashLevelBar
     * @param attrs
     *            attributes of xml tag
     */
    public FrontFlashLevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();

        // Only the slider is shown; the plus and minus buttons are removed from the layout.
        mPlusView.setVisibility(View.GONE);
        mMinusView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mSeekBar.setLayoutParams(layoutParams);
        // The slider layout gets no side margins and a fixed width taken from a dimension
        // resource.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mSeekBarLayout.getLayoutParams();
        param.setMarginStart(0);
        param.setMarginEnd(0);
        param.width = context.getResources().getDimensionPixelSize(2131427437);
        mSeekBarLayout.setLayoutParams(param);
    }

    /**
     * Looked up on each call instead of being cached.
     */
    private View getBaseView() {
        return mCameraContext.getActivity().findViewById(R.id.front_flash_layout);
    }

    @Override
    public void initialize() {
        // The base setup runs before the capability check. An unsupported device therefore leaves
        // the description unset and never shows the bar.
        super.initialize();
        mFrontFlashLevelParameter = mCameraContext
                .getParameter(FrontFlashLevelParameter.class);
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }

        mSeekBarLayout.setContentDescription(mCameraContext.getActivity().getResources()
                .getString(2131493053) + " " + mFrontFlashLevelParameter.get());

        if (isCanShow()) {
            showBar();
        }
    }

    @Override
    public void release() {
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }
        super.release();
    }

    public void onResume() {
        initialize();
    }

    public void onPause() {
        release();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean updateAll) {
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }
        // Only flash and camera changes can change whether the bar may appear.
        if (parameter instanceof FlashParameter
                || parameter instanceof CameraIdParameter) {
            if (isCanShow()) {
                showBar();
            } else {
                hideBar();
            }

        }

    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    @Override
    protected int getValue() {
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return 0;
        }
        String strValue = mFrontFlashLevelParameter.get();
        int intValue = 0;
        try {
            // For example "3" becomes 30. A value that cannot be parsed is logged and returns 0.
            intValue = (int) (Integer.parseInt(strValue) * FRONTFLASH_LEVEL_MUTIPLE);
        } catch (Exception e) {
            Log.d(TAG, "getValue e value = " + strValue);
        }
        return intValue;
    }

    @Override
    protected int getMaxValue() {
        // For example a maximum index of 5 gives 50. An absent or unsupported parameter gives 0
        // for both ends of the range.
        return mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported() ? 0
                : (int) (mFrontFlashLevelParameter.getFrontFlashLevelMaxIndex() * FRONTFLASH_LEVEL_MUTIPLE);
    }

    @Override
    protected int getMinValue() {
        return mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported() ? 0
                : (int) (mFrontFlashLevelParameter.getFrontFlashLevelMinIndex() *
                        FRONTFLASH_LEVEL_MUTIPLE);
    }

    /**
     * The range width, clamped to 0..80: a range of 0..50 gives 50 steps, and 0..100 gives 80.
     */
    private int getStepNum() {
        int num = getMaxValue() - getMinValue();
        if (num <= 0) {
            num = 0;
        } else if (num > MAX_STEP_NUM) {
            num = MAX_STEP_NUM;
        }
        return num;
    }

    @Override
    protected int getStepValue() {
        // Step is ceil(range / steps): 50/50 gives 1 and 100/80 = 1.25 gives 2. An empty range
        // gives 0/0.0 = NaN, and casting NaN to int yields 0.
        return (int) Math.ceil((getMaxValue() - getMinValue())
                / (double) getStepNum());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user clicks snap at once; a drag is saved in onSeekEnd.
        if (fromUser && (mSeekOperator == AbstractHwSeekBar.SEEK_OPERATOR.CLICK)) {
            updateStatus(progress);
        }

    }

    @Override
    protected void onSeekEnd() {
        // At the end of a drag the current progress is snapped and saved.
        updateStatus(mSeekBar.getProgress());
    }

    @Override
    public void fade() {
    }

    private void updateStatus(int progress) {

        // This snaps to the nearest whole level. For example, value 37 gives 3.7,
        // rounded to 4, so value becomes 40.
        int value = progressToValue(progress);
        value = (int) (Math.round(value / FRONTFLASH_LEVEL_MUTIPLE) * FRONTFLASH_LEVEL_MUTIPLE);
        // The thumb moves to the snapped position before the capability guard, so it snaps even
        // when nothing is saved.
        setProgressByValue(value);
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }
        // The snapped value is stored as a whole level, for example 40 is saved as "4".
        mFrontFlashLevelParameter.set(String.valueOf((int) (value / FRONTFLASH_LEVEL_MUTIPLE)));
        mCameraContext.setParameter(mFrontFlashLevelParameter, true);
    }

    @Override
    public void setValueByProgress(int value) {
        // Does no snapping. Out-of-range values are ignored, and in-range ones are cut down to a
        // whole level, so 37 is saved as "3".
        int tempValue = progressToValue(value);
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }
        if (tempValue < getMinValue() || tempValue > getMaxValue()) {
            return;
        }
        mFrontFlashLevelParameter.set(String.valueOf((int) (tempValue / FRONTFLASH_LEVEL_MUTIPLE)));
        mCameraContext.setParameter(mFrontFlashLevelParameter, true);
    }

    public void updateContentDescription() {
        // The description is the flash level label followed by the current level.
        if (mFrontFlashLevelParameter != null
                && mFrontFlashLevelParameter.isCapabilitySupported()) {
            mSeekBarLayout.setContentDescription(mCameraContext.getActivity().getResources()
                    .getString(2131493053) + " " + mFrontFlashLevelParameter.get());
        }
    }

    @Override
    public void performAccessibilityVoiceAction() {
        updateContentDescription();
        // Focus is requested before the event is sent, so the accessibility announcement comes
        // from this layout.
        mSeekBarLayout.requestFocus();
        mSeekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    /**
     * Get the value for progress and show it.
     */

    public void showBar() {
        // The front flash layout is made visible first. The thumb position is then set on the UI
        // thread from the level read when the runnable runs.
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }
        if (getBaseView().getVisibility() != View.VISIBLE) {
            getBaseView().setVisibility(View.VISIBLE);
        }

        ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {

            @Override
            public void run() {
                int value = getValue();
                setProgressByValue(value);
            }
        });
    }

    /**
     * Hide the base view and the bar.
     */

    public void hideBar() {
        // The front flash layout is removed, and the bar is hidden on the UI thread.
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return;
        }
        if (getBaseView().getVisibility() != View.GONE) {
            getBaseView().setVisibility(View.GONE);
        }

        ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {

            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * For example, torch on the rear camera gives false. The flash parameter is read without a
     * null check, so it must exist here.
     */
    private boolean isCanShow() {
        if (mFrontFlashLevelParameter == null
                || !mFrontFlashLevelParameter.isCapabilitySupported()) {
            return false;
        }
        FlashParameter flashParameter = mCameraContext
                .getParameter(FlashParameter.class);
        return "torch".equalsIgnoreCase(flashParameter.get())
                && mCameraContext.getParameter(CameraIdParameter.class)
                        .isFrontCamera();
    }
}
