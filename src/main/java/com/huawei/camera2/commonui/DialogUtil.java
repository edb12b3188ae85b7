/*
 * Builds and shows the app's alert dialogs from resource ids or ready strings, wiring optional
 * positive, negative and cancel actions. Each public init method creates an AlertDialog.Builder,
 * stores it in the DialogRunnableWrap, then passes the wrap to a setDialogMessage overload, which
 * sets the title, attaches the button, cancel and key listeners through setDialogRunnable, and
 * shows the dialog only while the activity is active. ResWrap carries resource ids where 0 means
 * "not set", and ResStringWrap carries ready strings where null means "use the system OK/Cancel
 * label". The wrap's builder is shared state: whichever init method ran last decides which builder
 * gets shown.
 */
package com.huawei.camera2.commonui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.Optional;

public class DialogUtil {
    private static final String TAG = DialogUtil.class.getSimpleName();
    /**
     * A message with fewer lines than this is centred by centerSingleLineText; a TextView reports
     * 0 lines before it has a layout, so 0 also counts as single-line here.
     */
    private static final int MULTILINE_TEXT_THRESHOLD = 2;

    private DialogUtil() {
    }

    /**
     * 对当前AlertDialog内的TextView，设置Gravity
     *
     * @param messageView 当前AlertDialog内的的TextView
     */
    public static void centerSingleLineText(TextView messageView) {
        Log.info(TAG, "Handle textView gravity");
        int lineCount = messageView.getLineCount();
        // With the threshold of 2, a count of 1 centres the text, while 2 or more leaves the
        // gravity as it was.
        if (lineCount < MULTILINE_TEXT_THRESHOLD) {
            messageView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 点击Dialog一侧按钮之后，统一进行取消当前Dialog的处理，并进行侧按钮回调
     *
     * @param dialogRunnableWrap dialog builder
     * @param dialog             dialog实例
     * @param which              未使用
     */
    public static void onNegativeButtonClick(DialogRunnableWrap dialogRunnableWrap,
                                             DialogInterface dialog, int which) {
        // The negative action runs first. cancel() then fires the builder's cancel listener set in
        // setDialogRunnable, so a negative click runs both the negative and the cancel runnable,
        // in that order.
        if (dialogRunnableWrap.getNegativeRunnable() != null) {
            dialogRunnableWrap.getNegativeRunnable().run();
        }
        dialog.cancel();
    }

    private static CharSequence getTitleSourceBySourceId(Activity activity, int sourceId, int quantity) {
        // Resources under the plurals type are read with getQuantityText, so the quantity chooses
        // the plural form; any other resource is read with getText and the quantity is ignored.
        boolean isPluralsSource = activity.getResources().getResourceName(sourceId).startsWith(
                "com.huawei.camera:plurals");
        return isPluralsSource ? activity.getResources().getQuantityText(sourceId, quantity)
                : activity.getResources().getText(sourceId);
    }

    /**
     *  初始化dialog，直接返回一个dialog
     * @param activityContext context 不可为空
     * @param resString resWrap 字符串。文案弹窗对外的类
     * @param titleSourceId 标题文本资源id
     * @param dialogRunnableWrap dialogRunnableWrap
     * @param quantityCount quantityCount
     * @return Dialog
     */
    public static AlertDialog initDialog(@NonNull Context activityContext, @NonNull ResStringWrap resString,
                                         int titleSourceId, @NonNull DialogRunnableWrap dialogRunnableWrap,
                                         int quantityCount) {
        // activityContext must be an Activity, because setDialogMessage is called with a cast that
        // throws for any other Context.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        Context builderContext = builder.getContext();
        // With no message string, no custom view is set and the dialog shows only its title and
        // buttons.
        if (resString.getMessageSourceString() != null && builderContext != null) {
            @SuppressLint("InflateParams")
            View layout = LayoutInflater.from(builderContext).inflate(R.layout.dialog_dark_theme, null);
            if (layout != null) {
                final TextView messageView = layout.findViewById(R.id.custom_message);
                messageView.setText(resString.getMessageSourceString());
                ViewTreeObserver viewTreeObserver = messageView.getViewTreeObserver();
                // The listener stays registered and runs before every draw. This lets the gravity
                // follow the current line count: 1 line is centred, and 2 or more are left-aligned
                // and centred vertically.
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int lineCount = messageView.getLineCount();
                        messageView.setGravity(lineCount <= 1 ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        // Returning true lets the pending draw go ahead after the gravity change.
                        return true;
                    }
                });
                builder.setView(layout);
            }
        }
        // Every init method replaces whatever builder the wrap already held, so the one created
        // here is the one configured and shown.
        dialogRunnableWrap.setDialogBuilder(builder);
        // The button strings in resString may be null here; setDialogMessage replaces them with
        // the system OK and Cancel labels before the buttons are added.
        return setDialogMessage((Activity) activityContext, resString, titleSourceId, dialogRunnableWrap,
                quantityCount);
    }

    /**
     * init Dialog
     *
     * @param activityContext    activityContext
     * @param resWrap            文案弹窗对外的类
     * @param dialogRunnableWrap dialogRunnableWrap
     * @return AlertDialog
     */
    public static AlertDialog initDialog(@NonNull Context activityContext, @NonNull ResWrap resWrap,
                                         @NonNull DialogRunnableWrap dialogRunnableWrap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        // A message id of 0 means no message, so the dialog then shows only its title and buttons.
        if (resWrap.getMessageSourceId() != 0) {
            builder.setMessage(resWrap.getMessageSourceId());
        }
        dialogRunnableWrap.setDialogBuilder(builder);
        return setDialogMessage((Activity) activityContext, resWrap, dialogRunnableWrap, 0);
    }

    /**
     * init Dialog
     *
     * @param activityContext    activityContext
     * @param resWrap            文案弹窗对外的类
     * @param dialogRunnableWrap dialogRunnableWrap
     * @param quantity           quantity
     * @return AlertDialog Optional<AlertDialog>
     */
    public static Optional<AlertDialog> initDialog(Context activityContext, ResWrap resWrap,
                                                   DialogRunnableWrap dialogRunnableWrap, int quantity) {
        // Null inputs give an empty Optional instead of an exception. An inactive activity also
        // gives empty, because setDialogMessage then returns null and ofNullable wraps that.
        if (activityContext == null || resWrap == null || dialogRunnableWrap == null) {
            return Optional.empty();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        if (resWrap.getMessageSourceId() != 0) {
            builder.setMessage(resWrap.getMessageSourceId());
        }
        dialogRunnableWrap.setDialogBuilder(builder);
        return Optional.ofNullable(setDialogMessage((Activity) activityContext, resWrap, dialogRunnableWrap,
                quantity));
    }

    /**
     * don't cancelable
     *
     * @param activityContext    activityContext
     * @param resWrap            文案弹窗对外的类
     * @param dialogRunnableWrap dialogRunnableWrap
     * @return AlertDialog
     */
    public static AlertDialog initDialogNotCancelable(Context activityContext, ResWrap resWrap,
                                                      DialogRunnableWrap dialogRunnableWrap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        if (resWrap.getMessageSourceId() != 0) {
            // The message is padded with a line separator before and after it, which adds a blank
            // line above and below the text.
            String dialogMessage =
                    System.lineSeparator() + activityContext.getString(resWrap.getMessageSourceId())
                            + System.lineSeparator();
            builder.setMessage(dialogMessage);
        }
        // Back and outside touches no longer cancel the dialog, so the cancel runnable is reached
        // only through a negative-button click, which calls cancel().
        builder.setCancelable(false);
        dialogRunnableWrap.setDialogBuilder(builder);
        return setDialogMessage((Activity) activityContext, resWrap, dialogRunnableWrap, 0);
    }

    /**
     * init Dialog with contentString and dialogRunnableWrap
     *
     * @param activityContext    activityContext
     * @param resWrap            文案弹窗对外的类
     * @param content            dialog content
     * @param dialogRunnableWrap dialogRunnableWrap
     * @return AlertDialog
     */
    public static AlertDialog initDialogNotCancelable(@NonNull Context activityContext,
                                                      @NonNull ResWrap resWrap, @NonNull String content,
                                                      @NonNull DialogRunnableWrap dialogRunnableWrap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        // Only buttonResId is read here, not saveButtonResId, and it becomes the positive button
        // label; 0 gives null, and null is later replaced by the system OK label.
        String buttonStr = resWrap.getButtonResId() != 0 ? activityContext.getString(resWrap.getButtonResId()) : null;
        builder.setMessage(content);
        builder.setCancelable(false);
        dialogRunnableWrap.setDialogBuilder(builder);
        // The builder is already stored in the wrap even when this returns null for a non-Activity
        // context.
        if (!(activityContext instanceof Activity)) {
            return null;
        }
        // The cancel label is left null and becomes the system Cancel label, but it is used only
        // if the wrap has a negative runnable.
        ResStringWrap resStringWrap = new ResStringWrap(buttonStr, null, null);
        return setDialogMessage((Activity) activityContext, resStringWrap, resWrap.getTitleSourceId(),
                dialogRunnableWrap, 0);
    }

    /**
     * init Dialog with contentView
     *
     * @param activityContext    activityContext
     * @param resWrap            文案弹窗对外的类
     * @param contentViewId      该dialog的contentView
     * @param contentView        contentView
     * @param dialogRunnableWrap dialogRunnableWrap
     * @return AlertDialog
     */
    public static Optional<AlertDialog> initDialogWithContentView(@NonNull Context activityContext,
                                                                  @NonNull ResWrap resWrap, int contentViewId,
                                                                  View contentView,
                                                                  @NonNull DialogRunnableWrap dialogRunnableWrap) {
        if (!(activityContext instanceof Activity)) {
            return Optional.empty();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        // A given view takes priority over a layout id; with neither, the dialog has no custom
        // content.
        if (contentView != null) {
            builder.setView(contentView);
        } else if (contentViewId != 0) {
            builder.setView(contentViewId);
        } else {
            Log.pass();
        }
        dialogRunnableWrap.setDialogBuilder(builder);
        // Ids of 0 become null labels, which setDialogMessage then replaces with the system OK and
        // Cancel strings.
        String saveText =
                resWrap.getSaveButtonResId() != 0 ? activityContext.getString(resWrap.getSaveButtonResId()) : null;
        String cancelText =
                resWrap.getCancelButtonResId() != 0 ? activityContext.getString(resWrap.getCancelButtonResId())
                        : null;
        ResStringWrap resStringWrap = new ResStringWrap(saveText, cancelText, null);
        return Optional.ofNullable(
                setDialogMessage((Activity) activityContext, resStringWrap, resWrap.getTitleSourceId(),
                        dialogRunnableWrap, 0));
    }

    /**
     * initDialogWithUnifiedView
     *
     * @param context            context
     * @param resWrap            文案弹窗对外的类
     * @param dialogRunnableWrap dialogRunnableWrap
     * @return AlertDialog
     */
    public static Optional<AlertDialog> initDialogWithUnifiedView(@NonNull Context context,
                                                                  @NonNull ResWrap resWrap,
                                                                  @NonNull DialogRunnableWrap dialogRunnableWrap) {
        TextView textView = new TextView(context);
        textView.setText(resWrap.getMessageSourceId());
        // The text colour follows the system night mode only; the app's own theme is not
        // consulted.
        textView.setTextColor(AppUtil.getColor(
                isSystemDarkMode(context) ? R.color.dialog_text_light_color : R.color.dialog_text_color));
        // 24 dp of padding on the left, top and right, and none at the bottom, because the buttons
        // follow directly below the text.
        textView.setPadding(AppUtil.dpToPixel(24), AppUtil.dpToPixel(24), AppUtil.dpToPixel(24),
                AppUtil.dpToPixel(0));
        // The plain float overload of setTextSize takes scaled pixels, so this is 16 sp.
        textView.setTextSize(16.0f);
        // Centring is posted, not done now, because the line count is only known once the view has
        // a layout.
        textViewGravityHandler(textView);
        return initDialogWithContentView(context, resWrap, 0, textView, dialogRunnableWrap);
    }

    private static boolean isSystemDarkMode(@NonNull Context context) {
        // The instanceof check also rejects a null service, so devices without the UI mode service
        // are treated as light mode.
        if (!(context.getSystemService(Context.UI_MODE_SERVICE) instanceof UiModeManager)) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager == null) {
            return false;
        }
        // Only MODE_NIGHT_YES counts as dark; automatic or custom night modes return false even
        // when dark is currently shown.
        return uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    private static AlertDialog setDialogMessage(Activity activity, ResStringWrap resStringWrap, int titleSourceId,
                                                DialogRunnableWrap dialogRunnableWrap, int quantityCount) {
        if (activity != null) {
            // The wrap is changed in place, so after this call the caller's ResStringWrap holds
            // the default labels.
            if (resStringWrap.getSaveButtonResString() == null) {
                resStringWrap.setSaveButtonResString(activity.getString(android.R.string.ok));
            }
            if (resStringWrap.getCancelButtonResString() == null) {
                resStringWrap.setCancelButtonResString(activity.getString(android.R.string.cancel));
            }
            // A title id of 0 means the dialog has no title.
            if (titleSourceId != 0) {
                dialogRunnableWrap.getDialogBuilder().setTitle(
                        getTitleSourceBySourceId(activity, titleSourceId, quantityCount));
            }
        }
        setDialogRunnable(resStringWrap, dialogRunnableWrap);
        // The builder is fully configured either way, but it is shown only while the activity is
        // active; otherwise null is returned and no dialog appears.
        return ActivityUtil.isActivityActive(activity) ? dialogRunnableWrap.getDialogBuilder().show() : null;
    }

    /**
     * 设置dialog
     *
     * @param activity           activity
     * @param resWrap            文案弹窗对外的类
     * @param dialogRunnableWrap dialogRunnableWrap
     * @param quantity           quantity
     * @return AlertDialog AlertDialog
     */
    public static AlertDialog setDialogMessage(@NonNull Activity activity, @NonNull ResWrap resWrap,
                                               @NonNull DialogRunnableWrap dialogRunnableWrap, int quantity) {
        // The title is resolved through getTitleSourceBySourceId, so a plurals resource uses
        // quantity; callers that pass 0 get the plural form chosen for a count of 0.
        if (resWrap.getTitleSourceId() != 0) {
            CharSequence titleSource = getTitleSourceBySourceId(activity, resWrap.getTitleSourceId(), quantity);
            dialogRunnableWrap.getDialogBuilder().setTitle(titleSource);
        }
        setDialogRunnable(resWrap, dialogRunnableWrap);
        AlertDialog alertDialog = null;
        // alertDialog stays null when the activity is not active. The window size is logged only
        // after show(), because the window attributes come from the shown dialog.
        if (ActivityUtil.isActivityActive(activity)) {
            alertDialog = dialogRunnableWrap.getDialogBuilder().show();
            Window window = alertDialog.getWindow();
            if (window != null) {
                FeatureConflictUtil.appendAndDebugLog(
                        new StringBuilder().append("window width = ").append(window.getAttributes().width)
                                .append("window height = "), window.getAttributes().height, TAG);
            } else {
                Log.debug(TAG, "window = null");
            }
        }
        return alertDialog;
    }

    private static void setDialogRunnable(ResStringWrap resStringWrap,
                                          DialogRunnableWrap dialogRunnableWrap) {
        // The positive button does not dismiss the dialog itself, because AlertDialog buttons
        // dismiss it after their click listener runs. The key listener returns true for the two
        // volume keys, which consumes them while the dialog is focused, so they never reach the
        // dialog's default key handling.
        dialogRunnableWrap.getDialogBuilder()
                .setPositiveButton(resStringWrap.getSaveButtonResString(), (dialog, which) -> {
                    if (dialogRunnableWrap.getPositiveRunnable() != null) {
                        dialogRunnableWrap.getPositiveRunnable().run();
                    }
                }).setOnCancelListener(dialog -> {
            if (dialogRunnableWrap.getCancelRunnable() != null) {
                dialogRunnableWrap.getCancelRunnable().run();
            }
        }).setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
        // A negative button is added only when a negative runnable exists; otherwise the dialog
        // has just the positive button, and the cancel label is never used.
        if (dialogRunnableWrap.getNegativeRunnable() != null) {
            dialogRunnableWrap.getDialogBuilder()
                    .setNegativeButton(resStringWrap.getCancelButtonResString(),
                            (dialog, which) -> onNegativeButtonClick(dialogRunnableWrap, dialog, which));
        }
    }

    private static void setDialogRunnable(ResWrap resWrap, DialogRunnableWrap dialogRunnableWrap) {
        // Same wiring as the string overload, but labels come from resource ids, with 0 falling
        // back to the system OK label here and to the system Cancel label below.
        dialogRunnableWrap.getDialogBuilder().setPositiveButton(
                resWrap.getSaveButtonResId() == 0 ? android.R.string.ok : resWrap.getSaveButtonResId(),
                (dialog, which) -> {
                    if (dialogRunnableWrap.getPositiveRunnable() != null) {
                        dialogRunnableWrap.getPositiveRunnable().run();
                    }
                }).setOnCancelListener(dialog -> {
            if (dialogRunnableWrap.getCancelRunnable() != null) {
                dialogRunnableWrap.getCancelRunnable().run();
            }
        }).setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
        if (dialogRunnableWrap.getNegativeRunnable() != null) {
            dialogRunnableWrap.getDialogBuilder()
                    .setNegativeButton(
                            resWrap.getCancelButtonResId() == 0 ? android.R.string.cancel
                                    : resWrap.getCancelButtonResId(),
                            (dialog, which) -> onNegativeButtonClick(dialogRunnableWrap, dialog, which));
        }
    }

    private static void textViewGravityHandler(@NonNull TextView messageView) {
        // post() defers the check until after the view's next layout pass, when getLineCount
        // reports the real number of lines.
        messageView.post(() -> centerSingleLineText(messageView));
    }

    /**
     * 弹窗文案集合类
     */
    public static class ResWrap {
        /**
         * Every id in this class uses 0 to mean "not set", and each init method checks for 0
         * before reading a resource.
         */
        private int saveButtonResId;
        private int cancelButtonResId;
        /**
         * Read only by the initDialogNotCancelable overload that takes a content string, where it
         * labels the single positive button.
         */
        private int buttonResId;
        private int titleSourceId;
        private int messageSourceId;

        /**
         * Constructor
         * @param saveButtonResId 确定按钮文本资源id
         * @param cancelButtonResId 取消按钮文本资源id
         * @param buttonResId 按钮文本资源id
         * @param titleSourceId 标题文本资源id
         * @param messageSourceId 消息文本资源id
         */
        public ResWrap(int saveButtonResId, int cancelButtonResId, int buttonResId, int titleSourceId,
                       int messageSourceId) {
            this.saveButtonResId = saveButtonResId;
            this.cancelButtonResId = cancelButtonResId;
            this.buttonResId = buttonResId;
            this.titleSourceId = titleSourceId;
            this.messageSourceId = messageSourceId;
        }

        public int getButtonResId() {
            return buttonResId;
        }

        public int getCancelButtonResId() {
            return cancelButtonResId;
        }

        public int getMessageSourceId() {
            return messageSourceId;
        }

        public int getSaveButtonResId() {
            return saveButtonResId;
        }

        public int getTitleSourceId() {
            return titleSourceId;
        }
    }

    /**
     * 弹窗集合类
     */
    public static class DialogRunnableWrap {
        /**
         * Each runnable may be null; the listeners check for null before calling, and a null
         * negative runnable also removes the negative button.
         */
        private final Runnable positiveRunnable;
        private final Runnable negativeRunnable;
        private final Runnable cancelRunnable;
        private final Runnable timeoutRunnable;
        /**
         * Overwritten by every init method, so any builder passed to the constructor is replaced
         * before a dialog is built.
         */
        private AlertDialog.Builder dialogBuilder;

        public DialogRunnableWrap(Runnable positiveRunnable, Runnable negativeRunnable,
                                  Runnable cancelRunnable, Runnable timeoutRunnable,
                                  AlertDialog.Builder dialogBuilder) {
            this.positiveRunnable = positiveRunnable;
            this.negativeRunnable = negativeRunnable;
            this.cancelRunnable = cancelRunnable;
            this.timeoutRunnable = timeoutRunnable;
            this.dialogBuilder = dialogBuilder;
        }

        public Runnable getCancelRunnable() {
            return cancelRunnable;
        }

        public AlertDialog.Builder getDialogBuilder() {
            return dialogBuilder;
        }

        public Runnable getNegativeRunnable() {
            return negativeRunnable;
        }

        public Runnable getPositiveRunnable() {
            return positiveRunnable;
        }

        public Runnable getTimeoutRunnable() {
            return timeoutRunnable;
        }

        /**
         * Must be called before either setDialogMessage overload, which calls getDialogBuilder
         * without a null check.
         */
        public void setDialogBuilder(final AlertDialog.Builder dialogBuilder) {
            this.dialogBuilder = dialogBuilder;
        }
    }

    /**
     * 弹窗文案集合类
     */
    public static class ResStringWrap {
        /**
         * Null labels are replaced in place by the private setDialogMessage with the system OK and
         * Cancel strings.
         */
        private String saveButtonResString;
        private String cancelButtonResString;
        private String messageSourceString;

        /**
         * Constructor
         *
         * @param saveButtonResString   string
         * @param cancelButtonResString string
         * @param messageSourceString   string
         */
        public ResStringWrap(String saveButtonResString, String cancelButtonResString, String messageSourceString) {
            this.saveButtonResString = saveButtonResString;
            this.cancelButtonResString = cancelButtonResString;
            this.messageSourceString = messageSourceString;
        }

        public String getCancelButtonResString() {
            return cancelButtonResString;
        }

        public String getMessageSourceString() {
            return messageSourceString;
        }

        public String getSaveButtonResString() {
            return saveButtonResString;
        }

        /**
         * Used by setDialogMessage to fill in the default Cancel label when none was given.
         */
        public void setCancelButtonResString(final String cancelButtonResString) {
            this.cancelButtonResString = cancelButtonResString;
        }

        public void setSaveButtonResString(final String saveButtonResString) {
            this.saveButtonResString = saveButtonResString;
        }
    }
}
