/*
 * Chooses which view of one shared ShutterButtonPage to present for a capture state, and the
 * animation used when the state changes. States whose UI hides the shutter get an empty page. A
 * front timer, pro modes and camera switching get wrappers around the same page, and every other
 * state gets the page itself. The animation choice calls get() on the new state, so both methods
 * must classify states the same way. Every animation acts on the shared page's view.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CameraSwitchingCaptureState;
import com.huawei.camera.model.capture.CameraSwitchingToJiongjiongCaptureState;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.model.capture.JiongJiongPromptState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.capture.bestphoto.BestPhotoProcessState;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionProcessState;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.panorama.PanoramaSavingState;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.capture.pro.ProVideoMode;
import com.huawei.camera.model.capture.video.VideoReviewState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.pageAnimation.AbstractPageAnimation;
import com.huawei.camera.ui.pageAnimation.CameraSwitchingShutterButtonPagePauseAnimation;
import com.huawei.camera.ui.pageAnimation.CameraSwitchingShutterButtonPageResumeAnimation;
import com.huawei.camera.ui.pageAnimation.CommonHidePageAnimation;
import com.huawei.camera.ui.pageAnimation.CommonShowPageAnimation;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

public class ShutterButtonFactory extends AbstractPageFactory {
    /**
     * The one page created in the constructor; every returned page wraps or is this instance.
     */
    ShutterButtonPage mPage;

    public ShutterButtonFactory(UiManager uiManager, ViewInflater inflater) {
        super(uiManager, inflater);
        mPage = new ShutterButtonPage(uiManager, inflater, R.layout.shutter_button_frame);
    }

    /**
     * Does nothing, so the shared page stays usable after release.
     */
    @Override
    public void release() {
    }

    @Override
    public Page getEmptyPage() {
        return new EmptyPage(mPage);
    }

    @Override
    public Page get(CaptureState state) {
        // A null state, OCR mode, and review, processing, saving and switching-to-Jiongjiong
        // states all hide the shutter with an empty page.
        if (state == null
                || state.getCurrentMode() instanceof OcrMode
                || state instanceof JiongJiongPromptState
                || state instanceof BestPhotoProcessState
                || state instanceof PanoramaSavingState
                || state instanceof PhotoReviewState
                || state instanceof ObjectRecognitionProcessState
                || state instanceof VideoReviewState
                || state instanceof CameraSwitchingToJiongjiongCaptureState
                || state instanceof AbstractMeiwoCaptureState) {
            return getEmptyPage();
        }

        // The order of these checks matters: a camera-switching state in pro photo or pro video
        // mode gets ProShutterButtonPage, not the switching page.
        if (state instanceof FrontTimerState) {
            return new FrontTimerEmptyPage(mPage);
        } else if ((state.getCurrentMode() instanceof ProPhotoMode) || (state.getCurrentMode() instanceof ProVideoMode)) {
            return new ProShutterButtonPage(mPage);
        } else if (state instanceof CameraSwitchingCaptureState) {
            return new CameraSwitchingShutterButtonPage(mPage);
        }

        // Any other state shows the shared page itself.
        return mPage;
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState oldState, CaptureState newState) {
        AbstractPageAnimation animation = null;
        // OCR mode gets no animation, matching the empty page it receives from get().
        if (newState != null && newState.getCurrentMode() instanceof OcrMode) {
            return animation;
        }
        // Entering or leaving camera switching uses the switching resume or pause animation before
        // any other rule.
        if (newState instanceof CameraSwitchingCaptureState) {
            animation = new CameraSwitchingShutterButtonPageResumeAnimation(mPage.getView());
        } else if (oldState instanceof CameraSwitchingCaptureState) {
            animation = new CameraSwitchingShutterButtonPagePauseAnimation(mPage.getView());
        } else if (get(newState) instanceof ShutterButtonPage) {
            animation = new CommonShowPageAnimation(mPage.getView());
        } else if (oldState != null && get(newState) instanceof EmptyPage) {
            animation = new CommonHidePageAnimation(mPage.getView());
        }
        return animation;
    }

    @Override
    public PageAnimationAction getHideAnimation(CaptureState captureState, Page page) {
        // Explicit hide and show requests ignore the state and page and always use the common
        // animations.
        return new CommonHidePageAnimation(mPage.getView());
    }

    @Override
    public PageAnimationAction getShowAnimation(Page page) {
        return new CommonShowPageAnimation(mPage.getView());
    }
}
