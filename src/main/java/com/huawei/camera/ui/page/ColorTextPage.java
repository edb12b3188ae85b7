/*
 * Drives a lock-screen text-post screen: an inflated layout with a text field capped at 70
 * characters, a background image that steps through six image resources, and post and cancel
 * buttons. Posting stores the typed text in the UiManager, saves the current background as a
 * bitmap file, then asks the hosting LockScreenPostActivity to send the text post. Cancelling
 * clears the stored text and runs the activity's back handling. Both buttons hide the soft
 * keyboard first, and both paths cast the layout's context to LockScreenPostActivity, so the page
 * must live in that activity.
 */
package com.huawei.camera.ui.page;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.LockScreenPostActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.InputTextWatcher;

public class ColorTextPage implements Page{
    private static final String TAG = "CAMERA3_"
            + ColorTextPage.class.getSimpleName();
    private InputTextWatcher mTextWatcher;
    private ViewGroup mLayout;
    private EditText mInputTextView;
    private TextView mPostButton;
    private final View mCancelButton;
    protected UiManager mUiManager;
    private CameraContext mCameraContext;
    private ViewInflater mInflater;
    /**
     * Six resource ids passed to setImageResource in this order; mColorNumber indexes them.
     */
    private int[] mColorDrawable = new int[] {2130837630,
            2130837631, 2130837632,
            2130837633, 2130837634,
            2130837635};
    /**
     * Resource id currently shown and later saved on post; stays -1 until setResultData or
     * updateOnlyColor first runs.
     */
    private int mClorSelected = -1;
    /**
     * Index into mColorDrawable; -1 means nothing chosen yet, so the first advance lands on index
     * 0.
     */
    private int mColorNumber = -1;
    private boolean mOldIsChinees = true;

    /**
     * The keyboard is hidden before sendPost, because sendPost hands control to the activity.
     */
    private View.OnClickListener mPostListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInputTextView.getWindowToken(), 0);
            }
            sendPost();
        }
    };

    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the text held by the UiManager before leaving, so the cancelled input is not
            // kept there.
            mUiManager.setInputText("");
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInputTextView.getWindowToken(), 0);
            }
            ((LockScreenPostActivity) mLayout.getContext()).onBackPressed();
        }
    };

    private View.OnClickListener mEdittextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cursor is hidden in the constructor and after each reset, and reappears only
            // once the field is tapped.
            mInputTextView.setCursorVisible(true);
        }
    };

    /**
     * Set at the end of the constructor; both button listeners check it for null before hiding the
     * keyboard.
     */
    InputMethodManager imm;

    /**
     * Constructs a color text page.
     *
     * @param uiManager The top level UI manager.
     * @param inflater The view inflater.
     * @param layoutId The layout to be inflated.
     */
    public ColorTextPage(UiManager uiManager, ViewInflater inflater, int layoutId) {
        mUiManager = uiManager;
        mCameraContext = uiManager.getCameraContext();
        mInflater = inflater;
        mLayout = (ViewGroup) mInflater.inflate(layoutId);
        // The page starts hidden and becomes visible only through show().
        mLayout.setVisibility(View.INVISIBLE);
        mInputTextView = (EditText) mLayout.findViewById(R.id.lock_edit_text);
        mTextWatcher = new InputTextWatcher(mInputTextView);
        mInputTextView.setText("");
        mInputTextView.addTextChangedListener(mTextWatcher);
        // Input is capped at 70 characters.
        mInputTextView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(70)});
        mInputTextView.setCursorVisible(false);
        mInputTextView.setOnClickListener(mEdittextListener);
        mPostButton = (TextView) mLayout.findViewById(R.id.button_send);
        mPostButton.setOnClickListener(mPostListener);
        mCancelButton = mLayout.findViewById(R.id.button_cancel);
        mCancelButton.setOnClickListener(mCancelListener);

        imm = (InputMethodManager) mLayout.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Advances to the next background, then empties the text field and hides its cursor;
     * updateOnlyColor does the same advance but leaves the text alone.
     */
    public void setResultData() {
        // Indices 0 to 4 advance by one, while 5 or the initial -1 wrap to 0, so successive calls
        // from a fresh page give 0, 1, 2, 3, 4, 5, 0.
        if (mColorNumber >= 0 && mColorNumber < 5) {
            mColorNumber++;
        } else {
            mColorNumber = 0;
        }
        mClorSelected = mColorDrawable[mColorNumber];
        ImageView view = (ImageView) mLayout.findViewById(R.id.lock_screen_post);
        view.setImageResource(mClorSelected);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        mInputTextView.setText("");
        mInputTextView.setCursorVisible(false);
    }

    /**
     * Same cycling as setResultData (for example, index 3 becomes 4), but any typed text is kept.
     */
    public void updateOnlyColor() {
        if (mColorNumber >= 0 && mColorNumber < 5) {
            mColorNumber++;
        } else {
            mColorNumber = 0;
        }
        mClorSelected = mColorDrawable[mColorNumber];
        ImageView view = (ImageView) mLayout.findViewById(R.id.lock_screen_post);
        view.setImageResource(mClorSelected);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Sends the text post.
     */
    public void sendPost() {
        // The text is stored in the UiManager before pickOmletContact, so it is already in place
        // when the activity sends the post.
        String lInputText = mInputTextView.getText().toString();
        mUiManager.setInputText(lInputText);
        pickOmletContact();
    }

    /**
     * send TextPost.
     */
    public void pickOmletContact() {
        // Save result bitmap to file system
        saveResourcetoFileSystem(mClorSelected);
        ((LockScreenPostActivity) mLayout.getContext()).sendTextPost();
    }

    /**
     * Decodes the chosen resource and writes it to the file named "lsp-temp" through
     * AppUtil.saveToFile; in portrait it first fits the image to the screen turned sideways.
     */
    private void saveResourcetoFileSystem(int resId) {
        Bitmap mResultBmp = BitmapFactory.decodeResource(mLayout.getContext().getResources(), resId);
        int width = mLayout.getContext().getResources().getDisplayMetrics().widthPixels;
        int height = mLayout.getContext().getResources().getDisplayMetrics().heightPixels;
        if (mLayout.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Width and height are swapped on purpose: on a 1080x1920 portrait screen the image is
            // scaled to 1920x1080, and the 90-degree rotation below turns it into 1080x1920.
            Bitmap temp = Bitmap.createScaledBitmap(mResultBmp, height, width, true);
            Matrix mtx = new Matrix();
            mtx.postRotate(90);
            mResultBmp = Bitmap.createBitmap(temp, 0, 0,
                    temp.getWidth(), temp.getHeight(),
                    mtx, true);
        }
        // In landscape the decoded bitmap is saved at its own size, with no scaling or rotation.
        AppUtil.saveToFile(mResultBmp, "lsp-temp");
    }

    @Override
    public void hide() {
        mLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        // The watermark layer is hidden while this page is resumed; pause shows it again.
        mUiManager.hideLayers(UiManager.LayerId.WATER_MARK);
    }

    @Override
    public void pause() {
        mUiManager.showLayers(UiManager.LayerId.WATER_MARK);
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isNeedSetImmediate) {
        // no-op
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // no-op
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    public Context getContext() {
        return mLayout.getContext();
    }

    /**
     * Clears the listener fields, then passes those nulls to the views, so the buttons and text
     * field stop holding the handlers.
     */
    public void release() {
        mPostListener = null;
        mCancelListener = null;
        mEdittextListener = null;
        mPostButton.setOnClickListener(mPostListener);
        mCancelButton.setOnClickListener(mCancelListener);
        mInputTextView.setOnClickListener(mEdittextListener);
    }
}
