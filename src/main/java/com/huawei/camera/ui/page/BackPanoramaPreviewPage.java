/*
 * Shows the back-camera panorama preview page, which either plays a thumbnail update of the last
 * panorama result or shows the direction guide bar and hint. On resume, if the thumbnail parameter
 * asks to show a result image, the page registers itself as the thumbnail view's listener and
 * starts the update. When the update ends, it shows the guide bar and hint, clears the request and
 * image, and unregisters. A change of panorama direction rewrites the hint text, and pause removes
 * the added views, clears the show flag and unregisters.
 */
package com.huawei.camera.ui.page;

import android.graphics.Bitmap;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.BackPanoramaParameter;
import com.huawei.camera.model.parameter.PanoramaThumbnailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.PanoramaDirectionParameter;
import com.huawei.camera.ui.component.control.ThumbnailView;

public class BackPanoramaPreviewPage extends PanoramaPage implements ThumbnailView.ThumbnailUpdateListener {
    /**
     * Set by needShowThumbnailAnimation and read by showThumbnailView; it keeps its reference
     * after the parameter's image is cleared.
     */
    private Bitmap mThumbnailBitMap;
    private int mHintId = 0;

    public BackPanoramaPreviewPage(ModePage page) {
        super(page);
    }

    /**
     * Returns true only when the parameter exists, asks to be shown and holds an image. As a side
     * effect it stores that image for showThumbnailView.
     */
    private boolean needShowThumbnailAnimation() {
        PanoramaThumbnailParameter thumbnail = mCameraContext
                .getParameter(PanoramaThumbnailParameter.class);
        boolean needShowThumbnail = false;
        if (thumbnail != null && thumbnail.getNeedShow() && thumbnail.getResultImage() != null) {
            needShowThumbnail = true;
            mThumbnailBitMap = thumbnail.getResultImage();
        }
        return needShowThumbnail;
    }

    @Override
    public void resume() {
        if (needShowThumbnailAnimation()){
            showThumbnailView();
        }else {
            showGuideBarAndHint();
        }
        super.resume();
    }

    private void showThumbnailView() {
        if (mThumbnailBitMap != null) {
            // The listener is set before update so that the end callback for this update reaches
            // this page and switches it to the guide UI.
            registerThumbnailUpdateListener();
            final ThumbnailView thumbnail = (ThumbnailView) mCameraContext.getActivity()
                    .findViewById(R.id.thumbnail_view);
            thumbnail.update(mThumbnailBitMap, true);
        } else {
            showGuideBarAndHint();
        }
    }

    @Override
    public void pause() {
        mPage.remove(R.id.panorama_menu_guide_bar);
        mPage.remove(R.id.panorama_on_screen_hint);
        hideAllHint();
        unRegisterThumbnailUpdateListener();
        PanoramaThumbnailParameter thumbnail = mCameraContext
                .getParameter(PanoramaThumbnailParameter.class);
        // Clearing the flag and writing the parameter back stops the next resume from replaying
        // the same thumbnail.
        thumbnail.setNeedShowThumbnail(false);
        mCameraContext.setParameter(thumbnail);
        super.pause();
    }

    private void registerThumbnailUpdateListener() {
        final ThumbnailView thumbnail = (ThumbnailView) mCameraContext.getActivity().findViewById(
                R.id.thumbnail_view);
        thumbnail.setTumbnailUpdateListener(this);
    }

    private void unRegisterThumbnailUpdateListener() {
        final ThumbnailView thumbnail = (ThumbnailView) mCameraContext.getActivity().findViewById(
                R.id.thumbnail_view);
        thumbnail.setTumbnailUpdateListener(null);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needUpdateMenu) {
        // Only a direction change updates the hint; every parameter is still passed on to the base
        // class.
        if (parameter instanceof PanoramaDirectionParameter){
            updateHint();
        }
        super.onParameterChanged(parameter, needUpdateMenu);
    }

    private void updateHint() {
        BackPanoramaParameter parameter = mCameraContext
                .getParameter(BackPanoramaParameter.class);
        boolean isHorizontal = mCameraContext.getParameter(PanoramaDirectionParameter.class)
                .isHorizontalShot();
        // Chooses the horizontal or vertical help text from the current direction, and stores it
        // through setParameter with the second argument true.
        parameter.setHintID(isHorizontal ? R.string.back_panorama_horizontal_help
                : R.string.back_panorama_vertical_help);
        mCameraContext.setParameter(parameter, true);
    }

    private void hideAllHint() {
        if (mHintId != 0) {
            mCameraContext.getCurrentParameter(TipsParameter.class).hideOnScreenHint(mHintId);
        }
    }

    @Override
    public void onThumbnailUpdateStart() {
    }

    @Override
    public void onThumbnailUpdateEnd() {
        // Switches to the guide UI once the update finishes, and clears the show flag and image so
        // that needShowThumbnailAnimation returns false later.
        showGuideBarAndHint();
        PanoramaThumbnailParameter thumbnail = mCameraContext
                .getParameter(PanoramaThumbnailParameter.class);
        thumbnail.setNeedShowThumbnail(false);
        thumbnail.setResultImage(null);
        unRegisterThumbnailUpdateListener();
    }

    private void showGuideBarAndHint() {
        // The bar and hint are added before updateHint sets the hint text, and the preview UI is
        // shown last.
        mPage.add(R.layout.back_panorama_style2, R.id.panorama_menu_guide_bar);
        mPage.add(R.id.panorama_on_screen_hint);
        updateHint();
        showUIInPreviewState();
    }
}
