/*
 * Decides whether to show a capture tip on the Bali second display, and manages that tip view.
 * refreshTipState sets shouldShowTip from the persisted mode, a first-access flag, a stored show
 * count and the last tip time. showCaptureTip then shows the tip at most once per refresh, updates
 * the stored count and time, and clears the flag. The tip is hidden when rotation is 0, on a
 * shutter event with state 0, and on destroy when the activity skipped pause. The constructor
 * subscribes the instance to the bus, and registerBus can subscribe it again after onDestroy
 * unregisters it.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import mivovia.material.BaseCameraActivity;
import text.MessageBuilder;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.PreferencesUtils;
import com.huawei.camera2.utils.SecurityUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * a class for bali second display tip manager
 */
public final class BaliSecondDisplayTipManager {
    private Activity activity;
    private Bus bus;
    /**
     * Set by refreshTipState and cleared by showCaptureTip after one attempt, so each refresh
     * allows a single show.
     */
    private boolean shouldShowTip = true;
    /**
     * When true, refreshTipState leaves shouldShowTip unchanged and showCaptureTip shows nothing.
     */
    private boolean baliTipShown = false;
    /**
     * Created lazily by showCaptureTip and set back to null by hideCaptureTip, so the next show
     * builds a new view.
     */
    private BaliSecondDisplayCaptureTipView captureTipView;

    public BaliSecondDisplayTipManager(Activity activity, Bus bus) {
        this.bus = bus;
        this.activity = activity;
        if (bus != null) {
            bus.register(this);
        }
    }

    public static void setBaliTipShown(BaliSecondDisplayTipManager manager, boolean shown) {
        manager.baliTipShown = shown;
    }

    public final void refreshTipState() {
        String currentModeName = PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType(this.activity), null);
        String message;
        if (baliTipShown) {
            Log.debug("p", "Is shown Bali second display.");
        } else if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(currentModeName) && ViewAnimUtil.isBaliDisplayMode()) {
            // Any stored value other than "false", including none, counts as the first access and
            // suppresses the tip.
            if (!"false".equals(PreferencesUtil.readIsFirstAccessBaliSecondDisplay())) {
                shouldShowTip = false;
                message = "When the camera is started for the first time, the boot page is displayed.";
            } else {
                int numberOfTips = SecurityUtil.parseInt(PreferencesUtils.readNumbersOfBaliCaptureTips());
                // Counts 0 to 4 show the tip at once, which gives five shows. showCaptureTip
                // writes count+1 only while the count is at most 4, so the count stops at 5 and
                // later tips follow the weekly rule.
                if (numberOfTips <= 4) {
                    shouldShowTip = true;
                    message = MessageBuilder.join("Display the secondary screen photo prompt immediately:", numberOfTips);
                } else if (System.currentTimeMillis() -
                        SecurityUtil.parseLong(PreferencesUtils.readTimeOfBaliCaptureTips()) >= 7 * 24 * 60 * 60 * 1000) {
                    shouldShowTip = true;
                    message = "Display the secondary screen photographing prompt every seven days.";
                } else {
                    shouldShowTip = false;
                    // Returns before logging, since no message was set on this path.
                    return;
                }
            }
            Log.info("p", message);
        } else {
            shouldShowTip = false;
            Log.debug("p", "Is not Bali second display.");
        }
    }

    public final void onDestroy() {
        Bus bus2 = this.bus;
        if (bus2 != null) {
            bus2.unregister(this);
        }
        Activity activity = this.activity;
        // The tip is hidden only when the activity is a BaseCameraActivity whose pause was
        // skipped.
        if ((activity instanceof BaseCameraActivity) && ((BaseCameraActivity) activity).isPauseSkipped()) {
            hideCaptureTip();
        }
    }

    public final void registerBus() {
        Bus bus2 = this.bus;
        if (bus2 != null) {
            bus2.register(this);
        }
    }

    public final void hideCaptureTip() {
        BaliSecondDisplayCaptureTipView baliSecondDisplayCaptureTipView = this.captureTipView;
        if (baliSecondDisplayCaptureTipView != null) {
            baliSecondDisplayCaptureTipView.hideCaptureTips();
            this.captureTipView = null;
        }
    }

    public final void showCaptureTip(UiServiceImpl uiService, int rotation) {
        // Rotation 0 hides any visible tip even when no new tip is due.
        if (rotation == 0) {
            hideCaptureTip();
        }
        if (!shouldShowTip || baliTipShown) {
            RulerTitleConvertor.logInfoWithBuilder(
            	new StringBuilder("isShowOptimizationTips:").append(shouldShowTip).append(" orientation = ").append(rotation).append("; isShownBaliSecondDisplayCaptureTip = ")
            	, baliTipShown, "p");
        } else if (uiService != null && ViewAnimUtil.isBaliDisplayMode()) {
            int numOfBaliCaptureTips = SecurityUtil.parseInt(PreferencesUtils.readNumbersOfBaliCaptureTips());
            Log.info("p", androidx.constraintlayout.solver.MessageJoin.builderOf("read tipsNumbers = ", numOfBaliCaptureTips, "; last tip time = ").append(PreferencesUtils.readTimeOfBaliCaptureTips()).append("; orientation = ").append(rotation).toString());
            if (rotation == 0) {
                hideCaptureTip();
            } else {
                if (captureTipView == null) {
                    captureTipView = new BaliSecondDisplayCaptureTipView(activity, uiService);
                    // The listener is attached once, when the view is created.
                    this.captureTipView.addStatusChangeListener(new ListenerBridge(this));
                }
                View tipView = captureTipView.getCaptureTipView();
                if (tipView != null) {
                    if (tipView.isShown()) {
                        Log.info("p", "BaliSecond display capture tip view is shown");
                    } else {
                        Log tracer = Log.begin("p", "showGuideTip");
                        captureTipView.showCaptureTipView();
                        uiService.addViewIn(tipView, Location.TIP_AREA);
                        // Same cap as refreshTipState: a count of 4 becomes 5, and the count stops
                        // there.
                        if (numOfBaliCaptureTips <= 4) {
                            int i = numOfBaliCaptureTips + 1;
                            PreferencesUtils.writeNumbersOfBaliCaptureTips(String.valueOf(i));
                        }
                        // The time is written on every show, which starts the seven-day wait used
                        // once the count passes 4.
                        PreferencesUtils.writeTimeOfBaliCaptureTips(String.valueOf(System.currentTimeMillis()));
                        tracer.end();
                    }
                }
            }
            // Also reached when rotation is 0 or the view is already shown, so the chance is used
            // up until the next refresh. When uiService is null or the mode check fails, the flag
            // stays set.
            shouldShowTip = false;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShutterEvent(@NonNull CameraKeyEvent.ShutterEvent event) {
        // Only state 0 hides the tip; other states leave it as it is.
        if (event.getState() == 0) {
            hideCaptureTip();
        }
    }
}
