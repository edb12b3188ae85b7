package com.huawei.camera.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

import java.io.File;

/**
 * Base of the camera activity for the lock screen post flow: a sender starts the camera with
 * android.intent.action.LAUNCH_CAMERA_LSP, the user takes a photo or writes a color text, and the
 * post goes back to the sender as this activity's result. The post's picture is the file
 * "lsp-temp" in the cache folder, which the review and color text pages write before they send.
 * The activity also remembers whether the color text screen is on.
 */
public abstract class LockScreenPostActivity extends Activity {
    private static final String TAG = "LockScreenPostActivity";

    /**
     * Name of the cache file holding the picture of the post.
     */
    private static final String POST_FILE_NAME = "lsp-temp";

    /**
     * Request code of the gallery pick.
     */
    private static final int REQUEST_PICK_GALLERY = 1;

    private boolean mIsColorTextScreenOn = false;

    /**
     * Returns the UI manager of the camera UI, which holds the text typed for the post.
     *
     * @return the UI manager
     */
    public abstract UiManager getUiManager();

    /**
     * Sets whether the color text screen is shown.
     *
     * @param isOn true while the color text screen is shown
     */
    public void setOnColorTextScreenOn(boolean isOn) {
        mIsColorTextScreenOn = isOn;
    }

    /**
     * Tells whether the color text screen is shown.
     *
     * @return true while the color text screen is shown
     */
    public boolean getOnColorTextScreenOn() {
        return mIsColorTextScreenOn;
    }

    /**
     * On the color text screen the shutter changes only the text's background color.
     */
    public void updateOnlyColor() {
        getUiManager().updateOnlyColor();
    }

    /**
     * Sends the photo post: the picture saved for the post goes back to the sender.
     */
    public void sendPost() {
        Intent result = getPostIntent();
        if (result == null) {
            Log.w(TAG, "sendPost: no picture to post");
            // Without the picture file, the sender gets a cancel with no data.
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, result);
        }
        // setResult must come before finish, because the result goes back to the sender when the
        // activity finishes.
        finish();
    }

    /**
     * Sends the color text post: the picture of the text and the text typed go back to the sender.
     */
    public void sendTextPost() {
        Intent result = getPostIntent();
        if (result == null) {
            Log.w(TAG, "sendTextPost: no picture to post");
            // Unlike the photo post, a text post is still sent as OK when the picture is missing.
            // It then carries only the text.
            result = new Intent();
        }
        result.putExtra(Intent.EXTRA_TEXT, getUiManager().getInputText());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Opens the gallery so the user picks a picture to post instead of taking one.
     */
    public void startPickGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_GALLERY);
        } catch (ActivityNotFoundException e) {
            // With no app to pick from, the user stays on the camera and an error is logged.
            Log.e(TAG, "no gallery to pick a picture from", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a successful gallery pick, including a cancelled pick, leaves the
        // activity open.
        super.onActivityResult(requestCode, resultCode, data);
        // A picture picked from the gallery is posted as it is.
        if (requestCode == REQUEST_PICK_GALLERY && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Intent result = new Intent();
            result.setDataAndType(data.getData(), "image/*");
            result.putExtra(Intent.EXTRA_STREAM, data.getData());
            // Lets the sender read the picked content without holding its own permission for it.
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private Intent getPostIntent() {
        File file = new File(AppUtil.getContext().getCacheDir(), POST_FILE_NAME);
        // No file means no picture was written for this post. Callers handle the null.
        if (!file.exists()) {
            return null;
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        // The same URI goes both in the data and in EXTRA_STREAM, so the sender finds it either
        // way.
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }
}
