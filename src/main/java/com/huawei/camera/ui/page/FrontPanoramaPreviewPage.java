/*
 * Handles the front panorama preview after a capture. On resume, if the panorama thumbnail
 * parameter asks to show a result image and has one, the bitmap goes to the thumbnail view with
 * this page as its update listener, and the capture controls are added only when that update ends.
 * In every other case the controls are added at once. The update end also clears the flag and
 * image, so the next resume takes the direct path. Pause detaches the listener and removes the
 * controls.
 */
package com.huawei.camera.ui.page;

import android.graphics.Bitmap;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.PanoramaThumbnailParameter;
import com.huawei.camera.ui.component.control.ThumbnailView;

public class FrontPanoramaPreviewPage extends PanoramaPage implements
        ThumbnailView.ThumbnailUpdateListener {
    private Bitmap mThumbnailBitMap;

    public FrontPanoramaPreviewPage(ModePage mPage) {
        super(mPage);
    }

    private void showUI()
    {
        mPage.add(R.layout.panorama_capture_control, R.id.panorama_capture_control);
        // show ui when back
        showUIInPreviewState();
    }
    @Override
    public void resume() {
        // refresh thumbnail when back
        PanoramaThumbnailParameter thumbnailParameter = mCameraContext.getParameter(PanoramaThumbnailParameter.class);
        // A missing parameter, a false show flag, or a null image each lead to showing the
        // controls right away.
        if (thumbnailParameter == null) {
            showUI();
        } else if (!thumbnailParameter.getNeedShow()) {
            showUI();
        } else {
            Bitmap value = thumbnailParameter.getResultImage();
            // getNeedShow() is already true on this branch; if the image is null, the capture
            // controls are shown at once.
            if (thumbnailParameter.getNeedShow() && value != null) {
                mThumbnailBitMap = value;
                showThumbnailView();
            } else {
                showUI();
            }
        }
        super.resume();
    }

    @Override
    public void pause() {
        // remove update listener
        ThumbnailView thumbnailView = (ThumbnailView) mCameraContext.getActivity().findViewById(R.id.thumbnail);
        // The listener is cleared before the controls are removed, so this page stops being the
        // thumbnail view's update listener once it is paused.
        thumbnailView.setTumbnailUpdateListener(null);
        // remove capture ui
        mPage.remove(R.id.panorama_capture_control);
        super.pause();
    }

    @Override
    public void onThumbnailUpdateStart() {
    }

    @Override
    public void onThumbnailUpdateEnd() {
        // show ui
        showUI();
        // remember to clear parameter
        PanoramaThumbnailParameter parameter = mCameraContext.getParameter(PanoramaThumbnailParameter.class);
        // Clearing the flag and the image makes the next resume show the controls directly instead
        // of replaying the thumbnail.
        parameter.setNeedShowThumbnail(false);
        parameter.setResultImage(null);
    }

    private void showThumbnailView() {
        if (mThumbnailBitMap != null) {
            ThumbnailView thumbnailView = ((ThumbnailView) mCameraContext.getActivity().findViewById(R.id.thumbnail));
            thumbnailView.setTumbnailUpdateListener(this);
            thumbnailView.update(mThumbnailBitMap, true);
        }
    }
    
}
