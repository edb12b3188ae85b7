/*
 * Wraps RegisterFaceComponent as a meiwo view. The constructor inflates the layout, sets the step
 * count to 1 or 3 depending on isCasioMeiwoSupported, and hands the context and bus to the
 * component. resume and pause register or unregister this view for orientation events, show or
 * hide the component on the main thread, and forward the lifecycle call. The forwarded component
 * call runs on the caller's thread, not inside the posted show or hide.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import com.huawei.camera.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.squareup.otto.Subscribe;

/**
 * Class RegisterFaceView deals with view on register mode.
 */
public class RegisterFaceView extends AbstractMeiwoView {
    private Bus mBus;
    private RegisterFaceComponent mRegisterFaceComponent;

    public RegisterFaceView(IMeiwoContext meiwoContext, final Bus bus) {
        super(meiwoContext);
        mBus = bus;
        LayoutInflater inflater = (LayoutInflater) meiwoContext.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the host attaches it through getView.
        mRegisterFaceComponent = (RegisterFaceComponent) inflater.inflate(R.layout.meiwo_beautyme_view_register, null);
        if (meiwoContext.isCasioMeiwoSupported()) {
            mRegisterFaceComponent.setRegisterFaceNum(1);
        } else {
            mRegisterFaceComponent.setRegisterFaceNum(3);
        }
        mRegisterFaceComponent.setContext(meiwoContext, bus);
    }

    /**
     * Visibility is changed on the main thread, while the component's pause, called right after,
     * runs on the current thread.
     */
    private void hide() {
        if (mBus != null) {
            mBus.unregister(this);
        }

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mRegisterFaceComponent != null) {
                    mRegisterFaceComponent.onHide();
                }
            }
        });
    }

    private void show() {
        if (mBus != null) {
            mBus.register(this);
        }

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mRegisterFaceComponent != null) {
                    mRegisterFaceComponent.onShow();
                }
            }
        });
    }

    @Override
    public void resume() {
        show();
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.resume();
        }
    }

    @Override
    public void pause() {
        hide();
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.pause();
        }
    }

    @Override
    public View getView() {
        return mRegisterFaceComponent;
    }

    @Override
    public boolean isHideOnPause() {
        return false;
    }

    @Override
    public void onVisibilityChanged(int visibility) {

    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    @Override
    public int getPositiveButtonResId() {
        return R.string.meiwo_register_save;
    }

    @Override
    public void setOrientation(int angle, boolean animation) {
        orientation = angle;
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(angle, animation);
        }
    }

    @Override
    public boolean canAcceptEvent() {
        return true;
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // Events carrying -1, or arriving on devices where rotation is unsupported, are ignored.
        // On landscape products the angle is shifted by +90 modulo 360 and then passed minus 90.
        // For example, 270 becomes 0 and is passed as -90, and 0 becomes 90 and is passed as 0.
        // setOrientation then overwrites orientation with the passed angle.
        if (event != null && event.getOrientationChanged() != -1 && CustomConfigurationUtil.isSupportRotation()) {
            orientation = event.getOrientationChanged();
            orientation = CustomConfigurationUtil.isLandScapeProduct() ? (orientation + 90) % 360 : orientation;
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                setOrientation(orientation - 90, true);
            } else {
                setOrientation(orientation, true);
            }
        }
    }
}
