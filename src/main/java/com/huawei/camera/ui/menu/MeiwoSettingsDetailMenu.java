/*
 * Detail page of a menu. A switch stores "on" or "off" in MeiwoSettingsParameter and shows or
 * hides the control area. Two actions each set BeautyMeParameter to a named state and then close
 * the menu. The saved integer "beauty_me_register_state" in ComboPreferences decides the register
 * label, the dimming of the second action and whether that action responds; values of 2 and above
 * count as registered. updateView uses the fields that initView fills from the inflated layout.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.model.parameter.menu.MeiwoSettingsParameter;
import com.huawei.camera.ui.UiManager;

public class MeiwoSettingsDetailMenu extends AbstractMenuView {

    private View mControlView;
    private TextView mRegisterFaceView;
    private TextView mSetSFBParameterView;

    public MeiwoSettingsDetailMenu(Context context, MenuPreference preferences) {
        super(context, preferences);
    }

    /**
     * Saves the switch state and applies it at once. When the switch is turned on while no face is
     * registered and no registration is already running, it sends the user to the tips page.
     */
    private CompoundButton.OnCheckedChangeListener mEnableOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MeiwoSettingsParameter parameter = mCameraContext
                    .getParameter(MeiwoSettingsParameter.class);
            parameter.set(isChecked ? "on" : "off");
            mCameraContext.setParameter(parameter, true);
            if (null != mControlView) {
                mControlView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            }
            if (isChecked && hasNotRegisterFace() && !isRegisteringFace()) {
                gotoMeiWoTipsPage();
            }
        }
    };

    /**
     * True while BeautyMeParameter holds the "RegisterFace" state that the register button sets.
     */
    private boolean isRegisteringFace() {
        return "RegisterFace"
                .equals(mCameraContext.getParameter(BeautyMeParameter.class).get());
    }
    
    /**
     * Returns false whenever BeautyMe is unsupported. Otherwise it reports a saved state below 2,
     * and a state that was never saved reads as 0, which counts as not registered.
     */
    protected boolean hasNotRegisterFace() {
        if(BeautyMeImpl.instance().isBeautyMeSupported()){
            ComboPreferences  preferences = ComboPreferences.get(mCameraContext.getActivity());

            return preferences
                    .getInt("beauty_me_register_state", 0) < 2;
        }else{
            return false;
        }
    }
    
    /**
     * Switches BeautyMeParameter to "MeiwoTips" with its close button hidden, applies it and then
     * closes the menu.
     */
    private void gotoMeiWoTipsPage(){
        final BeautyMeParameter parameter = mCameraContext
                .getParameter(BeautyMeParameter.class);
        parameter.set("MeiwoTips");
        parameter.setNeedShowCloseButton(false);
        mCameraContext.setParameter(parameter, true);
        mExitCaptureMenuRunnable.run();
    }

    private View.OnClickListener mRegisterFaceListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            BeautyMeParameter parameter = mCameraContext.getParameter(BeautyMeParameter.class);
            parameter.set("RegisterFace");
            mCameraContext.setParameter(parameter, true);
            mExitCaptureMenuRunnable.run();
        }
    };

    /**
     * Acts only once registration is done; while the state is below 2 the click does nothing,
     * matching the dimmed text set in updateView.
     */
    private View.OnClickListener mSetSFBParameterListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            ComboPreferences preferences = ComboPreferences.get(mCameraContext.getActivity());
            int state = preferences.getInt("beauty_me_register_state", 0);
            if (state >= 2) {//registration done
                BeautyMeParameter parameter = mCameraContext.getParameter(BeautyMeParameter.class);
                parameter.set("SetMeiwoParameter");
                mCameraContext.setParameter(parameter, true);
                mExitCaptureMenuRunnable.run();
            }
        }
    };

    /**
     * Closes the menu through the activity's UiManager and does nothing if that manager is null.
     */
    private Runnable mExitCaptureMenuRunnable = new Runnable() {

        @Override
        public void run() {
            CameraActivity cameraActivity = (CameraActivity) mCameraContext.getActivity();
            UiManager uiManager = cameraActivity.getUiManager();
            if (uiManager != null) {
                uiManager.hideMenu();
            }
        }
    };

    @Override
    protected View inflate(Context arg0) {
        // Inflated with a null root, so the layout's root attributes are not resolved against any
        // parent.
        return LayoutInflater.from(arg0).inflate(R.layout.menu_listview_beauty_me_detail, null);
    }

    @Override
    protected void initView(View arg0) {
        mControlView = arg0.findViewById(R.id.mlv_beauty_me_control);
        mRegisterFaceView = (TextView) arg0.findViewById(R.id.mlv_beauty_me_register_face);
        mSetSFBParameterView = (TextView) arg0
                .findViewById(R.id.mlv_beauty_me_set_single_face_beauty);
    }

    @Override
    protected void updateView(View arg0, boolean arg1) {
        Parameter parameter = mCameraContext.getParameter(MeiwoSettingsParameter.class);
        Switch enableSwitch = (Switch) arg0.findViewById(R.id.mlv_beauty_me_enable);
        // Without the switch in this view, the method returns before any listener or label is set.
        if (enableSwitch == null) {
            return;
        }
        // Any value other than "off", including null, shows the switch as checked.
        enableSwitch.setChecked(!"off".equals(parameter.get()));
        if (null != mControlView) {
            mControlView.setVisibility(enableSwitch.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }
        // The listener is attached after setChecked, so that call does not write the parameter
        // back when no listener was attached before.
        enableSwitch.setOnCheckedChangeListener(mEnableOnCheckedChangeListener);
        ComboPreferences preferences = ComboPreferences.get(mCameraContext.getActivity());
        int state = preferences.getInt("beauty_me_register_state", 0);
        // Alpha 85 of 255 dims the text while registration is incomplete (state below 2); state 2
        // or higher gives opaque white.
        mSetSFBParameterView.setTextColor(Color.argb(state < 2 ? 85 : 255, 255, 255, 255));
        mRegisterFaceView.setOnClickListener(mRegisterFaceListener);
        int id = state < 2 ? R.string.preference_beauty_me_register
                : R.string.preference_beauty_me_register_again;
        mRegisterFaceView.setText(id);
        // The content description is set to the same string as the label, so accessibility reads
        // the current register or register-again text.
        mRegisterFaceView.setContentDescription(mRegisterFaceView.getResources().getString(id));
        mSetSFBParameterView.setOnClickListener(mSetSFBParameterListener);
    }
}
