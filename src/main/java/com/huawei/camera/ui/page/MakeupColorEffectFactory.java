/*
 * Maps a changed parameter to a page: for capture-mode or camera-id changes, a display event of
 * value 1, or (on small-memory, high-pixel devices) a current capture mode of HDR or best-photo,
 * it returns a new EmptyPage wrapping the one shared MakeupColorEffectPage; otherwise it returns
 * null.
 */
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

public class MakeupColorEffectFactory {
    /**
     * Created once in the constructor and shared by every EmptyPage this factory returns; after
     * release() clears it, new EmptyPages wrap null.
     */
    private MakeupColorEffectPage mMakeupColorEffectPage;
    private CameraContext mCameraContext;
    public MakeupColorEffectFactory(ViewInflater viewInflater, CameraContext cameraContext) {
        mMakeupColorEffectPage = new MakeupColorEffectPage(viewInflater, cameraContext);
        mCameraContext = cameraContext;
    }

    public Page getEmptyPage() {
        return new EmptyPage(mMakeupColorEffectPage);
    }

    public MakeupColorEffectPage getMakeupColorEffectPage(){
        return mMakeupColorEffectPage;
    }
    public void release() {
        mMakeupColorEffectPage = null;
    }

    /**
     * Branches are tested in order and the first match wins; null means the parameter maps to no
     * page.
     */
    public Page get(Parameter param) {
        Page page = null;
        if (param instanceof CaptureModeParameter) {
            page = new EmptyPage(mMakeupColorEffectPage);
        } else if (param instanceof CameraIdParameter) {
            page = new EmptyPage(mMakeupColorEffectPage);
        } else if (param instanceof UiDisplayEventParameter
                && ((UiDisplayEventParameter) param).get().intValue() == 1) {
                page = new EmptyPage(mMakeupColorEffectPage);
        } else if (Util.isSmallMemoryFeature() && CustomConfigurationUtil.isHighPixels()
                && mCameraContext != null) {
            // The capture mode is held as a mode class name, so it is compared with the HdrMode
            // and BestPhotoMode class names.
            String capturemode = mCameraContext.getParameter(CaptureModeParameter.class).get();
            if (HdrMode.class.getName().equals(capturemode)
                    || BestPhotoMode.class.getName().equals(capturemode)) {
                page = new EmptyPage(mMakeupColorEffectPage);
                }
        }
        return page;
    }

}
