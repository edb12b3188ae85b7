/*
 * Shows the meiwo settings menu: a toggle for the meiwo switch plus two entries that open the face
 * registration page and the parameter page through the shared BeautyMeCommand. Views are looked up
 * when inflation finishes, and init must then run before any click or toggle change, since the
 * listeners read the context, state, switch and commander fields it sets. Turning the toggle on
 * persists and applies the switch and tells the menu configuration service. If beauty me is
 * supported and no face is registered yet, the tips page opens instead and the toggle is turned
 * back off.
 */
package com.huawei.camera2.function.meiwo;

import com.huawei.camera.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.ui.menu.item.ToggleButtonMenuItem;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * settings sub menu of beautyme
 */
public class MeiwoSettingsSubMenu extends LinearLayout {
    /**
     * Visible only while the switch is on; both update and the toggle listener keep it in step.
     */
    private View mControlView;
    private TextView mRegisterFaceView;
    private TextView mSetSFBParameterView;
    private ToggleButtonMenuItem mToggleItem;

    private BeautyMeStateParameter mStateParam;
    private MeiwoSwitchParameter mSwitchParam;
    private IMeiwoContext mMeiwoContext;
    private MenuConfigurationService menuConfigurationService;
    private UserActionService.ActionCallback userActionCallback;
    private BeautyMeCommand mCommander;

    private OnClickListener mRegisterFaceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the back camera this sends Switch2Front, which makes the commander call
            // switch2FrontBeauty and show no page.
            if (!mMeiwoContext.isFrontCamera()) {
                mMeiwoContext.getCommander().sendCommand("Switch2Front");
            } else {
                mMeiwoContext.getCommander().sendCommand("RegisterFace");
                // The edit-user-info action is reported only when the register page is actually
                // opened.
                userActionCallback.onAction(UserActionService.UserAction.ACTION_MEIWO_EDIT_USER_INFO, null);
            }
        }
    };

    private OnClickListener mSetSFBParameterListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state defaults to 1 when nothing is stored, so before a face is registered
            // (state below 2) this click does nothing.
            if (mStateParam.getBeautyMeState() >= 2) {
                mCommander.sendCommand("SetMeiwoParameter");
            }
        }
    };

    public MeiwoSettingsSubMenu(Context context) {
        super(context);
    }

    public MeiwoSettingsSubMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeiwoSettingsSubMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeiwoSettingsSubMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mControlView = findViewById(R.id.control_container);
        mRegisterFaceView = (TextView) findViewById(R.id.register_face);
        mSetSFBParameterView = (TextView) findViewById(R.id.set_sfb_parameter);

        // Unlike the two entry views, the toggle is used without a null check, so the layout must
        // contain it.
        mToggleItem = (ToggleButtonMenuItem) this.findViewById(R.id.item_meiwo);
        mToggleItem.setIcon(null);
        mToggleItem.setTitle(getContext().getString(R.string.beautyme_title));
    }

    /**
     * Binds the sub menu to the meiwo context and its services, wires its views and shows the current values.
     *
     * @param meiwoContext context of the meiwo plugin
     * @param configurationService menu configuration service told about switch changes
     * @param actionCallback callback told about user actions
     */
    public void init(IMeiwoContext meiwoContext, MenuConfigurationService configurationService,
            UserActionService.ActionCallback actionCallback) {
        mMeiwoContext = meiwoContext;
        mStateParam = meiwoContext.getStateParameter();
        mSwitchParam = meiwoContext.getSwitchParameter();
        mCommander = meiwoContext.getCommander();
        menuConfigurationService = configurationService;
        userActionCallback = actionCallback;
        if (mRegisterFaceView != null) {
            mRegisterFaceView.setOnClickListener(mRegisterFaceListener);
        }
        if (mSetSFBParameterView != null) {
            mSetSFBParameterView.setOnClickListener(mSetSFBParameterListener);
        }
        // Makes the toggle and control area match the stored switch value as soon as the menu is
        // bound.
        update();
    }

    /**
     * Shows the stored switch value; the toggle is set without its listener firing.
     */
    public void update() {
        if (mSwitchParam == null || mToggleItem == null) {
            return;
        }
        boolean isOn = "on".equals(mSwitchParam.get());
        // Detaching the listener keeps setChecked from firing onCheckedChanged, which would write
        // the value back and notify the configuration service again.
        mToggleItem.setOnCheckedChangeListener(null);
        mToggleItem.setChecked(isOn);
        mToggleItem.setOnCheckedChangeListener(mEnableOnCheckedChangeListener);
        if (mControlView != null) {
            mControlView.setVisibility(isOn ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private boolean isRegisteringFace() {
        // True while the last command sent was RegisterFace, so switching on during registration
        // is not sent back to the tips page.
        return "RegisterFace".equals(mCommander.getCommand());
    }

    protected boolean hasNotRegisterFace() {
        // With beauty me supported, state 1 gives true and state 2 gives false; when unsupported
        // it is always false.
        return BeautyMeImpl.instance().isBeautyMeSupported() && mStateParam.getBeautyMeState() < 2;
    }

    private boolean hasShowTips() {
        if (BeautyMeImpl.instance().isBeautyMeSupported()) {
            // Over the integers this is just the negation of the state test in hasNotRegisterFace,
            // so with support both checks agree.
            return mStateParam.getBeautyMeState() > 1;
        }
        return false;
    }

    private void gotoMeiWoTipsPage() {
        mCommander.sendCommand("MeiwoTips");
    }

    private CompoundButton.OnCheckedChangeListener mEnableOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("MeiwoExtension", "isChecked:" + isChecked);
            // Example: supported, state 1, last command MeiwoTips gives the tips page; state 2
            // falls to the else branch and switches on.
            if (isChecked && !hasShowTips() && hasNotRegisterFace() && !isRegisteringFace()) {
                // switched on before tips were shown and face registered: show the tips page
                gotoMeiWoTipsPage();
                // The toggle is turned back off, so the switch value is neither persisted nor
                // reported in this branch.
                HandlerThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // reset the toggle without triggering this listener
                        mToggleItem.setOnCheckedChangeListener(null);
                        mToggleItem.setChecked(false);
                        mToggleItem.setOnCheckedChangeListener(mEnableOnCheckedChangeListener);
                    }
                });
            } else {
                if (mControlView != null) {
                    mControlView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                }
                // set persists the value, applies it as the face meiwo capture key (1 or 0) and
                // notifies listeners, but only when the value differs from the current one.
                mSwitchParam.set(isChecked ? "on" : "off");

                // The change is reported only when the service also implements the configuration
                // listener.
                if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
                    ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                        .onConfigurationChanged(1, "meiwo_extension",
                                isChecked ? "on" : "off");
                }
            }
        }
    };
}
