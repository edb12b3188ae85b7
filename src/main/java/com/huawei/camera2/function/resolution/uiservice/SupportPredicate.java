/*
 * Tests items with one of two checks, picked by the integer type given at construction.
 */
package com.huawei.camera2.function.resolution.uiservice;

import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.function.Predicate;

public final class SupportPredicate implements Predicate {
    public final int type;

    public SupportPredicate(int type) {
        this.type = type;
    }

    @Override
    public final boolean test(Object item) {
        switch (this.type) {
            case 0:
                // Type 0 expects String items; passing anything else throws ClassCastException.
                return VideoResolutionSupport.isSupportedResolution((String) item);
            default:
                return ((BaseStickerView) item).isShow();
        }
    }
}
