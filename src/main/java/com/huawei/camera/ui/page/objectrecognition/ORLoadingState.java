/*
 * Runs the upload step of object recognition. When resumed, it shows a progress view and posts
 * doSearch to a handler. doSearch builds a POST from the cropped image data and hands it to
 * HttpAssist, with this object as the callback. The callback returns to the UI thread, hides the
 * progress view and switches back to review; on success it first opens the response as a URI.
 * Pausing sets a flag that silences late callbacks and aborts the pending request.
 */
package com.huawei.camera.ui.page.objectrecognition;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.HandlerThreadUtil;
import com.huawei.camera.util.HttpAssist;
import com.huawei.camera.util.Log;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * OR Loading State
 *
 */
public class ORLoadingState extends ORUIState implements HttpAssist.UploadFileCallback {

    /**
     * Endpoint that receives the cropped image upload.
     */
    public static final String BAIDU_UPLOAD_FILE_REQUEST_URL = "http://shitu.baidu.com/n/image";

    /**
     * Progress view found in the shared layout; shown in onResume and hidden on back and in both
     * UI-thread callbacks.
     */
    View mDialog;
    /**
     * Request built by doSearch; written in doSearch's synchronized block and read in synchronized
     * cancelPost, so an abort from another thread sees it.
     */
    HttpUriRequest mPostRequest;
    /**
     * Set by onPause; uploadEnd drops results that arrive after it, so a cancelled upload neither
     * shows a toast nor changes state.
     */
    boolean mPaused;
    /**
     * Handler on the looper from HandlerThreadUtil; doSearch runs there instead of inside
     * onResume.
     */
    Handler mUploadHandler = new Handler(HandlerThreadUtil.getLooper());

    Runnable uploadData = new Runnable() {

        @Override
        public void run() {
            doSearch();
        }

    };

    /**
     * The constructor of this class.
     *
     * @param stateChanger OR state changer
     */
    public ORLoadingState(IORStateChanger stateChanger) {
        super(stateChanger);
        mDialog = mLayout.findViewById(R.id.progress_dialog);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        mPaused = false;
        showProgressDialog();
        mUploadHandler.post(uploadData);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        mPaused = true;
        Log.begin("ORState", "onPause.onBackPressed");
        cancelPost();
        Log.end("ORState", "onPause.onBackPressed");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        Log.begin("ORState", "ORLoadingState.onBackPressed");
        hideProgressDialog();
        // Reuses onPause so back cancels the upload the same way leaving the state does; returning
        // false lets the page treat back as cancelling the review.
        onPause();
        Log.end("ORState", "ORLoadingState.onBackPressed");
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShow() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHide() {
        // Do nothing
    }

    /**
     * Do search operation to upload data for searching the object.
     */
    private void doSearch() {
        Log.begin("ORState", "ORLoadingState.doSearch");
        HttpUriRequest post;
        Log.begin("ORState", "ORLoadingState.generateRequest");
        // Same monitor as cancelPost, so an abort cannot interleave with storing the new request;
        // the local copy lets the upload run outside the lock.
        synchronized (this) {
            long starttime = System.currentTimeMillis();
            // generate a http post request.
            mPostRequest = HttpAssist.generateRequest(BAIDU_UPLOAD_FILE_REQUEST_URL,
                    mDataManager.getCroppedData());
            Log.i("ORState",
                    "doSearch cost : " + (System.currentTimeMillis() - starttime));
            post = mPostRequest;
        }
        Log.end("ORState", "ORLoadingState.generateRequest");
        // No request was built, so failure is reported directly: unless paused, a network-error
        // toast is shown and the state returns to review.
        if (post == null) {
            uploadEnd(false, 0, null);
            Log.end("ORState", "ORLoadingState.doSearch");
        } else {
            // upload data to internet
            HttpAssist.uploadData(post, this);
            Log.end("ORState", "ORLoadingState.doSearch");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadEnd(boolean result, int type, final String response) {
        // A paused state is no longer current, so its results must not touch views or switch
        // state.
        if (!mPaused) {
            if (!result) {
                ActivityUtil.runOnUiThread(
                        mCameraContext.getActivity(),
                        new Runnable() {

                            public void run() {
                                hideProgressDialog();
                                TipsParameter tips = mCameraContext.getParameter(TipsParameter.class);
                                tips.showOnScreenToast(R.string.network_error);
                                mStateChanger.changeState(IORStateChanger.STATE_REVIEW);
                            }
                        });
            } else {
                Log.i("ORState", "url : " + response);
                ActivityUtil.runOnUiThread(
                        mCameraContext.getActivity(),
                        new Runnable() {

                            public void run() {
                                hideProgressDialog();
                                // Switching to review pauses this state, which sets mPaused and
                                // aborts the request if it is not already aborted; only then is
                                // the response opened as a view URI.
                                mStateChanger.changeState(IORStateChanger.STATE_REVIEW);
                                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                                    .parse(response));
                                mCameraContext.getActivity().startActivity(intent);
                            }
                        });
            }
        }
    }

    /**
     * Set progress-dialog visible while searching the object.
     */
    private void showProgressDialog() {
        mDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel the present POST request.
     */
    private synchronized void cancelPost() {
        Log.begin("ORState", "ORLoadingState.cancelPost");
        // Nothing to abort if doSearch has not stored a request yet.
        if (mPostRequest != null) {
            if (!mPostRequest.isAborted()) {
                mPostRequest.abort();
            }
        }
        Log.end("ORState", "ORLoadingState.cancelPost");
    }

    /**
     * Hide progress-dialog when no need to display it.
     */
    private void hideProgressDialog() {
        mDialog.setVisibility(View.GONE);
    }
}
