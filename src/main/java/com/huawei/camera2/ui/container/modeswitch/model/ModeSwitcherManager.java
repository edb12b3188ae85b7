/*
 * Keeps the camera's mode-switcher model: a ModeSelector builds the lists of showing modes, a
 * ModeModifier and CustomModeRankUtil save order changes, and the current mode group name is
 * tracked here. UI should read showing modes only after init(), which sets isShowingModeInit. On
 * each mode change the lists are rebuilt; with the full switcher on a main entry, either the
 * default order is saved or the persisted dock and more lists are applied. Mode changes tell a
 * CustomizedButtonActiveListener when the edit or more entry becomes active. switchToDefaultMode
 * runs a ModeExitTask, held by the indicator's exit barrier when one exists, which calls back into
 * performDefaultModeSwitch.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import app.belmetra.CameraLogHelper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.ActivityHolder;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.ui.container.modeswitch.api.CustomizedButtonActiveListener;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchModelInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.CustomModeRankUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.GfApertureHandleUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import camera.service.ModeIndicatorImpl;

import app.mode3.ModePluginWrap;

public class ModeSwitcherManager implements ModeSwitchModelInterface {
    /**
     * Alpha values out of 255: 255 is fully opaque and 153 is 60% of it (153 / 255 = 0.6).
     */
    private static final int TRANSPARENCY_100_PERCENT = 255;
    private static final int TRANSPARENCY_60_PERCENT = 153;
    private static final String TAG = "ModeSwitcherManager";
    private final ModeModifier mModeModifier;
    private Context mContext;
    private ModeSelector mModeSelector;
    private String mCurrentModeGroupName;
    private CustomizedButtonActiveListener mCustomizedButtonActiveListener;
    /**
     * Set by init() only; initDefaultCameraMode rebuilds the modes without setting it.
     */
    private boolean isShowingModeInit = false;

    /**
     * pluginManagerController is assigned only when the context is a CameraActivity whose
     * controller is a CameraApi2Module; otherwise the field stays null.
     */
    public ModeSwitcherManager(PluginManagerInterface pmi, Context context) {
        ActivityHolder activityHolder = null;
        if (context != null && context instanceof CameraActivity) {
            activityHolder = ((CameraActivity) context).getCameraController();
        }
        if (activityHolder instanceof CameraApi2Module) {
            this.pluginManagerController = (PluginManagerController) activityHolder;
        }
        mModeSelector = new ModeSelector(pmi, context);
        mModeModifier = new ModeModifier(context, pmi);
        this.mContext = context;
    }

    private PluginManagerController pluginManagerController;
    
    @Override
    public void init() {
        // Modes are built before the flag is set, so a caller that sees the flag as true finds
        // filled lists.
        mModeSelector.initShowingModes();
        isShowingModeInit = true;
        Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }

        // A non-main entry keeps the selector's default order; a context that is not an Activity
        // skips this check and goes on.
        if (activity != null && !ActivityUtil.isEntryMain(activity)) {
            return;
        }

        if (!ActivityUtil.isSimpleModeSwitcherShown()) {
            List<String> modesInDock = CustomModeRankUtil.getPersistDockModes();
            List<String> modesInMoreMenu = CustomModeRankUtil.getPersistMoreModes();
            // An empty persisted dock list means no custom order has been saved, so the default
            // order stays.
            if (!modesInDock.isEmpty()) {
                // The persisted lists pass through GfApertureHandleUtil before the selector
                // repositions modes, in the same order as in onCurrentModeChanged.
                GfApertureHandleUtil.gfModesHandle(modesInDock, modesInMoreMenu, mContext, mModeSelector);
                mModeSelector.customModePosition(modesInDock, modesInMoreMenu);
            }
        }
    }


    @Override
    public void initDefaultCameraMode() {
        mModeSelector.initShowingModes();
    }

    /**
     * UI cannot get the showing modes until {@link #init()} is called.
     * @return is showingModes initial
     */
    public boolean isShowingModeInit() {
        return isShowingModeInit;
    }

    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePlugin) {
        // begin mode changed
        mModeSelector.initShowingModes();
        boolean isSimpleModeSwitch = ActivityUtil.isSimpleModeSwitcherShown();
        Activity activity = null;
        if (mContext instanceof Activity) {
            activity = (Activity) mContext;
        }
        // Order is written only when the context is an Activity opened from the main entry.
        boolean writable = false;
        if (activity != null) {
            writable = ActivityUtil.isEntryMain(activity);
        }
        if (isSimpleModeSwitch) {
            // no thing to do.
        } else {
            if (writable) {
                List<String> modesInDock = CustomModeRankUtil.getPersistDockModes();
                List<String> modesInMoreMenu = CustomModeRankUtil.getPersistMoreModes();
                // With no saved dock list, the page-turning tip flag is checked against the
                // more-menu group names, then the current switcher order is persisted.
                if (modesInDock.isEmpty()) {
                    MoreModePageTurningTip.checkMoreModesInfo(CustomModeRankUtil.getPersistMoreModes(), getShowingModes(ModeMenuType.MORE_MENU_MODE).stream()
                            .map(ModeInfo::getModeGroupName).collect(Collectors.toList()));
                    CustomModeRankUtil.writeModeInfo(getShowingModes(ModeMenuType.MODE_SWITCHER_MODE), true);
                } else {
                    GfApertureHandleUtil.gfModesHandle(modesInDock, modesInMoreMenu, mContext, mModeSelector);
                    mModeSelector.customModePosition(modesInDock, modesInMoreMenu);
                }
                ModeMenuType moreMenuMode = ModeMenuType.MORE_MENU_MODE;
                // When the more menu shows a mode missing from the persisted list, the more list
                // is rewritten if there is no intro mode or the recorded name starts with it
                // (recorded "AbcMode", intro "Abc"); otherwise the intro name is stored as the new
                // mode.
                if (NewModeGuidance.checkWhetherNewModeOccur(modesInMoreMenu, getShowingModes(moreMenuMode))) {
                    String recordModeName = PreferencesUtil.readNewMode();
                    String currentModeName = ModeRankConstant.getIntroMode();
                    if (TextUtils.isEmpty(currentModeName) || recordModeName.startsWith(currentModeName)) {
                        CustomModeRankUtil.writeModeInfo(getShowingModes(moreMenuMode), false);
                    } else {
                        PreferencesUtil.writeString("persist_forever", "new_mode", currentModeName);
                    }
                }
            }
        }
        // end mode changed
        notifyCustomizedButtonActiveIfNeed(mCurrentModeGroupName, modePlugin.getModeGroupId());
        mCurrentModeGroupName = modePlugin.getModeGroupId();

    }

    /**
     * DownloadMode sends nothing and EditMode sends onEditActive. Other modes notify only on
     * entering or leaving MoreMode: Photo to MoreMode sends true, MoreMode to Video sends false,
     * Photo to Video returns without a call.
     */
    private void notifyCustomizedButtonActiveIfNeed(String previousModeGroupName, String currentModeGroupName) {
        if ("com.huawei.camera2.mode.more.DownloadMode".equals(currentModeGroupName)) {
            // nothing to notify
        } else if ("com.huawei.camera2.mode.EditMode".equals(currentModeGroupName)) {
            if (mCustomizedButtonActiveListener != null) {
                mCustomizedButtonActiveListener.onEditActive();
            }
        } else {
            boolean needNotifyMoreActive;
            if (!"com.huawei.camera2.mode.more.MoreMode".equals(previousModeGroupName) && "com.huawei.camera2.mode.more.MoreMode".equals(currentModeGroupName)) {
                needNotifyMoreActive = true;
            } else if ("com.huawei.camera2.mode.more.MoreMode".equals(previousModeGroupName) && !"com.huawei.camera2.mode.more.MoreMode".equals(currentModeGroupName)) {
                needNotifyMoreActive = false;
            } else {
                Log.pass();
                return;
            }
            notifyMoreActive(needNotifyMoreActive);
        }
    }

    private void notifyMoreActive(boolean isMoreActive) {
        CameraLogHelper.logDebugWithFlag("notifyMoreActive: ", isMoreActive, TAG);
        if (mCustomizedButtonActiveListener != null) {
            mCustomizedButtonActiveListener.onMoreActive(isMoreActive);
        }
    }

    @Override
    public List<ModeInfo> getShowingModes(ModeMenuType type) {
        return mModeSelector.getShowingModes(type);
    }

    @Override
    public void saveModeOrder(@NonNull List<ModeInfo> modes) {
        mModeModifier.saveModeOrder(modes);
    }

    @Override
    public void saveModeOrder(@NonNull List<ModeInfo> modes, @NonNull List<ModeInfo> moreModes) {
        // Besides the modifier's save, both lists are also written through CustomModeRankUtil.
        mModeModifier.saveModeOrder(modes);
        CustomModeRankUtil.writeModeInfo(modes, false);
        CustomModeRankUtil.writeModeInfo(moreModes, true);
    }

    @Override
    public void removeModes(List<ModeInfo> modes) {
        // A null list is logged and ignored; names with no matching plugin are dropped before
        // removal.
        if (modes == null) {
            Log.error(TAG, "modes is null");
            return;
        }
        ArrayList<ModePluginWrap> result = new ArrayList<>(10);
        for (ModeInfo modeInfo : modes) {
            ModePluginWrap modePlugin = mModeSelector.getModePluginByName(modeInfo.getModeGroupName());
            if (modePlugin != null) {
                result.add(modePlugin);
            }
        }
        mModeModifier.removeModes(result);
    }

    @Override
    public String getCurrentModeGroupName() {
        return mCurrentModeGroupName;
    }

    @Override
    public int setCurrentMode(String modeGroupName) {
        String fromMode = mCurrentModeGroupName;
        Log.debug(TAG, Log.Domain.WKF, "Current mode=" + fromMode + ", switched to mode=" + modeGroupName);
        // Records whether this switch leaves the more menu.
        if ("com.huawei.camera2.mode.more.MoreMode".equals(fromMode)) {
            AppUtil.setIsFromMoreMenuToOtherMode(true);
        } else {
            AppUtil.setIsFromMoreMenuToOtherMode(false);
        }
        View mask = new LinearLayout(mContext);
        // The mask's background alpha is 153 while the switch runs and set back to 255 after it.
        mask.setBackground(mContext.getDrawable(2131099756));
        mask.getBackground().setAlpha(TRANSPARENCY_60_PERCENT);

        // mask
        int result = 2;
        if ("com.huawei.camera2.mode.more.DownloadMode".equals(modeGroupName)) {
            DownloadHelper.handleDownload(mContext);
        } else if ("com.huawei.camera2.mode.more.MoreMode".equals(modeGroupName)) {
            mCurrentModeGroupName = modeGroupName;
        } else if ("com.huawei.camera2.mode.EditMode".equals(modeGroupName)) {
            ReporterWrap.atModeAction(0);
        } else {
            mCurrentModeGroupName = modeGroupName;

            result = pluginManagerController.setCurrentModeGroup(modeGroupName, false);
        }

        // unmask
        mask.getBackground().setAlpha(TRANSPARENCY_100_PERCENT);

        // fromMode was captured before the stored name changed, so the listener sees the real
        // transition.
        notifyCustomizedButtonActiveIfNeed(fromMode, modeGroupName);
        return result;
    }

    @Override
    public void setMoreMenuEventListener(CustomizedButtonActiveListener listener) {
        this.mCustomizedButtonActiveListener = listener;
    }

    @Override
    public void switchToDefaultMode() {
        final ModeIndicatorService modeIndicator = ActivityUtil.getCameraEnvironment(mContext).get(PlatformService.class)
                .getService(ModeIndicatorService.class);
        String exitModeName = null;
        ModeIndicatorService.ExitBarrier barrier = null;
        if (modeIndicator instanceof ModeIndicatorImpl) {
            final ModeIndicatorImpl implement = (ModeIndicatorImpl) modeIndicator;
            barrier = implement.getExitModeBarrier();
            exitModeName = implement.getExitModeName();
        }
        if (exitModeName == null) {
            exitModeName = "com.huawei.camera2.mode.photo.PhotoMode";
        }
        final ModeExitTask task = new ModeExitTask(this, modeIndicator, exitModeName);
        // With a barrier the task runs when the barrier allows; without one it runs at once.
        if (barrier != null) {
            barrier.check(task);
        } else {
            task.run();
        }
    }

    /**
     * Gives ModeExitTask a path to the private switch; always returns true.
     */
    public static boolean runDefaultModeSwitch(final ModeSwitcherManager mModeSwitcherManager, ModeIndicatorService modeIndicatorImpl, String exitModeName) {
        return mModeSwitcherManager.performDefaultModeSwitch(modeIndicatorImpl, exitModeName);
    }

    private boolean performDefaultModeSwitch(ModeIndicatorService mModeIndicatorService, String modeName) {
        // The exit name is cleared first, so a later switchToDefaultMode falls back to photo
        // unless a new name is set.
        mModeIndicatorService.setExitModeName(null);
        ((StartPreviewInterface) ActivityUtil.getCameraEnvironment(mContext)
                .get(StartPreviewManager.class))
                .setCurrentModeGroup(null, modeName, false);
        String title = getTitleByModeGroupName(modeName);
        UiServiceInterface ui = ActivityUtil.getCameraEnvironment(mContext)
                .get(UiServiceInterface.class);
        // The centered mode tip is shown only when a UI service is present; the preview switch has
        // already been requested either way.
        if (ui != null) {
            ui.showSwitchModeCenterTip(title, modeName);
        }
        return true;
    }

    @Override
    public String getTitleByModeGroupName(String modeGroupName) {
        return mModeSelector.getTitleByModeGroupName(modeGroupName);
    }

    @Override
    public String getModeGroupNameByTitle(String title) {
        return mModeSelector.getModeGroupNameByTitle(title);
    }

}
