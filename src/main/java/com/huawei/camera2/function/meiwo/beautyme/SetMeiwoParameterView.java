/*
 * Builds the beauty-parameter editing panel. The constructor inflates a layout and finds its
 * scroll view, adjust track, preview image, title, save button and cancel button. It also creates
 * a SetMeiwoParameterService and hands it the beauty-face callback inherited from
 * MeiwoParameterViewBase. Each resume binds the service's adjust adapter to the track, refreshes
 * the preview image and scrolls back to the start. The save button and positiveBackPressed both
 * persist parameters through the service and show a toast; cancel only delegates to onBackPressed.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.function.meiwo.adjust.AdjustViewAdapter;
import com.huawei.camera2.function.meiwo.adjust.AdjustViewTrack;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Util;

public class SetMeiwoParameterView extends MeiwoParameterViewBase {
    private static final String TAG = SetMeiwoParameterService.class.getSimpleName();
    private AdjustViewTrack mAdjustViewTrack;
    private HorizontalScrollView mHorizontalScrollView;

    public SetMeiwoParameterView(IMeiwoContext context, UserActionService.ActionCallback userActionCallback) {
        super(context);
        // The layout is inflated with a null root, so it is not attached to any parent here; every
        // later findViewById call depends on this mLayout.
        this.mLayout = ((LayoutInflater) context.getContext().getSystemService("layout_inflater")).inflate(2130968631, null);
        this.mHorizontalScrollView = (HorizontalScrollView) this.mLayout.findViewById(2131886505);
        this.mAdjustViewTrack = (AdjustViewTrack) this.mLayout.findViewById(2131886506);
        this.mReviewImage = (ImageView) this.mLayout.findViewById(2131886504);
        TextView parameterTitle = (TextView) this.mLayout.findViewById(2131886508);
        Util.setLKTypeFace(this.mLayout.getContext(), parameterTitle);
        // The service is built from the inherited mMeiwoContext and created before the buttons are
        // wired, so the click handlers below always find it set.
        this.mSetMeiwoParameterService = new SetMeiwoParameterService(this.mMeiwoContext, userActionCallback);
        this.mSetMeiwoParameterService.setOnBeautyFaceCallback(this.mOnBeautyFaceCallback);
        this.mSaveButton = (ImageView) this.mLayout.findViewById(2131886509);
        this.mSaveButton.setContentDescription(this.mSaveButton.getContext().getString(2131427502));
        this.mCancelButton = (ImageView) this.mLayout.findViewById(2131886507);
        this.mCancelButton.setContentDescription(this.mSaveButton.getContext().getString(2131427418));
        // Saving runs before exiting, so parameters are stored and the toast is queued before the
        // panel closes.
        this.mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetMeiwoParameterView.this.saveSFBParameter();
                SetMeiwoParameterView.this.exitSetMeiwo();
            }
        });
        this.mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetMeiwoParameterView.this.onBackPressed();
            }
        });
    }

    /**
     * Shared by the save button and positiveBackPressed, so both paths persist through the service
     * and show the same 2000 ms toast.
     */
    private void saveSFBParameter() {
        this.mSetMeiwoParameterService.saveSFBParameter(this.mMeiwoContext);
        this.mMeiwoContext.showToast(2131427656, 2000);
    }

    private void initializeAdjust() {
        AdjustViewAdapter adjustViewAdapter = this.mSetMeiwoParameterService.getAdjustViewAdapter();
        adjustViewAdapter.setMargin(AppUtil.getDimensionPixelSize(2131362084));
        // Each item is 45% of the screen height. For example, a 2000-pixel screen gives (int)(2000
        // * 0.45f) = 900 pixels.
        adjustViewAdapter.setItemHeight((int) (((float) AppUtil.getScreenHeight()) * 0.45f));
        this.mAdjustViewTrack.setAdapter(adjustViewAdapter);
    }

    /**
     * The base resume runs first; after it the adapter is rebound on every resume and the list is
     * scrolled to (0, 0), so it always reopens at its first item.
     */
    public void resume() {
        super.resume();
        initializeAdjust();
        initializeReviewImage();
        this.mHorizontalScrollView.scrollTo(0, 0);
    }

    /**
     * Parameters are saved before the base handler runs, so the base exit path follows a completed
     * save.
     */
    public void positiveBackPressed() {
        saveSFBParameter();
        super.positiveBackPressed();
    }
}
