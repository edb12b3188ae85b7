/*
 * Displays one color effect as a live thumbnail. EffectViewGroup hands each converted frame to
 * onPreviewFrame on a worker thread, which renders it with the effect into one of two bitmaps and
 * posts mUpdateImage to the UI thread to show it. The two slots alternate so the worker never
 * draws into the bitmap on screen. setEffectInfo must run before frames arrive, since the name and
 * group are read while rendering.
 */
package com.huawei.camera.model.feature.coloreffect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.feature.coloreffect.BitmapPool.BitmapWrap;
import com.huawei.camera.ui.menu.EffectLevelParameter;
import com.huawei.camera.util.Log;

public class EffectViewItem extends ImageView {

    private static final String TAG = "CAMERA3_"
            + EffectViewItem.class.getSimpleName();

    private EffectViewGroup mEffectGroup;
    private String mEffectName;
    private boolean mShown = false;
    /**
     * Slot currently on screen, written on the UI thread; mBitmapIndex is the slot last drawn
     * into.
     */
    private int mBitmapInUse;
    private int mBitmapIndex;
    /**
     * Set by onShow and cleared once the recent bitmap has been rendered.
     */
    private boolean mShowRecent = true;

    private Bitmap mCurrentBitmap;
    private ColorEffects mColorEffects;
    /**
     * Swaps in the newest slot under the item lock, so a worker cannot choose the slot being shown
     * as its next target.
     */
    private Runnable mUpdateImage = new Runnable() {

        private long lastDrawTime = 0;

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            if (lastDrawTime != 0) {
                long timeInterval = currentTime - lastDrawTime;
                Log.d(TAG, String.format("UpdateImage(%s) frame interval is %d ms",
                        mEffectName, timeInterval));
            }
            lastDrawTime = currentTime;

            synchronized (EffectViewItem.this) {
                setImageBitmap(mCurrentBitmap);
                mBitmapInUse = mBitmapIndex;
            }
            invalidate();

            long start = System.currentTimeMillis();
            Log.d(TAG, String.format("UpdateImage(%s) cost time: %d ms",
                    mEffectName, (start - currentTime)));
        }
    };

    private Bitmap[] mBitmap;

    public EffectViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        mColorEffects = ((CameraActivity) context).getColorEffects();
        mBitmap = new Bitmap[2];
    }

    /**
     * When hidden, the group's reference is dropped at once, so each call ends with exactly one
     * decRef.
     */
    public void onPreviewFrame(BitmapWrap bitmapWrap) {
        if (!mShown) {
            bitmapWrap.decRef();
            return;
        }
        applyEffectAndPost(bitmapWrap);
    }

    private void applyEffectAndPost(BitmapWrap bitmapWrap) {
        long start = System.currentTimeMillis();

        Bitmap origBitmap = bitmapWrap.getBitmap();
        synchronized (this) {
            // Picks the slot not on screen: with slot 0 shown the frame goes to slot 1, and once
            // mUpdateImage shows slot 1 the next frame goes to slot 0. Slots are created lazily at
            // the pooled bitmap's size.
            mBitmapIndex = (mBitmapInUse == 0) ? 1 : 0;
            if (mBitmap[mBitmapIndex] == null) {
                mBitmap[mBitmapIndex] = Bitmap.createBitmap(
                        origBitmap.getWidth(), origBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            mCurrentBitmap = mBitmap[mBitmapIndex];
            // For "none" the pooled bitmap is copied as is into the slot bitmap.
            if (mEffectName.equals("none")) {
                new Canvas(mCurrentBitmap).drawBitmap(origBitmap, 0, 0, null);
            } else {
                EffectLevelParameter elp = ((CameraActivity) getContext())
                        .getCameraContext().getParameter(
                                EffectLevelParameter.class);
                // Effect strength comes from EffectLevelParameter, and a nonzero native result is
                // only logged.
                int level = elp.getEffectLevelValue(mEffectName);
                int ret = mColorEffects.nativeApply(origBitmap, mCurrentBitmap,
                        mEffectName, mEffectGroup.getPhoneRotation(), level);
                if (ret != 0) {
                    Log.d(TAG, "nativeApply return " + ret);
                }
            }
            // The reference is dropped once the effect is done; the view only shows the slot
            // bitmap.
            bitmapWrap.decRef();
            Log.d(TAG, String.format("applyEffectAndPost(%s) cost time: %d ms",
                    mEffectName, (System.currentTimeMillis() - start)));
        }

        // Posted after the lock is released; mUpdateImage shows whatever mCurrentBitmap holds when
        // it runs.
        post(mUpdateImage);
    }

    public synchronized void setEffectInfo(EffectViewGroup group, String name) {
        mEffectName = name;
        mEffectGroup = group;
    }

    public String getEffectName() {
        return mEffectName;
    }

    /**
     * Sets visibility, and on the first call after onShow, shown or not, renders the group's
     * recent bitmap once so the item has an image before the next frame. If the group or the
     * recent bitmap is null, mShowRecent stays true and a later call tries again.
     */
    public void setShownStatus(boolean shown) {
        if (shown) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
        }

        mShown = shown;

        if (mShowRecent) {
            // there's no lock between "set recent bitmap" and "use recent
            // bitmap", so use this mShowRecent, which is set to false after
            // applying effect by using recent bitmap wrap. So that, there is
            // never 2 thread using the recent bitmap to apply effect.
            BitmapWrap bitmapWrap;
            synchronized (this) {
                if (mEffectGroup == null) {
                    Log.e(TAG, "mEffectGroup is null.");
                    return;
                }
                bitmapWrap = mEffectGroup.getRecentBitmapWrap();
                if (bitmapWrap == null) {
                    Log.e(TAG, "Recent BitmapWrap is null.");
                    return;
                }
            }
            applyEffectAndPost(bitmapWrap);
            mShowRecent = false;
        }
    }

    public void onShow() {
        mShowRecent = true;
    }

    @TargetApi(16)
    public void onHide() {
        // With mShown false, later frames only drop their reference without rendering.
        mShown = false;
        setImageBitmap(null);
        setVisibility(View.INVISIBLE);
    }

    @Override
    public String toString() {
        return String.format("(%s,%s)", mEffectName, mShown);
    }
}
