/*
 * Wrapper whose single target serves four interfaces: a title map for the ruler seek bar, a camera
 * slide handler, a mode edit page item listener and a rotation setter. Each callback casts target
 * to the type it needs, so an instance is only meaningful for the interface that matches what it
 * was built with.
 */
package app.uicallback;

import android.view.View;

import app.curved.ApertureFormatter;

import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.gesture.SlideGestureDetector;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.RotateHelper;

import java.util.Map;

public final class RotationCallback implements RotateHelper.OnSetRotationListener,
        SlideGestureDetector.OnSlideGestureListener, ModeEditPageAdapter.OnItemEnterListener,
        RulerSeekBar.ValueConvertor {
    public final Object target;

    public RotationCallback(Object target) {
        this.target = target;
    }

    @Override
    public final String getTitle(String title) {
        // Scans the keys linearly. A null map or a null title goes straight to the fallback, and a
        // matched key whose value is not a String throws on the cast.
        Map titles = (Map) this.target;
        if (titles != null) {
            for (Object key : titles.keySet()) {
                if (title != null && title.equals(key)) {
                    return (String) titles.get(key);
                }
            }
        }
        // No mapped title: fall back to the default formatting.
        return ApertureFormatter.format(title);
    }

    @Override
    public final boolean onSlide(float v, float v1) {
        // target must be a ControlBarSwitcher, and its boolean result is returned to the detector
        // unchanged.
        return ((ControlBarSwitcher) target).onCameraSlide(v, v1);
    }

    @Override
    public final void onItemClicked(View view, int index, ModeInfo modeInfo) {
        ((ModeEditPage) target).handleDockItemEnter(view, index, modeInfo);
    }

    @Override
    public final void setRotation(int rotation) {
        // target must be an XmageRotateOptionImageScrollBarAdapter, which receives the rotation
        // unchanged.
        XmageRotateOptionImageScrollBarAdapter.updateRotation((XmageRotateOptionImageScrollBarAdapter) target, rotation);
    }
}
