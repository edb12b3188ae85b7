package com.huawei.camera.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.BestPhotoIndexParameter;
import com.huawei.camera.model.parameter.BestPhotoSelectExitParameter;
import com.huawei.camera.model.parameter.BestPhotoTotalNumberParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.storage.Storage;
import com.huawei.camera.ui.bestPhoto.BestPhotoItem;
import com.huawei.camera.ui.bestPhoto.BurstViewController;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.DialogUtil;
import com.huawei.camera.util.ExifUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Burst picker overlay. mState runs 0 (inactive), then 1 from prepareBestPhoto, then 2 once the
 * preview-done message starts the scanner thread; every exit path puts it back to 0.
 */
public class BestPhotoComponent extends RelativeLayout implements UiElement {
    private static final String TAG = "CAMERA3_" + BestPhotoComponent.class.getSimpleName();
    private int mJpegDecodeWidth169 = 720;
    private int mJpegDecodeWidth4311 = 756;
    /**
     * Starts at the 4:3 width until prepareBestPhoto picks one from the picture size ratio.
     */
    private int mJpegDecodeWidth = mJpegDecodeWidth4311;

    /**
     * Message ID - post the preview process done event.
     */
    private static final int MSG_WHAT_PREVIEW_PROCESS_DONE = 0;
    /**
     * Message ID - post the after preview process event.
     */
    private static final int MSG_WHAT_AFTER_PREVIEW_PROCESS = 1;
    /**
     * Message ID - post the thumnail view process done event.
     */
    private static final int MSG_WHAT_THUMNAIL_VIEW_PROCESS_DONE = 5;
    /**
     * Message ID - show the best photo tip.
     */
    private static final int MSG_WHAT_SHOW_TIP = 9;

    /**
     * Delivered BUREST_SHOT_TIMOUT after the scanner first finds no usable files; it only sets
     * mIsTimeout, which the scanner polls on its next pass.
     */
    private static final int MSG_WHAT_BEST_ALGO_TIMEOUT = 11;

    /**
     * Exit type - save the selected pictures.
     */
    private static final int EXIT_TYPE_SAVE = 0;
    /**
     * Exit type - discard the pictures.
     */
    private static final int EXIT_TYPE_DISCARD = 1;

    /**
     * Time to wait for burst pictures before timing out.
     */
    private static final long BUREST_SHOT_TIMOUT = 15 * 1000;
    /**
     * Interval between two scans of the burst directory.
     */
    private static final int SLEEP_TIME = 300;

    /**
     * Maximum number of burst pictures scanned.
     */
    private static final int BURST_MAX_NUMBER = 10;

    /**
     * Message ID - exit when no burst picture appeared before the timeout.
     */
    private static final int BEST_EXIT = 8;
    /**
     * Best Shot Number.
     */
    private int mBestPhotoTotalNumber = 10;
    /**
     * Best shot algo process timeout.
     */
    private boolean mIsTimeout = false;
    private AlertDialog mAlertDialog;

    private CameraContext mCameraContext;
    private ViewGroup mBestPhotoLayout;
    private MainHandler mHandler;
    private BurstViewController mBurstView;

    private boolean mCancel;

    /**
     * state - 0 is inactive, 1 is request , 2 is response.
     */
    private int mState = 0;
    private int mBestPhotoIndex = -1;
    private ArrayList<BestPhotoItem> mBestPhotoItems = new ArrayList<BestPhotoItem>();
    /**
     * Set in onFinishInflate; both the scanner and deleteAllTempPictures read this directory, so
     * every exit wipes whatever the burst left in it.
     */
    private String mBurstPicturePath;

    /**
     * Picture filter.
     */
    private FileFilter mFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.getAbsolutePath().endsWith(".jpg");
        }
    };

    public BestPhotoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Hidden ".burst" folder under internal storage; savePictures moves the chosen files one
        // level up into the visible directory.
        mBurstPicturePath = StorageLocationManager.instance().getInternalDirectory() + File.separator
                + ".burst";
        mBestPhotoLayout = (ViewGroup) findViewById(R.id.best_photo_layout);
        mHandler = new MainHandler(getContext().getMainLooper());
        mBurstView = new BurstViewController(getContext(), this);
        mJpegDecodeWidth169 = AppUtil.getDimensionPixelSize(R.dimen.jpeg_decode_width_169);
        mJpegDecodeWidth4311 = AppUtil.getDimensionPixelSize(R.dimen.jpeg_decode_width_43_11);

    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
        initialize();
    }

    @Override
    public void onHide() {
        setVisibility(GONE);
        // While the exit dialog is showing, wait for the user's choice
        // and do not exit
        if (!(mState == 2 && mAlertDialog != null && mAlertDialog.isShowing()) && mState != 0) {
            exitSafely(EXIT_TYPE_SAVE);
            notifyExitBestPhotoSelect();
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {

    }

    /**
     * Make best photo item.
     *
     * @param index
     * @param photoFile
     * @param isLargeThumbnailDecoded
     * @return BestPhotoItem best photo item will be selected.
     */
    private BestPhotoItem makeBestPhotoItem(int index, File photoFile, boolean isLargeThumbnailDecoded) {
        String filePath = photoFile.getAbsolutePath();
        ExifInterface exif = null;
        BestPhotoItem item = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (Exception e) {
            Log.e(TAG, "new ExifInterface failed");
        }
        if (exif == null) {
            Log.e(TAG, "no exif information");
            return item;
        }
        byte[] jpegData = exif.getThumbnail();
        if (CollectionUtil.isEmptyCollection(jpegData)) {
            Log.e(TAG, "exif has no thumbnail");
            return item;
        }
        int orientation = ExifUtil.getOrientationFromPath(filePath);

        // The EXIF thumbnail feeds both the square grid thumbnail and, for the fast path, the
        // large preview.
        Bitmap thumBitmap = Util.makeSquareBitmap(jpegData, 0);
        final Bitmap rotatedThumb = Util.rotate(thumBitmap, orientation);
        final int position = index;
        final Bitmap preview;
        // Item 0, or a pass with isLargeThumbnailDecoded set, decodes the full file synchronously;
        // the others get a quick preview from the small EXIF JPEG and are later replaced by
        // DecodeImageThread with a full decode.
        if (!isLargeThumbnailDecoded && index != 0) {
            long curTime = System.currentTimeMillis();
            preview = Util.makeBitmap(jpegData, mJpegDecodeWidth, orientation);
            Log.i(TAG, "update index:" + index + " cost : " + (System.currentTimeMillis() - curTime));
        } else {
            preview = Util.makeBitmap(photoFile, mJpegDecodeWidth, orientation);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancel) {
                    mBurstView.updateThumbnailView(rotatedThumb, position);
                    mBurstView.updatePreviewView(preview, position);
                }
            }
        });
        item = BestPhotoItem.newInstance(index, filePath);
        return item;
    }

    /**
     * show best shot image.
     */
    public void showBestPhoto() {
        if (mBestPhotoIndex == -1) {
            // Index -1 means no BestPhotoIndexParameter has arrived; after 500 ms the handler
            // forces index 0 and calls back here, so a best photo is always shown.
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_THUMNAIL_VIEW_PROCESS_DONE, 500);
            return;
        }
        synchronized (mBestPhotoItems) {
            if (mBestPhotoItems.isEmpty()) {
                Log.e(TAG, "showBestPhoto : mBestPhotoItems is empty");
                return;
            }
            // Keeps a reported index inside the list, e.g. index 12 with 10 items becomes 2.
            mBestPhotoIndex %= mBestPhotoItems.size();
        }
        mBurstView.setBest(mBestPhotoIndex);
        mHandler.sendEmptyMessage(MSG_WHAT_SHOW_TIP);
    }

    /**
     * show best shot tip.
     */
    private void showBestPhotoTip() {
        TipsParameter tip = mCameraContext.getParameter(TipsParameter.class);
        tip.showOnScreenToast(R.string.tip_best_select);
    }

    /**
     * Initialize basic config, this function should be called before start
     * Effect.
     */
    public void initialize() {
        Log.i(TAG, "BestPhotoManager initialize");
        // Reset the best photo index to its default value.
        mBestPhotoIndex = -1;
        prepareBestPhoto();
    }

    /**
     * Prepare the BESTSHOT effect, init mBurstView and the jpeg decode width.
     */
    private void prepareBestPhoto() {
        Log.v(TAG, "prepareBestPhoto");
        mState = 1;
        mCancel = false;
        PictureSizeParameter sizeParm = mCameraContext.getParameter(PictureSizeParameter.class);
        // Treats any ratio within 0.05 of 16:9 (1.777) as 16:9, e.g. 1920x1080; 4:3 (1.333) falls
        // to the other width.
        if (Math.abs((double) sizeParm.getWidth() / sizeParm.getHeight() - (double) 16 / 9) < 0.05) {
            mJpegDecodeWidth = this.mJpegDecodeWidth169;
        } else {
            mJpegDecodeWidth = this.mJpegDecodeWidth4311;
        }
        mBurstView.initialize(mBestPhotoLayout);
        mBurstView.onResume();
        mBurstView.setJpegDecodeWidth(mJpegDecodeWidth);
        mBurstView.updateTitle(0);
        // Moves to state 2 and starts scanning on the main looper, after the view setup above has
        // finished.
        mHandler.obtainMessage(MSG_WHAT_PREVIEW_PROCESS_DONE).sendToTarget();
        Log.v(TAG, "prepareBestPhoto end");
    }

    /**
     * interface function for save icon press message of bestPhotoView.
     */
    public void saveBestPhoto() {
        backToCamera(EXIT_TYPE_SAVE);
    }

    /**
     * interface function for cancel icon press message of bestPhotoView.
     */
    public void cancelBestPhoto() {
        backToCamera(EXIT_TYPE_DISCARD);
    }

    /**
     * safely exit BestPhotoComponent, finish decoder task and background task
     * safely.
     *
     * @param exitType
     *            the exitType exit from BESTSHOT
     */
    private void exitSafely(int exitType) {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        // Saving happens only in state 2, before the temp directory is deleted below, because the
        // selected files are moved out of it.
        if (exitType == EXIT_TYPE_SAVE && mState == 2) {
            savePictures();
        }
        // Set before removing messages so the scanner thread, decode threads and any handler
        // message still running stop at their next mCancel check.
        mCancel = true;
        mHandler.removeCallbacksAndMessages(null);
        deleteAllTempPictures();
        mBurstView.onPause();
        synchronized (mBestPhotoItems) {
            mBestPhotoItems.clear();
        }
        mState = 0;
    }

    /**
     * Back to camera, exit BestPhotoManager.
     *
     * @param exitType
     *            the exitType exit from BESTSHOT
     */
    private void backToCamera(int exitType) {
        exitSafely(exitType);
        notifyExitBestPhotoSelect();
    }

    /**
     * Get selected picture list by gridView item clicked.
     *
     * @return an ArrayList<BestPhotoItem>
     */
    public ArrayList<BestPhotoItem> getSelectItems() {
        boolean[] toggleState = mBurstView.getToggleState();
        ArrayList<BestPhotoItem> result = new ArrayList<BestPhotoItem>();
        synchronized (mBestPhotoItems) {
            for (int index = 0; toggleState != null && index < toggleState.length; index++) {
                if (toggleState[index]) {
                    // Toggle positions follow the sorted burst files, so the item is looked up
                    // by the path of the file at that position.
                    BestPhotoItem item = findItemByFileIndex(index);
                    if (item != null) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    private BestPhotoItem findItemByFileIndex(int fileIndex) {
        File[] photoFiles = new File(mBurstPicturePath).listFiles(mFileFilter);
        if (photoFiles == null || fileIndex >= photoFiles.length) {
            return null;
        }
        Arrays.sort(photoFiles);
        String path = photoFiles[fileIndex].getAbsolutePath();
        for (BestPhotoItem item : mBestPhotoItems) {
            if (path.equals(item.getPath())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Save selected picture.
     */
    private void savePictures() {
        ArrayList<BestPhotoItem> selectItems = getSelectItems();
        if (!CollectionUtil.isEmptyCollection(selectItems)) {
            List<File> selectedFiles = new ArrayList<File>();
            for (BestPhotoItem item : selectItems) {
                // Files that fail to move are left out of the gallery insert, and later deleted
                // with the temp directory.
                File selected = FileUtil.moveFile(item.getPath(), StorageLocationManager.instance()
                        .getInternalDirectory());
                if (selected != null) {
                    selectedFiles.add(selected);
                }
            }
            Storage.insertPicturesToGallery(getContext(), selectedFiles);
        }
    }

    /**
     * delete all temporary pictures.
     */
    public void deleteAllTempPictures() {
        File file = new File(mBurstPicturePath);
        boolean ret = FileUtil.deleteDir(file);
        if (!ret) {
            Log.e(TAG, "delete file error ! file path:" + mBurstPicturePath);
        }
    }

    /**
     * check if is in process.
     *
     * @return the current process state of BurstThread
     */
    public boolean isProcessIng() {
        return mState != 0;
    }

    /**
     * wait for process done.
     *
     * @param isPressBackMenu
     *            current press backmenu
     * @return the current state of burstthread and capturethread
     */
    public boolean waitProcessDone(boolean isPressBackMenu) {
        if (isProcessIng()) {
            // Back key shows a confirm dialog and consumes the event; any other caller exits at
            // once and keeps the selection.
            if (isPressBackMenu) {
                if (mBurstView.getToggleCount() > 0) {
                    initSelectedAlertDialog();
                } else {
                    initNonSelectedAlertDialog();
                }
                return true;
            } else if (mState != 0) {
                backToCamera(EXIT_TYPE_SAVE);
                return false;
            }
        }
        return false;
    }

    /**
     * initiation of the alertdialog when some files are selected in GridView.
     */
    private void initSelectedAlertDialog() {
        // In this dialog the positive action discards; the dismiss callback passed in the last
        // Runnable slot only clears the dialog reference.
        Runnable positive = new Runnable() {
            // discard button
            @Override
            public void run() {
                backToCamera(EXIT_TYPE_DISCARD);
                mAlertDialog = null;
            }
        };
        Runnable nagative = new Runnable() {
            @Override
            public void run() {
                backToCamera(EXIT_TYPE_SAVE);
                mAlertDialog = null;
            }
        };
        Runnable cancelListener = new Runnable() {
            @Override
            public void run() {
                mAlertDialog = null;
            }
        };

        // The toggle count is passed for the plural form of the button label.
        mAlertDialog = DialogUtil.initDialog(getContext(), R.string.dialog_title_on_exit_bestshot,
                R.string.dialog_msg_on_exit_bestshot, R.plurals.dialog_nagative_on_exit_bestshot, 0, nagative,
                positive, cancelListener, cancelListener, mBurstView.getToggleCount());
    }

    /**
     * initiation of alertdialog when no file is selected in GridView.
     */
    private void initNonSelectedAlertDialog() {
        // Initiate the positive button, which is keep button.
        Runnable positive = new Runnable() {
            @Override
            public void run() {
                mAlertDialog = null;
            }
        };
        // Initiate the negative button, which is discard button.
        Runnable nagative = new Runnable() {
            @Override
            public void run() {
                backToCamera(EXIT_TYPE_DISCARD);
                mAlertDialog = null;
            }
        };
        // Initiate the invalidate button only have affects when the
        // AlertDialog is cancelable
        Runnable cancelListener = new Runnable() {
            @Override
            public void run() {
                mAlertDialog = null;
            }
        };

        mAlertDialog = DialogUtil.initDialog(getContext(), R.string.dialog_title_exit_bestshot,
                R.string.dialog_msg_exit_bestshot, R.string.dialog_nagative_msg_exit_bestshot, 0, nagative, positive,
                cancelListener, positive, 0);
    }

    /**
     * Handle the back key, showing the exit dialog while processing.
     *
     * @return true if the back key is consumed
     */
    public boolean onBackPressed() {
        return waitProcessDone(true);
    }

    /**
     * get the algo selected pic with the best picture and picture total number
     * by this algo run.
     *
     * @param parameter
     *            bestphotoindexparamter /bestbphotototalnumber
     *            parameter
     * @param setToDeviceImmediately
     *            not used here
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof BestPhotoIndexParameter) {
            // The parameter counts from 1; stored here counting from 0.
            mBestPhotoIndex = (Integer) parameter.get() - 1;
        }
        if (parameter instanceof BestPhotoTotalNumberParameter) {
            mBestPhotoTotalNumber = (Integer) parameter.get();
            Log.i(TAG, "get Total Number : " + mBestPhotoTotalNumber);
        }
    }

    /**
     * main thread handler.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage:" + msg.what);
            // Once cancelled, every pending message is dropped, including ones already queued.
            if (mCancel) {
                return;
            }
            switch (msg.what) {
            case MSG_WHAT_PREVIEW_PROCESS_DONE:
                mState = 2;
                new Thread(mPictureScannerRunnable).start();
                break;
            case MSG_WHAT_THUMNAIL_VIEW_PROCESS_DONE:
                mBestPhotoIndex = 0;
                showBestPhoto();
                break;
            case MSG_WHAT_SHOW_TIP:
                showBestPhotoTip();
                break;
            // Scanning finished, show the best photo
            case MSG_WHAT_AFTER_PREVIEW_PROCESS:
                showBestPhoto();
                break;
            case BEST_EXIT:
                cancelBestPhoto();
                break;
            case MSG_WHAT_BEST_ALGO_TIMEOUT:
                // Timeout for best algo
                mIsTimeout = true;
                break;
            default:
                break;
            }
        }
    }

    /**
     * scan Pictures, check validation, insert into ArrayList, and do animation.
     */
    private Runnable mPictureScannerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mCancel) {
                mIsTimeout = false;
                scanPictures(0, false);
                mHandler.sendEmptyMessage(MSG_WHAT_AFTER_PREVIEW_PROCESS);
            }
        }

        // Polls the burst directory every SLEEP_TIME ms by recursion, starting at checkPoint,
        // which is the count already processed. It stops once mBestPhotoTotalNumber files are seen
        // or on cancel; with no usable files it stops after the timeout and exits only if nothing
        // exists at all. Each poll adds a stack frame.
        public void scanPictures(int checkPoint, boolean isLargeThumbnailDecoded) {
            if (!mCancel) {
                File burstDir = new File(mBurstPicturePath);
                File[] photoFiles = burstDir.listFiles(mFileFilter);
                boolean isExist = burstDir.exists() && !CollectionUtil.isEmptyCollection(photoFiles);
                // Only a pass that finds more files than before processes anything and resets the
                // timeout.
                boolean isChecked = isExist && photoFiles.length > checkPoint;
                int photoFileNum = 0;
                if (isChecked) {
                    mHandler.removeMessages(MSG_WHAT_BEST_ALGO_TIMEOUT);
                    mIsTimeout = false;
                    // Sorting by path gives the shot order, so index i lines up with thumbnail
                    // position i.
                    Arrays.sort(photoFiles);
                    photoFileNum = photoFiles.length;
                    // At most BURST_MAX_NUMBER items are shown even if more files are present.
                    for (int i = checkPoint; i < photoFileNum && i < BURST_MAX_NUMBER; i++) {
                        if (mCancel) {
                            return;
                        }
                        BestPhotoItem item = makeBestPhotoItem(i, photoFiles[i], isLargeThumbnailDecoded);
                        if (item != null) {
                            synchronized (mBestPhotoItems) {
                                mBestPhotoItems.add(item);
                            }
                            if (!isLargeThumbnailDecoded && i != 0) {
                                new DecodeImageThread(i, item).start();
                            }
                        }
                    }
                } else {
                    if (mIsTimeout) {
                        if (!isExist) {
                            mHandler.sendEmptyMessage(BEST_EXIT);
                        }
                        return;
                    } else {
                        if (!mHandler.hasMessages(MSG_WHAT_BEST_ALGO_TIMEOUT)) {
                            mHandler.sendEmptyMessageDelayed(MSG_WHAT_BEST_ALGO_TIMEOUT, BUREST_SHOT_TIMOUT);
                        }
                    }
                }
                Log.i(TAG, "check Total Number : " + mBestPhotoTotalNumber);
                if (photoFileNum < mBestPhotoTotalNumber) {
                    try {
                        Thread.sleep(SLEEP_TIME);
                    } catch (Exception e) {
                        Log.e(TAG, "sleep failed");
                    }
                    // Advances checkPoint only when new files were processed, so an empty pass
                    // retries from the same point.
                    scanPictures(isChecked ? photoFileNum : checkPoint, isLargeThumbnailDecoded);
                }
            }
        }

    };

    /**
     * decode image.
     */
    private class DecodeImageThread extends Thread {
        private int mPosition;
        private BestPhotoItem mItem;

        public DecodeImageThread(int position, BestPhotoItem item) {
            mPosition = position;
            mItem = item;
        }

        @Override
        public void run() {
            if (!mCancel) {
                // Item positions can fall behind file indices when an EXIF read fails, so the
                // item made for this file index is used rather than a list lookup.
                BestPhotoItem bestItem = mItem;
                long curTime = System.currentTimeMillis();
                // The EXIF orientation is applied here, as makeBestPhotoItem does.
                final Bitmap bm = Util.makeBitmap(new File(bestItem.getPath()), mJpegDecodeWidth,
                        ExifUtil.getOrientationFromPath(bestItem.getPath()));
                Log.i(TAG, "DecodeImageThread index:" + mPosition + " cost : " + (System.currentTimeMillis() - curTime));
                if (!mCancel) {
                    // View updates must run on the main looper; mCancel is checked again because
                    // the exit may happen while decoding.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBurstView != null && !mCancel) {
                                mBurstView.updatePreviewView(bm, mPosition);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * False only while the exit dialog is showing in state 2, the same condition that makes onHide
     * skip exiting.
     */
    public boolean canRemove() {
        return !(mState == 2 && mAlertDialog != null && mAlertDialog.isShowing());
    }

    /**
     * Call back the messege after the bestPhoto is finished.
     */
    private void notifyExitBestPhotoSelect() {
        BestPhotoSelectExitParameter parameter = mCameraContext.getParameter(BestPhotoSelectExitParameter.class);
        parameter.set(true);
        mCameraContext.setParameter(parameter, true);
    }

    /**
     * callback the messege to camera on activity after ending the bestPhoto
     * selecting process.
     */
    public void notifyKeepInProcessState() {
        BestPhotoSelectExitParameter parameter = mCameraContext.getParameter(BestPhotoSelectExitParameter.class);
        parameter.set(false);
        mCameraContext.setParameter(parameter, true);
    }
}
