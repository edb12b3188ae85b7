package com.huawei.camera2.api.uiservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.Nullable;

/**
 * The interface which can lock and release the screen orientation while a DialogFragment|Dialog|AlertDialog's life-cycle.
 * @see androidx.fragment.app.DialogFragment
 * @see Dialog
 * @see AlertDialog
 *
 */

public interface DialogWrapper {

    /**
     * Shows a {@code DialogFragment} while locking the screen orientation,
     * and unlocks the screen orientation when the {@code DialogFragment} dismissed.
     *
     * @param dialogFragmentId The unique id for the {@code DialogFragment}.
     * @param builder The builder to create the {@code AlertDialog}.
     * @param onDismissListener  Listener which will be called when the {@code DialogFragment} dismissed.
     */
    void bind(int dialogFragmentId, @Nullable AlertDialog.Builder builder, @Nullable DialogInterface.OnDismissListener onDismissListener);

    /** Use this method, developers don't need to set onDismiss for the dialog. The
     * onDismissListener is used to release the screen orientation lock and release resource
     * to avoid the memory leak.The onDismissListener will be called after the dialog dismiss.
     * If you have other dismiss task, you can use {@link #bind(Dialog,
     * DialogInterface.OnDismissListener, boolean) }.
     * @see #bind(Dialog, DialogInterface.OnDismissListener, boolean)
     *
     * @param dialog The dialog to be tracked.
     * @param onDismissListener Listener which will be called when the {@link Dialog} dismissed.
     */
    void bind(@Nullable Dialog dialog, @Nullable DialogInterface.OnDismissListener onDismissListener);

    /**
     * Usually, the onDismissListener here is an internal operation.
     * If you have other dismiss actions, you can use the other bind(Dialog, DialogInterface.OnDismissListener)
     * to bind your dismiss action, but you must be sure that setOnDismissListener is not set in advance.
     * Otherwise the onDismissListener here will not be called.
     *
     * @param dialog          The dialog to be tracked.
     * @param onDismissListener Listener which will be called when the {@link Dialog} dismissed.
     * @param apply           Whether apply dialog.
     */
    void bind(@Nullable Dialog dialog, @Nullable DialogInterface.OnDismissListener onDismissListener, boolean apply);
}
