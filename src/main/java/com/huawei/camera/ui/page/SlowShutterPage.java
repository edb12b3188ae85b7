/*
 * Page shown around a slow-shutter capture. On resume it registers itself as the exposure preview
 * listener on the exposure modes parameter. Leaving it, by back press or a direct call to
 * exitSaveProcess, removes the save-progress layer and brings the mode bar, capture, combo, filter
 * and shutter controls back.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.util.ActivityUtil;

public class SlowShutterPage extends AbstractPage
implements ExposureModesParameter.ExposurePreviewEvenListener {
    /**
     * Taken from the mode page's UI manager once, in the constructor, and shared with subclasses.
     */
    protected CameraContext mCameraContext;

    public SlowShutterPage(ModePage modePage) {
        super(modePage);
        mCameraContext = modePage.getUiManager().getCameraContext();
    }

    @Override
    public void resume() {
        mCameraContext.getParameter(ExposureModesParameter.class).
                setExposurePreviewEvenListener(this);
    }

    @Override
    public void pause() {
    }

    @Override
    public boolean onBackPressed() {
        // The preview UI is restored before the base class handles the back press.
        exitSaveProcess();
        return super.onBackPressed();
    }

    @Override
    public void exitSaveProcess() {
        // Removing the layer and changing view visibility are posted to the activity's UI thread,
        // so this method can be called from any thread.
        ActivityUtil.runOnUiThread(mPage.getUiManager().getCameraContext()
                .getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        mPage.remove(R.id.uilayer_save_process);
                        mPage.getUiManager()
                                .showViews(R.id.mode_bar,
                                        R.id.capture_mode,
                                        R.id.camera_combo,
                                        R.id.filter,
                                        R.id.shutter_button);
                        mPage.getUiManager().showEffectLevelView();
                    }
                });
    }
}
