package com.huawei.camera.ui.layer;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.page.ColorEffectFactory;
import com.huawei.camera.ui.page.ColorEffectPage;
import com.huawei.camera.ui.page.EmptyPage;
import com.huawei.camera.ui.page.Page;

/**
 * Shows a color effect page that appears either through a parameter change, when the factory maps
 * a parameter to a page of another class, or lazily through the fade animations. It builds its own
 * factory and starts on an empty page; pause releases a color effect page, and
 * restoreColorEffectShownState swaps it back for a resumed empty page.
 */
public class ColorEffectLayer implements Layer {

    private ColorEffectFactory mColorEffectFactory;
    
    private Page mPage;

    public ColorEffectLayer(ViewInflater viewInflater,
            CameraContext cameraContext) {
        mColorEffectFactory = new ColorEffectFactory(viewInflater, cameraContext);
        mPage = new EmptyPage(null);
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void hide() {
        mPage.hide();
    }
    
    public boolean isEffectShow() {
        if(mPage instanceof ColorEffectPage) {
            return ((ColorEffectPage) mPage).isShow();
        }
        return false;
    }
    
    public void restoreColorEffectShownState() {
        if(mPage instanceof ColorEffectPage) {
            mPage.pause();
            mPage = mColorEffectFactory.getEmptyPage();
            mPage.resume();
        }
    }

    @Override
    public void onResume() {
        mPage.show();
    }

    @Override
    public void onPause() {
        // Only a color effect page is paused and released; an empty page is left as is, and mPage
        // is not replaced here.
        if(mPage instanceof ColorEffectPage) {
            mPage.pause();
            ((ColorEffectPage) mPage).release();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    public void showDoAnimation() {
        // The page is created on first use, so fading in works even when no parameter change has
        // set it; the cast below relies on mPage then being a ColorEffectPage.
        if(mPage == null || mPage instanceof EmptyPage) {
            mPage = mColorEffectFactory.getColorEffectPage();
        }
        ((ColorEffectPage) mPage).fadeInContent();
    }
    
    public void hideDoAnimation() {
        
        if(mPage == null || mPage instanceof EmptyPage) {
            mPage = mColorEffectFactory.getColorEffectPage();
        }
        
        ((ColorEffectPage) mPage).fadeOutContent();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
        mPage.onParameterChanged(parameter, setToDevice);
        Page tempPage = mColorEffectFactory.get(parameter);
        if (tempPage != null) {
            // Page changed only between pages of different class.
            if (!tempPage.getClass().equals(mPage.getClass())) {

                mPage.pause();
                mPage = tempPage;
                mPage.resume();
            } else if (mPage instanceof ColorEffectPage) {
                // The factory's page has the same class and is a color effect page: the current
                // instance is kept and only resumed again.
                mPage.resume();
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

}
