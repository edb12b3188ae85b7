/*
 * Runs one of thirteen unrelated operations, chosen by an integer action code and applied to a
 * stored target and argument. The constructor only stores the three values, and run does all the
 * work later on whichever thread executes it. Each branch casts target and argument to the types
 * that its code expects, so a caller must pair each code with objects of those types or run throws
 * ClassCastException. Codes 0 to 11 each have their own branch, and every other value goes to the
 * default branch.
 */
package com.huawei.camera.controller.hm;

import app.ui.rulerlabel.OrientationLabelView;
import app.shortcut.GalleryBurstManager;
import app.velsalia.VlogMusicFunction;
import app.nordaren.StoryPreviewView;
import camera.bridge.HomeKeyManager;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.ConditionVariable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.ui.menu.item.ProWaveMenuItem;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.model.AdaptiveUiUpdater;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.RotationUtil;

public final class GiveUpDraftAction implements Runnable {

    /**
     * Branch selector; any value outside 0 to 11, negatives included, runs the gallery burst
     * removal in the default branch.
     */
    public final int action;

    /**
     * Receiver of the operation; its required type depends on action. Code 10 never reads it.
     */
    public final Object target;

    /**
     * Second operand of the operation, whose type also depends on action; for code 10 it is the
     * view that is changed.
     */
    public final Object argument;

    public GiveUpDraftAction(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                HmCameraControllerService.killSelfOnUnbind(
                        (HmCameraControllerService) this.target, (ConditionVariable) this.argument);
                break;
            case 1:
                HomeKeyManager.register((HomeKeyManager) this.target, (Bus) this.argument);
                break;
            case 2: {
                XmageRotateOptionImageScrollBarAdapter adapter = (XmageRotateOptionImageScrollBarAdapter) this.target;
                FunctionEnvironmentInterface environment = (FunctionEnvironmentInterface) this.argument;
                // The orientation event is computed from the environment's bus only when run
                // executes, so it reflects the orientation at that moment, not at construction.
                adapter.onOrientationChanged(RotationUtil.getStickerOrientationEvent(environment.getBus()));
                break;
            }
            case 3:
                VlogMusicFunction.showTipWithImages(
                        (VlogMusicFunction) this.target, (String) this.argument);
                break;
            case 4:
                Template2.clearDraftAndRun((Template2) this.target, (Runnable) this.argument);
                break;
            case 5:
                StoryPreviewView.applyContainerLayout(
                        (StoryPreviewView) this.target, (FrameLayout.LayoutParams) this.argument);
                break;
            case 6:
                ProWaveMenuItem.applyChange(
                        (ProWaveMenuItem) this.target, (MenuConfiguration) this.argument);
                break;
            // The only branch that calls an instance method on target directly instead of going
            // through a static helper.
            case 7:
                ((ScrollBarToggle) this.target).onOrientationChanged(
                        (GlobalChangeEvent.OrientationChanged) this.argument);
                break;
            case 8:
                AdaptiveUiUpdater.applyDynamicPreviewRect(
                        (AdaptiveUiUpdater) this.target, (Rect) this.argument);
                break;
            case 9:
                UiUtil.setOptionImageScrollBarTextSelect(
                        (TextView) this.target, (ColorStateList) this.argument);
                break;
            case 10: {
                // The view comes from argument, and its existing layout params must be
                // MarginLayoutParams or the cast below fails.
                View view = (ModeTabBarView) this.argument;
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin =
                        AppUtil.getDimensionPixelSize(2131165608);
                // Changing topMargin in place does not schedule a layout pass by itself; without
                // requestLayout the new margin would not appear until something else triggers one.
                view.requestLayout();
                break;
            }
            case 11:
                OrientationLabelView.applyOrientation(
                        (OrientationLabelView) this.target,
                        (GlobalChangeEvent.OrientationChanged) this.argument);
                break;
            // Reached for every code not listed above, so an unexpected code still casts target
            // and argument to these types.
            default:
                GalleryBurstManager.removeBurstPhoto(
                        (GalleryBurstManager) this.target, (String) this.argument);
                break;
        }
    }
}
