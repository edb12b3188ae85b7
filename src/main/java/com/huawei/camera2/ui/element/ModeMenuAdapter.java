/*
 * Backs a RecyclerView of camera modes: it keeps its own copy of the mode list and binds each
 * row's icon, title, delete button and enabled and activated state. It reorders or removes entries
 * in place when the user drags a row or taps delete. Item holders turn touch events into click and
 * delayed long-press callbacks on the gesture listener. Moves and removals are reported to the
 * modified listener after the list has already changed. Binding reads state set through the
 * setters (current mode, delete-button flag, first-item clickability), but only updateCurrentMode
 * notifies by itself, so callers of the other setters rely on a later data-set notification.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ModeMenuAdapter extends RecyclerView.Adapter implements ModeItemTouchHelperCallback.ItemTouchHelperAdapter {
    private final static String TAG = ModeMenuAdapter.class.getSimpleName();
    /**
     * Theme colour flag value for which updateModeIconDrawable swaps in the three special-case
     * icons.
     */
    private static final int HONOR_THEME_COLOR_FLAG = 1;
    /**
     * Fully qualified mode names, matched against ModeConfiguration.getName(), whose rows stay
     * enabled in onBindViewHolder while AppUtil reports overheating.
     */
    private static List<String> overHotList = new ArrayList<>();

    static {
        overHotList.add("com.huawei.camera2.mode.photo.PhotoMode");
        overHotList.add("com.huawei.camera2.mode.video.VideoMode");
        overHotList.add("com.huawei.camera2.mode.more.DownloadMode");
    }

    private final Context context;
    /**
     * Adapter-owned list of shown modes; drag moves and deletions mutate it directly, and
     * updateShownModes replaces it rather than editing it.
     */
    private List<ModePluginWrap> modeItems = new ArrayList<>();
    private ModePluginWrap currentMode;
    /**
     * Affects only position 0: when false that row is disabled and drawn at half opacity.
     */
    private boolean firstItemClickable = true;
    /**
     * When false every delete button is hidden; when true the button still stays hidden for
     * built-in modes that are not hidden and for preset plugins.
     */
    private boolean needShowDeleteButton;
    private OnItemGestureListener onItemGestureListener;
    private OnItemModifiedListener onItemModifiedListener;

    public ModeMenuAdapter(Context context) {
        this.context = context;
    }

    public void setDeleteButtonVisibility(boolean isShow) {
        needShowDeleteButton = isShow;
    }

    public void setFirstItemClickable(boolean clickable) {
        firstItemClickable = clickable;
    }

    /**
     * Compares by list equality, so an equal list in a new object causes no rebind; a different
     * list is copied, so drags and deletions here never touch the caller's list, and then all rows
     * are rebound.
     */
    public void updateShownModes(List<ModePluginWrap> modes) {
        if (!Objects.equals(modeItems, modes)) {
            modeItems = new ArrayList<>();
            modeItems.addAll(modes);
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the shown items; the given list is not used.
     *
     * @param modes  modes to show
     * @param notify whether to notify that the data set changed
     */
    public void updateShownModes(List<ModePluginWrap> modes, boolean notify) {
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every row because each row's activated highlight is computed from this value.
     */
    public void updateCurrentMode(ModePluginWrap currentMode) {
        this.currentMode = currentMode;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemGestureListener listener) {
        onItemGestureListener = listener;
    }

    public void setOnItemModifiedListener(OnItemModifiedListener listener) {
        onItemModifiedListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row comes from the same layout and every holder is a
        // ModeItemHolder.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_mode_item, parent, false);
        return new ModeItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ModeItemHolder) {
            ModeItemHolder modeHolder = (ModeItemHolder) holder;
            ModePluginWrap modeItem = modeItems.get(position);
            updateModeIconDrawable(modeHolder, modeItem);
            String modeTitle = modeItem.getModeConfiguration().getModeTitle();
            modeHolder.tvModeName.setText(modeTitle);

            // Delete is offered only when the flag is set and the mode is neither a visible
            // built-in mode nor a preset plugin; for example, a built-in mode whose configuration
            // is hidden does get a button.
            if (!needShowDeleteButton || (modeItem.isBuiltin() && !modeItem.getModeConfiguration().isHidden()) || modeItem.getModeConfiguration().isPresetPlugin()) {
                modeHolder.btnModeDelete.setVisibility(View.GONE);
            } else {
                modeHolder.btnModeDelete.setVisibility(View.VISIBLE);
            }

            // Enabled state and alpha are set on every bind because holders are recycled; without
            // the else branch, a holder reused from position 0 could stay disabled at another
            // position.
            if (position == 0) {
                holder.itemView.setEnabled(firstItemClickable);
                holder.itemView.setAlpha(firstItemClickable ? 1.0f : 0.5f);
            } else {
                holder.itemView.setEnabled(true);
                holder.itemView.setAlpha(1.0f);
            }

            // when overheated, only modes in overHotList stay enabled
            if (!overHotList.contains(modeItem.getModeConfiguration().getName()) && AppUtil.isOverHot()) {
                holder.itemView.setEnabled(false);
                holder.itemView.setAlpha(0.5f);
            }

            // With no current mode, no row is highlighted, and returning early avoids reading
            // currentMode's configuration.
            if (currentMode == null) {
                holder.itemView.setActivated(false);
                return;
            }

            ModeConfiguration modeConfig = currentMode.getModeConfiguration();
            String currentName = modeConfig.getName();
            // When the current mode belongs to a static group, rows are matched against the group
            // name, so the entry named after the group lights up while any member mode is current.
            if (modeConfig.getStaticModeGroupName() != null) {
                currentName = modeConfig.getStaticModeGroupName();
            }
            if (Objects.equals(modeItem.getModeConfiguration().getName(), currentName)) {
                holder.itemView.setActivated(true);
            } else {
                holder.itemView.setActivated(false);
            }
        }
    }

    /**
     * Sets the mode icon of the holder, using theme specific icons for some modes.
     *
     * @param modeHolder holder whose icon is set
     * @param mode       mode shown by the holder
     */
    public void updateModeIconDrawable(ModeItemHolder modeHolder, ModePluginWrap mode) {
        // Under that flag, the food, object recognition and cosplay modes take their icons from
        // AppUtil; every other mode, and every mode under any other flag, uses the icon from its
        // own configuration.
        if (UiUtil.getHwCameraThemeColorFlag() == HONOR_THEME_COLOR_FLAG && "com.huawei.camera2.mode.food.FoodMode".equals(mode.getModeConfiguration().getName())) {
            modeHolder.ivModeIcon.setImageDrawable(AppUtil.getFoodModeIconDrawable());
        } else if (UiUtil.getHwCameraThemeColorFlag() == HONOR_THEME_COLOR_FLAG && "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode".equals(mode.getModeConfiguration().getName())) {
            modeHolder.ivModeIcon.setImageDrawable(AppUtil.getObjectRecognizationModeIconDrawable());
        } else if (UiUtil.getHwCameraThemeColorFlag() == HONOR_THEME_COLOR_FLAG && "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(mode.getModeConfiguration().getName())) {
            modeHolder.ivModeIcon.setImageDrawable(AppUtil.getCosplayModeIconDrawable());
        } else {
            modeHolder.ivModeIcon.setImageDrawable(mode.getModeConfiguration().getModeIcon());
        }
    }

    @Override
    public int getItemCount() {
        return modeItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Position 0 is pinned: a drag from or onto it is refused, and false tells the touch
        // helper no move happened. For a drag from 2 to 5, the mode at 2 is removed, later entries
        // shift down, and it is inserted at index 5, which matches notifyItemMoved(2, 5).
        if (fromPosition != 0 && toPosition != 0) {
            ModePluginWrap fromMode = modeItems.get(fromPosition);
            modeItems.remove(fromMode);
            modeItems.add(toPosition, fromMode);
            // The listener receives the adapter's own list object, so a holder of that reference
            // sees every later move and deletion too.
            if (onItemModifiedListener != null) {
                onItemModifiedListener.onItemMoved(modeItems);
            }

            notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    /**
     * Reached only from a holder's delete button; the listener learns of the removed mode before
     * the removal animation is requested.
     */
    private void deleteItem(int position) {
        ModePluginWrap mode = modeItems.remove(position);
        if (onItemModifiedListener != null) {
            onItemModifiedListener.onItemRemoved(mode);
        }

        notifyItemRemoved(position);
    }

    public interface OnItemModifiedListener {
        void onItemMoved(List<ModePluginWrap> modes);

        void onItemRemoved(ModePluginWrap removedMode);
    }

    public interface OnItemGestureListener {
        void onItemClicked(View view, int position);

        void onItemLongPressed(RecyclerView.ViewHolder viewHolder);
    }

    public class ModeItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ModeItemTouchHelperCallback.ItemTouchHelperViewHolder {
        public final TextView tvModeName;
        public final ImageView btnModeDelete;
        public ImageView ivModeIcon;

        public ModeItemHolder(View itemView) {
            super(itemView);
            ivModeIcon = itemView.findViewById(R.id.capture_icon);
            tvModeName = itemView.findViewById(R.id.capture_title);
            btnModeDelete = itemView.findViewById(R.id.btn_delete_mode);
            btnModeDelete.setContentDescription(context.getString(R.string.accessibility_mode_delete));
            Util.setLKTypeFace(tvModeName.getContext(), tvModeName);

            itemView.setOnClickListener(this);

            btnModeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns a negative value while the holder has no settled
                    // position, so the check ignores taps on a row that is being rebound or is
                    // already gone.
                    int position = getAdapterPosition();
                    ReporterWrap.atEditAction(1);
                    if (position >= 0) {
                        deleteItem(position);
                    }
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener() {
                // Posted 150 ms after a finger lands and cancelled by lift, cancel or moving past
                // the slop, so only a press held still for that long reports a long press, which
                // starts a drag.
                Runnable notifyLongPress = new Runnable() {
                    @Override
                    public void run() {
                        onItemGestureListener.onItemLongPressed(ModeItemHolder.this);
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.postDelayed(notifyLongPress, 150L);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (notifyLongPress != null) {
                                v.removeCallbacks(notifyLongPress);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            // The slop widens the bounds on every side; with a slop of 8 on a
                            // 100-pixel-wide view, x from -8 to 107 counts as inside, so small
                            // finger drift does not cancel the long press.
                            boolean isOutOfHotSpot = x < -touchSlop || x >= v.getWidth() + touchSlop
                                    || y < -touchSlop || y >= v.getHeight() + touchSlop;
                            if (isOutOfHotSpot && notifyLongPress != null) {
                                v.removeCallbacks(notifyLongPress);
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs alongside this timing logic.
                    return false;
                }
            });
        }

        @Override
        public void onItemSelected() {
            ivModeIcon.setScaleX(1.2f);
            ivModeIcon.setScaleY(1.2f);
            ivModeIcon.setActivated(true);
            tvModeName.setVisibility(View.GONE);
            btnModeDelete.setImageAlpha(0);
            ActivityUtil.vibrate(context, 30L);
        }

        @Override
        public void onItemClear() {
            ivModeIcon.setScaleX(1.0f);
            ivModeIcon.setScaleY(1.0f);
            ivModeIcon.setActivated(false);
            tvModeName.setVisibility(View.VISIBLE);
            btnModeDelete.setImageAlpha(255);
        }

        @Override
        public void onClick(View v) {
            // Clicks are reported with itemView and the adapter position; a missing listener or a
            // pending position drops the click silently.
            if (onItemGestureListener != null) {
                int position = getAdapterPosition();
                if (position >= 0) {
                    onItemGestureListener.onItemClicked(itemView, position);
                }
            }
        }
    }
}
