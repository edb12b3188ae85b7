/*
 * Wraps a ModePage for beauty mode and keeps a beauty bar out of the way of other overlays: the
 * zoom, focus and effect-level bars and the QR code view. Lifecycle, parameter and capture-state
 * calls go to the wrapped page. Listener callbacks from the overlays hide the beauty bar when one
 * appears and try to show it again when one goes away. The beauty bar is looked up only in resume,
 * so before the first resume every beauty-bar step is skipped. Listeners are registered in resume
 * and removed in pause, so those two calls are meant to come in pairs.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.component.BeautyBarComponent;
import com.huawei.camera.ui.element.AbstractHwFadeSeekBarPlus;
import com.huawei.camera.ui.element.AbstractHwSeekBar;
import com.huawei.camera.ui.element.EffectLevelBar;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.ui.element.QrCodeView;
import com.huawei.camera.ui.element.ZoomBar;

/**
 * The beauty page.
 */
public class BeautyPage implements AbstractHwFadeSeekBarPlus.OnBarStatusChangedListener,
        AbstractHwSeekBar.OnBarStatusChangedListener, QrCodeView.OnQrCodeViewStatusChangeListener, Page {

    private ModePage mPage;
    private BeautyBarComponent mBeautyBar;
    private ZoomBar mZoomBar;
    private FocusBar mFocusBar;
    private QrCodeView mQrCodeView;
    private EffectLevelBar mEffectLevelBar;

    /**
     * The constructor of BeautyPage.
     * @param page The mode page instance.
     */
    public BeautyPage(ModePage page) {
        mPage = page;
        // The overlay views are fetched once from the wrapped page's view tree, and resume and
        // pause use them without null checks, so the layout must hold all four ids.
        mZoomBar = (ZoomBar) mPage.getView().findViewById(R.id.zoom_bar);
        mFocusBar = (FocusBar) mPage.getView().findViewById(R.id.focus_bar);
        mQrCodeView = (QrCodeView) mPage.getView().findViewById(R.id.qr_code_view);
        mEffectLevelBar = (EffectLevelBar) mPage.getView().findViewById(R.id.effect_level_bar);
    }

    @Override
    public void hide() {
        // The beauty bar is hidden before the page and shown after it, one order being the mirror
        // of the other.
        if (mBeautyBar != null) {
            mBeautyBar.hide();
        }
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
        if (mBeautyBar != null) {
            mBeautyBar.show();
        }
    }

    @Override
    public void resume() {
        mPage.resume();
        // Fetched again on every resume rather than in the constructor, so mBeautyBar stays null
        // until then and hide, show and the overlay callbacks skip it.
        mBeautyBar = (BeautyBarComponent) mPage.getView().findViewById(R.id.beauty_bar);
        if (mBeautyBar != null) {
            mBeautyBar.resume();
        }
        mZoomBar.addBarStatusChangedListener(this);
        mFocusBar.addBarStatusChangedListener(this);
        mQrCodeView.addQrCodeViewStatusChangeListener(this);
        mEffectLevelBar.addBarStatusChangedListener(this);
    }

    @Override
    public void pause() {
        mZoomBar.removeBarStatusChangedListener(this);
        mFocusBar.removeBarStatusChangedListener(this);
        mQrCodeView.removeQrCodeViewStatusChangeListener(this);
        mEffectLevelBar.removeBarStatusChangedListener(this);
        mPage.pause();
    }

    @Override
    public void onParameterChanged(Parameter param, boolean fromUser) {
        mPage.onParameterChanged(param, fromUser);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    @Override
    public void onShow(View view) {
        if (mBeautyBar != null) {
            mBeautyBar.hide();
        }
    }

    @Override
    public void onHide(View view) {
        showBeautyBar();
    }

    @Override
    public void onQrCodeViewShow() {
        if (mBeautyBar != null) {
            mBeautyBar.hide();
        }
    }

    @Override
    public void onQrCodeViewHide() {
        showBeautyBar();
    }

    private void showBeautyBar() {
        // The bar comes back only when the zoom bar, focus bar and QR code view are all off
        // screen, so closing one overlay while another is still up leaves it hidden; isShown is
        // also false when any ancestor is hidden.
        if (!mZoomBar.isShown() && !mFocusBar.isShown() && mBeautyBar != null && !mQrCodeView.isShown()) {
            mBeautyBar.show();
        }
    }

    @Override
    public void onFadeSeekBarShow(View view) {
        if (mBeautyBar != null) {
            mBeautyBar.hide();
        }
    }

    @Override
    public void onFadeSeekBarHide(View view) {
        showBeautyBar();
    }
}
