/*
 * Maps the current capture state to the page shown on the assist layer. The factory builds one
 * ModePage from the assist layout, holding the on-screen hint and page toast, and every page it
 * creates shares it. Each call to get wraps that page in a new page object chosen by the state's
 * class and its current mode, and the order of the checks decides precedence. The factory supplies
 * no animations. After release the shared page is null, and get returns empty pages that wrap
 * null.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.BeautyMode;
import com.huawei.camera.model.capture.BurstCapturingState;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.EmptyCaptureMode;
import com.huawei.camera.model.capture.FrontPanoramaHelpState;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.model.capture.JiongJiongPromptState;
import com.huawei.camera.model.capture.TimerState;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.capture.bestphoto.BestPhotoProcessState;
import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionProcessState;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaPreviewState;
import com.huawei.camera.model.capture.refocus.RefocusProcessState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingCapturingState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingProcessState;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaCapturingState;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaMode;
import com.huawei.camera.model.capture.timelapse.CapturingState;
import com.huawei.camera.model.capture.timelapse.IdleState;
import com.huawei.camera.model.capture.timelapse.PostCaptureState;
import com.huawei.camera.model.capture.timelapse.TimeLapseMode;
import com.huawei.camera.model.capture.video.VideoMode;
import com.huawei.camera.model.capture.voicephoto.VoiceRecordingState;
import com.huawei.camera.model.capture.wideaperture.WideApertureCaptureDisableState;
import com.huawei.camera.model.capture.wideaperture.WideApertureMode;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.page.objectrecognition.ObjectRecognitionProcessPage;
import com.huawei.camera.ui.pageAnimation.PageAnimationAction;

public class AssistPageFactory extends AbstractPageFactory {
    private static final String TAG = "CAMERA3_" + AssistPageFactory.class.getSimpleName();

    /**
     * Built once in the constructor and set to null by release.
     */
    private ModePage mAssistPage = null;

    public AssistPageFactory(UiManager uiManager, ViewInflater viewInflater) {
        super(uiManager, viewInflater);
        // The hint and toast added here belong to the page that any unmatched state receives
        // directly.
        mAssistPage = new ModePage(uiManager, viewInflater, R.layout.assist_ui);
        mAssistPage.add(R.id.assist_ui_on_screen_hint);
        mAssistPage.add(R.id.page_toast);
    }

    @Override
    public void release() {
        // After this call, get and getEmptyPage return EmptyPage objects wrapping null.
        mAssistPage = null;
    }

    @Override
    public Page getEmptyPage() {
        return new EmptyPage(mAssistPage);
    }

    @Override
    public Page get(CaptureState state) {
        // A null state or a released factory returns an empty page rather than null.
        if (mAssistPage == null || state == null) {
            return new EmptyPage(mAssistPage);
        }
        // The mode checks come first, so any state in beauty or video mode gets the beauty page.
        // Example: a TimerState in VideoMode returns BeautyPage here, while the same TimerState in
        // a mode that matches nothing earlier returns TimerPage further down.
        if (state.getCurrentMode() != null
                && (state.getCurrentMode() instanceof BeautyMode || state.getCurrentMode() instanceof VideoMode)) {
            return new BeautyPage(mAssistPage);
        } else if (state instanceof RefocusProcessState) {
            return new RefocusProcessPage(mAssistPage);
        } else if (state instanceof LightPaintingCapturingState) {
            return new LightPaintingCapturingPage(mAssistPage);
        } else if (state.getCurrentMode() != null
                && state.getCurrentMode() instanceof LightPaintingMode
                && !(state instanceof LightPaintingProcessState)) {
            return new LightPaintingPage(mAssistPage);
        } else if (state instanceof ZalnoRiaCapturingState) {
            return new ZalnoRiaCapturingPage(mAssistPage);
        } else if (state.getCurrentMode() != null
                && state.getCurrentMode() instanceof ZalnoRiaMode) {
            return new ZalnoRiaPage(mAssistPage);
        } else if (state instanceof ObjectRecognitionProcessState) {
            // The recognition result is copied from the state onto the page before the page is
            // returned.
            ObjectRecognitionProcessPage page = new ObjectRecognitionProcessPage(mAssistPage);
            page.setResultData(((ObjectRecognitionProcessState) state).getResultData());
            return page;
        } else if (state.getCurrentMode() instanceof TimeLapseMode) {
            // Only idle, capturing and post-capture states get dedicated time lapse pages.
            if (state instanceof IdleState) {
                return new TimeLapsePage(mAssistPage);
            } else if (state instanceof CapturingState) {
                return new TimeLapseCapturingPage(mAssistPage);
            } else if (state instanceof PostCaptureState) {
                return new TimeLapseSavingPage(mAssistPage);
            }
        }
        // Time lapse states without a dedicated page fall through to the checks below
        if (state instanceof TimerState) {
            return new TimerPage(mAssistPage);
        } else if (state instanceof BestPhotoProcessState) {
            return new BestPhotoProcessPage(mAssistPage);
        } else if (state instanceof VoiceRecordingState) {
            return new VoiceRecordingPage(mAssistPage);
        } else if (state instanceof JiongJiongPromptState || state instanceof FrontTimerState) {
            // These two states get null instead of a page object, unlike the empty-page cases
            // below.
            return null;
        } else if (state instanceof BurstCapturingState) {
            return new BurstProgressPage(mAssistPage);
        } else if (state instanceof FrontPanoramaPreviewState) {
            return new FrontPanoramaPreviewPage(mAssistPage);
        } else if (state instanceof FrontPanoramaHelpState) {
            return new FrontPanoramaHelpPage(mAssistPage);
        } else if (state instanceof WideApertureCaptureDisableState) {
            return new WideApertureCaptureDisablePage(mAssistPage);
        } else if (state.getCurrentMode() != null
                && state.getCurrentMode() instanceof WideApertureMode
                && !(state instanceof WideApertureCaptureDisableState)) {
            return new EmptyPage(mAssistPage);
        } else if (state.getCurrentMode() instanceof EmptyCaptureMode) {
            return new EmptyPage(mAssistPage);
        } else if (state instanceof AbstractMeiwoCaptureState) {
            return new EmptyPage(mAssistPage);
        }
        // Any state not matched above shows the shared assist page itself, with its hint and
        // toast.
        return mAssistPage;
    }

    @Override
    public PageAnimationAction getPageChangedAnimation(CaptureState oldState, CaptureState newState) {
        return null;
    }

    @Override
    public PageAnimationAction getHideAnimation(CaptureState captureState, Page newPage) {
        return null;
    }

    @Override
    public PageAnimationAction getShowAnimation(Page page) {
        return null;
    }
}
