/*
 * Runnable holding a target plus an int and an object argument, all passed on run to a static
 * method chosen by the selector. What intArg and objArg hold depends on that choice: for 0 they
 * are an int and a Window for DialogRotate.applyGravity, otherwise an int and an Item for
 * clickItemAt.
 */
package com.huawei.camera2.commonui;

import android.view.Window;

import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBarAdapter;

public final class RotateRunnable implements Runnable{
    public final int selector;
    public final Object target;
    public final int intArg;
    public final Object objArg;

    public RotateRunnable(Object target, int intArg, Object objArg, int selector) {
        this.selector = selector;
        this.target = target;
        this.intArg = intArg;
        this.objArg = objArg;
    }
    @Override
    public final void run() {
        switch (selector) {
            case 0 :
                DialogRotate.applyGravity((DialogRotate) this.target, intArg,(Window) this.objArg);
                break;
            default:
                RotateOptionImageScrollBarAdapter.clickItemAt((RotateOptionImageScrollBarAdapter) this.target, intArg, (RotateOptionImageScrollBarAdapter.Item) this.objArg);
                break;
        }
    }
}
