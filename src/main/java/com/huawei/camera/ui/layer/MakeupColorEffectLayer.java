/*
 * Shows a makeup color effect page over the preview, created lazily by show or the fade animations
 * and otherwise swapped in when the factory maps a changed parameter to a page of another class.
 * The latest capture state suppresses the page: while it is an AbstractMeiwoCaptureState show
 * hides the page, and fade-in is also skipped while it is a
 * CameraSwitchingToJiongjiongCaptureState. Pause releases a makeup page, and
 * restoreMakeupColorEffectShownState returns to a resumed empty page.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CameraSwitchingToJiongjiongCaptureState;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.beautyme.AbstractMeiwoCaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.MakeupEffectParameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.MakeupColorEffectFactory;
import com.huawei.camera.ui.page.MakeupColorEffectPage;
import com.huawei.camera.ui.page.Page;

public class MakeupColorEffectLayer implements Layer {
    protected MakeupEffectParameter mMakeupEffectParameter = null;

    private MakeupColorEffectFactory mMakeupColorEffectFactory;

    private Page mPage;
    /**
     * Null until the first capture state change; null counts as a state that allows showing.
     */
    private CaptureState mCurrentCaptureState = null;

    public MakeupColorEffectLayer(ViewInflater viewInflater,
            CameraContext cameraContext) {
        mMakeupColorEffectFactory = new MakeupColorEffectFactory(viewInflater,
                cameraContext);
        mPage = new EmptyPage(null);
        mMakeupEffectParameter = cameraContext
                .getParameter(MakeupEffectParameter.class);
    }

    @Override
    public void show() {
        // The page is created only while makeup mode is "on"; otherwise an empty page stays
        // current and is shown as such.
        if ("on".equals(mMakeupEffectParameter.getMakeupModeState())) {
            if (mPage == null || mPage instanceof EmptyPage) {
                mPage = mMakeupColorEffectFactory.getMakeupColorEffectPage();
            }
        }
       
        if (mCurrentCaptureState != null
                && mCurrentCaptureState instanceof AbstractMeiwoCaptureState) {
            mPage.hide();
        } else { 
            mPage.show();
        }
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    public boolean isEffectShow() {
        if (mPage instanceof MakeupColorEffectPage) {
            return ((MakeupColorEffectPage) mPage).isShow();
        }
        return false;
    }

    public void restoreMakeupColorEffectShownState() {
        if (mPage instanceof MakeupColorEffectPage) {
            mPage.pause();
            mPage = mMakeupColorEffectFactory.getEmptyPage();
            mPage.resume();
        }
    }

    @Override
    public void onResume() {
        mPage.show();
    }

    @Override
    public void onPause() {
        if (mPage instanceof MakeupColorEffectPage) {
            mPage.pause();
            ((MakeupColorEffectPage) mPage).release();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void showDoAnimation() {
        // Fades in only when no capture state is known or it is neither an
        // AbstractMeiwoCaptureState nor a CameraSwitchingToJiongjiongCaptureState; otherwise
        // nothing happens.
        if (mCurrentCaptureState == null
                || (!(mCurrentCaptureState instanceof AbstractMeiwoCaptureState) && 
                        !(mCurrentCaptureState instanceof CameraSwitchingToJiongjiongCaptureState))) {
            if (mPage == null || mPage instanceof EmptyPage) {
                mPage = mMakeupColorEffectFactory.getMakeupColorEffectPage();
            }
            ((MakeupColorEffectPage) mPage).fadeInContent();
        }
    }

    public void hideDoAnimation() {

        // Unlike fading in, fading out creates the page if needed regardless of capture state; the
        // cast relies on mPage then being a MakeupColorEffectPage.
        if (mPage == null || mPage instanceof EmptyPage) {
            mPage = mMakeupColorEffectFactory.getMakeupColorEffectPage();
        }

        ((MakeupColorEffectPage) mPage).fadeOutContent();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
        mPage.onParameterChanged(parameter, setToDevice);
        // The current page sees the parameter first; a null page from the factory means no change.
        Page tempPage = mMakeupColorEffectFactory.get(parameter);
        if (tempPage != null) {
            // Page changed only between pages of different class.
            if (!tempPage.getClass().equals(mPage.getClass())) {

                mPage.pause();
                mPage = tempPage;
                mPage.resume();
            } else if (mPage instanceof MakeupColorEffectPage) {
                mPage.resume();
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        // Stored before forwarding so later show and showDoAnimation calls use this state.
        mCurrentCaptureState = state;
        mPage.onCaptureStateChanged(state);
    }
}
