/*
 * Shows and hides a makeup colour-effect list over the camera preview and coordinates it with the
 * zoom, focus and beauty bars and the QR code view found in the same root view. The layout is
 * inflated lazily by the first fadeInContent(), where init() looks up those components and
 * registers this page as a listener on the focus bar, zoom bar and QR code view. fadeOutContent()
 * animates the content away and, when the animation ends, release() unregisters those listeners,
 * removes the layout and clears mLayout, so the next fadeInContent() inflates again. A bar or the
 * QR code view being shown hides the list; preview state with makeup mode on shows it.
 */
package com.huawei.camera.ui.page;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.FrontTimerState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.TimerState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.MakeupEffectParameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.component.BeautyBarComponent;
import com.huawei.camera.ui.element.AbstractHwSeekBar;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.ui.element.QrCodeView;
import com.huawei.camera.ui.element.ZoomBar;
import com.huawei.camera.ui.menu.MakeupColorEffectMenu;
import com.huawei.camera.util.UIUtil;

public class MakeupColorEffectPage implements AbstractHwSeekBar.OnBarStatusChangedListener,QrCodeView.OnQrCodeViewStatusChangeListener,Page{
    public static final int ANIMATION_DURATION = 500;
    public static final float ANIMATION_ITEM_MOVE_DURATION = 0.035f;
    public static final int ANIMATION_MOVE = 44;
    private ViewInflater mViewInflater;
    private View mLayout;
    private MakeupColorEffectMenu mMakeupColorEffectMenu;
    private ZoomBar mZoomBar;
    private FocusBar mFocusBar;
    private BeautyBarComponent mBeautyBar;
    private QrCodeView mQrCodeView;
    /**
     * Read once from the camera context at construction; onCaptureStateChanged compares its makeup
     * mode state with "on".
     */
    protected MakeupEffectParameter mMakeupEffectParameter = null;
    public MakeupColorEffectPage(ViewInflater viewInflater, CameraContext cameraContext) {
        mViewInflater = viewInflater;
        mMakeupEffectParameter = cameraContext.getParameter(MakeupEffectParameter.class);
    }

    @Override
    public void hide() {
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (mLayout != null) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only once the layout exists, hiding the beauty, focus and zoom bars before making the
     * list visible.
     */
    @Override
    public void resume() {
        if (mLayout != null) {
            hideBar();
            show();
        }
    }

    @Override
    public void pause() {
        hide();
    }

    public boolean isShow() {
        return mLayout != null && mLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onParameterChanged(Parameter param, boolean isFromUI) {

    }

    /**
     * Both checks run: a timer state hides the list, a PreviewState with makeup mode "on" shows
     * it, and any other state leaves visibility as it is; show() does nothing while mLayout is
     * null.
     */
    @Override
    public void onCaptureStateChanged(CaptureState state) {
        if (state instanceof FrontTimerState
                || state instanceof TimerState) {
            hide();
        }
        if ("on".equals(mMakeupEffectParameter.getMakeupModeState()) && (state instanceof PreviewState)) {
            show();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called when a focus or zoom bar reports it is shown; the visible list is hidden in response.
     */
    @Override
    public void onShow(View view) {
        if (isShow()) {
            hide();
        }
    }

    /**
     * When a bar hides while the list is visible, every bar, the beauty bar included, is hidden
     * again.
     */
    @Override
    public void onHide(View view) {
        if (isShow()) {
            hideBar();
        }
    }
    @Override
    public void onQrCodeViewShow() {
        if (isShow()) {
            hide();
        }
    }
    @Override
    public void onQrCodeViewHide() {

    }
    /**
     * The bars and QR view are looked up through the root view because they lie outside the
     * inflated layout; the casts and listener calls assume every id is present. Listeners added
     * here are removed in release().
     */
    private void init() {
        mLayout = mViewInflater.inflate(R.layout.makeup_colour_effect_layout);
        mMakeupColorEffectMenu = (MakeupColorEffectMenu) mLayout.findViewById(R.id.makeup_colour_effect_listview);
        mZoomBar = (ZoomBar) mLayout.getRootView().findViewById(R.id.zoom_bar_component);
        mBeautyBar = (BeautyBarComponent)mLayout.getRootView().findViewById(R.id.beauty_bar);
        RelativeLayout.LayoutParams paramsBeautyBar = (RelativeLayout.LayoutParams) mBeautyBar.getLayoutParams();
        // setMargins takes pixels, so this sets a fixed bottom margin in pixels on the beauty bar.
        paramsBeautyBar.setMargins(0, 0, 0, 740);
        mBeautyBar.setLayoutParams(paramsBeautyBar);
        mQrCodeView = (QrCodeView)mLayout.getRootView().findViewById(R.id.qrcode_view);
        mFocusBar = (FocusBar) mLayout.getRootView().findViewById(R.id.focus_bar_component);
        mFocusBar.addBarStatusChangedListener(this);
        mZoomBar.addBarStatusChangedListener(this);
        mQrCodeView.addQrCodeViewStatusChangeListener(this);
    }
    /**
     * Does nothing unless the layout exists, is visible and the menu is set. The whole layout
     * fades from opaque to transparent over ANIMATION_DURATION ms while the list runs its outgoing
     * layout animation; teardown waits for the listener.
     */
    public void   fadeOutContent(){
        if (mLayout == null || !isShow() || mMakeupColorEffectMenu == null) {
            return;
        }
        AlphaAnimation animation = UIUtil.alphaAnimation(1f, 0f, ANIMATION_DURATION, R.anim.type_menu_header_show);
        animation.setAnimationListener(getListViewFadeOutListener());
        mLayout.startAnimation(animation);

        mMakeupColorEffectMenu.getListView().setLayoutAnimation(UIUtil.getLayoutAnimationController(false));
        mMakeupColorEffectMenu.getListView().startLayoutAnimation();
    }
    private Animation.AnimationListener getListViewFadeOutListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //do nothing;
            }

            // Releasing only at animation end lets the fade finish before the layout is removed;
            // the beauty bar is then shown unless a zoom or focus bar is shown.
            @Override
            public void onAnimationEnd(Animation animation) {
                release();
                showBeautyBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //do nothing;
            }
        };
    }
    /**
     * The first call inflates through init() with no entry animation; later calls reload the menu
     * and run the incoming layout animation, returning without showing if the list view is null.
     */
    public void fadeInContent(){
        if (mLayout == null) {
            init();
        } else {
            mMakeupColorEffectMenu.reload();
            if (mMakeupColorEffectMenu.getListView() == null) {
                return;
            }
            mMakeupColorEffectMenu.getListView().setLayoutAnimation(UIUtil.getLayoutAnimationController(true));
            mMakeupColorEffectMenu.getListView().startLayoutAnimation();
        }
        show();
    }

    /**
     * Dereferences the bars and QR view set by init(), so it relies on init() having run. Clearing
     * mLayout makes isShow() false and makes the next fadeInContent() inflate anew.
     */
    public void release() {
        mFocusBar.removeBarStatusChangedListener(this);
        mZoomBar.removeBarStatusChangedListener(this);
        mQrCodeView.removeQrCodeViewStatusChangeListener(this);
        mViewInflater.remove(mLayout);
        mLayout = null;
        mMakeupColorEffectMenu = null;
    }
    private void showBeautyBar() {
        if (!mZoomBar.isShown() && !mFocusBar.isShown() && mBeautyBar != null) {
            mBeautyBar.show();
        }
    }
    private void hideBar() {
        if ( mBeautyBar != null) {
            mBeautyBar.hide();
        }
        if (mFocusBar != null && mFocusBar.isShown()) {
            mFocusBar.hide();
        }
        if (mZoomBar != null && mZoomBar.isShown()) {
            mZoomBar.hide();
        }
    }
}
