/*
 * Builds a QrCodeView in an activity whose camera context answers every parameter lookup with one
 * ScreenOrientationParameter. The test then replays a race on the main looper: a result is shown,
 * the fade task is run by hand and one frame of it is drawn, and a second result arrives while
 * that fade is running. The view must end up visible.
 */
package com.huawei.camera.ui.element;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.QrCodeParameter;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The decoded QR code's result box: shown on a result, faded out after five seconds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeViewTest {
    /** A camera activity whose camera1 context holds only the screen orientation. */
    public static class Screen extends CameraActivity {
        /**
         * Created on first use and cached, so every call returns the same context and the same
         * orientation parameter.
         */
        private CameraManager cameraContext;

        @Override
        public CameraContext getCameraContext() {
            if (cameraContext == null) {
                cameraContext = new CameraManager(this) {
                    private final ScreenOrientationParameter orientation = new ScreenOrientationParameter(this);

                    @Override
                    public <T extends Parameter> T getParameter(Class<T> key) {
                        // Every key gets the orientation object; key.cast throws
                        // ClassCastException for any other parameter class.
                        return key.cast(orientation);
                    }
                };
            }
            return cameraContext;
        }
    }

    /** A new result that arrives while the earlier one fades out stays shown. */
    @Test
    public void aNewResultDuringTheFadeStaysShown() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        // Built without setup(), so no lifecycle callbacks run; only the activity as a context and
        // its getCameraContext are used.
        Screen activity = Robolectric.buildActivity(Screen.class).get();
        QrCodeView view = new QrCodeView(activity, null);
        view.onResume();
        QrCodeParameter result = new QrCodeParameter(activity.getCameraContext());
        result.setShowingResult(true);
        view.onParameterChanged(result, true);
        // idle runs only work that is already due, leaving the later fade queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Five seconds on, the fade starts; a frame of it is drawn.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Asking for one transformation starts the animation's clock, as a drawn frame would;
        // until then the fade has not really begun.
        view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        // The same showing-result parameter is sent again while the fade is running.
        view.onParameterChanged(result, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
