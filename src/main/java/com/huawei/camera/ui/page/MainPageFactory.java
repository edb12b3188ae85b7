/*
 * Builds one MainPage with its set of buttons and maps each CaptureState to a Page that wraps it.
 * get() tests the state in a fixed order: a released factory, pro video and video recording, back
 * and front panorama states, active OCR, camera switching, then other non-empty modes, falling
 * back to EmptyPage. The OcrPage is cached between calls, while other pages are created anew on
 * each call. The animation methods choose show and hide animations on the main page view, and null
 * means no animation for that state.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CameraSwitchingCaptureState;
import com.huawei.camera.model.capture.CameraSwitchingToJiongjiongCaptureState;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.EmptyCaptureMode;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.capture.bestphoto.BestPhotoProcessState;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.panorama.PanoramaCapturingState;
import com.huawei.camera.model.capture.panorama.PanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaPreviewState;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaCapturingState;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.capture.pro.ProPhotoPreviewState;
import com.huawei.camera.model.capture.pro.ProVideoPreviewState;
import com.huawei.camera.model.capture.pro.ProVideoRecordingState;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.video.VideoRecordingState;
import com.huawei.camera.model.capture.voicephoto.VoiceRecordingState;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.pageAnimation.CameraSwitchingMainPagePauseAnimation;
import com.huawei.camera.ui.pageAnimation.CameraSwitchingMainPageResumeAnimation;
import com.huawei.camera.ui.pageAnimation.CommonHidePageAnimation;
import com.huawei.camera.ui.pageAnimation.CommonShowPageAnimation;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;
import com.huawei.camera.util.Log;

public class MainPageFactory extends AbstractPageFactory {
    private static final String TAG = "CAMERA3_" + MainPageFactory.class.getSimpleName();

    /**
     * Set to null by release(); after that, get() only returns EmptyPage.
     */
    private ModePage mMainPage = null;

    /**
     * Created on first use and reused while OCR mode is active, so repeated get() calls return the
     * same OcrPage instance.
     */
    private OcrPage mOcrPage = null;

    /**
     * MainPageFactory constructor.
     * 
     * @param uiManager
     *            page's uiManager.
     * @param inflater
     *            page's inflater.
     */
    public MainPageFactory(UiManager uiManager, ViewInflater inflater) {
        super(uiManager, inflater);
        mMainPage = new MainPage(uiManager, inflater, R.layout.main_page);
        mMainPage.add(R.id.flash_button);
        mMainPage.add(R.id.light_panel_button);
        mMainPage.add(R.id.flip_button);
        mMainPage.add(R.id.headline_button);
        mMainPage.add(R.id.camera_button);
        mMainPage.add(R.id.watermark_button);
        mMainPage.add(R.id.panoramic_mode_direction_button);
        mMainPage.add(R.id.grid_line_button);
        // For a lock screen entry, one extra view, found by a raw resource id, is shown on the
        // main page.
        if ((uiManager.getCameraContext().getParameter(CameraEntryParameter.class) != null)
                && (uiManager.getCameraContext().getParameter(CameraEntryParameter.class).isLockScreenPostIntent())) {
            mMainPage.show(2131624127);
        }
    }

    @Override
    public void release() {
        mOcrPage = null;
        mMainPage = null;
    }

    @Override
    public Page getEmptyPage() {
        return new EmptyPage(mMainPage);
    }

    @Override
    public Page get(CaptureState captureState) {
        Page page = null;
        if (mMainPage == null) {
            page = new EmptyPage(mMainPage);
        } else if (captureState instanceof ProVideoRecordingState) {
            // Pro video recording is tested before the general video recording branch, so it wins
            // when a state matches both.
            page = new ProVideoRecordingPage(mMainPage, (VideoMode) captureState.getCurrentMode());
        } else if (captureState instanceof VideoRecordingState) {
            page = new VideoRecordingPage(mMainPage, (VideoMode) captureState.getCurrentMode());
        } else {
            // These branches return at once; a back panorama state that is none of the three falls
            // through to the checks below and usually ends in a preview page.
            if (captureState != null && (captureState.getCurrentMode() instanceof BackPanoramaMode)) {
                if (captureState instanceof PanoramaSavingState) {
                    return new PanoramaSavingPage(mMainPage);
                } else if (captureState instanceof PanoramaPreviewState) {
                    return new BackPanoramaPreviewPage(mMainPage);
                } else if (captureState instanceof PanoramaCapturingState) {
                    return new BackPanoramaCapturePage(mMainPage);
                }
            }
            // Front panorama has no preview branch here, so its preview states fall through to the
            // general checks.
            if (captureState != null && (captureState.getCurrentMode() instanceof FrontPanoramaMode)) {
                if (captureState instanceof PanoramaSavingState) {
                    return new PanoramaSavingPage(mMainPage);
                } else if (captureState instanceof PanoramaCapturingState) {
                    return new FrontPanoramaCapturePage(mMainPage);
                }
            }
            // A paused OCR mode skips the OCR page and falls through to the branches below.
            if (captureState != null && (captureState.getCurrentMode() instanceof OcrMode)
                    && !(((OcrMode) captureState.getCurrentMode()).isPaused())) {
                if (mOcrPage == null) {
                    mOcrPage = new OcrPage(mMainPage);
                }
                page = mOcrPage;
            } else if (captureState instanceof CameraSwitchingCaptureState) {
                page = new CameraSwitchingMainPage(mMainPage);
            } else if (captureState != null && !(captureState.getCurrentMode() instanceof EmptyCaptureMode)
                    && !(captureState instanceof CameraSwitchingToJiongjiongCaptureState)) {
                // Meiwo capture states get an EmptyPage.
                if (captureState instanceof AbstractMeiwoCaptureState) {
                    page = getEmptyPage();
                } else if (captureState instanceof ProPhotoPreviewState || captureState instanceof ProVideoPreviewState) {
                    page = new ProPreviewModePage(mMainPage);
                } else {
                    Log.i(TAG, "CaptureState = " + captureState);
                    page = new PreviewModePage(mMainPage);
                }
            } else {
                page = new EmptyPage(mMainPage);
            }
        }
        return page;
    }

    /** Passes the reply name to the main page. */
    public void setReplyName(String aReplyName) {
        mMainPage.setReplyName(aReplyName);
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState lastCaptureState, CaptureState curCaptureState) {
        // Null means the page changes without animation for these states; the OCR test calls
        // get(), which may create and cache the OcrPage.
        if (curCaptureState instanceof VoiceRecordingState || curCaptureState instanceof FrontTimerState
                || curCaptureState instanceof BestPhotoProcessState || curCaptureState instanceof ProPhotoPreviewState || 
                curCaptureState instanceof BackPanoramaPreviewState
                || curCaptureState instanceof FrontPanoramaCapturingState || get(curCaptureState) instanceof OcrPage) {
            return null;
        }
        if (lastCaptureState instanceof CameraSwitchingCaptureState) {
            return new CameraSwitchingMainPagePauseAnimation(mMainPage.getView());
        } else if (curCaptureState instanceof CameraSwitchingCaptureState) {
            return new CameraSwitchingMainPageResumeAnimation(mMainPage.getView());
        } else if (lastCaptureState == null || !(get(curCaptureState) instanceof EmptyPage)) {
            return new CommonShowPageAnimation(mMainPage.getView());
        }
        return new CommonHidePageAnimation(mMainPage.getView());
    }

    @Override
    public PageAnimationAction getHideAnimation(CaptureState captureState, Page curPage) {
        // A front timer state hides the page without animation; every other state uses the common
        // hide animation.
        if (captureState instanceof FrontTimerState) {
            return null;
        }
        return new CommonHidePageAnimation(mMainPage.getView());
    }

    @Override
    public PageAnimationAction getShowAnimation(Page curPage) {
        return new CommonShowPageAnimation(mMainPage.getView());
    }

}
