/*
 * A single Consumer whose action depends on kind. Kind 0 attaches a seek bar listener through
 * ApertureRenderer. Kind 1 draws a sticker view onto the Canvas in second, using the watermark
 * layout's paint. Any other kind appends a "Price:" entry to a StringBuilder. The types of first
 * and second must match the kind, or the casts throw ClassCastException.
 */
package com.huawei.camera2.uiservice.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.huawei.himie.vision.sticker.view.BaseStickerView;
import com.huawei.himie.vision.watermark.views.WmLayoutView;
import app.camera.halffold.LogUtil;

import java.util.function.Consumer;

public final class PriceAndStickerConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    public PriceAndStickerConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object item) {
        switch (kind) {
            case 0:
                ApertureRenderer.attachSeekBarListener((ApertureRenderer) first, (View) second, (RulerTabState) item);
                break;
            case 1:
                WmLayoutView layoutView = (WmLayoutView) first;
                // create the outline paint on first use
                if (layoutView.paint == null) {
                    // The paint is kept on the layout view, so every sticker drawn through that
                    // view reuses the same black stroke, 2 pixels wide.
                    layoutView.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    layoutView.paint.setColor(Color.BLACK);
                    layoutView.paint.setStrokeWidth(2.0F);
                }
                ((BaseStickerView) item).drawContent((Canvas) second, layoutView.paint);
                break;
            default:
                LogUtil.appendAll((StringBuilder) first, "Price:", (String) item, (String) second);
                break;
        }
    }
}
