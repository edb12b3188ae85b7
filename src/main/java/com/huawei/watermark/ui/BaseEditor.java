/*
 * Provides the shared base for a text editor hosted in a dialog. A subclass sets mContext, mDialog
 * and mWMEditLayout, then calls initBaseViews before initBaseListeners and
 * initDialogOnKeyListener, because the listeners attach to the views that initBaseViews finds.
 * Submit clicks and text changes are passed to the abstract hooks. The back view and the back key
 * both close the editor through mExitEditRunnable. mPrepareEditRunnable is the matching entry
 * step: it selects the text and focuses the field.
 */
package com.huawei.watermark.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.huawei.watermark.wmutil.WMResourceUtil;

public abstract class BaseEditor {
    protected Context mContext;

    protected EditText mEditText;

    protected Dialog mDialog;

    protected View mSubmitButton;

    protected View mBackView;

    protected View mWMEditLayout;

    protected void hide() {
        hide(true);
    }

    /**
     * Passing false does nothing at all; only true runs the exit runnable.
     */
    protected void hide(boolean toBackKeyCode) {
        if (toBackKeyCode) {
            mExitEditRunnable.run();
        }
    }

    /**
     * Needs mContext and mDialog already set, and the dialog layout must contain views named
     * edit_submit, edit_back and edit_text, which WMResourceUtil resolves to ids by name.
     */
    protected void initBaseViews() {
        mSubmitButton = mDialog.findViewById(WMResourceUtil.getId(mContext, "edit_submit"));
        mSubmitButton.setContentDescription(mContext.getResources().getString(2131427500));
        mBackView = mDialog.findViewById(WMResourceUtil.getId(mContext, "edit_back"));
        mBackView.setContentDescription(mContext.getResources().getString(2131427499));
        mEditText = (EditText) mDialog.findViewById(WMResourceUtil.getId(mContext, "edit_text"));
    }

    /**
     * Must run after initBaseViews, or these fields are still null.
     */
    protected void initBaseListeners() {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                onClickForSubmitButton();
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                hide();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                onTextChangedForEditText(cs, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    protected abstract void onTextChangedForEditText(CharSequence cs, int start, int before, int count);

    protected abstract void onClickForSubmitButton();

    protected void initDialogOnKeyListener() {
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isHandled = false;
                // Returning true only for the back key consumes it, so the dialog's default back
                // handling does not also run; all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hide();
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    protected Runnable mPrepareEditRunnable = new Runnable() {

        @Override
        public void run() {
            mEditText.selectAll();
            mEditText.requestFocus();
            // toggleSoftInput flips the keyboard state, so it shows the keyboard only if it is
            // currently hidden.
            if(!WMResourceUtil.isTabletProduct(mContext)) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    protected Runnable mExitEditRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != mDialog) {
                mDialog.dismiss();
            }
            // The keyboard is hidden even when mDialog is null; mWMEditLayout must be set
            // beforehand, since its window token picks the window.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mWMEditLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    };

}
