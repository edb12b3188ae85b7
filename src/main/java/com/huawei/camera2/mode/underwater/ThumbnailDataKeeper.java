/*
 * Keeps the four most recent capture thumbnails, newest first, for the underwater modes.
 * onModeActive adds a post-capture handler to the mode that builds a bitmap from JPEG bytes or
 * from the temporary video file. The handler inserts the bitmap into the list and passes the live
 * list to the listener. onEnter and onExit only decide whether onModeActive adds a handler.
 */
package com.huawei.camera2.mode.underwater;

import android.graphics.Bitmap;

import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.QuickThumbnailUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.BitmapUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <br> This is to save thumbnail data for under water modes.
 */
public class ThumbnailDataKeeper {

    private static final String TAG = ThumbnailDataKeeper.class.getSimpleName();
    /**
     * Thumbnails are decoded to a 100 dp square target.
     */
    private static final int THUMB_BITMAP_WIDTH = AppUtil.dpToPixel(100);
    private static final int THUMB_BITMAP_HEIGHT = AppUtil.dpToPixel(100);

    enum ThumbnailType {
        CAPTURE, VIDEO, BURST
    }

    static class ThumbnailData {
        public final Bitmap bitmap;
        public final ThumbnailType type;

        ThumbnailData(Bitmap bitmap, ThumbnailType type) {
            this.bitmap = bitmap;
            this.type = type;
        }
    }

    /**
     * A copy-on-write list lets readers iterate a snapshot while the capture handler inserts and
     * removes entries.
     */
    private List<ThumbnailData> mThumbBmpList = new CopyOnWriteArrayList<>();
    private OnThumbDataChangeListener mOnDataChangeListener;
    /**
     * Checked only in onModeActive; handlers added earlier keep running after onExit.
     */
    private boolean hasExited;

    interface OnThumbDataChangeListener {
        void onThumbDataChanged(List<ThumbnailData> thumbDataList);
    }

    public void onModeActive(final Mode mode) {
        if(!hasExited)
        mode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
            // Per handler: after the first burst frame is added, later frames replace index 0, so
            // a whole burst occupies one slot.
            boolean hasBurstThumbAdded = false;

            @Override
            public int getRank() {
                return 30;
            }

            @Override
            public void handle(CaptureData data, Promise promise) {
                Bitmap bitmap = null;
                ThumbnailType type = ThumbnailType.CAPTURE;
                // Empty JPEG data is treated as a video. If the duration is negative or there is
                // no temporary path, the bitmap stays null and the type stays CAPTURE, but an
                // entry is still added.
                if (data.getData().length == 0) {
                    if (data.getDuration() >= 0) {
                        String path = MediaSaveManager.instance().getTempVideoFilePath();
                        if (path != null) {
                            Log.d(TAG, "getVideoFrame");
                            bitmap = BitmapUtil.getVideoFrame(path, null);
                            type = ThumbnailType.VIDEO;
                        }
                    }

                } else {
                    Log.begin(TAG, "getQuickThumnailBitmap");
                    QuickThumbnailUtil.ThumbnailBitmapInfo thumbnailBitmapInfo = new QuickThumbnailUtil.ThumbnailBitmapInfo();
                    thumbnailBitmapInfo.setWidth(THUMB_BITMAP_WIDTH);
                    thumbnailBitmapInfo.setHeight(THUMB_BITMAP_HEIGHT);
                    // Decoded from the JPEG bytes, using its orientation, at the 100 dp target
                    // size.
                    bitmap = QuickThumbnailUtil.createThumbnailBitmap(data.getData(), data.getJpegOrientation(), false, thumbnailBitmapInfo, false);
                    type = ThumbnailType.CAPTURE;
                }

                // A burst flow forces the BURST type whatever the source of the bitmap.
                if (mode.getCaptureFlow() instanceof BurstFlowImpl) {
                    type = ThumbnailType.BURST;
                    // The isEmpty check covers a list cleared mid-burst, where set(0) would throw,
                    // so the code falls back to add.
                    if (hasBurstThumbAdded && !mThumbBmpList.isEmpty()) {
                        mThumbBmpList.set(0, new ThumbnailData(bitmap, type));
                    } else {
                        mThumbBmpList.add(0, new ThumbnailData(bitmap, type));
                        hasBurstThumbAdded = true;
                    }
                } else {
                    mThumbBmpList.add(0, new ThumbnailData(bitmap, type));
                }

                // Each call adds at most one entry, so a single removal keeps the cap. Going from
                // 4 entries to 5 drops the oldest entry at index 4.
                if (mThumbBmpList.size() > 4) {
                    mThumbBmpList.remove(4);
                }

                if (mOnDataChangeListener != null) {
                    // The listener receives the live list, not a copy.
                    mOnDataChangeListener.onThumbDataChanged(mThumbBmpList);
                }


                // Completes the promise only after the list is updated and the listener is
                // notified.
                if (promise != null){
                    promise.done();
                }
            }
        });
    }

    public void onModeDeactive() {
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public List<ThumbnailData> getThumbData() {
        return mThumbBmpList;
    }

    /**
     * Clearing does not reset hasBurstThumbAdded, so the isEmpty check in the handler decides
     * between set and add.
     */
    public void clearThumbData() {
        mThumbBmpList.clear();
    }

    public void setOnDataChangeListener(OnThumbDataChangeListener listener) {
        this.mOnDataChangeListener = listener;
    }

    /**
     * Invoked when mode enter.
     */
    public void onEnter() {
        hasExited = false;
    }

    /**
     * Invoked when mode exit.
     */
    public void onExit() {
        hasExited = true;
    }
}
