package com.huawei.camera2.functionbase;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Log;

/**
 * Base of the MivoVia video functions: the deferred actions posted for them (the cancel dialog,
 * sharing the recorded video and stopping on pause) come in through the static run methods.
 */
public class BaseMivoViaVideoFunction extends FunctionBase {
    private static final String TAG = "BaseMivoViaVideoFunction";
    private static final String VIDEO_MIME_TYPE = "video/*";

    /**
     * Creates the function.
     *
     * @param context bundle context
     * @param functionConfiguration configuration of the function
     */
    public BaseMivoViaVideoFunction(Context context, FunctionConfiguration functionConfiguration) {
        super(context, functionConfiguration);
    }

    /**
     * Shows the dialog that lets the user cancel the running recording.
     *
     * @param function the function whose recording the dialog cancels
     */
    public static void runShowCancelDialog(BaseMivoViaVideoFunction function) {
        // Without a context there is no window to attach the dialog to, so nothing is shown.
        if (function.context == null) {
            Log.warn(TAG, "runShowCancelDialog: not attached");
            return;
        }
        // function.mode is read when the button is clicked, not when the dialog is built; the stop
        // runs on the UI thread.
        new AlertDialog.Builder(function.context)
                .setMessage(R.string.cancel_dialog)
                .setPositiveButton(R.string.dialog_cancel,
                        (dialog, which) -> function.mode.getCaptureFlow().stopCapture(false))
                .show();
    }

    /**
     * Starts the share chooser for an intent.
     *
     * @param function the function that shares
     * @param intent the share intent
     */
    public static void runStartShareIntent(BaseMivoViaVideoFunction function, Intent intent) {
        if (function.context == null || intent == null) {
            Log.warn(TAG, "runStartShareIntent: nothing to share");
            return;
        }
        // A null title lets the system chooser use its default heading.
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform rejects the start.
        if (!(function.context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            function.context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.error(TAG, "no activity to share: " + e.getMessage());
        }
    }

    /**
     * Shares the video saved under a uri.
     *
     * @param function the function that shares
     * @param uri the uri of the saved video
     */
    public static void runStartShareUri(BaseMivoViaVideoFunction function, Uri uri) {
        if (uri == null) {
            Log.warn(TAG, "runStartShareUri: uri is null");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Wildcard video type, so every app that accepts any video is offered.
        intent.setType(VIDEO_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content uri; without it the target app cannot open the
        // video.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        runStartShareIntent(function, intent);
    }

    /**
     * Stops the recording when the activity pauses.
     *
     * @param function the function that pauses
     */
    public static void runOnPause(BaseMivoViaVideoFunction function) {
        Log.debug(TAG, "onPause, stop capture");
        // Unlike the dialog, this does not check the context; pausing always stops with the same
        // false argument as a user cancel.
        function.mode.getCaptureFlow().stopCapture(false);
    }
}
