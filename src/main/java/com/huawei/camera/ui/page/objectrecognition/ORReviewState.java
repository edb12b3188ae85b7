/*
 * Lets the user circle a region on the captured thumbnail and start a search. The view reports
 * circle start and end to this listener, and the clear button resets the selection. When the
 * network is available, the search button crops the full image to the selection into the data
 * manager, then asks the state changer to switch to upload. A prompt asks for a circle until the
 * user starts drawing or searches; after that this instance stops showing it. onResume restores
 * the buttons hidden for the upload.
 */
package com.huawei.camera.ui.page.objectrecognition;

import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.ui.element.ObjectRecognitionReviewView;
import com.huawei.camera.ui.element.ObjectRecognitionReviewView.CircleSelectListener;
import com.huawei.camera.util.ConnectivityUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

/**
 * OR Review State
 *
 */
public class ORReviewState extends ORUIState implements CircleSelectListener {

    ObjectRecognitionReviewView mEditView;
    ImageView mClearButton;
    ImageView mSearchButton;
    /**
     * Never cleared in this class, so once true, showTip does nothing for the rest of this
     * instance's life.
     */
    boolean mShouldHideTip = false;

    private OnClickListener mOnClearListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mEditView.resetCircleSelect();
        }
    };

    private OnClickListener mOnSearchListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            doSearch();
        }
    };

    /**
     * The constructor of this class.
     *
     * @param stateChanger OR state changer
     */
    public ORReviewState(IORStateChanger stateChanger) {
        super(stateChanger);
        init();
    }

    /**
     * UI initialization.
     */
    private void init() {
        mEditView = (ObjectRecognitionReviewView) mLayout.findViewById(R.id.review_thumbnail_view);
        mEditView.setCircleSelectListener(this);
        mClearButton = (ImageView) mLayout.findViewById(R.id.review_clear_btn);
        mClearButton.setOnClickListener(mOnClearListener);
        mSearchButton = (ImageView) mLayout.findViewById(R.id.review_search_btn);
        mSearchButton.setOnClickListener(mOnSearchListener);
        // The thumbnail comes from the result data, so it must be set before this state is built.
        mEditView.setImageBitmap(mDataManager.getResultData().getThumbnail());
        // Clear starts hidden because there is no selection yet; the circle callbacks reveal it.
        mClearButton.setVisibility(View.INVISIBLE);
        showTip();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Also runs on return from upload, restoring the buttons doSearch hid; Clear returns only
        // if a selection still exists.
        if (mEditView.hasPathData()) {
            mClearButton.setVisibility(View.VISIBLE);
        }
        mSearchButton.setVisibility(View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        hideTip(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // With a selection, back only clears it and returns true so the page keeps the review;
        // otherwise false lets the page cancel the review.
        if (mEditView.hasPathData()) {
            mEditView.resetCircleSelect();
            return true;
        } else {
            // Hides the prompt without suppressing it, so it can return when the review is shown
            // again.
            onPause();
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShow() {
        // Posting defers the prompt until the layout's message queue runs it, after show has
        // returned.
        mLayout.post(new Runnable() {

            @Override
            public void run() {
                showTip();
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHide() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCircleSelectStart() {
        mClearButton.setVisibility(View.VISIBLE);
        // Passing true suppresses the prompt from now on, since the user has started drawing.
        hideTip(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCircleSelectEnd() {
        mClearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Do search operation to upload data for searching the object.
     */
    private void doSearch() {
        // Without a network, only a toast is shown and the state stays as it is.
        if (!ConnectivityUtil.isNetworkAvailable()) {
            TipsParameter tips = mCameraContext.getParameter(TipsParameter.class);
            if (tips != null) {
                tips.showOnScreenToast(R.string.network_unavailable_message);
            }
        } else {
            hideTip(true);
            mClearButton.setVisibility(View.INVISIBLE);
            mSearchButton.setVisibility(View.INVISIBLE);
            // Cropping runs before the switch, so the upload state reads the new crop data when it
            // resumes.
            cropImage();
            mStateChanger.changeState(IORStateChanger.STATE_UPLOAD);
        }
    }

    /**
     * Cut the image according to the selected region.
     */
    private void cropImage() {
        long starttime = System.currentTimeMillis();
        Rect rect = mEditView.getCropRect();
        Rect bounds = new Rect();
        // getLocalVisibleRect fills bounds with the view's visible area in its own coordinates,
        // passed along with the crop rectangle.
        mEditView.getLocalVisibleRect(bounds);

        byte[] croppedData = Util.getCroppedJpegImage(mDataManager.getResultData()
                .getData(), rect, bounds, 700000);
        // On failure, only an error is logged and the data manager keeps whatever crop data it
        // held before.
        if (croppedData == null) {
            Log.e("ORState", "croppedData is null");
        } else {
            mDataManager.setCropData(croppedData);
            Log.i("ORState", "length : "
                    + croppedData.length + " cost time : "
                    + (System.currentTimeMillis() - starttime));
        }
    }

    /**
     * Set a prompt for users to draw a circle area on the image.
     */
    private void showTip() {
        if (!mShouldHideTip) {
            TipsParameter tips = mCameraContext.getParameter(TipsParameter.class);
            if (tips != null) {
                tips.showOnScreenHint(R.string.object_recognition_prompt);
            }
        }
    }

    /**
     * Hide the prompt tips displayed on the screen.
     *
     * @param shouldAccum determine should show the tips again in this object.
     */
    private void hideTip(boolean shouldAccum) {
        TipsParameter tips = mCameraContext.getParameter(TipsParameter.class);
        if (tips != null) {
            tips.hideOnScreenHint(R.string.object_recognition_prompt);
        }
        // false only hides the current prompt; true also makes later showTip calls do nothing.
        if (shouldAccum) {
            mShouldHideTip = true;
        }
    }
}
