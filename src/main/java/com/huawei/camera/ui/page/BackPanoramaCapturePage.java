/*
 * Shows the page used while a back-camera panorama is being captured. resume adds the guide bar to
 * the shared page, plays its start animation unless ZSL is on, and hides the preview UI except the
 * shutter. pause removes the bar and restores the preview UI, so each resume should be matched by
 * a pause.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.ui.component.panorama.backPanorama.BackPanoramaGuideBar;
import com.huawei.camera.util.CameraUtil;

public class BackPanoramaCapturePage extends PanoramaPage{

    public BackPanoramaCapturePage(ModePage page) {
        super(page);
    }

    @Override
    public void resume() {
        // Added first, because the lookup below finds the bar by this same id.
        mPage.add(R.layout.back_panorama_style2, R.id.panorama_menu_guide_bar);
        if (!CameraUtil.isZslON(mCameraContext)) {
            BackPanoramaGuideBar guieBar = (BackPanoramaGuideBar) ((CameraManager) mCameraContext)
                    .getActivity().findViewById(R.id.panorama_menu_guide_bar);
            guieBar.showStartAnimation();
        }
        hideUIInPreviewStateExceptShutter();
        super.resume();
    }

    @Override
    public void pause() {
        mPage.remove(R.id.panorama_menu_guide_bar);
        showUIInPreviewState();
        super.pause();
    }
}
