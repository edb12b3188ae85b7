/*
 * Drives a beauty-adjustment preview for one stored face image. resume loads a raw YUV frame, with
 * its size and format, from the app's private files, reads the current SFBParameter and builds the
 * shared slider actions. Each slider change updates one ratio and reruns processing on a
 * background task. That task applies the parameters to a copy of the frame, converts the result to
 * a Bitmap (mirrored for the front camera) and hands it to the registered callback. pause cancels
 * any pending task and destroys the engine, so resume must run again before the sliders or execute
 * are used.
 */
package com.huawei.camera.model.capture.beautyme;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.HoldMeiwoStateParameter;
import com.huawei.camera.ui.adjust.Action;
import com.huawei.camera.ui.adjust.AdjustViewAdapter;
import com.huawei.camera.util.BitmapUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.YUVUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetMeiwoParameterService {
    private static final String TAG;
    /**
     * Static, so every instance shares one list; it is refilled on each non-hold resume and copied
     * into adapters by getAdjustViewAdapter.
     */
    private static final List<Action> sActions;
    private CameraContext mCameraContext;
    private int mFaceHeight;
    private int mFaceWidth;
    /**
     * Raw frame read from disk; it stays null when no matching file exists, which makes execute a
     * no-op.
     */
    private byte[] mImageBytes;
    private IMeiwo mBeautyMe;
    private OnBeautyFaceCallback mOnBeautyFaceCallback;
    private AdjustViewAdapter.ProgressChangedListener mListener;
    private int mPreviewFormat;
    private SFBParameter mSFBParameter;
    private UpdateImageTask mUpdateImageTask;

    public interface OnBeautyFaceCallback {
        void onBeautyFaceReport(Bitmap bitmap);
    }

    static {
        TAG = "CAMERA3_" + SetMeiwoParameterService.class.getSimpleName();
        sActions = new ArrayList<Action>();
    }

    public SetMeiwoParameterService(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        mBeautyMe = BeautyMeImpl.instance();
        // Slider index maps to a ratio in the same order initializeActions adds the actions: 0
        // smoothing, 1 skin toning, 2 eye enlargement, 3 eye enhancement, 4 face slimming; other
        // indices are ignored. Processing reruns only when the value actually differs, so repeated
        // reports of the same percent cost nothing. mSFBParameter must already have been set by
        // resume.
        mListener = new AdjustViewAdapter.ProgressChangedListener() {

            @Override
            public void onProgressChanged(int index, int percent) {
                boolean changed = false;
                switch (index) {
                case 0:
                    if (mSFBParameter.getSmoothingRatio() != percent) {
                        mSFBParameter.setSmoothingRatio(percent);
                        changed = true;
                    }
                    break;
                case 1:
                    if (mSFBParameter.getSkinToningRatio() != percent) {
                        mSFBParameter.setSkinToningRatio(percent);
                        changed = true;
                    }
                    break;
                case 2:
                    if (mSFBParameter.getEyeEnlargmentRatio() != percent) {
                        mSFBParameter.setEyeEnlargmentRatio(percent);
                        changed = true;
                    }
                    break;
                case 3:
                    if (mSFBParameter.getEyeEnhancementRatio() != percent) {
                        mSFBParameter.setEyeEnhancementRatio(percent);
                        changed = true;
                    }
                    break;
                case 4:
                    if (mSFBParameter.getFaceSlimmingRatio() != percent) {
                        mSFBParameter.setFaceSlimmingRatio(percent);
                        changed = true;
                    }
                    break;
                default:
                    break;
                }
                if (changed) {
                    execute();
                }
            }

        };
    }

    public void saveSFBParameter() {
        // Writes the current parameter set under the same id 1 that is used for reading and
        // processing.
        BeautyMeImpl.instance().saveSFBParameter(1, mSFBParameter);
        Log.v(TAG, "save SFBParameter to hal :" + mSFBParameter);
    }

    private boolean isHoldState() {
        HoldMeiwoStateParameter parameter = mCameraContext.getParameter(HoldMeiwoStateParameter.class);
        // A missing parameter counts as not holding.
        return parameter != null && parameter.isHold();
    }

    public void resume() {
        // In hold state only the engine is recreated, using the face size kept from the earlier
        // resume; the image, parameters and actions are reused as they were.
        if (isHoldState()) {
            BeautyMeImpl.instance().createMeiwo(mFaceWidth, mFaceHeight);
        } else {
            initializeFaceParam();
            BeautyMeImpl.instance().createMeiwo(mFaceWidth, mFaceHeight);
            mSFBParameter = getBeautyMeParameter();
            initializeActions();
            execute();
        }
    }

    private void initializeActions() {
        mSFBParameter = getBeautyMeParameter();
        Log.v(TAG, "read SFBParameter from hal :" + mSFBParameter);
        // Cleared first so that repeated resumes don't append duplicate slider entries.
        sActions.clear();
        sActions.add(new Action(2131493413, 2130837700, mSFBParameter
                .getSmoothingRatio()));
        sActions.add(new Action(2131493414, 2130837706, mSFBParameter
                .getSkinToningRatio()));
        sActions.add(new Action(2131493415, 2130837684, mSFBParameter
                .getEyeEnlargmentRatio()));
        sActions.add(new Action(2131493416, 2130837687, mSFBParameter
                .getEyeEnhancementRatio()));
        sActions.add(new Action(2131493417, 2130837690, mSFBParameter
                .getFaceSlimmingRatio()));
    }

    private void initializeFaceParam() {
        String faceYuvFolderPath = mCameraContext.getActivity().getFilesDir() + File.separator + ".face_yuv";
        File[] files = FileUtil.listFiles(faceYuvFolderPath, "1_0");
        // A null listing is treated like an empty folder; with no file, the image bytes and sizes
        // keep their previous values.
        int filesLength = files == null ? 0 : files.length;
        if (filesLength == 0) {
            return;
        }
        // Only the first matching file is used.
        String imageName = files[0].getName();
        String imagePath = faceYuvFolderPath + File.separator + imageName;
        mImageBytes = FileUtil.readBytes(imagePath);
        // file name fields: [2] preview format, [3] width, [4] height
        String[] imageInfos = imageName.split("_");
        // Example: a name splitting into a, b, 17, 640, 480 gives width 640, height 480 and format
        // 17. A name with fewer than five fields, or with a field that is not a number, throws;
        // the exception is caught and logged, and any field parsed before the failure keeps its
        // new value.
        try {
            mFaceWidth = Integer.parseInt(imageInfos[3]);
            mFaceHeight = Integer.parseInt(imageInfos[4]);
            mPreviewFormat = Integer.parseInt(imageInfos[2]);
        } catch (Exception e) {
            Log.e(TAG, "initializeFaceParam got an exception:" + e.getMessage());
        }
    }

    public void pause() {
        if (mUpdateImageTask != null) {
            // cancel(true) allows a running doInBackground to be interrupted; its bitmap then goes
            // to onCancelled for recycling instead of to the callback.
            mUpdateImageTask.cancel(true);
        }
        BeautyMeImpl.instance().destoryMeiwO();
    }

    public Bitmap getOriginFaceBitmap() {
        // Mirrored for the front camera in the same way as the processed result, so the before and
        // after images line up.
        if (mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera()) {
            return BitmapUtil.mirrorBitmap(YUVUtil.yuvToBitmap(mImageBytes, mFaceWidth, mFaceHeight, mPreviewFormat,
                    null));
        } else {
            return YUVUtil.yuvToBitmap(mImageBytes, mFaceWidth, mFaceHeight, mPreviewFormat, null);
        }
    }

    private SFBParameter getBeautyMeParameter() {
        return mBeautyMe.getSFBParameter(1);
    }

    private void execute() {
        // Only the latest slider state matters, so any earlier task still running is cancelled
        // before a new one starts.
        if (mUpdateImageTask != null) {
            mUpdateImageTask.cancel(true);
        }
        if (mImageBytes == null) {
            return;
        }
        mUpdateImageTask = new UpdateImageTask();
        mUpdateImageTask.execute();
    }

    private class UpdateImageTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Id 1 matches the id used by getBeautyMeParameter and saveSFBParameter. The engine
            // gets a copy, so mImageBytes stays the unprocessed source for the next run and for
            // getOriginFaceBitmap, whatever the call does with its input.
            byte[] resultImage = mBeautyMe.setSFBParameter(1, mSFBParameter,
                    copyBytes(mImageBytes), mPreviewFormat, mFaceWidth, mFaceHeight);
            if (mCameraContext.getParameter(CameraIdParameter.class).isFrontCamera()) {
                return BitmapUtil.mirrorBitmap(YUVUtil.yuvToBitmap(resultImage, mFaceWidth, mFaceHeight, mPreviewFormat,
                        null));
            } else {
                return YUVUtil.yuvToBitmap(resultImage, mFaceWidth, mFaceHeight, mPreviewFormat, null);
            }
        }

        @Override
        protected void onCancelled(Bitmap faceBitmap) {
            super.onCancelled(faceBitmap);
            // No callback receives a cancelled result, so the bitmap is recycled here.
            BitmapUtil.recycleBitmap(faceBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap faceBitmap) {
            // Runs on the main thread; without a callback, the bitmap is simply dropped.
            if (mOnBeautyFaceCallback != null) {
                mOnBeautyFaceCallback.onBeautyFaceReport(faceBitmap);
            }
        }
    }

    public byte[] copyBytes(byte[] src) {
        // Throws NullPointerException for a null source.
        int length = src.length;
        byte[] dest = new byte[length];
        System.arraycopy(src, 0, dest, 0, length);
        return dest;
    }

    public AdjustViewAdapter getAdjustViewAdapter() {
        // Uses whatever sActions holds now; before any non-hold resume has filled it, the adapter
        // has no sliders.
        AdjustViewAdapter adapter = new AdjustViewAdapter(mCameraContext.getActivity());
        adapter.setListener(mListener);
        int length = sActions.size();
        for (int i = 0; i < length; i++) {
            adapter.add(sActions.get(i));
        }
        return adapter;
    }

    public void setOnBeautyFaceCallback(OnBeautyFaceCallback callback) {
        mOnBeautyFaceCallback = callback;
    }

}
