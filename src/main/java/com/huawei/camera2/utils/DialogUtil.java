/*
 * Builds and shows AlertDialogs from resource ids or strings, wiring optional Runnables to the
 * positive button, the negative button and cancel. Each init method sets the message and then
 * delegates to a setDialogMessage overload. That overload sets the title (using the quantity form
 * for plurals), calls setDialogRunnable to attach the buttons and listeners, and shows the dialog
 * only when the activity is still alive, returning null otherwise. Every init path casts the
 * Context to Activity, so callers must pass an Activity. getRadioAlertDialog works apart from this
 * path: it returns an unshown single-choice builder that updates an option and rebuilds itself
 * after each pick.
 */
package com.huawei.camera2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;

import java.util.List;

public class DialogUtil {

    private static final String THEME_EMUI_DIALOG_ALERT = "androidhwext:style/Theme.Emui.Dialog.Alert";
    public static final String TAG = "DialogUtil";

    /**
     * The negative button gets the default Cancel label, and negativeRunable serves as both the
     * negative and the cancel callback. Because the int setDialogRunnable skips the negative run
     * when the two are the same object, a Cancel tap runs it exactly once, through onCancel.
     */
    public static AlertDialog initializeDialog(final Context context, int saveButtonResId, int cancelButtonResId, int titleSourceId, int messageId, Runnable positiveRunable, Runnable negativeRunable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageId != 0) {
            alertDialog.setMessage(messageId);
        }
        // The cast throws ClassCastException if the context is not an Activity.
        return setDialogMessage((Activity) context, saveButtonResId, 0, titleSourceId, positiveRunable, negativeRunable, negativeRunable, null, alertDialog, 0);
    }

    public static AlertDialog initDialog(Context context, int titleId, int messageId, Runnable positiveRunable, Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageId != 0) {
            alertDialog.setMessage(messageId);
        }
        // Passing 0 for both labels makes setDialogRunnable fall back to the system OK and Cancel
        // strings.
        return DialogUtil.setDialogMessage((Activity) context, 0, 0, titleId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, 0);

    }

    /**
     * id is only used as the quantity when titleId names a plurals resource.
     */
    public static AlertDialog initDialog(Context context, int positiveId, int negativeId, int titleId, int messageId, Runnable positiveRunable, Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable, int id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageId != 0) {
            alertDialog.setMessage(messageId);
        }
        return DialogUtil.setDialogMessage((Activity) context, positiveId, negativeId, titleId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, id);

    }

    /**
     * A null message is simply not set; null button labels are replaced with OK and Cancel by the
     * String setDialogMessage.
     */
    public static AlertDialog initDialog(Context context, String positiveId, String negativeId, int titleId, String messageId, Runnable positiveRunable, Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable, int id) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageId != null) {
            alertDialog.setMessage(messageId);
        }
        return DialogUtil.setDialogMessage((Activity) context, positiveId, negativeId, titleId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, id);

    }

    public static AlertDialog setDialogMessage(Activity activity, int positiveId, int negativeId, int titleId, Runnable positiveRunable, Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable, AlertDialog.Builder alertDialog, int id) {
        if (titleId != 0) {
            // id is passed through so a plurals title can choose its quantity form.
            CharSequence titleSource = getTitleSourceBySourceId(activity, titleId, id);
            alertDialog.setTitle(titleSource);
        }

        setDialogRunnable(positiveId, negativeId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog);

        // The dialog is shown only for a live activity; otherwise the builder is left unshown and
        // the caller receives null.
        if (activity != null && !activity.isFinishing()) {
            return alertDialog.show();
        }

        return null;

    }

    public static AlertDialog setDialogMessage(Activity activity, String positiveId, String negativeId, int titleId, Runnable positiveRunable, Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable, AlertDialog.Builder alertDialog, int id) {
        // Null labels default to the system OK and Cancel strings, read through the activity.
        if (positiveId == null) {
            positiveId = activity.getString(android.R.string.ok);
        }
        if (negativeId == null) {
            negativeId = activity.getString(android.R.string.cancel);
        }

        if (titleId != 0) {
            CharSequence titleSource = getTitleSourceBySourceId(activity, titleId, id);
            alertDialog.setTitle(titleSource);
        }

        setDialogRunnable(positiveId, negativeId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog);

        if (activity != null && !activity.isFinishing()) {
            return alertDialog.show();
        }

        return null;

    }

    /**
     * The positive button is always added, while the negative button is added only when
     * negativeRunable is non-null. A 0 label id selects the system OK or Cancel string.
     */
    public static void setDialogRunnable(int positiveId, int negativeId, final Runnable positiveRunable, final Runnable negativeRunable, final Runnable cancelRunable, Runnable timeoutRunnable, AlertDialog.Builder alertDialog) {

        alertDialog.setPositiveButton((positiveId == 0) ? android.R.string.ok : positiveId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveRunable != null) {
                    positiveRunable.run();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelRunable != null) {
                    cancelRunable.run();
                }
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true consumes volume up and down while the dialog has focus, so those
                // keys do nothing else. Every other key returns false and keeps its default
                // handling, such as Back cancelling a cancelable dialog.
                return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            }
        });

        if (negativeRunable != null) {
            alertDialog.setNegativeButton((negativeId == 0) ? android.R.string.cancel : negativeId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dialog.cancel() below fires the cancel listener, which runs cancelRunable.
                    // Skipping the runnable here when it is that same object keeps it from running
                    // twice.
                    if (negativeRunable != null && negativeRunable != cancelRunable) {
                        negativeRunable.run();
                    }
                    // Cancelling rather than dismissing routes the negative tap through onCancel,
                    // so cancelRunable also runs.
                    dialog.cancel();
                }
            });
        }

    }

    /**
     * Unlike the int overload, the negative click has no check against cancelRunable: if both are
     * the same object, one tap runs it in onClick and again through onCancel.
     */
    public static void setDialogRunnable(String positiveId, String negativeId, final Runnable positiveRunable, final Runnable negativeRunable, final Runnable cancelRunable, Runnable timeoutRunnable, AlertDialog.Builder alertDialog) {

        alertDialog.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveRunable != null) {
                    positiveRunable.run();
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelRunable != null) {
                    cancelRunable.run();
                }
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            }
        });

        if (negativeRunable != null) {
            alertDialog.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeRunable != null) {
                        negativeRunable.run();
                    }
                    dialog.cancel();
                }
            });
        }

    }

    /*when the dialog not cancelable*/
    public static AlertDialog initDialogNotCancelable(Context context, int positiveId, int titleId, int messageId, Runnable positiveRunable,
                                                      Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable) {
        // With setCancelable(false), Back and outside taps do not cancel the dialog. onCancel can
        // then fire only from the negative button, which exists only when negativeRunable is
        // non-null.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageId != 0) {
            // The message is padded with a blank line above and below.
            alertDialog.setMessage("\n" + context.getString(messageId) + "\n");
        }
        alertDialog.setCancelable(false);
        return DialogUtil.setDialogMessage((Activity) context, positiveId, 0, titleId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, 0);
    }

    public static AlertDialog initDialogNotCancelable(Context context, int positiveId, int titleId, String message, Runnable positiveRunable,
                                                      Runnable negativeRunable, Runnable cancelRunable, Runnable timeoutRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        String positiveIdStr = null;
        // A 0 id leaves the label null, which the String setDialogMessage turns into the system OK
        // string; the negative label is always null and so becomes Cancel.
        if (positiveId != 0) {
            positiveIdStr = context.getString(positiveId);
        }
        // The message is set even when null.
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        return DialogUtil.setDialogMessage((Activity) context, positiveIdStr, null, titleId, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, 0);
    }

    /**
     * iSelectNum is the initially checked row, and itemString supplies the visible labels in
     * option order. The builder is returned unshown.
     */
    public static AlertDialog.Builder getRadioAlertDialog(final OptionConfiguration item, final Context context, final int iSelectNum, final String[] itemString, final SingleLineMenuItem singleLineMenu) {
        AlertDialog.Builder singleAlertDialog = new AlertDialog.Builder(context);
        singleAlertDialog
                .setTitle(item.getTitle())
                .setSingleChoiceItems(itemString, iSelectNum, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int whichButton) {
                        List<OptionConfiguration.Option> options = item.getOptions();
                        // Rows beyond the option list are ignored, so a click only acts when its
                        // index maps to an option.
                        if ( options != null && whichButton < options.size() ) {
                            item.changeValue( options.get( whichButton ).getValue() );
                            singleLineMenu.setCurrentValue(options.get(whichButton).getName());
                            // After a pick, a new builder is made with the clicked row checked and
                            // stored as the child dialog, so the next opening shows the current
                            // value. This recursion happens only on click, never while building.
                            item.getUiElement().setChildDialog(getRadioAlertDialog(item, context, whichButton, itemString, singleLineMenu));
                            // Closes the list once a valid choice has been applied.
                            dialog.cancel();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // The empty listener still gives a Cancel button, because AlertDialog buttons
                    // dismiss the dialog after their listener runs.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        return singleAlertDialog;
    }

    //when the title is a plurals resource, get it by quantity from com.huawei.camera:plurals
    private static CharSequence getTitleSourceBySourceId(Activity activity, int titleId, int id) {
        CharSequence titleSource;
        // Titles are detected as plurals by the prefix of the full resource name. Those are
        // resolved with id as the quantity, and every other title is read as plain text.
        if(activity.getResources().getResourceName(titleId).startsWith("com.huawei.camera:plurals")){
            titleSource = activity.getResources().getQuantityText(titleId, id);
        }else{
            titleSource = activity.getResources().getText(titleId);
        }
        return titleSource;
    }
}
