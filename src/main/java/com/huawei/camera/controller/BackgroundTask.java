/*
 * Runs one action, picked by an integer code, on one target object, so many call sites can post
 * different work to a handler or executor with one Runnable class. The constructor fixes both the
 * target and the code. run switches on the code, casts the target to the type that case expects,
 * and passes it to that type's method. Tasks share no state, and running a task again repeats the
 * same action.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.view.View;

import app.activity.FrontThumbnailController;
import app.camera.focus.SuperMacroController;
import app.shortcut.RemoteCallConfirmUtil;
import app.thumbnail.ThumbnailCache;
import app.ui.layout.MainUiPresenter;

import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.function.smartfocus.SmartFocusExtension;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.ui.UiModelObserver;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.menu.item.DoubleToggleButtonMenuItem;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.utils.Log;

import norrato.ScrollBarMover;

import java.util.ArrayList;
import recordlayout.ParameterHolder;

/**
 * A task, posted to a handler or an executor, that runs one action on its target; the action code
 * picks the action and fixes the target's type.
 */
public final class BackgroundTask implements Runnable {
    private static final String TAG = "BackgroundTask";

    /**
     * Held as Object because its type depends on the action code. Each case casts it, so a target
     * of another type makes run throw ClassCastException.
     */
    private final Object target;
    /**
     * Fixed at construction, so a task always runs the same case. For example, new
     * BackgroundTask(layout, 17) calls applyVisibility(View.VISIBLE) on a CurveBarLayout each time
     * it runs.
     */
    private final int action;

    /**
     * Creates the task.
     *
     * @param target the object that the action works on
     * @param action the action code
     */
    public BackgroundTask(Object target, int action) {
        this.target = target;
        this.action = action;
    }

    @Override
    public void run() {
        // The codes are not contiguous. 7, 8, 12, 13, 20 and 21 have no case and reach default, as
        // does any code below 0 or above 22.
        switch (action) {
            case 0:
                PrivacyStatementActivity.setupViews((PrivacyStatementActivity) target);
                break;
            case 1:
                ((ParameterHolder) target).layoutToNormal();
                break;
            case 2:
                FocusIndicator.invokeKeepAction((FocusIndicator) target);
                break;
            case 3:
                ScrollBarMover.refreshMover((ScrollBarMover) target);
                break;
            case 4:
                SmartFocusExtension.updateResultIndicator((SmartFocusExtension) target);
                break;
            case 5:
                SuperMacroController.hideToast2((SuperMacroController) target);
                break;
            case 6:
                // Here the target is a plain Context rather than a controller, handed as is to the
                // thumbnail cache.
                ThumbnailCache.requestStartupThumbnail((Context) target);
                break;
            case 9:
                StoryController.startShutterLoading((StoryController) target);
                break;
            case 10:
                ClipsReviewPage.showCoverBackground((ClipsReviewPage) target);
                break;
            case 11:
                UiModelObserver.stopOnMainThread((UiModelObserver) target);
                break;
            case 14:
                BaseInnerDrawable.invokeUpdateToNormalDrawables((BaseInnerDrawable) target);
                break;
            case 15:
                DoubleToggleButtonMenuItem.resetTouchRect((DoubleToggleButtonMenuItem) target);
                break;
            case 16:
                MainUiPresenter.updateTabUiType((MainUiPresenter) target);
                break;
            case 17:
                ((CurveBarLayout) target).applyVisibility(View.VISIBLE);
                break;
            case 18:
                EffectBarPersistentViewHolder.showBoxFirstPanelAfterAnimation((EffectBarPersistentViewHolder) target);
                break;
            case 19:
                FrontThumbnailController.clearGalleryStarted((FrontThumbnailController) target);
                break;
            case 22:
                // The raw cast checks only that the target is an ArrayList, not the type of its
                // elements.
                RemoteCallConfirmUtil.writeDeviceList((ArrayList) target);
                break;
            // An unknown code is logged and ignored rather than thrown, so the task then does
            // nothing.
            default:
                Log.warn(TAG, "unknown action " + action);
                break;
        }
    }
}
