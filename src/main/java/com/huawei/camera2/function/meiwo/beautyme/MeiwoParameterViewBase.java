/*
 * Base for screens that edit parameters on a captured face image. A bitmap from
 * SetMeiwoParameterService, either the original face or one sent later through
 * mOnBeautyFaceCallback, is shown in mReviewImage. The head and foot background views around it
 * are then sized to fill the rest of the screen. Subclasses must assign mLayout, mReviewImage and
 * mSetMeiwoParameterService before resume, pause, show or hide run, because these use the fields
 * without null checks. Resume and pause show or hide the layout and forward to the service. On the
 * back dialog, both buttons end in positiveBackPressed.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.camera2.R;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

public class MeiwoParameterViewBase extends AbstractMeiwoView{
    private static final String TAG = MeiwoParameterViewBase.class.getSimpleName();

    protected ImageView mCancelButton;
    protected ImageView mSaveButton;
    protected ImageView mReviewImage;
    protected View mLayout;
    protected SetMeiwoParameterService mSetMeiwoParameterService;
    protected Bitmap mFaceBitmap;
    protected boolean isCasioMeiwo = false;
    protected MeiwoParameterViewBase(IMeiwoContext context) {
        super(context);
    }

    protected void exitSetMeiwo(){
        mMeiwoContext.getCommander().sendCommand("None");
    }

    /**
     * The previous bitmap is recycled before the new one is stored. The caller therefore hands the
     * bitmap over to this view. If mReviewImage is null, nothing is stored or recycled.
     */
    protected void showFace(final Bitmap bmp) {
        if (mReviewImage != null) {
            BitmapUtil.recycleBitmap(mFaceBitmap);
            mFaceBitmap = bmp;
            mReviewImage.setImageBitmap(mFaceBitmap);
            setHeadFootBackgroundLayout(mFaceBitmap.getWidth(),mFaceBitmap.getHeight());
        }

    }

    /**
     * Scales the bitmap to fit the screen width, or the height on landscape products, and gives
     * half of the leftover length to each bar. For example, portrait 1080x2340 with a 540x960
     * bitmap gives scale 2.0, scaled height 1920 and padding (2340-1920)/2 = 210 px for both head
     * and foot.
     */
    private void setHeadFootBackgroundLayout(int bitmapWidth,int bitmapHeight){
        if(mLayout != null){
            double scaleHeight = 0;
            int paddingTop = 0;
            // In the Casio case only the scale is computed here; paddingTop stays 0 and the foot
            // size is computed below.
            if(isCasioMeiwo){
                scaleHeight = AppUtil.getCasioScreenPixel().getWidth()/ (double)bitmapWidth;
            }else {
                if (CustomConfigurationUtil.isLandScapeProduct()){
                    scaleHeight = AppUtil.getScreenPixel().getHeight()/ (double)bitmapHeight;
                    paddingTop = (int)((AppUtil.getScreenPixel().getWidth() - bitmapWidth * scaleHeight) / 2) ;
                }else {
                    scaleHeight = AppUtil.getScreenPixel().getWidth()/ (double)bitmapWidth;
                    paddingTop = (int)((AppUtil.getScreenPixel().getHeight() - bitmapHeight * scaleHeight) / 2);
                }
            }

            View headBacckground = mLayout.findViewById(R.id.meiwo_head_backgroud);
            View footBackground = mLayout.findViewById(R.id.meiwo_foot_backgroud);
            // Both background views must exist, otherwise neither layout is changed.
            if (headBacckground != null && footBackground != null) {
                ViewGroup.LayoutParams headLayoutParams = headBacckground.getLayoutParams();
                ViewGroup.LayoutParams footLayoutParams = footBackground.getLayoutParams();
                // The Casio branch leaves the head size as it is. The foot gets the remaining
                // length minus the notch and the head. For example, screen height 2340, scaled
                // bitmap height 1920, notch 80 and head 100 give a foot of 140.
                if (isCasioMeiwo){
                    if (CustomConfigurationUtil.isLandScapeProduct()){
                        footLayoutParams.width = (int)(AppUtil.getCasioScreenPixel().getHeight()
                                - bitmapHeight * scaleHeight) - Util.getNotchHeight() - headLayoutParams.width;
                    }else {
                        footLayoutParams.height = (int)(AppUtil.getCasioScreenPixel().getHeight()
                                - bitmapHeight * scaleHeight) - Util.getNotchHeight() - headLayoutParams.height;
                    }
                }else {
                    if (CustomConfigurationUtil.isLandScapeProduct()){
                        footLayoutParams.width = paddingTop;
                        headLayoutParams.width = paddingTop;
                    }else {
                        footLayoutParams.height = paddingTop;
                        headLayoutParams.height = paddingTop;
                    }
                }
                headBacckground.setLayoutParams(headLayoutParams);
                footBackground.setLayoutParams(footLayoutParams);
            }

        }
    }

    protected void initializeReviewImage(){
        // Nothing is shown if the service has no original face yet; a later callback report can
        // still supply one.
        if(mSetMeiwoParameterService.getOriginFaceBitmap() != null) {
            showFace(mSetMeiwoParameterService.getOriginFaceBitmap());
        }
    }

    public void hide() {
        mLayout.setVisibility(View.GONE);
    }

    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        show();
        mSetMeiwoParameterService.resume();
    }

    @Override
    public void pause() {
        hide();
        mSetMeiwoParameterService.pause();
    }

    @Override
    public View getView() {
        return mLayout;
    }

    @Override
    public boolean isHideOnPause() {
        return false;
    }

    @Override
    public boolean hasPreview() {
        return false;
    }

    @Override
    public int getMessageResId(){
        return 2131427647;
    }

    @Override
    public void negativeBackPressed(){
        // The negative button also runs the base positive action, so it sends "None" and exits
        // just as the positive button does.
        super.positiveBackPressed();
    }

    @Override
    public int getPositiveButtonResId(){
        return 2131427648;
    }

    /**
     * The service may report from another thread. The new bitmap is therefore posted to the UI
     * thread, using mReviewImage's context, which must be an Activity for the cast to hold.
     */
    protected SetMeiwoParameterService.OnBeautyFaceCallback mOnBeautyFaceCallback = new SetMeiwoParameterService.OnBeautyFaceCallback() {
        @Override
        public void onBeautyFaceReport(final Bitmap bmp) {
            Log.v(TAG,"onBeautyFaceReport new Bitmap");
            ActivityUtil.runOnUiThread((Activity) mReviewImage.getContext(), new Runnable() {
                @Override
                public void run() {
                    showFace(bmp);
                }
            });
        }
    };

    @Override
    public void setOrientation(int degree, boolean animation) {
        // The degree is kept in the shared orientation field and also passed on so an open back
        // dialog rotates with the screen.
        orientation = degree;
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(degree, animation);
        }
    }
}
