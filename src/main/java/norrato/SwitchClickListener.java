/*
 * Routes a click to one of six targets by index: 0 to 4 as listed in the switch, with any higher
 * or lower index going to the rotate-guide handler.
 */
package norrato;

import android.view.View;

import com.huawei.camera2.function.tripodstabilizer.TripodStabilizerFunction;
import com.huawei.camera2.mode.supercamera.SuperCameraMode;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView;

/**
 * Click listener that dispatches to one of several targets by index.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final int method;
    /**
     * Its runtime type must match the index, or the cast fails when the click happens.
     */
    public final Object object;

    public SwitchClickListener(Object object, int method) {
        this.method = method;
        this.object = object;
    }

    @Override
    public final void onClick(View view) {
        switch (method) {
            case 0:
                NorraToScene2Extension.switchToFirstOption((NorraToScene2Extension) object);
                break;
            case 1:
                TripodStabilizerFunction.onTripodClick((TripodStabilizerFunction) object);
                break;
            // The shutter, restore and rotate-guide branches also receive the clicked view. The
            // other branches use only the target.
            case 2:
                SuperCameraMode.handleShutterClick((SuperCameraMode) object, view);
                break;
            case 3:
                ClipsReviewPage.startPlay((ClipsReviewPage) object);
                break;
            case 4:
                ModeEditPage.handleRestoreClick((ModeEditPage) object, view);
                break;
            default:
                BaliSecondDisplayCaptureTipView.runRotateGuideClick((BaliSecondDisplayCaptureTipView) object, view);
                break;
        }
    }
}
