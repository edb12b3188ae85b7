package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.huawei.camera2.function.melbelor.MelbeLorView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.rapidcapture.RapidCommandParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings menu's level line (shown over the preview, kept over a restart) and quick snapshot's row (its choice
 * written where the snapshot service's parser reads it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SettingsRowsTest {
    @Test
    public void levelLineShowsAndStaysAndQuickSnapshotsChoiceReachesItsParser() {
        ActivityController<CameraActivity> controller = FunctionsTest.start();
        CameraActivity activity = controller.get();
        FunctionsTest.openSettings(activity, R.id.horizon_level).findViewById(R.id.horizon_level).performClick();
        CameraStart.settle(() -> false);

        FunctionsTest.openSettings(activity, R.id.grade_layout).performClick();
        CameraStart.settle(() -> false);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        CameraStart.settle(() -> false);
        assertEquals("startwithtake", RapidCommandParser.getRapidMode());
        activity.onBackPressed();
        CameraStart.settle(() -> false);
        assertTrue(find(activity.getWindow().getDecorView()).isShown());

        controller.pause().stop().destroy();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraStart.showSurfaces(again);
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        assertTrue(find(again.getWindow().getDecorView()).isShown());
    }

    private static MelbeLorView find(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MelbeLorView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof MelbeLorView ? (MelbeLorView) view : null;
    }
}
