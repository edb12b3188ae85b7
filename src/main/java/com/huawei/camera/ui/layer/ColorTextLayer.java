/*
 * Forwards layer events to one current page from a ColorTextPageFactory and, on each capture state
 * change, switches to the factory's page for that state when its class differs, pausing the old
 * page first.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.page.ColorTextPageFactory;
import com.huawei.camera.ui.page.Page;

public class ColorTextLayer implements Layer {
    
    private ColorTextPageFactory mFactory;
    private Page mPage;
    
    public ColorTextLayer(ColorTextPageFactory factory) {
        mFactory = factory;
        mPage = mFactory.getEmptyPage();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void onResume() {
        if(mPage != null) {
            mPage.resume();
        }
    }

    @Override
    public void onPause() {
        if(mPage != null) {
            mPage.pause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The page's result is ignored, so this layer never consumes the back key.
        mPage.onBackPressed();
        return false;
    }
    
    @Override
    public void onParameterChanged(Parameter parameter,
            boolean isLocalAdjusted) {
        mPage.onParameterChanged(parameter, isLocalAdjusted);
    }
    
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
        Page tempPage = mFactory.get(state);
        // There is no null check here, so the factory must return a page for every capture state.
        if (!tempPage.getClass().equals(mPage.getClass())) {
            mPage.pause();
            mPage = mFactory.get(state);
            mPage.resume();
        }
    }

    /**
     * Delegates to the factory only; the current page is not touched here.
     */
    public void updateColor() {
        mFactory.updateColor(); 
        
    }

}
