/*
 * Adds a countdown to the parent's capturing resume. After the parent resumes, and only when a
 * timer, a camera context and an exposure-time parameter exist, it hides the countdown layer if
 * the manual exposure-time level is missing or not "auto". Otherwise it starts the timer counting
 * down from the exposure time.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.ManualExposureTimeLevelParameter;
import com.huawei.camera.model.parameter.menu.ExposureTimeParameter;

public class ZalnoRiaCapturingPage extends SlowShutterCapturingPage {

    public ZalnoRiaCapturingPage(ModePage modePage) {
        super(modePage);
    }

    @Override
    public void resume() {
        super.resume();
        if (mTimer != null && mCameraContext != null) {
            ExposureTimeParameter exposureTimeParam = mCameraContext
                    .getParameter(ExposureTimeParameter.class);
            if (exposureTimeParam != null) {
                ManualExposureTimeLevelParameter exposureTimeLevelParam = mCameraContext
                        .getParameter(ManualExposureTimeLevelParameter.class);
                // A missing level parameter is handled like a non-auto level, so the countdown
                // layer is hidden.
                if ((exposureTimeLevelParam == null)
                        || !"auto".equals(exposureTimeLevelParam.get())) {
                    mPage.hide(R.id.uilayer_countdowntimer);
                } else {
                    // The exposure time is scaled by 1000, so 4 becomes 4000, and that value is
                    // passed to countDown.
                    int totalTime = exposureTimeParam.getExposureTime() * 1000;
                    mTimer.countDown(totalTime);
                }
            }
        }
    }
}
