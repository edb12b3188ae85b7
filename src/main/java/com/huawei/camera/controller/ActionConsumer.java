/*
 * Routes one Consumer callback to one of seven actions, chosen by the integer given at
 * construction, so a single class can serve as the callback for accessibility reordering, three
 * animator starts, view rotation, directory deletion and sticker focus. The argument is cast to
 * the type the chosen action needs, so a mismatched object throws ClassCastException.
 */
package com.huawei.camera.controller;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import plugin.market.PluginFileUtils;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.nio.file.Path;
import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int actionType;

    public ActionConsumer(int i) {
        this.actionType = i;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Codes 0 to 5 select fixed actions, and any other code, negative ones included, falls to
        // the sticker-focus branch. Example: code 4 sets the view's rotation to 90 degrees.
        switch (this.actionType) {
            case 0:
                AccessibilityUtil.reorderElements((Activity) obj);
                return;
            case 1:
                ((ValueAnimator) obj).start();
                return;
            case 2:
                AnimationControllerBase.startValueAnimator((ValueAnimator) obj);
                return;
            case 3:
                PopupButton.startAnimatorNow((ValueAnimator) obj);
                return;
            case 4:
                View view = (View) obj;
                view.setRotation(90.0f);
                return;
            case 5:
                Path path = (Path) obj;
                PluginFileUtils.deleteRecursively(path.toFile());
                return;
            default:
                ((BaseStickerView) obj).setFocus(false);
                return;
        }
    }
}
