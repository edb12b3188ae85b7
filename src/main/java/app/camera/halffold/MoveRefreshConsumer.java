/*
 * Consumer that by kind runs a Runnable (0), refreshes a MoveManagerInterface (1), resets a
 * quick-choice view through ZoomAnim (2) or passes a File to FileUtils.processFile (any other
 * kind). ExitAnimEndAction relies on kind 0 to run the callback from exitAnimEnd.
 */
package app.camera.halffold;

import android.view.View;

import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.ui.render.zoom.circlezoom.ZoomAnim;

import util.FileUtils;

import java.io.File;
import java.util.function.Consumer;

public final class MoveRefreshConsumer implements Consumer {
    public final int kind;

    public MoveRefreshConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object t) {
        switch (this.kind) {
            case 0: {
                Runnable task = (Runnable) t;
                task.run();
                break;
            }
            case 1: {
                MoveManagerInterface manager = (MoveManagerInterface) t;
                manager.refresh();
                break;
            }
            case 2: {
                View layout = (View) t;
                ZoomAnim.resetQuickChoiceView(layout);
                break;
            }
            default: {
                // Kinds 3 and up and negative kinds all reach this branch.
                FileUtils.processFile((File) t);
            }
        }
    }
}
