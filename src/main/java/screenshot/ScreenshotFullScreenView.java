/*
 * Wraps the screenshot layout as a full-screen view for the UI service: it returns true from
 * onBackPressed, leaves flash enabled, and as its hide list gives only the NONE area.
 */
package screenshot;

import android.view.View;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;

import java.util.ArrayList;
import java.util.List;

/**
 * full screen view of screenshot.
 */
final class ScreenshotFullScreenView extends SimpleFullScreenView {

    ScreenshotFullScreenView(View view) {
        super(view);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean isNeedDisableFlash() {
        return false;
    }

    @Override
    public List<FullScreenView.MainUiAears> needHideAreas() {
        // The list is built fresh on each call.
        List<FullScreenView.MainUiAears> needHideAreas = new ArrayList<>(1);
        needHideAreas.add(FullScreenView.MainUiAears.NONE);
        return needHideAreas;
    }
}
