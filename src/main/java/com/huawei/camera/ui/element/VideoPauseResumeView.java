/*
 * Image view that swaps its drawable to match VideoPauseResumeParameter: after the base class
 * handles the change, the new state is looked up in a state-to-drawable map.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.VideoPauseResumeParameter;
import com.huawei.camera.util.AssertUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Show StopVideoButton based on current parameter state.
 */
public class VideoPauseResumeView extends RotateImageView implements UiElement {

    /**
     * RESUME and STOP share the stop-video drawable; only PAUSE shows the pause/resume drawable.
     */
    private Map<VideoPauseResumeParameter.State, Integer> mViews =
            new HashMap<VideoPauseResumeParameter.State, Integer>();

    public VideoPauseResumeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViews.put(VideoPauseResumeParameter.State.RESUME, R.drawable.element_stop_video_normal);
        mViews.put(VideoPauseResumeParameter.State.PAUSE, R.drawable.element_video_pause_resume);
        mViews.put(VideoPauseResumeParameter.State.STOP, R.drawable.element_stop_video_normal);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        super.onParameterChanged(parameter, setToDeviceImmediately);
        if (parameter instanceof VideoPauseResumeParameter) {
            // Every delivered state must be a key here; the assertion catches a state that has no
            // drawable.
            AssertUtil.Assert(mViews.containsKey(parameter.get()));
            setImageResource(mViews.get(parameter.get()));
        }
    }
}
