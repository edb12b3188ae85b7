/*
 * A full-screen black view with an image, a centered spinner and a bottom row of cancel and ok
 * buttons, shown through UiController. It has three states: loading (spinner only), review
 * (thumbnail and buttons) and a timed photo preview (thumbnail only), which is ended by a delayed
 * runnable posted on this view. Confirm turns the held ReviewData into an activity result and
 * finishes the activity. Cancel, back or the timer hide the page, and only the preview path then
 * notifies OnPreviewEndCallback. reviewData, filePath and isPhotoPreview are the state these paths
 * share.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The review page of a capture asked for by another app: shows the photo or the video frame just
 * taken, and returns it to the caller on confirm or goes back to the camera on retake. It also
 * shows a photo preview for a while after a capture.
 */
public class ReviewPage extends FrameLayout implements FullScreenView {
    private static final String TAG = "ReviewPage";
    private static final String MIME_IMAGE_PREFIX = "image/";
    private static final String EXTRA_DATA = "data";
    /**
     * Capacity of the list returned by needHideAreas, which always holds exactly one entry.
     */
    private static final int LIST_SIZE = 1;

    private final Activity activity;
    private final UiController uiController;
    private final ImageView imageView;
    private final ProgressBar loadingView;
    private final LinearLayout buttonLayout;
    /**
     * Null while loading and after hide; confirm does nothing while it is null.
     */
    private ReviewData reviewData;
    /**
     * Read only by confirm, for a non-image capture whose data carries no uri.
     */
    private String filePath;
    private OnPreviewEndCallback onPreviewEndCallback;
    /**
     * Decides whether cancel ends a photo preview, which notifies the callback, or just hides the
     * review page.
     */
    private boolean isPhotoPreview = false;
    /**
     * Kept as a single instance so that removeCallbacks can cancel the pending timer.
     */
    private final Runnable previewEndRunnable = new Runnable() {
        @Override
        public void run() {
            endPhotoPreview();
        }
    };

    /**
     * Told when a photo preview shown after a capture ends.
     */
    public interface OnPreviewEndCallback {
        /**
         * Called when the photo preview ends.
         */
        void onPreviewEndCallback();
    }

    /**
     * Creates the page.
     *
     * @param activity the activity whose caller gets the result
     * @param uiController the controller that shows the page full screen
     */
    public ReviewPage(Activity activity, UiController uiController) {
        super(activity);
        this.activity = activity;
        this.uiController = uiController;
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(activity);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        Button retakeButton = new Button(activity);
        // The retake action uses the platform cancel label.
        retakeButton.setText(android.R.string.cancel);
        retakeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCancelEvent();
            }
        });
        Button confirmButton = new Button(activity);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        buttonLayout.addView(retakeButton);
        buttonLayout.addView(confirmButton);
        addView(buttonLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The spinner stays hidden until showLoadingPage.
        loadingView.setVisibility(GONE);
    }

    /**
     * Shows a spinner while the capture is still being prepared.
     */
    public void showLoadingPage() {
        // The buttons are hidden so the user cannot confirm while loading; even so, confirm would
        // return early with reviewData null.
        reviewData = null;
        imageView.setImageDrawable(null);
        buttonLayout.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        uiController.showFullScreenView(this);
    }

    /**
     * Shows the capture for review, with retake and confirm buttons.
     *
     * @param data the capture
     * @param path the file path of a recorded video, or null
     */
    public void show(ReviewData data, String path) {
        Log.info(TAG, "show review page, mime type " + (data == null ? null : data.getMimeType()));
        reviewData = data;
        filePath = path;
        // Cancels a running preview timer first, so it cannot later hide this review page and fire
        // the preview callback.
        removeCallbacks(previewEndRunnable);
        isPhotoPreview = false;
        loadingView.setVisibility(GONE);
        buttonLayout.setVisibility(VISIBLE);
        // A null capture shows an empty image with the buttons still visible; confirm then does
        // nothing.
        imageView.setImageBitmap(data == null ? null : data.getThumbnail());
        uiController.showFullScreenView(this);
    }

    /**
     * Shows the photo just taken for a while, then hides it and tells the preview end callback.
     *
     * @param data the capture
     * @param durationMs how long to show it, in milliseconds
     */
    public void showPhotoPreview(ReviewData data, long durationMs) {
        reviewData = data;
        isPhotoPreview = true;
        loadingView.setVisibility(GONE);
        buttonLayout.setVisibility(GONE);
        imageView.setImageBitmap(data == null ? null : data.getThumbnail());
        uiController.showFullScreenView(this);
        // Removing before posting restarts the timer instead of stacking runs. For example, calls
        // at 0 ms and at 1000 ms with 2000 ms each end the preview only at 3000 ms.
        removeCallbacks(previewEndRunnable);
        postDelayed(previewEndRunnable, durationMs);
    }

    /**
     * Sets the callback told when a photo preview ends.
     *
     * @param callback the callback
     */
    public void setOnPreviewEndCallback(OnPreviewEndCallback callback) {
        this.onPreviewEndCallback = callback;
    }

    /**
     * Drops the capture shown and goes back to the camera.
     */
    public void handleCancelEvent() {
        Log.info(TAG, "handleCancelEvent");
        // Cancel ends a preview early, and the timer is removed so the callback runs once, not
        // again when the timer fires.
        if (isPhotoPreview) {
            removeCallbacks(previewEndRunnable);
            endPhotoPreview();
            return;
        }
        hide();
    }

    /**
     * Touch handler of the page: the page takes every touch, so none reaches the preview beneath it.
     *
     * @param page the page touched
     * @param view the view touched
     * @param event the touch event
     * @return true, the touch is consumed
     */
    public static boolean handleTouch(ReviewPage page, View view, MotionEvent event) {
        // Static, and ignores its arguments.
        return true;
    }

    /**
     * Hides the page.
     */
    public void hide() {
        // Clearing the capture means a confirm without a new show has nothing to return; the
        // preview flag and the timer are left alone.
        reviewData = null;
        filePath = null;
        imageView.setImageDrawable(null);
        uiController.hideFullScreenView();
    }

    /**
     * The flag is cleared before hiding, and the callback runs only after the page is hidden.
     */
    private void endPhotoPreview() {
        isPhotoPreview = false;
        hide();
        if (onPreviewEndCallback != null) {
            onPreviewEndCallback.onPreviewEndCallback();
        }
    }

    /**
     * There are three outcomes. "video/mp4" sets the data uri, or else a file uri built from
     * filePath. "image/jpeg" with a uri writes the bytes there and returns no data; if the write
     * fails, the result is RESULT_CANCELED. An image without a uri puts the thumbnail in the
     * "data" extra.
     */
    private void confirm() {
        ReviewData data = reviewData;
        if (data == null) {
            return;
        }
        Intent result = new Intent();
        String mimeType = data.getMimeType();
        // A null mime type takes the image branches.
        if (mimeType != null && !mimeType.startsWith(MIME_IMAGE_PREFIX)) {
            Uri uri = data.getUri();
            if (uri == null && filePath != null) {
                uri = Uri.fromFile(new File(filePath));
            }
            result.setData(uri);
        } else if (data.getUri() != null) {
            if (!writeOutput(data.getUri(), data.getData())) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
        } else {
            // Without an output uri, the caller gets a small bitmap in the intent.
            Bitmap thumbnail = data.getThumbnail();
            result.putExtra(EXTRA_DATA, thumbnail);
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Returns false on null bytes, on a null stream from the resolver, or on an IO or security
     * exception. Try-with-resources closes the stream in every case.
     */
    private boolean writeOutput(Uri uri, byte[] bytes) {
        if (bytes == null) {
            Log.error(TAG, "no data to write to the output uri");
            return false;
        }
        try (OutputStream outputStream = activity.getContentResolver().openOutputStream(uri)) {
            if (outputStream == null) {
                return false;
            }
            outputStream.write(bytes);
            return true;
        } catch (IOException | SecurityException e) {
            // Only the exception class name is logged, not its message.
            Log.error(TAG, "write output failed: " + e.getClass().getSimpleName());
            return false;
        }
    }

    @Override
    public boolean canAcceptEvent() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    @Override
    public boolean isEnableCapture() {
        // Reports capture as not enabled while the page is shown.
        return false;
    }

    @Override
    public boolean isHideOnPause() {
        return false;
    }

    @Override
    public boolean isNeedDisableFlash() {
        // Asks for the flash to be disabled while the page is shown.
        return true;
    }

    @Override
    public List<MainUiAears> needHideAreas() {
        // Builds a new list on every call, so callers may change it.
        List<MainUiAears> list = new ArrayList<>(LIST_SIZE);
        list.add(MainUiAears.MAIN_UI_AEARS);
        return list;
    }

    @Override
    public boolean onBackPressed() {
        // Back takes the same path as the cancel button, and returning true consumes the press.
        handleCancelEvent();
        return true;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // a running photo preview still ends on its timer, unless the review page replaces it
    }
}
