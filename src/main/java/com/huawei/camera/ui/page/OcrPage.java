/*
 * Drives the translate mode by changing a shared ModePage. resume hides the viewfinder frame and
 * the bottom buttons, adds the OCR controls the first time, and re-attaches them later if they
 * were detached. It also wires the swap button, which exchanges the source and target languages.
 * pause undoes this: it shows the frame, bottom buttons and shutter again and removes and pauses
 * the controls. Parameter and capture-state events go straight to the ModePage, and back presses
 * are never consumed.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.OcrDestLangParameter;
import com.huawei.camera.model.parameter.menu.OcrSourceLangParameter;
import com.huawei.camera.ui.component.ocr.OcrComponent;

/**
 *
 * Page for translate mode.
 */
public class OcrPage implements Page {

    private ModePage mPage;
    private OcrComponent mOcrComponent;
    private CameraContext mCameraContext;

    public OcrPage(ModePage page) {
        mPage = page;
        mCameraContext = page.getUiManager().getCameraContext();
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void resume() {
        mPage.getUiManager().hideViews(R.id.view_finder_frame);
        // The component is built on the first resume and reused afterwards. Because pause removes
        // it from the page, its parent is null on the next resume, and it is added back then.
        if (mOcrComponent == null) {
            mOcrComponent = (OcrComponent) mPage.add(R.layout.ocr_controls,
                    R.id.ocr_controls);
            // The preview background layer is added only with the first creation of the component.
            mPage.add(R.id.preview_background_layer);
        } else {
            if (mOcrComponent.getParent() == null) {
                mPage.addView(mOcrComponent);
            }
        }
        mOcrComponent.resume();
        mPage.hide(R.id.bottom_button_groups);
        // The click listener is set again on every resume and replaces the previous one.
        mOcrComponent.findViewById(R.id.translate_language_change)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        OcrSourceLangParameter sourceLang = mCameraContext.getParameter(OcrSourceLangParameter.class);
                        OcrDestLangParameter distLang = mCameraContext.getParameter(OcrDestLangParameter.class);
                        // The old source value is kept before overwriting. For example, source
                        // "en" and target "fr" become source "fr" and target "en"; both are then
                        // committed with refresh true.
                        String sourceAdapterValue = sourceLang.get();
                        sourceLang.set(distLang.get());
                        distLang.set(sourceAdapterValue);
                        mCameraContext.setParameter(distLang, true);
                        mCameraContext.setParameter(sourceLang, true);
                    }
                });
    }

    @Override
    public void pause() {
        mPage.getUiManager().showViews(R.id.view_finder_frame);
        mPage.remove(R.id.ocr_controls);
        // Only resume assigns mOcrComponent, so pause needs at least one earlier resume.
        mOcrComponent.pause();
        mPage.show(R.id.bottom_button_groups);
        mPage.show(R.id.shutter_button);
    }

    @Override
    public void onParameterChanged(Parameter param, boolean refresh) {
        mPage.onParameterChanged(param, refresh);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
