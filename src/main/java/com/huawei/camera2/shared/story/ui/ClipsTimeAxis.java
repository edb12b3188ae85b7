package com.huawei.camera2.shared.story.ui;

import com.huawei.camera.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Time axis of the story clips: one item per clip of the template, each with its thumbnail and a
 * timer text (the clip's length, or the remaining time while it records). One item is selected at
 * a time; a tap on an item is reported to the listener while the items are enabled.
 */
public final class ClipsTimeAxis implements View.OnClickListener, OnUiTypeChangedCallback {
    private static final String TAG = "ClipsTimeAxis";
    /**
     * Converted once, when the class loads, from 4 dp and 8 dp to pixels.
     */
    private static final int MARGIN_SMALL = AppUtil.dpToPixel(4);
    private static final int MARGIN_LARGE = AppUtil.dpToPixel(8);
    /**
     * Clips that are not selected are drawn at 60% opacity.
     */
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final Context context;
    private final LinearLayout rootView;
    private final HorizontalScrollView scrollView;
    private final LinearLayout contentView;
    private final List<ClipView> clipViews = new ArrayList<>();
    private final int thumbnailSize;
    private OnClipSelectedListener listener;
    /**
     * -1 means no clip is selected. setClipCount selects 0 as soon as it builds at least one item.
     */
    private int selectedIndex = -1;
    /**
     * Kept so that items built later by setClipCount start with the current enabled state.
     */
    private boolean isItemsEnabled = true;
    /**
     * Kept so that items built later take the margin of the current ui type.
     */
    private int itemMargin = MARGIN_SMALL;

    /**
     * Receives the index of the clip the user tapped on the axis.
     */
    public interface OnClipSelectedListener {
        /**
         * Called when a clip of the axis is tapped.
         *
         * @param index index of the tapped clip
         */
        void onClipSelected(int index);
    }

    /**
     * Views of one clip.
     */
    private static final class ClipView {
        final LinearLayout itemView;
        final ImageView thumbnailView;
        final TextView timerView;

        ClipView(LinearLayout itemView, ImageView thumbnailView, TextView timerView) {
            this.itemView = itemView;
            this.thumbnailView = thumbnailView;
            this.timerView = timerView;
        }
    }

    /**
     * Builds an empty axis; setClipCount adds the clip items.
     *
     * @param context context
     */
    public ClipsTimeAxis(Context context) {
        this.context = context;
        this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.story_clip_bitmap_width);
        this.rootView = new LinearLayout(context);
        this.rootView.setOrientation(LinearLayout.HORIZONTAL);
        this.rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        this.scrollView = new HorizontalScrollView(context);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.contentView = new LinearLayout(context);
        this.contentView.setOrientation(LinearLayout.HORIZONTAL);
        // The content wraps its width so that it can grow wider than the scroll view and scroll.
        // The root centres the scroll view when all clips fit.
        this.scrollView.addView(this.contentView, new HorizontalScrollView.LayoutParams(
                HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.WRAP_CONTENT));
        this.rootView.addView(this.scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets the thumbnail of a clip; the thumbnail is cleared when the bitmap is null.
     *
     * @param axis the axis
     * @param index index of the clip
     * @param bitmap thumbnail, or null to clear it
     */
    public static void updateThumbnail(ClipsTimeAxis axis, int index, Bitmap bitmap) {
        axis.putClipBitmap(index, bitmap);
    }

    /**
     * Sets the timer text of a clip; null clears it.
     *
     * @param axis the axis
     * @param index index of the clip
     * @param text the text
     */
    public static void updateSegment(ClipsTimeAxis axis, int index, String text) {
        axis.setClipTimerText(index, text);
    }

    /**
     * Shows the given time on the clip being recorded.
     *
     * @param axis the axis
     * @param timeOffset time in milliseconds
     */
    public static void updateProgress(ClipsTimeAxis axis, int timeOffset) {
        // This writes to the selected clip. With no selection (-1), getClipView logs and nothing
        // changes.
        axis.setClipTimerText(axis.selectedIndex, StringUtil.getMilliSecondsString(axis.context, timeOffset));
    }

    /**
     * Replaces the clip items by count empty items and selects the first.
     *
     * @param count number of clips
     */
    public void setClipCount(int count) {
        // Old items go first so that indices restart at 0. A count of 0 or less leaves the axis
        // empty with no selection.
        this.contentView.removeAllViews();
        this.clipViews.clear();
        for (int i = 0; i < count; i++) {
            LinearLayout itemView = new LinearLayout(this.context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView thumbnailView = new ImageView(this.context);
            thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            itemView.addView(thumbnailView, new LinearLayout.LayoutParams(this.thumbnailSize, this.thumbnailSize));
            TextView timerView = new TextView(this.context);
            timerView.setGravity(Gravity.CENTER);
            itemView.addView(timerView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(this);
            // A rebuild while the axis is disabled, such as during recording, keeps the new items
            // disabled.
            itemView.setEnabled(this.isItemsEnabled);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // New items take the margin last set by onUiType.
            lp.setMarginStart(this.itemMargin);
            lp.setMarginEnd(this.itemMargin);
            this.contentView.addView(itemView, lp);
            this.clipViews.add(new ClipView(itemView, thumbnailView, timerView));
        }
        setSelectedIndex(count > 0 ? 0 : -1);
    }

    /**
     * Sets the listener told of taps on the clips.
     *
     * @param listener the listener, or null
     */
    public void setListener(OnClipSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the thumbnail of a clip; the thumbnail is cleared when the bitmap is null.
     *
     * @param index index of the clip
     * @param bitmap thumbnail, or null
     */
    public void putClipBitmap(int index, Bitmap bitmap) {
        ClipView clipView = getClipView(index);
        if (clipView != null) {
            clipView.thumbnailView.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the timer text of a clip; null clears it.
     *
     * @param index index of the clip
     * @param text the text
     */
    public void setClipTimerText(int index, String text) {
        ClipView clipView = getClipView(index);
        if (clipView != null) {
            clipView.timerView.setText(text);
        }
    }

    /**
     * Selects a clip: it is shown fully opaque and the others dimmed; the axis scrolls to it.
     *
     * @param index index of the clip, or -1 for none
     */
    public void setSelectedIndex(int index) {
        // An index past the end leaves the selection as it was. Any negative index dims every item
        // and scrolls nowhere.
        if (index >= this.clipViews.size()) {
            Log.warn(TAG, "select index " + index + " out of " + this.clipViews.size());
            return;
        }
        // Stored before the items are restyled, so that updateProgress writes to this clip from
        // now on.
        this.selectedIndex = index;
        for (int i = 0; i < this.clipViews.size(); i++) {
            View itemView = this.clipViews.get(i).itemView;
            itemView.setSelected(i == index);
            itemView.setAlpha(i == index ? 1.0f : UNSELECTED_ALPHA);
        }
        // With no selection, the axis keeps its scroll position.
        if (index >= 0) {
            scrollToIndex(index);
        }
    }

    /**
     * Index of the selected clip, -1 when none.
     *
     * @return the index
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Index of the clip being recorded, which is the selected one.
     *
     * @return the index
     */
    public int getCurrentIndex() {
        // Same field as getSelectedIndex. The clip being recorded is always the selected one.
        return this.selectedIndex;
    }

    /**
     * Position on the axis whose timer a recording updates: the selected clip.
     *
     * @return the index
     */
    public int getAxisPosition() {
        // Same field as getSelectedIndex.
        return this.selectedIndex;
    }

    /**
     * Enables or disables taps on the clips (disabled while recording).
     *
     * @param isEnabled whether taps are reported
     */
    public void setItemsEnabled(boolean isEnabled) {
        // Stored as well, so that onClick and items built later follow it.
        this.isItemsEnabled = isEnabled;
        for (ClipView clipView : this.clipViews) {
            clipView.itemView.setEnabled(isEnabled);
        }
    }

    /**
     * Scrolls the axis so that the clip is visible.
     *
     * @param index index of the clip
     */
    public void scrollToIndex(int index) {
        ClipView clipView = getClipView(index);
        if (clipView != null) {
            // Posted so that getLeft is read after the pending layout, since a just-added item
            // reports 0 until the content is laid out.
            this.scrollView.post(() -> this.scrollView.smoothScrollTo(clipView.itemView.getLeft(), 0));
        }
    }

    /**
     * Root view of the axis.
     *
     * @return the view
     */
    public LinearLayout getView() {
        return this.rootView;
    }

    /**
     * View holding the clip items.
     *
     * @return the view
     */
    public View getContentView() {
        return this.contentView;
    }

    @Override
    public void onClick(View view) {
        // Checked here too, besides the disabled item views, so that no tap reaches the listener
        // while items are disabled.
        if (!this.isItemsEnabled) {
            return;
        }
        // The tapped view is matched by identity, and its position in clipViews is the index
        // reported.
        for (int i = 0; i < this.clipViews.size(); i++) {
            if (this.clipViews.get(i).itemView == view) {
                Log.debug(TAG, "clip clicked " + i);
                if (this.listener != null) {
                    this.listener.onClipSelected(i);
                }
                return;
            }
        }
    }

    /**
     * The split layouts (phone, alt multi-window, bal fold) space the clips closer than the others.
     *
     * @param newType the ui type
     * @param isFoldProductDisplayed whether a fold product is displayed
     */
    @Override
    public void onUiType(UiType newType, boolean isFoldProductDisplayed) {
        // Three ui types get the 4 dp margin and all others get 8 dp.
        boolean isSplitLayout = newType == UiType.PHONE || newType == UiType.ALT_MULTI_WINDOW
                || newType == UiType.BAL_FOLD;
        this.itemMargin = isSplitLayout ? MARGIN_SMALL : MARGIN_LARGE;
        for (ClipView clipView : this.clipViews) {
            // Items built by setClipCount carry LinearLayout params. setLayoutParams is needed for
            // the new margins to be laid out.
            if (clipView.itemView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) clipView.itemView.getLayoutParams();
                lp.setMarginStart(this.itemMargin);
                lp.setMarginEnd(this.itemMargin);
                clipView.itemView.setLayoutParams(lp);
            }
        }
    }

    private ClipView getClipView(int index) {
        // Every per-clip setter goes through this check, so an index out of range is logged and
        // ignored.
        if (index < 0 || index >= this.clipViews.size()) {
            Log.warn(TAG, "no clip at " + index);
            return null;
        }
        return this.clipViews.get(index);
    }
}
