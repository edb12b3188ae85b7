/*
 * Binds a list of MoreMenuItem entries to item views in a RecyclerView grid. Taps are reported by
 * mode title and long presses by position through OnItemClickListener. Unless
 * ActivityUtil.isPadOrFull accepts the current uiType, each adapter position goes through
 * ModeCustomUtils.countRealPosition to find the list index to show, and clicks and getModePosition
 * use that same mapping. The uiType also picks the item layout, item size and title margins, so
 * setUiType must be called before views are created. Items flagged empty are bound invisible,
 * which keeps their grid cell.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuAdapter.MoreMenuViewHolder> {
    private static final String TAG = "MoreMenuAdapter";
    private static final int TEXT_ROTATE_MARGIN = 8;
    private static final int TEXT_ROTATE_MARGIN_ALT = 13;
    private Context context;
    private RecyclerView currentRecyclerView;
    private LayoutInflater layoutInflater;
    private List<MoreMenuItem> moreMenuItems;
    private OnItemClickListener onItemClickListener;
    private UiType uiType = null;

    /**
     * Holds the title and thumbnail views of one grid item and connects its click, touch and
     * long-press handlers to the adapter's list and listener.
     */
    public class MoreMenuViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public MoreMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.item_title);
            this.textView.setTypeface(TypefaceUtil.getRegularTypeface());
            this.imageView = (ImageView) itemView.findViewById(R.id.item_thumb);
            itemView.setOnClickListener(new ActionClickListener(this, 0));
            // The touch handler always returns false, so the event is not consumed and click and
            // long-click detection still run.
            itemView.setOnTouchListener((view, event) -> onItemTouched(view, event));
            // Returning true consumes the long press, so no normal click fires when the finger
            // lifts.
            itemView.setOnLongClickListener(view -> {
                onItemLongClicked(view);
                return true;
            });
        }

        public static void handleItemClick(MoreMenuViewHolder holder, View view) {
            holder.onItemClicked(view);
        }

        private boolean isNeedCameraSwitch(int position) {
            if (position <= 0) {
                return false;
            }
            String videoName = AppUtil.getContext().getString(R.string.front_back_mode_video_name);
            String currentModeName = MoreMenuAdapter.this.moreMenuItems.get(position).getModeTitle();
            if (videoName == null || !videoName.equals(currentModeName) || !CameraUtil.isFrontBackVideoSupported()) {
                return false;
            }
            return true;
        }

        private void onItemClicked(View view) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no
            // position, and the index check below drops such clicks as well as any negative
            // mapping result.
            int itemIndex = MoreMenuAdapter.this.adapterPosition2RealPosition(getAdapterPosition());
            if (itemIndex >= 0) {
                MoreMenuAdapter.this.onItemClickListener.onItemClick(MoreMenuAdapter.this.moreMenuItems.get(itemIndex).getModeTitle());
            }
        }

        /**
         * Acts only on ACTION_DOWN: it asks CapturePreviewUtil to grab the current preview frame
         * for blurring before any click that may follow. Other actions and null arguments are
         * ignored.
         */
        private static boolean onItemTouched(View view, MotionEvent event) {
            if (view == null || event == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            Log.debug(MoreMenuAdapter.TAG, "on ACTION_DOWN");
            CapturePreviewUtil.obtainCurrentFrameForBlur(view.getContext());
            return false;
        }

        private void onItemLongClicked(View view) {
            // Reports the adapter position as is, not a list index; NO_POSITION (-1) is dropped.
            int itemIndex = getAdapterPosition();
            if (itemIndex >= 0) {
                MoreMenuAdapter.this.onItemClickListener.onLongClick(itemIndex);
            }
        }

        /**
         * A non-null Drawable is used in preference to the resource id. A null item leaves the
         * views as they were.
         */
        public void updateView(MoreMenuItem moreMenuItem) {
            if (moreMenuItem != null) {
                this.textView.setText(moreMenuItem.getModeTitle());
                this.textView.setContentDescription(moreMenuItem.getModeTitle());
                Drawable drawable = moreMenuItem.getDrawable();
                if (drawable != null) {
                    this.imageView.setImageDrawable(moreMenuItem.getDrawable());
                } else {
                    this.imageView.setImageResource(moreMenuItem.getDrawableId());
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String modeTitle);

        void onLongClick(int position);
    }

    public MoreMenuAdapter(Context context, List<MoreMenuItem> moreMenuItems, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.moreMenuItems = moreMenuItems;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.moreMenuItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView is kept for setDeleteOrientation. With the item animator set to null,
        // changes such as notifyDataSetChanged appear without item animations.
        this.currentRecyclerView = recyclerView;
        this.currentRecyclerView.setItemAnimator(null);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreMenuViewHolder holder, int position) {
        int positionReal = position;
        // Example: for a pad or full uiType, position 5 shows list index 5; otherwise
        // countRealPosition gives the index.
        if (!ActivityUtil.isPadOrFull(this.uiType)) {
            positionReal = ModeCustomUtils.countRealPosition(position, this.moreMenuItems.size(), false);
        }
        // A position that maps outside the list leaves the holder showing whatever it was last
        // bound to.
        if (positionReal >= 0 && positionReal < this.moreMenuItems.size()) {
            holder.updateView(this.moreMenuItems.get(positionReal));
            setItemTextMarginWhenRotate(holder.itemView);
            // INVISIBLE, unlike GONE, keeps the item's space, so an empty entry still holds its
            // grid cell.
            if (this.moreMenuItems.get(positionReal).isEmptyItem()) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public MoreMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created lazily from the first parent's context and reused for later holders.
        if (this.layoutInflater == null) {
            this.layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View itemView = this.layoutInflater.inflate(this.uiType == UiType.ALT_FOLD ? R.layout.layout_used_modes_item_compact : R.layout.layout_used_modes_item, parent, false);
        ViewGroup mItemLayout = null;
        if (itemView instanceof ViewGroup) {
            mItemLayout = (ViewGroup) itemView;
        }
        long startTime = System.currentTimeMillis();
        setViewParams(mItemLayout);
        ImageView icon = (ImageView) mItemLayout.findViewById(R.id.item_icon);
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        MoreMenuViewHolder moreMenuViewHolder = new MoreMenuViewHolder(mItemLayout);
        Log.debug(TAG, "onCreateViewHolder, viewIndex=" + viewType + " cost " + (System.currentTimeMillis() - startTime) + "ms");
        return moreMenuViewHolder;
    }

    /**
     * Walks positions 0 up to the layout manager's item count. findViewByPosition gives null for a
     * position with no view, so only laid-out items are returned. A null RecyclerView, or a layout
     * manager other than CustGridLayoutManager, gives an empty list.
     */
    private List<View> getAllChildViews(RecyclerView recyclerView) {
        List<View> views = new ArrayList<>();
        if (recyclerView == null) {
            return views;
        }
        if (recyclerView.getLayoutManager() instanceof CustGridLayoutManager) {
            CustGridLayoutManager gridLayoutManager = (CustGridLayoutManager) recyclerView.getLayoutManager();
            for (int i = 0; i < gridLayoutManager.getItemCount(); i++) {
                View view = gridLayoutManager.findViewByPosition(i);
                if (view != null) {
                    views.add(view);
                }
            }
            Log.info(TAG, "layoutManager getItemCount = " + gridLayoutManager.getItemCount());
        }
        return views;
    }

    private int getViewHeightByUiType() {
        return AppUtil.getDimensionPixelSize(this.uiType == UiType.ALT_FOLD ? R.dimen.more_menu_item_height_alt : R.dimen.more_menu_item_height);
    }

    private int getViewWidthByUiType() {
        return AppUtil.getDimensionPixelSize(this.uiType == UiType.ALT_FOLD ? R.dimen.more_menu_item_width_alt : R.dimen.more_menu_item_width);
    }

    /**
     * Example: an orientation of 0 or 180 gives 0 % 180 = 0, so both margins become 0 and
     * hyphenation is reset with false. An orientation of 90 or 270 gives margins of 8 dp, or 13 dp
     * on ALT_FOLD, and true. Titles whose params are not RelativeLayout params are left unchanged.
     */
    private void setItemTextMarginWhenRotate(View itemView) {
        TextView textView;
        if (itemView != null && (textView = (TextView) itemView.findViewById(R.id.item_title)) != null) {
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                if (Objects.equals(Integer.valueOf(RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(this.context)).getOrientationChanged() % 180), 0)) {
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = 0;
                    ((RelativeLayout.LayoutParams) layoutParams).rightMargin = 0;
                    ViewUtil.resetHyphenationIfNeed(textView, this.context, false);
                } else {
                    int textRotateMargin = this.uiType == UiType.ALT_FOLD ? 13 : 8;
                    ((RelativeLayout.LayoutParams) layoutParams).leftMargin = AppUtil.dpToPixel(textRotateMargin);
                    ((RelativeLayout.LayoutParams) layoutParams).rightMargin = AppUtil.dpToPixel(textRotateMargin);
                    ViewUtil.resetHyphenationIfNeed(textView, this.context, true);
                }
                textView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Gives the item root and its icon the same size. For pad or full ui types, width takes the
     * item-height dimension and height the item-width dimension. The thumbnail's top margin also
     * grows by half of height minus width. Example: a width dimension of 120 px and a height
     * dimension of 100 px give a 100 by 120 item and add 10 px to the margin.
     */
    private void setViewParams(ViewGroup itemView) {
        if (itemView == null) {
            Log.warn(TAG, "itemView is null");
            return;
        }
        boolean isPad = ActivityUtil.isPadOrFull(this.uiType);
        ViewGroup.LayoutParams mItemParams = isPad ? new ViewGroup.LayoutParams(AppUtil.getDimensionPixelSize(R.dimen.more_menu_item_height), AppUtil.getDimensionPixelSize(R.dimen.more_menu_item_width)) : new ViewGroup.LayoutParams(getViewWidthByUiType(), getViewHeightByUiType());
        itemView.setLayoutParams(mItemParams);
        ImageView mItemThumb = (ImageView) itemView.findViewById(R.id.item_thumb);
        if (isPad && (mItemThumb.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mItemThumb.getLayoutParams();
            marginParams.topMargin = ((mItemParams.height - mItemParams.width) / 2) + marginParams.topMargin;
            mItemThumb.setLayoutParams(marginParams);
        }
        ImageView mItemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
        ViewGroup.LayoutParams iconParams = mItemIcon.getLayoutParams();
        if (isPad) {
            iconParams.height = AppUtil.getDimensionPixelSize(R.dimen.more_menu_item_width);
            iconParams.width = AppUtil.getDimensionPixelSize(R.dimen.more_menu_item_height);
        } else {
            iconParams.width = getViewWidthByUiType();
            iconParams.height = getViewHeightByUiType();
        }
        mItemIcon.setLayoutParams(iconParams);
    }

    /**
     * Same mapping that onBindViewHolder uses, so a click resolves to the item that was drawn at
     * that position.
     */
    private int adapterPosition2RealPosition(int adapterPosition) {
        if (ActivityUtil.isPadOrFull(this.uiType)) {
            return adapterPosition;
        }
        return ModeCustomUtils.countRealPosition(adapterPosition, this.moreMenuItems.size(), false);
    }

    /**
     * Finds the first item whose title equals modeName, then searches for the adapter position
     * that maps back to that list index. An empty or null name returns -1, and for pad or full ui
     * types the mapping is the identity, so the list index itself is returned.
     */
    public int getModePosition(String modeName) {
        int realPosition = -1;
        if (TextUtils.isEmpty(modeName)) {
            return -1;
        }
        int index = 0;
        while (true) {
            if (index >= this.moreMenuItems.size()) {
                break;
            } else if (modeName != null && modeName.equals(this.moreMenuItems.get(index).getModeTitle())) {
                realPosition = index;
                break;
            } else {
                index++;
            }
        }
        int adapterPosition = 0;
        while (true) {
            if (adapterPosition >= this.moreMenuItems.size()) {
                break;
            } else if (adapterPosition2RealPosition(adapterPosition) == realPosition) {
                realPosition = adapterPosition;
                break;
            } else {
                adapterPosition++;
            }
        }
        if (realPosition == -1) {
            Log.warn(TAG, " get invalid mode position");
        }
        return realPosition;
    }

    /**
     * Passes the current list to ModeCustomUtils.adjustPositionForMoreMenu and does not notify the
     * RecyclerView.
     */
    public void adjustPosition() {
        ModeCustomUtils.adjustPositionForMoreMenu(this.moreMenuItems);
    }

    public void updateModes(List<MoreMenuItem> newMoreMenuItems) {
        // Null input is ignored, and so is a list equal to the current one element by element.
        // MoreMenuItem does not override equals, so items compare by identity. The new items are
        // copied into a fresh list, so later edits to the caller's list do not reach the adapter,
        // and then every row is rebound.
        if (!Objects.equals(this.moreMenuItems, newMoreMenuItems) && newMoreMenuItems != null) {
            this.moreMenuItems = new ArrayList<>(10);
            this.moreMenuItems.addAll(newMoreMenuItems);
            notifyDataSetChanged();
        }
    }

    public void setDeleteOrientation(int deleteEdit) {
        // Applies the rotation-dependent title margins again to each item view now laid out; items
        // bound later get them in onBindViewHolder.
        List<View> allChildView = getAllChildViews(this.currentRecyclerView);
        for (int i = 0; i < allChildView.size(); i++) {
            View view = allChildView.get(i);
            if (view != null) {
                setItemTextMarginWhenRotate(view);
            }
        }
    }

    /**
     * Holders created earlier keep the layout and size chosen for the old value; binding and
     * position mapping follow the new value at once.
     */
    public void setUiType(UiType uiType) {
        this.uiType = uiType;
    }
}
