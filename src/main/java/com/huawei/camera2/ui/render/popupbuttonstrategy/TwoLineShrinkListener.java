/*
 * A global layout listener that applies the two-line shrink again to its single TextView each time
 * the view tree is laid out.
 */
package com.huawei.camera2.ui.render.popupbuttonstrategy;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.huawei.camera2.ui.element.FunctionalTextView;

public final class TwoLineShrinkListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TextView textView;

    public TwoLineShrinkListener(FunctionalTextView functionalTextView) {
        this.textView = functionalTextView;
    }

    @Override
    public final void onGlobalLayout() {
        TextPopupButtonStrategy.shrinkTwoLineText(this.textView);
    }
}
