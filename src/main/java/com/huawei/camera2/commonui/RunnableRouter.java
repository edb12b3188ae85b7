/*
 * Runnable that runs one of twenty-one deferred UI or feature actions on its stored target, chosen
 * by the selector given at construction. Most cases cast the target and call either a static
 * helper or an instance method on it. The expected target type differs per case, so selector and
 * target must be created as a matched pair. No state changes between runs of the router itself, so
 * the same instance can be posted repeatedly and repeats its action each time.
 */
package com.huawei.camera2.commonui;

import app.blackscreen.BlackScreenController;

import app.nordaren.StoryPreviewView;

import android.widget.TextView;

import app.animation.FaceDetectFunction;
import com.huawei.camera2.function.effect.EffectColorController;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.function.smartfocus.SmartFocusExtension;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.UiModelObserver;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;
import com.huawei.camera2.ui.page.blur.SizeChangeAnimManager;
import com.huawei.camera2.ui.render.PopupButton;
import app.ui.layout.MainUiPresenter;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.utils.CaptureEffectController;
import com.huawei.himie.vision.watermark.WmManager;
import com.huawei.himie.vision.watermark.views.WmPreviewView;

import parameter.ParameterHolder;

import unnamed.HealthStore;
import unnamed.WatermarkDetector;

import norrato.NorraToScene2Extension;

public final class RunnableRouter implements Runnable {
    public final int selector;
    public final Object target;

    public RunnableRouter(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        // Selectors 0 to 19 map one-to-one to the cases below; any other value, negatives
        // included, runs the watermark privacy reset in the default branch.
        switch (this.selector) {
            case 0 :
                ((DialogRotate) this.target).dismiss();
                break;
            case 1 :
                DialogUtil.centerSingleLineText((TextView) this.target);
                break;
            case 2 :
                ParameterHolder.refreshParameters((ParameterHolder) this.target);
                break;
            case 3 :
                EffectColorController.hideEffectItems((EffectColorController) this.target);
                break;
            case 4 :
                FaceDetectFunction.hideIndicatorOnExit((FaceDetectFunction) this.target);
                break;
            case 5 :
                ProFunctionExtension.addPreviewCaptureCallback((ProFunctionExtension) this.target);
                break;
            case 6 :
                BlackScreenController.clearKeepScreenOn((BlackScreenController) this.target);
                break;
            case 7 :
                NorraToScene2Extension.refreshButtonsAction((NorraToScene2Extension) this.target);
                break;
            case 8 :
                SmartFocusExtension.updateStartIndicator((SmartFocusExtension) this.target);
                break;
            case 9 :
                ((ClipsReviewPage)this.target).restartClip(true);
                break;
            case 10 :
                StoryPreviewView.hideTip((StoryPreviewView)this.target);
                break;
            case 11 :
                UiModelObserver.startOnMainThread((UiModelObserver)this.target);
                break;
            case 12 :
                ((ModeEditPage) this.target).resetModesToDefault();
                break;
            case 13 :
                ((RecordTimerTextView) this.target).runNewIconTintCheck();
                break;
            case 14 :
                ((ToggleGroupLayout) this.target).onAutoBtnClicked();
                break;
            case 15 :
                ((SizeChangeAnimManager) this.target).hideBlurWithoutAnimation();
                break;
            // Only the PopupButton's context is used here, and the flag is always passed as false.
            case 16 :
                com.huawei.camera2.utils.TreasureBoxUtil.setFirstMovable(false, ((PopupButton) this.target).getContext());
                break;
            case 17 :
                MainUiPresenter.restoreHidedFeatures((MainUiPresenter)this.target);
                break;
            case 18 :
                EffectBarPersistentViewHolder.showBoxFirstPanel((EffectBarPersistentViewHolder)this.target);
                break;
            // Here the target is itself a Runnable, handed to
            // CaptureEffectController.runWhenLockFree rather than called directly.
            case 19 :
                CaptureEffectController.runWhenLockFree((Runnable)this.target);
                break;
            // Turns privacy off on the watermark preview. It clears the view's flag, stores the
            // same value through HealthStore for the view's context, and refreshes the icons, all
            // before touching the WmManager.
            default :
                ((WmPreviewView)this.target).privacyStatus = false;
                HealthStore.getInstance(((WmPreviewView)this.target).context).setPrivacyMode(((WmPreviewView)this.target).privacyStatus);
                ((WmPreviewView)this.target).updateIconVisibility();
                WmManager wmManager2 = ((WmPreviewView)this.target).wmManager;
                // The assignment copies privacyStatus into darkTheme and its result is the
                // condition. The watermark list is rebuilt from the theme resources and detection
                // restarted only when that value is true.
                if (wmManager2.darkTheme = ((WmPreviewView)this.target).privacyStatus) {
                    wmManager2.buildWatermarkList(wmManager2.themeResources);
                    WatermarkDetector.startDetect(wmManager2.appContext, wmManager2.viewListener);
                }
                break;
        }
    }
}
