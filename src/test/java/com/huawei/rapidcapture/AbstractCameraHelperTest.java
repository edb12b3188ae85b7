/*
 * Subclasses the helper with stubs so that only onCaptureComplete records anything, and gives it a
 * surface view as its preview. It then reports a successful picture with a model and runs the main
 * looper. The same model must come back.
 */
package com.huawei.rapidcapture;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.huawei.camera2.ui.model.BaseUiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The model that a capture's completion reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractCameraHelperTest {
    @Test
    public void captureOutsideRapidModeCompletesWithItsOwnModel() {
        Context context = RuntimeEnvironment.getApplication();
        BaseUiModel[] completed = {null};
        AbstractCameraHelper helper = new AbstractCameraHelper(context, null) {
            WindowManager.LayoutParams createLayoutParams() { return null; }
            protected int getLayoutResId() { return 0; }
            // The only stub with an effect; it keeps the model it is handed.
            void onCaptureComplete(BaseUiModel model) { completed[0] = model; }
            void onCaptureTimeout() { }
            void onUnbind() { }
            void onThumbnailReady(Drawable drawable, BaseUiModel model) { }
        };
        // The preview is set directly, before the picture result arrives.
        helper.cameraPreview = new RapidCameraSurfaceView(context, null);
        BaseUiModel model = new BaseUiModel();
        helper.onTakePictureSuccess(new byte[]{1, 2, 3}, model);
        // Runs what is queued on the main looper before the check, so a completion posted there is
        // counted.
        ShadowLooper.idleMainLooper();
        assertSame(model, completed[0]);
    }
}
