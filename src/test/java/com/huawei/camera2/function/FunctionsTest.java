package com.huawei.camera2.function;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {com.huawei.camera2.utils.ShadowAppUtil.class,
    com.huawei.camera.controller.ShadowCaptureSession.class, com.huawei.camera.controller.ShadowCameraProfile.class,
    com.huawei.camera.controller.ShadowScreenSurfaceView.class,
    com.huawei.camera.controller.ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FunctionsTest {
    @Test
    public void probe() throws Exception {
        org.robolectric.android.controller.ActivityController<CameraActivity> controller = CameraStart.launch();
        CameraActivity activity = controller.get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> false);
        ShadowLog.stream = System.out;
        System.out.println("=== click settings");
        activity.findViewById(R.id.menu_setting).performClick();
        CameraStart.settle(() -> false);
        android.widget.ListView list = activity.findViewById(R.id.list);
        View timer = row(activity, R.id.feature_water_drop);
        System.out.println("=== tap timer");
        timer.performClick();
        CameraStart.settle(() -> false);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        android.widget.ListView choices = ((android.app.AlertDialog) d).getListView();
        System.out.println("=== choose 2");
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        CameraStart.settle(() -> false);
        System.out.println("timer pref: " + com.huawei.camera2.utils.PreferencesUtil.readString("persist_forever", "timer_capture_extension", 3, 55, "none")
            + " row: " + ((TextView) timer.findViewById(R.id.slide_card_value)).getText());
        System.out.println("=== restart");
        controller.pause().stop().destroy();
        CameraStart.settle(() -> false);
        activity = org.robolectric.Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> false);
        activity.findViewById(R.id.menu_setting).performClick();
        CameraStart.settle(() -> false);
        timer = row(activity, R.id.feature_water_drop);
        System.out.println("after restart row: " + ((TextView) timer.findViewById(R.id.slide_card_value)).getText());
        list = activity.findViewById(R.id.list);
        android.widget.ListAdapter adapter = list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        print(footer, "");
        System.out.println("=== restore");
        footer.findViewById(R.id.restore_default_textview).performClick();
        CameraStart.settle(() -> false);
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        print(d.getWindow().getDecorView(), "");
        ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> false);
        System.out.println("timer pref: " + com.huawei.camera2.utils.PreferencesUtil.readString("persist_forever", "timer_capture_extension", 3, 55, "none"));
        activity.findViewById(R.id.menu_setting).performClick();
        CameraStart.settle(() -> false);
        timer = row(activity, R.id.feature_water_drop);
        System.out.println("after restore row: " + ((TextView) timer.findViewById(R.id.slide_card_value)).getText());
    }

    @Test
    public void probe2() throws Exception {
        CameraActivity activity = CameraStart.launch().get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> com.huawei.camera.controller.ShadowCaptureSession.repeatingRequest() != null);
        android.hardware.camera2.CaptureRequest r = com.huawei.camera.controller.ShadowCaptureSession.repeatingRequest();
        System.out.println("repeating " + r + (r == null ? "" : " ae=" + r.get(android.hardware.camera2.CaptureRequest.CONTROL_AE_MODE) + " flash=" + r.get(android.hardware.camera2.CaptureRequest.FLASH_MODE)));
        ShadowLog.stream = System.out;
        System.out.println("=== click flash");
        activity.findViewById(R.id.flash).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        print(activity.findViewById(R.id.lyt_tab_bar_holder), "");
        System.out.println("=== choose on");
        activity.findViewById(R.id.flash_value_on).performClick();
        CameraStart.settle(() -> false);
        r = com.huawei.camera.controller.ShadowCaptureSession.repeatingRequest();
        System.out.println("repeating " + r + (r == null ? "" : " ae=" + r.get(android.hardware.camera2.CaptureRequest.CONTROL_AE_MODE) + " flash=" + r.get(android.hardware.camera2.CaptureRequest.FLASH_MODE)));
        print(activity.findViewById(R.id.lyt_tab_bar_holder), "");
    }

    @Test
    public void probe3() throws Exception {
        CameraActivity activity = CameraStart.launch().get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> false);
        ShadowLog.stream = System.out;
        System.out.println("=== switch");
        System.out.println("open " + CameraStart.OPEN_CAMERAS);
        tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> false);
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> false);
        System.out.println("=== after switch open " + CameraStart.OPEN_CAMERAS);
        print(activity.findViewById(R.id.lyt_tab_bar_holder), "");
    }

    static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    static View row(CameraActivity activity, int id) {
        android.widget.ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        return null;
    }

    static void print(View view, String indent) {
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + (view.getVisibility() != View.VISIBLE ? " (hidden)" : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
