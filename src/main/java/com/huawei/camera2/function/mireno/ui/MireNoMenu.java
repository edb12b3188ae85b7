/*
 * Builds the settings-menu entry for voice capture: a one-line item that shows on or off, and a
 * sub menu with an enable switch, a back arrow and a radio list of capture modes. The switch and
 * the list keep their state in mMireNoSwitch and mMireNoSwitchDetail. These are read from
 * MireNoParameter at construction, on attach and when the camera id changes, and written back
 * through MireNoParameter on mHandler rather than inside the UI callback. attach pushes the cached
 * state into the switch, the main item text and the list's checked row on the main thread.
 */
package com.huawei.camera2.function.mireno.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.function.mireno.parameter.MireNoModeParameter;
import com.huawei.camera2.function.mireno.parameter.MireNoModeParameter.MireNoMode;
import com.huawei.camera2.function.mireno.parameter.MireNoParameter;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.list.RadioListMenu;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * the menu for Voice Capture.
 */

public class MireNoMenu implements MireNoParameter.OnCameraIdChanged {
    private static final String TAG = "OSGI_NCAM_" + MireNoMenu.class.getSimpleName();
    private MireNoModeParameter mModeParam;
    private MireNoParameter mParam;
    private Context mContext;
    private PluginContext mPluginContext;
    private SingleLineMenuItem mMainMenu;
    private RadioListMenu mExtendedSubMenu;
    private LinearLayout mSubMenu;
    private UiElement mMireNoMenu;
    private UiElement mMireNoShutterButton;
    private MireNoSwitch mMireNoSwitchButton;//title name and the voice capture switch
    /**
     * Switch state as the strings "on" or "off"; anything but exactly "on", null included, reads
     * as off.
     */
    private String mMireNoSwitch;
    /**
     * Compared against getModeValue results to pick the checked row in the mode list.
     */
    private String mMireNoSwitchDetail;//the detail voice capture mode
    private List<UiElement> mUIElements;
    private ImageView mImageViewBack;
    /**
     * Runs parameter writes outside the UI callbacks; its looper comes from
     * HandlerThreadUtil.getLooper().
     */
    private Handler mHandler;
    /**
     * Last id passed to onCameraIdChanged, used only for reporting; it stays 0 until the first
     * callback.
     */
    private int mCameraId;
    private ShutterButton mShutterButtonView;

    /**
     * The switch is made unclickable here and re-enabled on the main thread only after the posted
     * write has run, so a second toggle cannot start before the first value is stored.
     */
    private CompoundButton.OnCheckedChangeListener mMireNoSwitchButtonCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final CompoundButton button = buttonView;
                    button.setClickable(false);
                    mMireNoSwitch = isChecked ? "on" : "off";
                    Log.d(TAG, "onCheckedChanged() mMireNoSwitch = " + mMireNoSwitch);
                    ReporterWrap.reportMireNoSetting("voice_capture_extension", mMireNoSwitch, mCameraId);
                    // The mode list shows only when there is more than one supported value and the
                    // switch is on; for example, two values with the switch off hides it.
                    setVisibility(mExtendedSubMenu, mModeParam.getSupportedValues().size() > 1 && isChecked);
                    mMainMenu.setCurrentValue(getCurrentValue());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mParam.writeValue(mMireNoSwitch);
                            // Turning off also writes "true" as the start-failure toast value;
                            // turning on leaves that value untouched.
                            if ("off".equals(mMireNoSwitch)) {
                                mParam.writeShowStartFailureToastValue("true");
                            }
                            HandlerThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    button.setClickable(true);
                                }
                            });
                        }
                    });
                    mMireNoSwitchButton.setDividerVisibility(isChecked);
                }
            };

    /**
     * Requires mContext to be an Activity, otherwise the cast throws.
     */
    private View.OnClickListener mImageBackViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity) mContext).onBackPressed();
        }
    };

    /**
     * Registers for camera-id changes, then runs initData before initView; the views are only
     * filled with the stored state later, by attach.
     */
    public MireNoMenu(CameraEnvironment environment, MireNoParameter param,
                            MireNoModeParameter modeParam, ShutterButton shutterbutton, PluginContext pluginContext,
                            MenuConfigurationService menuConfigurationService, TipsPlatformService tipService) {
        mContext = environment.get(Context.class);
        mPluginContext = pluginContext;
        mParam = param;
        mModeParam = modeParam;
        mParam.setCameraIdChangedListener(this);
        mHandler = new Handler(HandlerThreadUtil.getLooper());
        mShutterButtonView = shutterbutton;
        initData();
        initView();
    }

    /**
     * Re-reads the mode detail (not the switch value) each time, then refreshes the sub menu, main
     * item and list on the main thread, so it can be called from another thread.
     */
    public void attach() {
        resetClickable();
        mMireNoSwitchDetail = mParam.readModeValue(
                MireNoModeParameter.getModeValue(mPluginContext, MireNoMode.RECOGNITION));
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateSubMenu();
                updateMainMenu();
                updateExtendedSubMenu();
            }
        });
    }

    public void detach() {
        // Do nothing.
    }

    private void updateMainMenu() {
        if (mMainMenu != null) {
            mMainMenu.setCurrentValue(getCurrentValue());
        }
    }

    /**
     * Makes the switch clickable again, undoing the disable set in onCheckedChanged.
     */
    public void resetClickable() {
        mMireNoSwitchButton.setClickable(true);
        mMireNoSwitchButton.setClickable(true);
    }

    /**
     * Built once and cached. Only the settings menu element is offered; mMireNoShutterButton
     * is never added here.
     */
    public List<UiElement> provideUiElements() {
        if (mUIElements == null) {
            mUIElements = new ArrayList<>();
            mUIElements.add(mMireNoMenu);
        }
        return mUIElements;
    }

    /**
     * Called through the listener set with setCameraIdChangedListener; re-reads the stored switch
     * value and sets the switch to match it.
     */
    @Override
    public void onCameraIdChanged(int cameraId) {
        mCameraId = cameraId;
        mMireNoSwitch = mParam.readValue();
        mMireNoSwitchButton.setChecked(isChecked(mMireNoSwitch));
    }

    /**
     * Reflects the cached value from the last read or toggle, not a fresh read of the parameter.
     */
    public boolean isMireNoTurnOn() {
        return isChecked(mMireNoSwitch);
    }

    /**
     * init menu data.
     */
    private void initData() {
        mMireNoSwitch = mParam.readValue();

        // With several modes the stored mode is read; with only one, that mode's single supported
        // value is written, so storage names the only choice.
        if (mModeParam.getModes().size() > 1) {
            mMireNoSwitchDetail = mParam.readModeValue(
                    MireNoModeParameter.getModeValue(mPluginContext, MireNoMode.RECOGNITION));
        } else {
            // Assumes at least one supported value and one mode; an empty list throws here.
            mMireNoSwitchDetail = mModeParam.getSupportedValues().get(0);
            String persistValue = MireNoModeParameter.getPersistValueByModeValue(
                    AppUtil.getString(mModeParam.getModes().get(0).getMode()));
            mParam.writeModeValue(mMireNoSwitchDetail, persistValue);
        }
    }

    /**
     * init the view of menu.
     */
    private void initView() {
        // Order matters: initMenu creates mMainMenu, the inflation parent in initSubMenu, and
        // initSubMenu inflates mSubMenu, which initExtendSubView searches.
        initMenu();
        initSubMenu();
        initExtendSubView();

        // The settings element bundles the main item with the sub menu and is ranked by the
        // VOICE_CAPTURE ordinal.
        mMireNoMenu = new UiElementImpl(UiRankConstant.SettingsMenu.VOICE_CAPTURE.ordinal(),
                Location.SETTINGS_MENU, mMainMenu, null, mSubMenu);
        mMireNoShutterButton = new UiElementImpl(1, Location.CENTER_BUTTON_AREA, mShutterButtonView, null, null);
    }

    /**
     * init the main menu.
     */
    private void initMenu() {
        mMainMenu = new SingleLineMenuItem(mContext);
        mMainMenu.setIcon(mPluginContext.getDrawable(R.drawable.ic_camera_setting_mireno));
        mMainMenu.setTitle(getString(R.string.ActionBar_AudioControlSettings_Title));
        // Initialize the indicator.
        ImageView indicator = new ImageView(mPluginContext);
        // In right-to-left layouts the arrow is turned 180 degrees so it points the other way.
        if (UIUtil.isLayoutDirectionRTL(mPluginContext)) {
            indicator.setRotation(180.0f);
        }
        indicator.setImageDrawable(mPluginContext.getDrawable(R.drawable.ic_arrow));
        mMainMenu.setIndicator(indicator);
    }

    /**
     * init the second menu.
     */
    private void initSubMenu() {
        // mMainMenu is passed only for layout params; attachToRoot is false, so the sub menu is
        // not added to it.
        mSubMenu = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.voice_capture_menu_layout, mMainMenu, false);
        mMireNoSwitchButton = (MireNoSwitch) mSubMenu.findViewById(R.id.voice_capture_enable_switch);
        mMireNoSwitchButton.setTitle(getString(R.string.ActionBar_AudioControlSettings_Title));
        TextView textView = (TextView) mSubMenu.findViewById(R.id.menu_voice_capture_title);
        mImageViewBack = (ImageView) mSubMenu.findViewById(R.id.iv_menu_back);
        if (UIUtil.isLayoutDirectionRTL(mContext)) {
            mImageViewBack.setImageResource(R.drawable.ic_public_back_mirroring);
        } else {
            mImageViewBack.setImageResource(R.drawable.ic_public_back);
        }
        mImageViewBack.setOnClickListener(mImageBackViewClickListener);
        // The remark text is set only when the product check passes on a non-tablet; every other
        // case hides the remark view.
        if (ProductTypeUtil.isDocomoProduct() && !AppUtil.isTabletProduct()) {//docomo use extension to realize remarkView
            mMireNoSwitchButton.setRemark(getString(R.string.ListViewFirstLine_AudioControl_VoiceDecibelLevel));
        } else {
            mMireNoSwitchButton.getRemarkView().setVisibility(View.GONE);
        }
        if (CustomConfigurationUtil.isDMSupported()) {
            Util.setLKTypeFace(mContext, textView);
        }
        mMireNoSwitchButton.setOnCheckedChangeListener(mMireNoSwitchButtonCheckedChangeListener);
    }

    private void initExtendSubView() {
        mExtendedSubMenu = (RadioListMenu) mSubMenu.findViewById(R.id.menu_voice_capture_list_view);
        // Rows are added in this order: recognition (only when that mode is supported), then
        // decibel level. The click handler maps a row position straight into getModes(), so that
        // list must follow the same order.
        if (mModeParam.getModes().contains(MireNoMode.RECOGNITION)) {
            // The wording of the recognition label depends on whether the locale is simplified
            // Chinese.
            if (Util.isSimplifiedChinese()) {
                mExtendedSubMenu.addItem(getString(R.string.voice_capture_by_recognition_with_cheese), false);
            } else {
                mExtendedSubMenu.addItem(getString(R.string.voice_capture_by_recognition_only_cheese), false);
            }
        }
        mExtendedSubMenu.addItem(getString(R.string.ListViewFirstLine_AudioControl_VoiceDecibelLevel), false);

        mExtendedSubMenu.setOnItemClickListener(new RadioListMenu.OnItemClickListener() {
            @Override
            public boolean onClicked(int position, String value) {
                Log.d(TAG, "onClicked() position = " + position + "  value = " + value);
                ReporterWrap.reportMireNoSetting("voice_capture_extension", value, mCameraId);
                mExtendedSubMenu.checkItem(position);
                // The persist value comes from the mode's resource string and the mode value from
                // getModeValue; the pair is written on mHandler, then the sub menu closes through
                // onBackPressed.
                MireNoMode captureMode = mModeParam.getModes().get(position);
                final String persistValue = MireNoModeParameter.getPersistValueByModeValue(
                        AppUtil.getString(captureMode.getMode()));
                mMireNoSwitchDetail = MireNoModeParameter.getModeValue(mPluginContext, captureMode);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads mMireNoSwitchDetail when it runs, so a later click before
                        // this runs wins.
                        mParam.writeModeValue(mMireNoSwitchDetail, persistValue);
                    }
                });
                ((Activity) mContext).onBackPressed();
                return true;
            }
        });
    }

    private void updateSubMenu() {
        mMireNoSwitchButton.setChecked(isChecked(mMireNoSwitch));
    }

    private void updateExtendedSubMenu() {
        // Hides the title and refreshes the items before checking the row that matches the stored
        // mode.
        mExtendedSubMenu.showTitle(false);
        mExtendedSubMenu.update();
        mExtendedSubMenu.checkItem(getCaptureModeIndex(mMireNoSwitchDetail));
        setVisibility(mExtendedSubMenu, mModeParam.getSupportedValues().size() > 1 && isChecked(mMireNoSwitch));
    }

    private String getCurrentValue() {
        return getString(isChecked(mMireNoSwitch) ? R.string.menu_on : R.string.menu_off);
    }

    private void setVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private String getString(int resId) {
        return mPluginContext.getString(resId);
    }

    /**
     * Exact, case-sensitive match; null gives false.
     */
    private boolean isChecked(String value) {
        return "on".equals(value);
    }

    /**
     * Linear search over getModes() that returns the first match, or 0 when nothing matches; for
     * example, a null value checks the first row.
     */
    private int getCaptureModeIndex(String value) {
        int sizeValue = mModeParam.getModes().size();
        for (int i = 0; i < sizeValue; i++) {
            if (MireNoModeParameter.getModeValue(mPluginContext, mModeParam.getModes().get(i)).equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
