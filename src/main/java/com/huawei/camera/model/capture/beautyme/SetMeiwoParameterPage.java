/*
 * Runs the screen where the user tunes the beautification parameters after registration.
 * SetMeiwoParameterService supplies the adjust-track adapter and the original face bitmap. It
 * reports each beautified preview through a callback, which is shown in the review image. Save
 * stores the parameters, shows a toast and sets BeautyMe to "None" to leave the screen. The hold
 * state makes resume keep the current adjustments and image rather than rebuilding them.
 */
package com.huawei.camera.model.capture.beautyme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera.Parameters;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.HoldMeiwoStateParameter;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.adjust.AdjustViewAdapter;
import com.huawei.camera.ui.adjust.AdjustViewTrack;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.BitmapUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;

public class SetMeiwoParameterPage extends AbstractMeiwoPage {

    private final static String TAG = "CAMERA3_" + SetMeiwoParameterService.class.getSimpleName();

    private ViewInflater mInflater;
    private View mLayout;

    private HorizontalScrollView mHorizontalScrollView;
    private AdjustViewTrack mAdjustViewTrack;
    private ImageView mSaveButton;
    private ImageView mCancelButton;
    private ImageView mReviewImage;
    private Bitmap mFaceBitmap;
    private TipsParameter mTipsParameter;

    private SetMeiwoParameterService mSetMeiwoParameterService;

    public SetMeiwoParameterPage(ViewInflater inflater, final CameraContext cameraContext) {
        super(cameraContext);
        mTipsParameter = mCameraContext.getParameter(TipsParameter.class);
        mInflater = inflater;
        // All views below are looked up inside this one inflated layout, which getView returns and
        // show or hide toggle.
        mLayout = mInflater.inflate(2130903045);

        mHorizontalScrollView = (HorizontalScrollView) mLayout.findViewById(R.id.meiwo_adjust_track_scroll_view);
        mAdjustViewTrack = (AdjustViewTrack) mLayout.findViewById(R.id.meiwo_adjust_track);
        mSaveButton = (ImageView) mLayout.findViewById(R.id.meiwo_save_button);
        mCancelButton = (ImageView) mLayout.findViewById(R.id.meiwo_cancel_button); 
        mReviewImage = (ImageView) mLayout.findViewById(R.id.meiwo_civil_image_view);

        mSetMeiwoParameterService = new SetMeiwoParameterService(cameraContext);
        // The callback is registered once here, so results delivered after any resume reach
        // showFace.
        mSetMeiwoParameterService.setOnBeautyFaceCallback(mOnBeautyFaceCallback);

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save stores the parameters first, then sets BeautyMe to "None" to leave the
                // screen.
                saveSFBParameter();
                exitSetMeiwo(cameraContext);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel goes through the base back handling rather than exiting directly.
                onBackPressed();
            }
        });

    }

    private void saveSFBParameter() {
        mSetMeiwoParameterService.saveSFBParameter();
        mTipsParameter.showOnScreenToast(2131493462);
    }

    private void exitSetMeiwo(CameraContext context) {
        BeautyMeParameter parameter = context.getParameter(BeautyMeParameter.class);
        parameter.set("None");
        context.setParameter(parameter);
    }

    /**
     * Only one bitmap is held at a time. The previous one is recycled before the new one is shown,
     * so it must not be used elsewhere after being replaced.
     */
    private void showFace(Bitmap bitmap) {
        if (mReviewImage != null) {
            BitmapUtil.recycleBitmap(mFaceBitmap);
            mFaceBitmap = bitmap;
            mReviewImage.setImageBitmap(mFaceBitmap);
        }
    }

    private void initializeReviewImage() {
        Bitmap faceBitmap = mSetMeiwoParameterService.getOriginFaceBitmap();
        showFace(faceBitmap);
    }

    private void initializeAdjust() {
        AdjustViewAdapter adapter = mSetMeiwoParameterService.getAdjustViewAdapter();
        adapter.setMargin(AppUtil.getDimensionPixelSize(2131427394));
        // The items take 45% of the screen height. For example, a 1920 px tall screen gives 864 px
        // items.
        adapter.setItemHeight((int) (AppUtil.getScreenHeight() * 0.45f));
        mAdjustViewTrack.setAdapter(adapter);
    }

    private SetMeiwoParameterService.OnBeautyFaceCallback mOnBeautyFaceCallback = new SetMeiwoParameterService.OnBeautyFaceCallback() {

        @Override
        public void onBeautyFaceReport(final Bitmap bitmap) {
            Log.v(TAG, "onBeautyFaceReport new Bitmap");
            // Reports can come from outside the UI thread. The view's context must be an Activity
            // to post onto it.
            ActivityUtil.runOnUiThread((Activity) mReviewImage.getContext(), new Runnable() {
                @Override
                public void run() {

                    showFace(bitmap);
                }
            });

        }
    };

    @Override
    public void hide() {
        super.hide();
        mLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        mLayout.setVisibility(View.VISIBLE); 
    }

    @Override
    public void resume() {
        // Flash is forced off on devices that support it while adjusting. pause passes null
        // instead of the off mode set here.
        if (CameraUtil.isFlashSupported(mCameraContext)) {
            mCameraContext.getCameraDevice().setFlashStatus(Parameters.FLASH_MODE_OFF);
        }
        show();
        mSetMeiwoParameterService.resume();
        // Unless the hold state is set, the adjustments are rebuilt from the service, the original
        // face is shown again and the track scrolls back to its start.
        if (!isHoldState()) {
            initializeAdjust();
            initializeReviewImage();
            mHorizontalScrollView.scrollTo(0, 0);
        }
    }

    private boolean isHoldState() {
        HoldMeiwoStateParameter parameter = mCameraContext.getParameter(HoldMeiwoStateParameter.class);
        return parameter != null && parameter.isHold();
    }

    @Override
    public void pause() {
        if (CameraUtil.isFlashSupported(mCameraContext)) {
            mCameraContext.getCameraDevice().setFlashStatus(null);
        }
        super.pause();
        hide();
        mSetMeiwoParameterService.pause();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean immediateChanged) {

    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    public int getMessageResId() {
        return 2131493420;
    }

    @Override
    public void positiveBackPressed() { 
        // Confirming the back dialog saves before leaving.
        saveSFBParameter();
        super.positiveBackPressed();
    }

    @Override
    public void negativeBackPressed() { 
        // The negative choice leaves through the same base positive path but skips saving.
        super.positiveBackPressed();
    }

    @Override
    public int getPositiveButtonResId() {
        return 2131493421;
    }

}
