/*
 * Builds the review overlay shown after a capture. The overlay is inflated once and kept invisible
 * until show is called. setResultData supplies the captured ThirdPartyResultData, and the done,
 * play and post handlers act on it. Done returns the result to the calling activity and, except on
 * the crop path, finishes that activity. When the entry parameter marks a lock-screen post intent,
 * a post button and a text field limited to 70 characters replace the done button. The typed text
 * is kept in UiManager, so it survives between result updates. release detaches every click
 * listener.
 */
package com.huawei.camera.ui.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.LockScreenPostActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.storage.MediaSaveManager;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.ExifUtil;
import com.huawei.camera.util.InputTextWatcher;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.ThirdPartyResultData;
import com.huawei.camera.util.Util;

public class ReviewPage implements Page {
    private static final String TAG = "CAMERA3_" + ReviewPage.class.getSimpleName();

    protected UiManager mUiManager;
    private CameraContext mCameraContext;
    private ViewInflater mInflater;
    private ViewGroup mLayout;
    private final View mDoneButton;
    private final View mCancelButton;
    private final View mPlayButton;
    /**
     * Post button and input field are visible only in lock-screen post mode.
     */
    private TextView mPostButton;
    private EditText mInputTextView;
    private InputTextWatcher mTextWatcher;
    private boolean mOldIsChinees = true;
    private ThirdPartyResultData mResultData;
    /**
     * Obtained from the layout's context; it is null-checked before each use to hide the keyboard.
     */
    InputMethodManager imm;

    public ReviewPage(UiManager uiManager, ViewInflater inflater, int layoutId) {
        mUiManager = uiManager;
        mCameraContext = mUiManager.getCameraContext();
        mInflater = inflater;
        mLayout = (ViewGroup) mInflater.inflate(layoutId);
        // Invisible until show() is called.
        mLayout.setVisibility(View.INVISIBLE);

        mDoneButton = mLayout.findViewById(R.id.done_button);
        mCancelButton = mLayout.findViewById(R.id.cancel_button);
        mPlayButton = mLayout.findViewById(R.id.play_button);
        // Hidden until showPlayButton() is called, typically for video results.
        mPlayButton.setVisibility(View.INVISIBLE);

        // The listener fields are initialised by their declarations, which run before this
        // constructor body, so the listeners attached here are non-null.
        mDoneButton.setOnClickListener(mDoneListener);
        mCancelButton.setOnClickListener(mCancelListener);
        mPlayButton.setOnClickListener(mPlayListener);

        mPostButton = (TextView) mLayout.findViewById(R.id.post_button);
        mInputTextView = (EditText) mLayout.findViewById(R.id.input_text);
        mTextWatcher = new InputTextWatcher(mInputTextView);
        imm = (InputMethodManager) mLayout.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Lock-screen post mode: the post button replaces done, and the text field starts empty
        // with its cursor hidden until it is tapped.
        if (mCameraContext.getParameter(CameraEntryParameter.class) != null
                && mCameraContext.getParameter(CameraEntryParameter.class).isLockScreenPostIntent()) {
            mDoneButton.setVisibility(View.INVISIBLE);
            mPostButton.setVisibility(View.VISIBLE);
            mPostButton.setOnClickListener(mPostListener);
            mInputTextView.setVisibility(View.VISIBLE);
            mInputTextView.setText("");
            mInputTextView.addTextChangedListener(mTextWatcher);
            mInputTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(70) });
            mInputTextView.setCursorVisible(false);
            mInputTextView.setOnClickListener(mEdittextListener);
        } else {
            mPostButton.setVisibility(View.INVISIBLE);
            mInputTextView.setVisibility(View.INVISIBLE);
        }
    }

    private OnClickListener mDoneListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doReturnToCaller();
        }
    };

    private OnClickListener mCancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel reports the cancellation, goes back, clears the stored input text and hides
            // the keyboard.
            mCameraContext.onReviewCanceled();
            mCameraContext.onBackPressed();
            mUiManager.setInputText("");
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInputTextView.getWindowToken(), 0);
            }
        }
    };

    private OnClickListener mPlayListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startPlayVideoActivity();
        }
    };

    private OnClickListener mPostListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the typed text in UiManager before hiding the keyboard and posting, so a later
            // setResultData can restore it.
            String lInputText = mInputTextView.getText().toString();
            mUiManager.setInputText(lInputText);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mInputTextView.getWindowToken(), 0);
            }
            mInputTextView.setCursorVisible(false);
            pickOmletContact();
        }
    };

    private OnClickListener mEdittextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mInputTextView.setCursorVisible(true);
        }
    };

    private void startPlayVideoActivity() {
        // Does nothing without result data. Otherwise it opens a viewer for the result URI and
        // MIME type, and logs a missing handler instead of throwing.
        if (mResultData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mResultData.getUri(), mResultData.getMimeType());
            Activity activity = (Activity) mLayout.getContext();
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "Couldn't view video " + mResultData.getUri(), ex);
            }
        }
    }

    public void pickOmletContact() {
        // Photo bytes, when present, are written to the "lsp-temp" temp file before the post is
        // sent. The layout's context must be a LockScreenPostActivity, or the cast fails.
        if (mResultData != null && mResultData.getData() != null) {
            AppUtil.writeDataToTempFile(mResultData.getData(), "lsp-temp");
        }
        ((LockScreenPostActivity) mLayout.getContext()).sendPost();
    }

    public void setResultData(ThirdPartyResultData data) {
        mResultData = data;
        // A null result only clears the stored data; the thumbnail and text keep their previous
        // contents.
        if (mResultData != null) {
            ImageView thumbnail = (ImageView) mLayout.findViewById(R.id.thumbnail);
            thumbnail.setImageBitmap(mResultData.getThumbnail());
            if (mCameraContext.getParameter(CameraEntryParameter.class) != null
                    && mCameraContext.getParameter(CameraEntryParameter.class).isLockScreenPostIntent()) {
                String text = mUiManager.getInputText();
                mInputTextView.setText(text);
                // Puts the caret after the restored text. The cursor shows only when the text has
                // a non-whitespace character, so "  " leaves it hidden.
                mInputTextView.setSelection(text.length());
                if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
                    mInputTextView.setCursorVisible(false);
                } else {
                    mInputTextView.setCursorVisible(true);
                }
            }
        }
    }

    private void doReturnToCaller() {
        // No data gives RESULT_CANCELED. Photo bytes take the photo path; otherwise the result is
        // treated as a video URI.
        if (mResultData == null) {
            setActivityResult(Activity.RESULT_CANCELED, new Intent());
        } else if (mResultData.getData() != null) {
            handlePhotoDataResult(mResultData.getData(), mResultData.getUri(), mResultData.getCropValue());
        } else {
            handleVideoDataResult(mResultData.getUri());
        }
    }

    private void handlePhotoDataResult(byte[] data, Uri targetUri, String cropValue) {
        // Without a crop request, the result goes straight back to the caller.
        if (cropValue == null) {
            Intent resultIntent = null;
            if (targetUri != null) {
                // With a target URI the bytes are written there, and resultIntent stays null, so
                // only the result code is returned.
                ActivityUtil.writeDataToUri((Activity) getContext(), data, targetUri);
            } else { // no target uri given, return the bitmap inline
                // Inline return: the bytes are decoded through Util.makeBitmap with a 50 * 1024
                // argument, rotated by the EXIF orientation, and put in the "data" extra.
                int orientation = ExifUtil.getOrientation(data);
                Bitmap bitmap = Util.makeBitmap(data, 50 * 1024);
                bitmap = Util.rotate(bitmap, orientation);
                resultIntent = new Intent("inline-data").putExtra("data", bitmap);
            }
            CameraEntryParameter parameter = mCameraContext
                    .getParameter(CameraEntryParameter.class);
            // Also saves the image when the entry parameter asks for it and save info exists; an
            // output name, if given, replaces the saved title.
            if (parameter != null && parameter.shouldSaveOutput()) {
                StorageService.ImageSaveInformation information = mResultData.getSaveInfo();
                if (information != null) {
                    String outputName = parameter.getOutputName();
                    String title = outputName == null ? information.mTitle : outputName;
                    MediaSaveManager.instance().storeImageAync(data, 0L, title, information.mSavePath,
                            information.mWidth, information.mHeight, information.mIsHdr, information.mHasDepthInfo,
                            information.mLocation, 0, information.mIsAddToMediaStore, information.mPictureSavedCallback);
                }
            }

            setActivityResult(Activity.RESULT_OK, resultIntent);
            return;
        }
        // Crop path: the bytes go to the "crop-temp" file, and a crop activity is started with
        // request code 1000. The activity is not finished here.
        Uri uri = AppUtil.writeDataToTempFile(data, "crop-temp");
        Bundle myExtras = new Bundle();
        // A crop value of "circle" adds circleCrop=true.
        if (cropValue.equals("circle")) {
            myExtras.putString("circleCrop", "true");
        }
        // A target URI is passed as EXTRA_OUTPUT; otherwise the crop is asked to return its data.
        if (targetUri != null) {
            myExtras.putParcelable(MediaStore.EXTRA_OUTPUT, targetUri);
        } else {
            myExtras.putBoolean("return-data", true);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setData(uri);
        intent.putExtras(myExtras);
        ((Activity) mLayout.getContext()).startActivityForResult(intent, 1000);
    }

    private void handleVideoDataResult(Uri targetUri) {
        Intent intent = new Intent();
        intent.setData(targetUri);
        setActivityResult(Activity.RESULT_OK, intent);
    }

    private void setActivityResult(int resultCode, Intent intent) {
        Activity activity = (Activity) mLayout.getContext();
        AssertUtil.Assert(activity != null);
        // A null intent uses the code-only setResult overload. The activity is finished in both
        // cases.
        if (intent == null) {
            activity.setResult(resultCode);
        } else {
            activity.setResult(resultCode, intent);
        }
        activity.finish();
    }

    @Override
    public void hide() {
        mLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    public void hidePlayButton() {
        mPlayButton.setVisibility(View.INVISIBLE);
    }

    public void showPlayButton() {
        mPlayButton.setVisibility(View.VISIBLE);
    }

    public void hidePostButton() {
        mPostButton.setVisibility(View.INVISIBLE);
    }

    public void showPostButton() {
        mPostButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        // The watermark layer is hidden while review is resumed and shown again by pause().
        mUiManager.hideLayers(UiManager.LayerId.WATER_MARK);
    }

    @Override
    public void pause() {
        mUiManager.showLayers(UiManager.LayerId.WATER_MARK);
    }

    @Override
    public void onParameterChanged(Parameter newValue, boolean setToDeviceImmediately) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState currentState) {
    }

    @Override
    public boolean onBackPressed() {
        // Back reports the review cancellation and returns false.
        mCameraContext.onReviewCanceled();
        return false;
    }

    public Context getContext() {
        return mLayout.getContext();
    }

    public void setReviewPageInputText(String aText) {
        mInputTextView.setText(aText);
    }

    /**
     * Copies the field's current text into UiManager, the same store that setResultData reads
     * from.
     */
    public void setEnteredInputText() {
        String lInputText = mInputTextView.getText().toString();
        mUiManager.setInputText(lInputText);
    }

    /**
     * The listener fields are nulled first, so passing them to each view removes its click
     * listener.
     */
    public void release() {
        mPostListener = null;
        mCancelListener = null;
        mEdittextListener = null;
        mPlayListener = null;
        mDoneListener = null;
        mPostButton.setOnClickListener(mPostListener);
        mInputTextView.setOnClickListener(mEdittextListener);
        mDoneButton.setOnClickListener(mDoneListener);
        mCancelButton.setOnClickListener(mCancelListener);
        mPlayButton.setOnClickListener(mPlayListener);
    }
}
