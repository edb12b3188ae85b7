package com.huawei.camera2.ui.element.recordingview;

import android.view.View;

import com.huawei.camera2.utils.Log;

/**
 * Click listener of the GIF view's save button: closes the soft keyboard of the caption box, then
 * runs the save action.
 */
public final class SaveClickListener implements View.OnClickListener {
    private static final String TAG = "SaveClickListener";

    private final GifView gifView;
    private final Runnable saveAction;

    /**
     * Creates the listener.
     *
     * @param gifView the GIF view
     * @param saveAction action that saves the GIF
     */
    public SaveClickListener(GifView gifView, Runnable saveAction) {
        this.gifView = gifView;
        this.saveAction = saveAction;
    }

    @Override
    public void onClick(View view) {
        Log.debug(TAG, "gif view onSave");
        // The keyboard is closed before saving, so it does not stay over the view while the save
        // runs.
        gifView.hideInput();
        // With no action the click still closes the keyboard.
        if (saveAction != null) {
            saveAction.run();
        }
    }
}
