package com.huawei.watermark.manager.parse;

import android.content.Context;
import android.view.View;

/**
 * One element of a watermark, read from the watermark's xml definition. The watermark hands each
 * element its context and logic delegate before the element's view is shown.
 */
public abstract class WMElement {
    protected Context mContext;

    /**
     * Null until initBaseLogicData runs, as is mContext; a subclass reading either earlier gets
     * null.
     */
    protected LogicDelegate mLogicDelegate;

    /**
     * Link from an element back to the watermark that holds it.
     */
    public interface LogicDelegate {
    }

    /**
     * Keeps the context and the logic delegate for the element's later work. Subclasses that
     * compute values from them call this first.
     *
     * @param context context of the watermark
     * @param logicDelegate delegate of the watermark that holds the element
     */
    public void initBaseLogicData(Context context, LogicDelegate logicDelegate) {
        // Calling again replaces both with the new ones.
        mContext = context;
        mLogicDelegate = logicDelegate;
    }

    /**
     * get the view that shows the element
     *
     * @return View
     */
    public abstract View getView();
}
