/*
 * Owns the native beauty instance and the single source face image that every preview is rendered
 * from. resume loads the image, its size and its format from a file in the face YUV directory,
 * creates the native instance at that size, reads the stored SFBParameter and starts a render;
 * pause cancels rendering and destroys the instance. Edits arrive through the adjust-list listener
 * (indices 0–4) or through casioExecute. Each accepted edit cancels the running UpdateImageTask
 * and starts another, whose bitmap reaches OnBeautyFaceCallback on the main thread.
 * saveSFBParameter reports the current values and writes them back natively.
 */
package com.huawei.camera2.function.meiwo.beautyme;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.capture.beautyme.IMeiwo;
import com.huawei.camera.model.capture.beautyme.SFBParameter;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.meiwo.IMeiwoContext;
import com.huawei.camera2.function.meiwo.MeiwoUtil;
import com.huawei.camera2.function.meiwo.adjust.Action;
import com.huawei.camera2.function.meiwo.adjust.AdjustViewAdapter;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.YuvUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SetMeiwoParameterService
 */
public class SetMeiwoParameterService {

    private static final String TAG = SetMeiwoParameterService.class.getSimpleName();

    /**
     * Static, so every instance shares this list; initializeActions clears and refills it on each
     * resume, and getAdjustViewAdapter copies whatever it holds at that moment.
     */
    private static final List<Action> sActions = new ArrayList<Action>();

    /**
     * Raw source frame; it stays null when no face file is found, and then every render returns
     * null.
     */
    private byte[] mImageBytes;
    private IMeiwoContext mMeiwoContext;
    /**
     * Size and format come from the face file name; a field keeps its earlier value (0 at first)
     * if parsing stops before it.
     */
    private int mFaceWidth;
    private int mFaceHeight;
    private int mPreviewFormat;
    private OnBeautyFaceCallback mOnBeautyFaceCallback;
    private IMeiwo mBeautyMe = BeautyMeImpl.instance();
    private UpdateImageTask mUpdateImageTask;
    private final UserActionService.ActionCallback mUserActionCallback;
    /**
     * Parameter object every render reads; resume and casioExecute replace it.
     */
    private SFBParameter mSFBParameter;

    /**
     * SetMeiwoParameterService
     *
     * @param iMeiwoContext      IMeiwoContext
     * @param userActionCallback ActionCallback
     */
    public SetMeiwoParameterService(IMeiwoContext iMeiwoContext, UserActionService.ActionCallback userActionCallback) {
        mMeiwoContext = iMeiwoContext;
        mUserActionCallback = userActionCallback;
    }

    /**
     * saveSFBParameter
     *
     * @param iMeiwoContext IMeiwoContext
     */
    public void saveSFBParameter(IMeiwoContext iMeiwoContext) {
        // Replaces the stored context, then picks a report path. When isCasioMeiwoSupported is
        // true, seven progress values go to ReporterWrap; otherwise five go to the user-action
        // callback. Either way the full object is then saved.
        mMeiwoContext = iMeiwoContext;
        // Casio meiwo report
        if (mMeiwoContext != null && mMeiwoContext.isCasioMeiwoSupported()) {
            ReporterWrap.atCasioMeiwoEffectParametersChanged(
                    mSFBParameter.getRelightingRatioProgress(),
                    mSFBParameter.getDepouchRatioProgress(),
                    mSFBParameter.getFaceSlimmingRatioProgress(),
                    mSFBParameter.getEyeEnlargmentRatioProgress(),
                    mSFBParameter.getDeblemishRatioProgress(),
                    mSFBParameter.getSkinToningRatioProgress(),
                    mSFBParameter.getSmoothingRatioProgress());
        } else {
            UserActionService.MeiwoEffectParams meiwoEffectParams = new UserActionService.MeiwoEffectParams(
                    mSFBParameter.getSmoothingRatioProgress(), mSFBParameter.getSkinToningRatioProgress(),
                    mSFBParameter.getEyeEnlargmentRatioProgress(), mSFBParameter.getEyeEnhancementRatioProgress(),
                    mSFBParameter.getFaceSlimmingRatioProgress());

            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_MEIWO_SAVE_EFFECT_PARAMS,
                    meiwoEffectParams);
        }

        // Writes the whole object back with the same first argument, 1, that getBeautyMeParameter
        // and the render call use.
        BeautyMeImpl.instance().saveSFBParameter(1, mSFBParameter);
        Log.v(TAG, "save SFBParameter to hal :" + mSFBParameter);
    }

    /**
     * resume
     */
    public void resume() {
        // Order matters: the face file must be parsed first because createMeiwo takes its width
        // and height, and execute then renders with the image and parameters loaded just before.
        initializeFaceParam();
        BeautyMeImpl.instance().createMeiwo(mFaceWidth, mFaceHeight);
        mSFBParameter = getBeautyMeParameter();
        initializeActions();
        execute();
    }

    private void initializeActions() {
        mSFBParameter = getBeautyMeParameter();
        Log.v(TAG, "read SFBParameter from hal :" + mSFBParameter);
        // Cleared first so repeated resumes don't duplicate entries. The add order fixes the
        // listener indices: 0 smoothing, 1 skin toning, 2 eye enlargement, 3 eye enhancement, 4
        // face slimming. Each Action starts from the stored ratio.
        sActions.clear();
        sActions.add(new Action(2131427660, 2130838161,
                mSFBParameter.getSmoothingRatio()));
        sActions.add(new Action(2131427657, 2130838167,
                mSFBParameter.getSkinToningRatio()));
        sActions.add(new Action(2131427658, 2130838149,
                mSFBParameter.getEyeEnlargmentRatio()));
        sActions.add(new Action(2131427659, 2130838152,
                mSFBParameter.getEyeEnhancementRatio()));
        sActions.add(new Action(2131427661, 2130838155,
                mSFBParameter.getFaceSlimmingRatio()));
    }

    private void initializeFaceParam() {
        String faceParamPath = MeiwoUtil.getFaceYuvDirectory(mMeiwoContext.getContext());
        // Uses the first file returned for the filter "1_0"; with none, the method returns and
        // leaves the image bytes and size fields as they were.
        java.io.File[] fileList = FileUtil.listFiles(faceParamPath, "1_0");
        java.io.File faceParamFile;
        if (fileList != null && fileList.length != 0) {
            faceParamFile = fileList[0];
        } else {
            return;
        }
        String fileName = faceParamFile.getName();
        mImageBytes = FileUtil.readBytes(faceParamPath + File.separator + fileName);
        // Name fields are split on '_': index 2 is the format, 3 the width and 4 the height, so
        // a_b_17_640_480 gives format 17, width 640 and height 480. On a short or non-numeric name
        // the error is logged, and fields assigned before the failing one keep their new values.
        String[] splits = fileName.split("_");
        try {
            mFaceWidth = Integer.parseInt(splits[3]);
            mFaceHeight = Integer.parseInt(splits[4]);
            mPreviewFormat = Integer.parseInt(splits[2]);
        } catch (Exception e) {
            Log.e(TAG, "initializeFaceParam got an exception:" + e.getMessage());
        }
    }

    /**
     * pause
     */
    public void pause() {
        // Cancels a pending render before destroying the native instance that render would use.
        if (mUpdateImageTask != null) {
            mUpdateImageTask.cancel(true);
        }
        BeautyMeImpl.instance().destoryMeiwO();

    }

    /**
     * getOriginFaceBitmap
     *
     * @return Bitmap
     */
    public Bitmap getOriginFaceBitmap() {
        // Unprocessed source image, mirrored for the front camera the same way rendered results
        // are.
        if (mMeiwoContext.isFrontCamera()) {
            return BitmapUtil.mirrorBitmap(YuvUtil.yuvToBitmap(mImageBytes, mFaceWidth, mFaceHeight, mPreviewFormat, null));
        } else {
            return YuvUtil.yuvToBitmap(mImageBytes, mFaceWidth, mFaceHeight, mPreviewFormat, null);
        }
    }

    /**
     * getBeautyMeParameter
     *
     * @return SFBParameter
     */
    public SFBParameter getBeautyMeParameter() {
        return mBeautyMe.getSFBParameter(1);
    }

    /**
     * The five helpers below share one rule: the flag becomes true only when the 0–255 ratio
     * differs. A progress-only change is stored but causes no re-render, and otherwise the
     * incoming flag is returned unchanged.
     */
    private boolean isSmoothChanged(int progress, int seekBarProgress, boolean isParameterChanged) {
        if (mSFBParameter.getSmoothingRatio() != progress) {
            mSFBParameter.setSmoothingRatio(progress);
            isParameterChanged = true;
        }
        if (mSFBParameter.getSmoothingRatioProgress() != seekBarProgress) {
            mSFBParameter.setSmoothingRatioProgress(seekBarProgress);
        }
        return isParameterChanged;
    }

    private boolean isSkinChanged(int progress, int seekBarProgress, boolean isParameterChanged) {
        if (mSFBParameter.getSkinToningRatio() != progress) {
            mSFBParameter.setSkinToningRatio(progress);
            isParameterChanged = true;
        }
        if (mSFBParameter.getSkinToningRatioProgress() != seekBarProgress) {
            mSFBParameter.setSkinToningRatioProgress(seekBarProgress);
        }
        return isParameterChanged;
    }

    private boolean isEyeEnlargeChanged(int progress, int seekBarProgress, boolean isParameterChanged) {
        if (mSFBParameter.getEyeEnlargmentRatio() != progress) {
            mSFBParameter.setEyeEnlargmentRatio(progress);
            isParameterChanged = true;
        }
        if (mSFBParameter.getEyeEnlargmentRatioProgress() != seekBarProgress) {
            mSFBParameter.setEyeEnlargmentRatioProgress(seekBarProgress);
        }
        return isParameterChanged;
    }

    private boolean isEyeEnhancementChanged(int progress, int seekBarProgress, boolean isParameterChanged) {
        if (mSFBParameter.getEyeEnhancementRatio() != progress) {
            mSFBParameter.setEyeEnhancementRatio(progress);
            isParameterChanged = true;
        }
        if (mSFBParameter.getEyeEnhancementRatioProgress() != seekBarProgress) {
            mSFBParameter.setEyeEnhancementRatioProgress(seekBarProgress);
        }
        return isParameterChanged;
    }

    private boolean isFaceSlimmingChanged(int progress, int seekBarProgress, boolean isParameterChanged) {
        if (mSFBParameter.getFaceSlimmingRatio() != progress) {
            mSFBParameter.setFaceSlimmingRatio(progress);
            isParameterChanged = true;
        }
        if (mSFBParameter.getFaceSlimmingRatioProgress() != seekBarProgress) {
            mSFBParameter.setFaceSlimmingRatioProgress(seekBarProgress);
        }
        return isParameterChanged;
    }

    /**
     * Cancelling the superseded task routes its result to onCancelled instead of the callback, so
     * only the newest task can deliver a preview.
     */
    private void execute() {
        if (mUpdateImageTask != null) {
            mUpdateImageTask.cancel(true);
        }
        mUpdateImageTask = new UpdateImageTask();
        mUpdateImageTask.execute();
    }

    /**
     * casioExecute
     *
     * @param sfbParameter SFBParameter
     */
    public void casioExecute(SFBParameter sfbParameter) {
        // Works like execute, but first adopts the caller's object, so later saves report and
        // store what that caller edited.
        if (mUpdateImageTask != null) {
            mUpdateImageTask.cancel(true);
        }
        mSFBParameter = sfbParameter;
        mUpdateImageTask = new UpdateImageTask();
        mUpdateImageTask.execute();
    }

    /**
     * copyBytes
     *
     * @param imageBytes byte[]
     * @return byte[]
     */
    public byte[] copyBytes(byte[] imageBytes) {
        // Each render gets a fresh copy, so mImageBytes itself is never passed to the native call
        // and every render starts from the same source bytes.
        int length = imageBytes.length;
        byte[] byteCopy = new byte[length];
        System.arraycopy(imageBytes, 0, byteCopy, 0, length);
        return byteCopy;
    }

    /**
     * getAdjustViewAdapter
     *
     * @return adapter
     */
    public AdjustViewAdapter getAdjustViewAdapter() {
        // Builds a new adapter on each call from the Actions in sActions now; before the first
        // resume the list is empty.
        AdjustViewAdapter adapter = new AdjustViewAdapter(mMeiwoContext.getContext());
        adapter.setListener(mListener);
        for (Action action : sActions) {
            adapter.add(action);
        }
        return adapter;
    }

    private AdjustViewAdapter.ProgressChangedListener mListener = new AdjustViewAdapter.ProgressChangedListener() {
        @Override
        public void onProgressChanged(int index, int progress, int seekBarProgress) {
            // Index follows the sActions order; only a ratio change leads to execute.
            boolean isParameterChanged = false;
            switch (index) {
                case 0:
                    isParameterChanged = isSmoothChanged(progress, seekBarProgress, isParameterChanged);
                    break;
                case 1:
                    isParameterChanged = isSkinChanged(progress, seekBarProgress, isParameterChanged);
                    break;
                case 2:
                    isParameterChanged = isEyeEnlargeChanged(progress, seekBarProgress, isParameterChanged);
                    break;
                case 3:
                    isParameterChanged = isEyeEnhancementChanged(progress, seekBarProgress, isParameterChanged);
                    break;
                case 4:
                    isParameterChanged = isFaceSlimmingChanged(progress, seekBarProgress, isParameterChanged);
                    break;
                default:
                    break;
            }

            if (isParameterChanged) {
                execute();
            }
        }
    };

    /**
     * setOnBeautyFaceCallback
     *
     * @param onBeautyFaceCallback OnBeautyFaceCallback
     */
    public void setOnBeautyFaceCallback(OnBeautyFaceCallback onBeautyFaceCallback) {
        mOnBeautyFaceCallback = onBeautyFaceCallback;
    }

    /**
     * OnBeautyFaceCallback
     */
    public interface OnBeautyFaceCallback {

        /**
         * onBeautyFaceReport
         *
         * @param bitmap Bitmap
         */
        void onBeautyFaceReport(Bitmap bitmap);
    }

    private class UpdateImageTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // With no source image there is nothing to render, and onPostExecute then skips the
            // callback.
            if (null == mImageBytes) {
                Log.d(TAG, "maybe something wrong in initializeFaceParam, null == mImageBytes ");
                return null;
            }
            // Runs on the background thread and reads mSFBParameter and the face fields when it
            // starts, so a later edit shows up only through the next task.
            byte[] yuv = mBeautyMe.setSFBParameter(1, mSFBParameter, copyBytes(mImageBytes), mPreviewFormat, mFaceWidth, mFaceHeight);
            if (mMeiwoContext.isFrontCamera()) {
                return BitmapUtil.mirrorBitmap(YuvUtil.yuvToBitmap(yuv, mFaceWidth, mFaceHeight, mPreviewFormat, null));
            } else {
                return YuvUtil.yuvToBitmap(yuv, mFaceWidth, mFaceHeight, mPreviewFormat, null);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            // Recycles the bitmap of a cancelled run, since that bitmap never reaches the
            // callback.
            BitmapUtil.recycleBitmap(bitmap);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null result or an unset callback drops the image.
            if (null != result && null != mOnBeautyFaceCallback) {
                mOnBeautyFaceCallback.onBeautyFaceReport(result);
            }
        }
    }
}
