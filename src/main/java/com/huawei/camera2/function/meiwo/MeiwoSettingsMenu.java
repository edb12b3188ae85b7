/*
 * Builds the settings-menu entry for the Meiwo beauty feature: a single-line main item with an
 * inflated sub-menu beneath it, handed out together as one UiElement for the settings menu. The
 * constructor only captures the context, the plugin context and the switch parameter from the
 * IMeiwoContext. provideUiElements creates the views, and refresh later re-reads the switch value
 * into both of them. The main item shows "on" or "off" from the switch parameter's string value.
 * In secure camera mode the item is disabled and grayed, and a remark explains why.
 */
package com.huawei.camera2.function.meiwo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.PluginContext;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.ArrayList;
import java.util.List;

public class MeiwoSettingsMenu {
    private Context mContext;
    private IMeiwoContext mMeiwoContext;
    private PluginContext mPluginContext;
    private MeiwoSwitchParameter mSwitchParam;

    // UI
    private MeiwoSettingsSubMenu mSubMenu;
    private SingleLineMenuItem mMainMenu;
    private List<UiElement> mSettingsMenu;

    private final MenuConfigurationService menuConfigurationService;
    private final UserActionService.ActionCallback userActionCallback;
    private boolean isSecureCamera;

    public MeiwoSettingsMenu(final CameraEnvironment environment, final IMeiwoContext iMeiwoContext,
            final MenuConfigurationService menuConfigurationService,
            final UserActionService.ActionCallback userActionCallback, boolean isSecureCamera) {
        mMeiwoContext = iMeiwoContext;
        mContext = environment.get(Context.class);
        mPluginContext = iMeiwoContext.getPluginContext();
        mSwitchParam = iMeiwoContext.getSwitchParameter();
        this.menuConfigurationService = menuConfigurationService;
        this.userActionCallback = userActionCallback;
        this.isSecureCamera = isSecureCamera;
    }

    /**
     * Each call makes a new list, main item and sub-menu, replacing any from an earlier call.
     * initMainMenu must run first because the sub-menu is inflated with mMainMenu as its parent
     * for layout parameters, while attachToRoot is false so it is not added to it.
     */
    public List<UiElement> provideUiElements() {
        mSettingsMenu = new ArrayList<>();
        initMainMenu();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mSubMenu = (MeiwoSettingsSubMenu) inflater.inflate(R.layout.beauty_me_menu_layout, mMainMenu, false);
        mSubMenu.init(mMeiwoContext, menuConfigurationService, userActionCallback);
        // The sub-menu's title keeps the layout's text unless the Casio variant is supported, in
        // which case the Casio title replaces it.
        TextView v = (TextView) mSubMenu.findViewById(R.id.menu_voice_capture_title);
        if (mMeiwoContext.isCasioMeiwoSupported()) {
            v.setText(mContext.getResources().getString(R.string.casio_beauty_title));
        }
        if (CustomConfigurationUtil.isDMSupported()) {
            Util.setLKTypeFace(mContext, v);
        }
        // Runs after the sub-menu is initialised so that both views start out showing the current
        // switch value.
        updateMainMenu();
        updateSubMenu();
        // The main item and the sub-menu travel as one element, ranked by the MEIWO position in
        // the settings-menu order.
        mSettingsMenu.add(new UiElementImpl(
                UiRankConstant.SettingsMenu.MEIWO.ordinal(),
                Location.SETTINGS_MENU, mMainMenu,
                null, mSubMenu));
        return mSettingsMenu;
    }

    /**
     * Before provideUiElements has run, both views are null and the update helpers skip them, so
     * this call does nothing.
     */
    public void refresh() {
        updateMainMenu();
        updateSubMenu();
    }

    /**
     * Init mainMenu
     */
    private void initMainMenu() {
        mMainMenu = new SingleLineMenuItem(mContext);
        mMainMenu.setIcon(mPluginContext.getDrawable(R.drawable
                .ic_camera_setting_beauty_me));
        if (mMeiwoContext.isCasioMeiwoSupported()) {
            mMainMenu.setTitle(getString(R.string.casio_beauty_title));
            // In secure camera mode this Casio remark is overwritten further down by the
            // disabled-info remark.
            mMainMenu.setRemark(mPluginContext.getString(R.string.casio_personal_beauty_effect));
        } else {
            mMainMenu.setTitle(getString(R.string.ActionBar_Beauty_Meiwo_Title));
        }
        ImageView indicator = new ImageView(mPluginContext);
        if (UIUtil.isLayoutDirectionRTL(mPluginContext)) {
            // Turning the arrow 180 degrees makes it point the other way in right-to-left layouts.
            indicator.setRotation(180);
        }
        indicator.setImageDrawable(mPluginContext.getDrawable(R.drawable.ic_arrow));
        mMainMenu.setIndicator(indicator);
        // Secure mode swaps in the disabled-info remark that matches the Casio or standard
        // variant, then disables and grays the item, which cannot be enabled again here.
        if (isSecureCamera) {
            if (mMeiwoContext.isCasioMeiwoSupported()) {
                mMainMenu.setRemark(mPluginContext.getString(R.string.casio_secure_camera_meiwo_disabled_info));
            } else {
                mMainMenu.setRemark(mPluginContext.getString(R.string.secure_camera_meiwo_disabled_info));
            }
            mMainMenu.setEnabled(false);
            mMainMenu.setGray(true);
        }
    }

    /**
     * update mainMenu
     */
    private void updateMainMenu() {
        if (mMainMenu != null) {
            mMainMenu.setCurrentValue(getCurrentValue());
        }
    }

    private void updateSubMenu() {
        if (mSubMenu != null) {
            mSubMenu.update();
        }
    }

    private String getCurrentValue() {
        // Only the exact lowercase string "on" counts as checked. Null, "ON" or any other value
        // shows "off".
        return getString(isChecked(mSwitchParam.get()) ? R.string.menu_on : R.string.menu_off);
    }

    private String getString(int stringId) {
        return mPluginContext.getString(stringId);
    }

    private boolean isChecked(String value) {
        return "on".equals(value);
    }
}
