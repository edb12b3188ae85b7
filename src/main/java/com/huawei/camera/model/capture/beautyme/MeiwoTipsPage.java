/*
 * Tips page shown before BeautyMe starts, with a start button and a shut button. Start records the
 * tips preference, turns the Meiwo setting on and moves BeautyMeParameter to RegisterFace. Shut,
 * like the back key, records the same preference, sets BeautyMeParameter to None and turns the
 * Meiwo setting off, without the base page's dialog. resume and pause post different values to
 * UiDisplayEventParameter and toggle the layout's visibility.
 */
package com.huawei.camera.model.capture.beautyme;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.model.parameter.menu.MeiwoSettingsParameter;
import com.huawei.camera.ui.ViewInflater;

public class MeiwoTipsPage extends AbstractMeiwoPage  {
    private ViewInflater mInflater;
    private View mLayout;
    private View mStartBeautyButton;
    private View mShutBeautyButton;

    public MeiwoTipsPage(ViewInflater inflater, CameraContext context) {
        super(context);
        mInflater = inflater;
        mCameraContext = context;

        // The layout is inflated once, here, so the buttons found below always belong to this one
        // view.
        mLayout = mInflater.inflate(2130903048);
        mShutBeautyButton = mLayout.findViewById(R.id.beauty_me_tips_shut_beauty_button);
        mStartBeautyButton = mLayout.findViewById(R.id.beauty_me_tips_start_beauty_button);
        initializeButtonAction();
    }

    private void initializeButtonAction() {
        // BeautyMeParameter is fetched once, while the listeners are set up, and the start handler
        // captures it; later clicks all reuse that instance.
        final BeautyMeParameter beautyParameter = mCameraContext.getParameter(BeautyMeParameter.class);

        mShutBeautyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shut button goes through the overridden onBackPressed, so it acts exactly
                // like the back key.
                onBackPressed();
            }
        });

        mStartBeautyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmBeautyMeTips();
                openMeiwo();
                beautyParameter.set("RegisterFace");
                mCameraContext.setParameter(beautyParameter, true);
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
        if (mLayout != null) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resume() {
        Parameter uiDisplayParameter = mCameraContext.getParameter(UiDisplayEventParameter.class);
        if (uiDisplayParameter != null) {
            uiDisplayParameter.set(1);
            mCameraContext.setParameter(uiDisplayParameter, true);
        }

        // Close-button visibility is read again from BeautyMeParameter on every resume instead of
        // being fixed at construction.
        initializeButtonLayout();
        show();
    }

    @Override
    public void pause() {
        Parameter uiDisplayParameter = mCameraContext.getParameter(UiDisplayEventParameter.class);
        if (uiDisplayParameter != null) {
            uiDisplayParameter.set(2);
            mCameraContext.setParameter(uiDisplayParameter, true);
        }
        // super.pause is empty; the hide call that follows also re-enables zoom control through
        // the base class.
        super.pause();
        hide();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean userThread) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState oldState) {
    }

    @Override
    public View getView() {
        return mLayout;
    }

    /**
     * Replaces the base dialog flow: back is handled at once and is always consumed.
     */
    @Override
    public boolean onBackPressed() {
        confirmBeautyMeTips();
        positiveBackPressed();
        closeMeiwo();
        return true;
    }

    private void closeMeiwo() {
        MeiwoSettingsParameter meiwoParameter = mCameraContext.getParameter(MeiwoSettingsParameter.class);
        meiwoParameter.set("off");
        mCameraContext.setParameter(meiwoParameter);
    }

    private void openMeiwo() {
        MeiwoSettingsParameter meiwoParameter = mCameraContext.getParameter(MeiwoSettingsParameter.class);
        meiwoParameter.set("on");
        mCameraContext.setParameter(meiwoParameter);
    }

    private void confirmBeautyMeTips() {
        ComboPreferences preferences = ComboPreferences.get(mCameraContext.getActivity());
        // Both the start path and the shut path write 1 to this preference.
        preferences.writeInt("beauty_me_register_state", 1);
    }

    private void initializeButtonLayout() {
        BeautyMeParameter parameter = mCameraContext.getParameter(BeautyMeParameter.class);
        View shutBeatyLayout = mLayout.findViewById(R.id.beauty_me_tips_shut_beauty_layout);
        // Only the shut layout is toggled; the start button's visibility is not touched here.
        shutBeatyLayout.setVisibility(parameter.needShowCloseButton() ? View.VISIBLE : View.GONE);
    }
}
