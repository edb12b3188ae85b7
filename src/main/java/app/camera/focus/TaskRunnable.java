/*
 * Runnable that carries three values and a kind: kind 0 shows a super-macro tip through
 * printSuperMacroTips, and any other kind treats the values as a Context, a PriorityItem and a
 * ResultCallback and prepares that item's watermark resource.
 */
package app.camera.focus;

import app.camera.halffold.LogUtil;

import android.content.Context;

import com.huawei.camera.controller.ModeActionRunnable;

import java.io.File;

import unnamed.ReceiverUtils;
import unnamed.PriorityItem;
import unnamed.WatermarkResourceUtils;
import unnamed.BackgroundHandlers;

public final class TaskRunnable implements Runnable {
    public final Object first;
    public final Comparable second;
    public final Object third;
    public final int kind;

    /**
     * run casts the fields by kind, so values of the wrong type for the kind throw
     * ClassCastException.
     */
    public TaskRunnable(Object first, Comparable second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                SuperMacroController.printSuperMacroTips((SuperMacroController) this.first, (String) this.second, (String) this.third);
                return;
            }
            default: {
                Context context = (Context) this.first;
                PriorityItem item = (PriorityItem) this.second;
                WatermarkResourceUtils.ResultCallback callback = (WatermarkResourceUtils.ResultCallback) this.third;
                String resourceTag = WatermarkResourceUtils.logTag;
                StringBuilder sBuilder = new StringBuilder();
                // The target path is the files directory, then "watermark", then item.code, joined
                // with the platform separator; files dir F and code C give F/watermark/C.
                sBuilder.append(context.getFilesDir());
                LogUtil.appendAll(sBuilder, File.separator, "watermark", File.separator);
                sBuilder.append(item.code);
                String string = sBuilder.toString();
                String string2 = item.name;
                String string3 = ReceiverUtils.TAG;
                String string4 = context.getPackageName();
                // item.kind 5 maps to "2", 6 to "1" and any other kind to an empty string, passed
                // as the last argument.
                String string5 = item.kind == 5 ? "2" : (item.kind == 6 ? "1" : "");
                int resID = WatermarkResourceUtils.decryptAndUnzipResource(context, string2, string, string4, string5);
                // Only a result of 0 posts ModeActionRunnable kind 9 with the callback and item to
                // BackgroundHandlers.mainHandler; any other result returns without posting.
                if (resID == 0) {
                    BackgroundHandlers.mainHandler.post(new ModeActionRunnable(9, callback, item));
                }
                return;
            }
        }
    }
}
