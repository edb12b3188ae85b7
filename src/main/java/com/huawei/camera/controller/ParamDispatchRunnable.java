/*
 * Defers a four-argument call. The constructor takes the four arguments first and the index last,
 * and run casts them to the types that index expects before forwarding them to a static helper.
 * Index 0 loads the gallery thumbnail, 1 switches the shutter drawable, 2 shows the huge-area
 * content, and any other index applies a renderer menu item.
 */
package com.huawei.camera.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.FeatureRendererManager;
import com.huawei.camera2.uiservice.renderer.RenderParams;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.concurrent.CountDownLatch;

/**
 * Runs one of several deferred calls with four arguments, chosen by index.
 */
public final class ParamDispatchRunnable implements Runnable {
    public final Object param0;

    public final Object param1;

    public final Object param2;

    public final Object param3;

    public final int innerIndex;

    public ParamDispatchRunnable(Object obj, Object obj1, Object obj2, Object obj3, int in) {
        innerIndex = in;
        param0 = obj;
        param1 = obj1;
        param2 = obj2;
        param3 = obj3;
    }

    @Override
    public final void run() {
        // The case labels are listed out of numeric order. A switch matches by value, so this
        // order has no effect on dispatch.
        switch (innerIndex) {
            case 0:
                GalleryThumbnailController.loadGalleryReturnBitmap((GalleryThumbnailController)this.param0,
                    (Bitmap)this.param1, (Uri)this.param2, (CountDownLatch)this.param3);
                break;
            case 2:
                UiServiceImpl.showHugeAreaContent((UiServiceImpl)this.param0, (Drawable) this.param1,
                        (String)this.param2, (String)this.param3);
                break;
            case 1:
                BaseInnerDrawable.invokeSwitchTo((BaseInnerDrawable)this.param0, (ImageView) this.param1,
                        (ModeConfiguration.ShutterButtonAnimatable)this.param2,
                        (ModeConfiguration.ShutterButtonAnimatable)this.param3);
                break;
            // The default branch also takes any index outside 0 to 2, so a wrong index fails here
            // with a ClassCastException instead of doing nothing.
            default:
                FeatureRendererManager.applyMenuItem((FeatureRendererManager)param0, (RendererItemInfo)this.param1,
                        (RenderParams)this.param2, (RendererItemInfo)this.param3);
        }
    }
}
