/*
 * Shows a full-screen input dialog that edits a copy of a GIF caption and writes it back to the
 * caller's EditText only when the submit view is tapped. The constructor builds and shows the
 * dialog at once, looks up its views, attaches a length-limiting TextWatcher, and posts a task
 * that selects the text, focuses it and toggles the soft keyboard. The back view, the back key and
 * taps on the edit layout all go through hide(), which runs exitEditRunnable to dismiss the dialog
 * and hide the keyboard. This class has no method to show the dialog again once it is hidden.
 */
package com.huawei.pluginmarket.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * Edit dialog for cute emoji gif.
 *
 */
public class CuteMojiGifEditor {
    /**
     * Weighted length limit: characters from 32 to 122 count one, all others count
     * TWO_CHAR_LENGTH, and the running total must not exceed this value.
     */
    private static final int MAX_NUM_LENGTH = 14;
    private static final int TWO_CHAR_LENGTH = 2;
    private static final int MIN_CHAR_ASCLL = 32;
    private static final int MAX_CHAR_ASCLL = 122;
    private static final String TAG = CuteMojiGifEditor.class.getSimpleName();

    private Dialog dialog;
    private Context context;
    private EditText gifText;
    private EditText editText;
    private View submitButton;
    private View backView;
    private View gifEditLayout;
    private TextWatcher watcher;

    /**
     * @param context
     *            the context
     * @param gifText
     *            the text view
     */
    public CuteMojiGifEditor(Context context, EditText gifText) {
        // With a null context nothing is built, so dialog and all views stay null.
        if (context != null) {
            this.context = context;
            this.gifText = gifText;
            initEditView(context);
        }
    }

    private void addWatcher(final EditText target) {
        // At most one watcher is ever attached; later calls leave the existing one in place.
        if (watcher == null && target != null) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field itself rather than s. After a cut, setText fires this method
                    // again, but the shortened text is within the limit, so that second pass makes
                    // no cut.
                    Editable editable = target.getText();
                    if (editable == null) {
                        return;
                    }
                    // Example: a 15th ASCII letter makes num 15 at index 14, so the first 14
                    // characters are kept. With CJK characters worth 2 each, the 8th one makes num
                    // 16 at index 7, so 7 remain. The text is trimmed first, so a cut also drops
                    // leading and trailing spaces.
                    String valueText = editable.toString().trim();
                    int num = 0;
                    int length = valueText.length();
                    for (int index = 0; index < length; index++) {
                        char temp = valueText.charAt(index);
                        if (temp >= MIN_CHAR_ASCLL && temp <= MAX_CHAR_ASCLL) {
                            num = num + 1;
                        } else {
                            num = num + TWO_CHAR_LENGTH;
                        }
                        if (num > MAX_NUM_LENGTH) {
                            // end excludes the character that pushed the total over the limit.
                            int end = index;
                            // A surrogate pair is kept or dropped as a whole.
                            if (Character.isLowSurrogate(temp) && end > 0
                                    && Character.isHighSurrogate(valueText.charAt(end - 1))) {
                                end--;
                            }
                            String editString = valueText.substring(0, end);
                            target.setText(editString);
                            target.setSelection(editString.length());
                            break;
                        }
                    }
                    // Each edit counts as user activity for the hosting CameraActivity.
                    if (context instanceof CameraActivity) {
                        ((CameraActivity) context).onUserInteraction();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            target.addTextChangedListener(watcher);
        }
    }

    private void initEditView(Context context) {
        dialog = new Dialog(context, R.style.inputDialogTheme);
        dialog.setContentView(R.layout.cute_moji_gif_editor);
        Window window = dialog.getWindow();
        // A null window stops setup here: the dialog is neither shown nor wired, and editText and
        // gifEditLayout stay null.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Cutout mode is set first; the same params object then gets its size and flags and is
        // applied again below.
        setLandProductFullScreen(layoutParams, window);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // FLAG_SHOW_WHEN_LOCKED lets the editor appear over the lock screen; FLAG_FULLSCREEN hides
        // the status bar.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        window.setAttributes(layoutParams);
        dialog.show();
        initializeViews();

        // Posting defers the focus and keyboard step to a later pass of the UI thread, after this
        // setup has finished.
        editText.post(prepareEditRunnable);
        // Taps on the layout itself that its children do not consume close the editor without
        // saving.
        gifEditLayout.setOnClickListener(v -> hide());
    }

    private void initializeViews() {
        if (context != null) {
            submitButton = dialog.findViewById(R.id.gif_edit_submit);
            submitButton.setContentDescription(context.getResources().getString(R.string.done));
            backView = dialog.findViewById(R.id.gif_edit_back);
            backView.setContentDescription(context.getResources().getString(R.string.accessibility_review_cancel));
            editText = dialog.findViewById(R.id.gif_dialog_edit_text);
            // The editor works on a copy. The watcher is added after this, so the copied text is
            // not trimmed or cut until the next edit.
            editText.setText(gifText.getText());
            addWatcher(editText);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only submit copies the edited text back; every other exit discards it.
                    gifText.setText(editText.getText());
                    hide();
                }
            });
            initDialogOnKeyListener();
        }
        gifEditLayout = dialog.findViewById(R.id.gif_normal_edit);
        // On landscape products the edit row gets side padding, and in PC desk mode it is pinned
        // to the bottom, above the navigation bar.
        if (ProductTypeUtil.isLandScapeProduct()) {
            gifEditLayout.setPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.cutemoji_gif_edit_margin_start_land), 0,
                    context.getResources().getDimensionPixelSize(R.dimen.cutemoji_gif_edit_margin_end_land), 0);
            if (HwPcModeUtil.isInPcDeskCurrent()) {
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(gifEditLayout.getLayoutParams());
                layoutParam.setMargins(0, 0, 0, AppUtil.getNavigationBarHeight(context));
                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                gifEditLayout.setLayoutParams(layoutParam);
            }
        }
    }

    private void setLandProductFullScreen(WindowManager.LayoutParams layoutParams, Window window) {
        // Skipped when the status bar height is not positive, so the window keeps its default
        // cutout handling.
        if (layoutParams == null || window == null || AppUtil.getStatusBarHeight() <= 0) {
            return;
        }
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;  // NOPMD
        window.setAttributes(layoutParams);
    }

    /**
     * Hide editor dialog
     */
    public void hide() {
        hide(true);
    }

    /**
     * Hide editor dialog when the back key is pressed
     */
    void initDialogOnKeyListener() {
        // Returning true for the back key stops the dialog's default cancel from running; other
        // keys go on to default handling.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hide();
                return true;
            }
            return false;
        });
    }

    /**
     * Hide editor dialog
     *
     * @param result
     *            true to close the editor
     */
    protected void hide(boolean result) {
        // false does nothing, so the dialog stays open.
        if (result) {
            exitEditRunnable.run();
        }
    }

    Runnable prepareEditRunnable = new Runnable() {
        @Override
        public void run() {
            if (editText != null) {
                // Selecting all lets the first keystroke replace the copied caption.
                editText.selectAll();
                editText.requestFocus();
            }

            Object imm = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Tablets skip the keyboard toggle.
            if (!AppUtil.isTabletProduct() && imm instanceof InputMethodManager) {
                ((InputMethodManager) imm).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    Runnable exitEditRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                // dismiss can throw when the window is already detached; catching it lets the
                // keyboard still be hidden below.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException exception) {
                    Log.e(TAG, "not attached to window manager");
                }
            }
            Object imm = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the edit layout's window token.
            if (imm instanceof InputMethodManager) {
                ((InputMethodManager) imm).hideSoftInputFromWindow(gifEditLayout.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };
}
