/*
 * Receives the mirror tip dialog's result for pictures from the custom-JPEG path, in one of two
 * forms chosen by the constructor: a saved file with its URI, or JPEG bytes in memory. For a file,
 * the mirror choice rewrites it at once through ExifUtil; for bytes, the choice is remembered and
 * applied on dismiss. onDismiss then runs whichever done-callback was supplied.
 */
package com.huawei.camera2.function.mirror;

import android.content.Context;
import android.net.Uri;

import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;

import java.io.OutputStream;

public class OnCustomProcessDialogResultProcessor implements MirrorTipDialog.OnDialogResultListener {

    private final Uri uri;
    private final Runnable onProcessDone;
    private final String path;
    private final byte[] data;
    private final PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable onProcessDataDone;
    private Context context;

    /**
     * Creates a processor for a picture saved at {@code path}.
     *
     * @param onProcessDone the callback would be run when {@link MirrorTipDialog} dismissed.
     */
    public OnCustomProcessDialogResultProcessor(String path, Uri uri, Runnable onProcessDone, Context context) {
        this.path = path;
        this.uri = uri;
        this.onProcessDone = onProcessDone;
        this.data = null;
        this.onProcessDataDone = null;
        this.context = context;
    }

    @Override
    public void onDismiss() {
        if (onProcessDone != null) {
            onProcessDone.run();
        }

        if (onProcessDataDone != null) {
            // Mirror must be chosen before dismissal; the callback gets either the cloned bytes or
            // a mirrored copy of them.
            if (isShouldDoMirror) {
                onProcessDataDone.run(ExifUtil.getMirroredJpegData(data));
            } else {
                onProcessDataDone.run(data);
            }
        }
    }

    @Override
    public void onShouldDoMirror() {
        // The file is rewritten only when both a path and a context are present; in the byte form
        // path is null, so only the flag is set.
        if (path != null) {
            if (context != null) {
                ExifUtil.mirrorJpeg(path, uri, context.getContentResolver());
            }
        }

        isShouldDoMirror = true;
    }

    private boolean isShouldDoMirror = false;

    /**
     * Creates a processor for in-memory JPEG data.
     *
     * @param data the JPEG data.
     * @param onProcessDataDone the callback would be run when {@link MirrorTipDialog} dismissed.
     */
    public OnCustomProcessDialogResultProcessor(byte[] data,
            PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable onProcessDataDone, Context context) {
        if (data != null) {
            // Cloned, so later changes to the caller's array do not reach what onProcessDataDone
            // receives.
            this.data = data.clone();
        } else {
            this.data = null;
        }
        this.onProcessDataDone = onProcessDataDone;
        this.path = null;
        this.uri = null;
        this.onProcessDone = null;
        this.context = context;
    }
}
