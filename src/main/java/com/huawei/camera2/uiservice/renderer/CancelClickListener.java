package com.huawei.camera2.uiservice.renderer;

import android.content.DialogInterface;

/**
 * Listener of the dialog's cancel button
 * 
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * Nothing to do here; the dialog dismisses itself on cancel.
     */
    @Override
    public void onClick(final DialogInterface dialog, int which) {
    }
}
