/*
 * Applies the user's mirror choice from the tip dialog to a JPEG in one of two modes, chosen by
 * constructor: in-memory bytes handed back through a callback, or a saved file identified by path
 * and Uri. onShouldDoMirror queues a background task built with this processor and marks the
 * choice. onDismiss then finishes the flow.
 */
package com.huawei.camera2.function.mirror;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.widget.CloudBasicInfoQuery;

import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;

public final class MirrorPostProcessor implements MirrorTipDialog.OnDialogResultListener {
    private final byte[] data;

    private Context context;

    private boolean shouldMirror = false;

    private final PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable jpegDataCallback;

    private final Runnable onDone;

    private final String path;

    private final Uri uri;

    public MirrorPostProcessor(byte[] data, PostPictureProcessNewCallback.OnProcessJpegDataDoneRunnable callback, Context context) {
        // Copying the array keeps later changes made by the caller out of the bytes delivered on
        // dismiss; a null array stays null.
        if (data != null) {
            // make a clone of the byte stream
            this.data = data.clone();
        } else {
            this.data = null;
        }

        this.jpegDataCallback = callback;

        this.path = null;
        this.uri = null;
        this.onDone = null;
        this.context = context;
    }

    public MirrorPostProcessor(String path, Uri uri, Runnable onDone, Context context) {
        this.path = path;
        this.uri = uri;
        this.onDone = onDone;

        this.data = null;
        this.jpegDataCallback = null;
        this.context = context;
    }

    /**
     * write mirror jpeg data to the file of the given processor.
     * note: this operation maybe time consuming, do it in a thread.
     * @param processor JPEG file path and Uri information
     */
    public static void mirrorJpegFile(MirrorPostProcessor processor) {
        // Does nothing in the in-memory mode, where path is null, or when there is no context.
        if (processor.path != null && processor.context != null) {
            ExifUtil.mirrorJpeg(processor.path, processor.uri, processor.context.getContentResolver());
        }
    }

    @Override
    public void onDismiss() {
        // The completion runnable runs before any bytes are delivered. Mirroring is applied only
        // if onShouldDoMirror has already set the flag; otherwise the cloned bytes go out
        // unchanged.
        if (this.onDone != null) {
            this.onDone.run();
        }
        if (this.jpegDataCallback != null) {
            if (this.shouldMirror) {
                this.jpegDataCallback.run(ExifUtil.getMirroredJpegData(this.data));
            } else {
                this.jpegDataCallback.run(this.data);
            }
        }
    }

    @Override
    public void onShouldDoMirror() {
        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new CloudBasicInfoQuery(this, 7));
        this.shouldMirror = true;
    }

}
