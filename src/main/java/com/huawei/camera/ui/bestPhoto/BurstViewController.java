/*
 * Drives a burst-photo picker in which a large preview gallery and a thumbnail gallery show the
 * same indexed shots, keeping both galleries in step and recording which of up to ten shots are
 * selected. When the preview is touched, the thumb strip follows through trackScroll using a
 * measured width ratio. When the thumb strip is touched or tapped, its selection is mirrored into
 * the preview; mSuppressThumbTouch and mSingleTapMode record which strip is leading. The best-shot
 * report scrolls the preview to that index and selects the shot once its views exist. initialize
 * must run before onResume, and onPause makes the next initialize rebind the views.
 */
package com.huawei.camera.ui.bestPhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.BestPhotoComponent;
import com.huawei.camera.util.Log;

import java.util.Arrays;

public class BurstViewController implements View.OnTouchListener, MyAdapterView.OnItemClickListener,
        MyAdapterView.OnItemSelectedListener {
    private static final String TAG = "BurstViewController";
    /**
     * Size of the selection array; gallery indexes are used directly as positions in it, and the
     * title count is clamped to this value.
     */
    private static final int MAX_BURST_NUM = 10;
    private static final int GALLERY_SELECTED_POSITION_DEFAULT = 0;

    private BurstImagePreviewGallery mBurstPreviewView;
    private BurstImageThumbGallery mBurstThumbView;
    private BurstImagePreviewAdapter mPreviewAdapter;
    private BurstImageThumbAdapter mThumbAdapter;
    private TextView mBurstSelectedTitle;
    private ImageView mBurstSelectedNumBack;
    private TextView mBurstPictureSelectedNumView;
    private View mBurstPictureCancel;
    private View mBurstPictureSave;
    private boolean[] mToggleState;
    private final BestPhotoComponent mManager;
    private ViewGroup mContainer;
    /**
     * Index last reported by either gallery's onItemSelected; setBest compares against it to
     * decide whether the best shot can be marked at once.
     */
    private int mCurPosition = 0;
    /**
     * -1 means no best shot has been reported since the last onResume; mIsBestHandled becomes true
     * only once selectItem has succeeded for that index.
     */
    private int mBestIndex = -1;
    private boolean mIsBestHandled = false;
    /**
     * Set when a thumbnail is tapped, so that the preview scroll it starts is not echoed back into
     * the thumb strip; any touch on either gallery clears it.
     */
    private boolean mSingleTapMode = false;

    /**
     * True while the preview strip leads: the thumb strip then ignores flings, scales its own
     * scroll distances and is moved by trackScroll instead of by selection mirroring.
     */
    boolean mSuppressThumbTouch = false;

    /**
     * Preview scroll pixels below the threshold that are waiting to be applied to the thumb strip.
     */
    float cache = 0.0f;
    /**
     * Thumb item pitch divided by preview item pitch, and its inverse, the number of preview
     * pixels that make one thumb pixel; both stay 1.0 until getRatio can measure the selected
     * views.
     */
    float mPreviewThumbRatio = 1.0f;
    float mOnePixelThreshold = 1.0f;

    public BurstViewController(Context context, BestPhotoComponent manager) {
        mManager = manager;
        mPreviewAdapter = new BurstImagePreviewAdapter(context);
        mThumbAdapter = new BurstImageThumbAdapter(context);
        mToggleState = new boolean[MAX_BURST_NUM];
        Arrays.fill(mToggleState, false);
    }

    /**
     * Binds the views only once per resume cycle; onPause clears mContainer, so the next call
     * binds to the given container again.
     */
    public void initialize(ViewGroup container) {
        if (mContainer == null) {
            initView(container);
        }
    }

    public void setJpegDecodeWidth(int width) {
        mPreviewAdapter.setViewWidth(width);
    }

    /**
     * Clears selections and best-shot state and returns both galleries to the first shot; the
     * galleries must already be bound by initialize.
     */
    public void onResume() {
        Arrays.fill(mToggleState, false);
        mBestIndex = -1;
        mIsBestHandled = false;
        mPreviewAdapter.init();
        mBurstPreviewView.setSelection(GALLERY_SELECTED_POSITION_DEFAULT);
        mThumbAdapter.init();
        mBurstThumbView.setSelection(GALLERY_SELECTED_POSITION_DEFAULT);
    }

    /**
     * If the preview already shows the best index, it is marked now; otherwise the preview is made
     * the leading strip and scrolled there, and onItemSelected marks the shot when that index
     * becomes current.
     */
    public void setBest(int bestIndex) {
        mBestIndex = bestIndex;
        Log.v(TAG, "BurstViewController.onBestPhotoReport :" + mBestIndex);
        if (mCurPosition == bestIndex) {
            _setBest(bestIndex);
        } else {
            mSuppressThumbTouch = true;
            mSingleTapMode = false;
            mBurstPreviewView.scrollToPosition(bestIndex, false);
        }
    }

    /**
     * mIsBestHandled takes selectItem's result, so if the views at that index are not created yet
     * it stays false, and onItemSelected retries the next time this index is reached; a shot that
     * is already selected is left selected, not toggled off.
     */
    private void _setBest(int bestIndex) {
        BurstImageThumbView thumbView = mThumbAdapter.getViewAt(bestIndex);
        if (thumbView != null) {
            thumbView.setBest();
        }
        if (!isSelected(bestIndex)) {
            mIsBestHandled = selectItem(bestIndex);
        }
    }

    private void initView(ViewGroup container) {
        mContainer = container;
        mBurstSelectedTitle = (TextView) mContainer.findViewById(R.id.burst_picture_selected_title);
        mBurstSelectedNumBack = (ImageView) mContainer.findViewById(R.id.burst_picture_selected_num_back);
        mBurstPictureSelectedNumView = (TextView) mContainer.findViewById(R.id.burst_picture_selected_num);
        mBurstPictureCancel = container.findViewById(R.id.capture_layout_cancel);
        mBurstPictureSave = container.findViewById(R.id.capture_layout_save);
        // Each button detaches the other's listener before acting, so after cancel the save button
        // no longer reaches the manager, and the reverse.
        mBurstPictureCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBurstPictureSave.setOnClickListener(null);
                mManager.cancelBestPhoto();
            }
        });
        mBurstPictureSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBurstPictureCancel.setOnClickListener(null);
                mManager.saveBestPhoto();
            }
        });

        mBurstPreviewView = (BurstImagePreviewGallery) mContainer.findViewById(R.id.grideview_preview);
        mBurstPreviewView.setOnItemSelectedListener(this);
        mBurstPreviewView.setOnItemClickListener(this);
        mBurstPreviewView.setAdapter(mPreviewAdapter);
        mBurstPreviewView.setCallbackDuringFling(false);
        mBurstPreviewView.setOnTouchListener(this);
        mBurstPreviewView.setController(this);

        mBurstThumbView = (BurstImageThumbGallery) mContainer.findViewById(R.id.grideview_thumb);
        mBurstThumbView.setOnItemSelectedListener(this);
        mBurstThumbView.setOnItemClickListener(this);
        mBurstThumbView.setAdapter(mThumbAdapter);
        mBurstThumbView.setOnTouchListener(this);
        mBurstThumbView.setOnFlingListener(new BurstImageThumbGallery.MyGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // While the preview leads, thumb flings are swallowed, so the thumb strip moves
                // only through trackScroll.
                return mSuppressThumbTouch ? false : mBurstThumbView.superFling(e1, e2,
                        velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                // getRatio refreshes the ratio if it has not been measured yet; while the preview
                // leads, distances are scaled by it, e.g. 40 pixels with ratio 0.25 become 10.
                getRatio();
                distanceX *= mSuppressThumbTouch ? mPreviewThumbRatio : 1.0f;
                return mBurstThumbView.superScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    /**
     * Clears both adapters and drops the container so that initialize binds again after the pause.
     */
    public void onPause() {
        mPreviewAdapter.clear();
        mThumbAdapter.clear();
        mContainer = null;
    }

    /**
     * Clamps the count to 0..MAX_BURST_NUM, so 12 shows 10 and -1 shows 0; zero shows the
     * no-selection title and hides the number badge.
     */
    public void updateTitle(int selectedCount) {
        selectedCount = selectedCount < 0 ? 0 : selectedCount;
        selectedCount = selectedCount > MAX_BURST_NUM ? MAX_BURST_NUM : selectedCount;
        if (selectedCount == 0) {
            mBurstSelectedTitle.setText(R.string.burst_picture_selected_none_title);
            mBurstSelectedNumBack.setVisibility(View.GONE);
            mBurstPictureSelectedNumView.setVisibility(View.GONE);
        } else {
            mBurstSelectedTitle.setText(R.string.burst_picture_selected_title);
            mBurstSelectedNumBack.setVisibility(View.VISIBLE);
            mBurstPictureSelectedNumView.setVisibility(View.VISIBLE);
            mBurstPictureSelectedNumView.setText(String.valueOf(selectedCount));
        }
    }

    /**
     * A null bitmap is logged but is still passed on to the adapter.
     */
    public void updatePreviewView(Bitmap viewBitmap, int index) {
        if (viewBitmap == null) {
            Log.e(TAG, "updatePreviewView thumbnail is null : " + index);
        }
        mPreviewAdapter.updateViewForPosition(index, viewBitmap);
    }

    public void updateThumbnailView(Bitmap viewBitmap, int index) {
        mThumbAdapter.updateViewForPosition(index, viewBitmap);
    }

    public void updateView(final Bitmap viewBitmap, final Bitmap thumbBitmap, int index) {
        mPreviewAdapter.updateViewForPosition(index, viewBitmap);
        mThumbAdapter.updateViewForPosition(index, thumbBitmap);
    }

    @Override
    public void onItemSelected(MyAdapterView<?> parent, View view, int position, long id) {
        // Selection is mirrored into the other strip only while the thumb strip leads and no tap
        // scroll is running; while the preview leads, trackScroll moves the thumbs instead.
        // mCurPosition is updated in every case, which is what lets a pending best shot be marked
        // when its index arrives.
        if (parent == mBurstPreviewView) {
            if (!mSuppressThumbTouch && !mSingleTapMode) {
                mBurstThumbView.setSelection(position, true);
            }
        } else if (parent == mBurstThumbView) {
            if (!mSuppressThumbTouch && !mSingleTapMode) {
                mBurstPreviewView.setSelection(position, true);
            }
        }
        mCurPosition = position;
        if (mCurPosition == mBestIndex && !mIsBestHandled) {
            _setBest(mBestIndex);
        }
    }

    @Override
    public void onNothingSelected(MyAdapterView<?> parent) {
    }

    @Override
    public void onItemClick(MyAdapterView<?> parent, View view, int position, long id) {
        // Tapping the preview toggles the shot only if it is the current one; tapping a thumbnail
        // scrolls the preview to it in single-tap mode, which keeps onItemSelected from echoing
        // the selection back.
        if (parent == mBurstPreviewView) {
            if (mCurPosition == position) {
                selectItem(position);
            }
        } else {
            mSingleTapMode = true;
            mBurstPreviewView.scrollToPosition(position, true);
        }
    }

    /**
     * Returns true only when both the preview view and the thumb view at this index exist; then
     * the toggle array, both views' states and the title are updated together, and otherwise
     * nothing changes.
     */
    private boolean selectItem(int position) {
        BurstImagePreviewView previewView = mPreviewAdapter.getViewAt(position);
        BurstImageThumbView thumbView = mThumbAdapter.getViewAt(position);
        boolean ret = false;
        if (previewView != null && thumbView != null) {
            boolean newState = toggle(position);
            previewView.setSelectState(newState);
            thumbView.setSelectState(newState);
            mBurstPreviewView.invalidate();
            mBurstThumbView.invalidate();
            updateTitle(getToggleCount());
            ret = true;
        } else {
            Log.i(TAG, "selectItem failed previewView : " + previewView + " thumbView : "
                    + thumbView);
        }
        return ret;
    }

    /**
     * Returns a copy, so callers cannot change the selection state through it.
     */
    public boolean[] getToggleState() {
        return Arrays.copyOf(mToggleState, MAX_BURST_NUM);
    }

    /**
     * Flips the entry and returns its new value; when the array is null or shorter than position,
     * it returns false and changes nothing.
     */
    private boolean toggle(int position) {
        boolean state = false;

        if (mToggleState == null || mToggleState.length < position) {
            return state;
        }

        mToggleState[position] = !mToggleState[position];
        state = mToggleState[position];
        return state;
    }

    public int getToggleCount() {
        int count = 0;
        for (int i = 0; mToggleState != null && i < mToggleState.length; i++) {
            if (mToggleState[i]) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Indexes the array directly, so position must lie within 0..MAX_BURST_NUM-1.
     */
    private boolean isSelected(int position) {
        return mToggleState[position];
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consume = false;
        // A preview touch is handed to the preview's own onTouchEvent and its result is returned;
        // the preview then leads, and thumb callbacks are turned off during flings. A thumb touch
        // makes the thumb strip lead and returns false, so the gallery's normal handling
        // continues.
        if (view instanceof BurstImagePreviewGallery) {
            mSingleTapMode = false;
            mBurstPreviewView.invalidate();
            consume = mBurstPreviewView.onTouchEvent(event);
            mSuppressThumbTouch = true;
            mBurstThumbView.setCallbackDuringFling(false);
        } else if (view instanceof BurstImageThumbGallery) {
            mSingleTapMode = false;
            mSuppressThumbTouch = false;
            mBurstThumbView.setCallbackDuringFling(true);
        }
        return consume;
    }

    /**
     * Converts a preview scroll delta into thumb pixels and ignores it in single-tap mode. Small
     * deltas build up in cache until a delta or the cache reaches mOnePixelThreshold; then the
     * cache plus the new delta is scaled and the cache is cleared. With ratio 0.25 and threshold
     * 4, deltas 2 and 3 build a cache of 5, then a delta of 1 gives 6 × 0.25 = 1.5, which rounds
     * to 2.
     */
    public void trackScroll(int deltaPixels) {
        if (mSingleTapMode) {
            return;
        }
        // collect sub-pixel movements until they are large enough to move the thumb strip
        if (Math.abs(deltaPixels) < mOnePixelThreshold
                && Math.abs(cache) < mOnePixelThreshold) {
            cache += deltaPixels;
            return;
        }
        int deltaPixelsWoc;
        if (cache != 0.0f) {
            cache += deltaPixels;
            final float scaledDelta = cache * getRatio();
            deltaPixelsWoc = Math.round(scaledDelta);
            cache = 0.0f;
        } else {
            // With no cache, a delta of 10 scales to 2.5, which Math.round makes 3.
            float scaledDelta = deltaPixels * getRatio();
            deltaPixelsWoc = Math.round(scaledDelta);
        }

        mBurstThumbView.trackMotionScroll(deltaPixelsWoc);
    }

    /**
     * Each pitch is the item width plus the gallery spacing, e.g. thumb 90+10 and preview 380+20
     * give ratio 0.25 and threshold 4. It recomputes only while the ratio is within 0.05 of 1.0,
     * so a measured ratio is kept; if either selected view is missing, the current value is
     * returned unchanged.
     */
    private float getRatio() {
        if (Math.abs(mPreviewThumbRatio - 1.0f) < 0.05f) {
            View thumbSelect = mBurstThumbView.getSelectedView();
            View previewSelect = mBurstPreviewView.getSelectedView();
            if (thumbSelect == null || previewSelect == null) {
                return mPreviewThumbRatio;
            }
            int thumbWidth = thumbSelect.getWidth() + mBurstThumbView.getSpacing();
            int previewWidth = previewSelect.getWidth() + mBurstPreviewView.getSpacing();
            mPreviewThumbRatio = (float) thumbWidth / previewWidth;
            mOnePixelThreshold = (float) previewWidth / thumbWidth;
        }
        return mPreviewThumbRatio;
    }

    public void onFinishedMovement() {
        mBurstThumbView.onFinishedMovement();
    }
}
