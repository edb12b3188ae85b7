package com.huawei.camera.ui.page;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.HdrMode;
import com.huawei.camera.model.capture.bestphoto.BestPhotoMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Util;

/**
 * The ColorEffectFactory class.
 */
public class ColorEffectFactory {

    /**
     * One color effect page is shared by every EmptyPage this factory creates, until release
     * clears it.
     */
    private ColorEffectPage mColorEffectPage;
    private CameraContext mCameraContext;

    /**
     * The constructor of ColorEffectFactory.
     * @param viewInflater The ViewInflater instance.
     * @param cameraContext The CameraContext instance.
     */
    public ColorEffectFactory(ViewInflater viewInflater, CameraContext cameraContext) {
        mColorEffectPage = new ColorEffectPage(viewInflater, cameraContext);
        mCameraContext = cameraContext;
    }

    /**
     * Get an EmptyPage instance.
     * @return The EmptyPage instance.
     */
    public Page getEmptyPage() {
        // After release, this returns an EmptyPage that wraps null.
        return new EmptyPage(mColorEffectPage);
    }

    /**
     * Get the ColorEffectPage instance.
     * @return The ColorEffectPage instance.
     */
    public ColorEffectPage getColorEffectPage() {
        return mColorEffectPage;
    }
    /**
     * Release the ColorEffectPage instance.
     */
    public void release() {
        // The page is only dropped here, not released. Any later call to get wraps null.
        mColorEffectPage = null;
    }
    /**
     * Get the page for a changed parameter.
     * @param param The parameter that changed.
     * @return An EmptyPage if the color effect page should be left, otherwise null.
     */
    public Page get(Parameter param) {
        // Null means the change does not require leaving the color effect page.
        Page result = null;
        if (param instanceof CaptureModeParameter) {
            result = new EmptyPage(mColorEffectPage);
        } else if (param instanceof CameraIdParameter) {
            // A camera switch also leaves the page, just like a change of capture mode.
            result = new EmptyPage(mColorEffectPage);
        } else if (param instanceof UiDisplayEventParameter
                && ((UiDisplayEventParameter) param).get().intValue() == 1) {
            result = new EmptyPage(mColorEffectPage);
        } else {
            // On small memory, high pixel devices the page is also left whenever HDR or best photo
            // capture mode is active, whatever parameter changed.
            if (Util.isSmallMemoryFeature() && CustomConfigurationUtil.isHighPixels() && mCameraContext != null) {
                String value = mCameraContext.getParameter(CaptureModeParameter.class).get();
                // The capture mode parameter stores the class name of the mode, so it is compared
                // against those class names.
                if (HdrMode.class.getName().equals(value) || BestPhotoMode.class.getName().equals(value)) {
                    result = new EmptyPage(mColorEffectPage);
                }
            }
        }
        return result;
    }
}
