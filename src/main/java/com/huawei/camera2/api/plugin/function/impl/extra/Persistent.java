package com.huawei.camera2.api.plugin.function.impl.extra;

import android.content.Context;

/**
 * A interface to mark a feature is an persisted feature.
 */
public interface Persistent {

    /**
     * Checks if it is already saved as draft
     * @return True if it is already save else False
     */
    boolean hasBeenSaveAsDraft();

    /**
     * Interface to save the feature as a draft.
     */
    void saveAsDraft();

    /**
     * Check whether the draft may be given up.
     * @param checkDialogContext the context to show the dialog
     * @param abortAction the action when the user chose no (give up the draft)
     * @param continueAction the action when the user chose yes (to save the draft)
     */
    void giveUpDraftCheck(Context checkDialogContext, Runnable abortAction, Runnable continueAction);
}
