/*
 * Front panorama capture with a beauty effect. The constructor registers the front panorama beauty
 * level and the photo beauty switch, and marks the photo beauty level and the WeltaNix level as
 * ignored. Requests for the generic beauty level are redirected to the front panorama one. The
 * beauty switch is set on after the parent resumes and set off before the parent pauses, so it is
 * only on while this mode is active.
 */
package com.huawei.camera.model.capture.panorama.front;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.AbstractBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.FrontPanoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyLevelParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixLevelParameter;

public class FrontPanoramaBeautyMode extends FrontPanoramaMode {

    public FrontPanoramaBeautyMode(CameraContext context) {
        super(context);
        mParameters.add(FrontPanoBeautyLevelParameter.class);
        mParameters.add(PhotoBeautyParameter.class);
        mParameters.addIgnored(PhotoBeautyLevelParameter.class);
        mParameters.addIgnored(WeltaNixLevelParameter.class);
    }



    /**
     * Fetches the photo beauty switch through this class's getParameter, writes the new value into
     * it, then pushes it back with setParameter, passing true as the second argument.
     */
    private void setBeautyPara(String value) {
        Parameter beautyPara = getParameter(PhotoBeautyParameter.class);
        beautyPara.set(value);
        setParameter(beautyPara, true);
    }

    @Override
    public <T extends Parameter> T getParameter(Class<T> type) {
        // Callers that ask for the abstract beauty level get the front panorama beauty level,
        // because that is the beauty level this mode registers.
        if (AbstractBeautyLevelParameter.class.equals(type)) {
            return (T) getParameter(FrontPanoBeautyLevelParameter.class);
        }
        return super.getParameter(type);
    }



    @Override
    public void onResume() {
        super.onResume();
        setBeautyPara("on");
    }


    @Override
    public void onPause() {
        // The switch is set off before super.onPause so that the write happens while the mode is
        // still active.
        setBeautyPara("off");
        super.onPause();
    }


}
