/*
 * Keeps an ordered list of effect-bar toggle entries, each holding a toggle view, its feature id,
 * an optional child view and a type. The visible row is rebuilt from that list whenever a toggle
 * is added or removed, or when visibility or the UI type changes. layoutItems sorts the list,
 * clears every child, counts the visible toggles and shows or hides the curve area through
 * UiServiceInterface. It then places each toggle either directly in the holder or split between
 * two lazily created start and end containers. Clicks are forwarded to the
 * OnToggleClickedListener, and the scrollBarShown flag, read by addToggle and updateArViews, sets
 * each ScrollBarToggle's highlight.
 */
package com.huawei.camera2.uiservice.container.effectbar;

import app.belmetra.CameraLogHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.BuilderFlagLogUtil;
import com.huawei.camera.controller.FlagLogUtil;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.ConflictableLinearLayout;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.VibrateUtil;

import conflict.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class EffectBarToggleHolder extends ConflictableLinearLayout implements Moveable {
    private static final String TAG = "EffectBarToggleHolder";
    /**
     * 300 dp converted to pixels once, when the class loads; layoutSuperMacroFocusItem uses it as
     * the end margin of the super macro focus toggle in some landscape cases.
     */
    private static final int MAX_MARGIN_PX = AppUtil.dpToPixel(300);
    /** Zero margin offset. */
    public static final int NO_OFFSET = 0;
    /**
     * The source of truth for the row. layoutItems sorts this list in place, so its order changes
     * after each relayout, and addToggle keeps at most one entry per feature id.
     */
    protected ArrayList<ToggleEntry> toggleItems = new ArrayList<>(10);
    private OnToggleClickedListener onToggleClickedListener;
    private UiType uiType;
    /**
     * Starts true, so toggles added before any setScrollBarShown call get their highlight turned
     * off.
     */
    private boolean scrollBarShown = true;
    private Moveable.Refresher refresher = null;
    /**
     * AR toggle views that updateArViews records while the scroll bar is shown. Only that method
     * adds or drops entries, and add does not check for an existing copy.
     */
    private ArrayList<View> pendingArViews = new ArrayList<>(10);
    /**
     * Toggle views of the AR_BAR and AR_MUSIC features. addToggle adds them and removeToggle
     * removes them.
     */
    private ArrayList<View> arViews = new ArrayList<>(10);
    /**
     * Looked up by id from the hosting Activity the first time updateAccessibilityOrder needs it,
     * then cached.
     */
    private View anchorView;
    private View focusAnchorView;
    /**
     * Created together on the first layoutItems call and reused afterwards; updateTabBarPadding
     * does nothing until both exist.
     */
    private LinearLayout startContainer;
    private LinearLayout endContainer;
    /**
     * Built with this holder and only handed out through getShownScrollBarListener.
     */
    private androidx.core.view.inputmethod.TargetListenerAdapter shownScrollBarListener = new androidx.core.view.inputmethod.TargetListenerAdapter(this);

    interface OnToggleClickedListener {
        /**
         * Callback triggered when a toggle view is clicked.
         *
         * @param toggleView toggle view clicked
         * @param featureId  identifier of feature
         * @param childView  child view of toggle view
         * @param extraView  additional view, may be null
         */
        void onToggleClicked(View toggleView, FeatureId featureId,
                             View childView, View extraView);
    }

    /**
     * Structure of toggleItems.
     */
    final static class ToggleEntry {
        /** Unique toggleView. */
        View toggleView;
        /** Feature id the toggle view belongs to. */
        FeatureId featureId;
        /** ChildView of toggleView. */
        View childView;
        /** Type of feature. */
        FeatureUiConfig.EffectBarFeatureType type;

        /**
         * Feature Config.
         *
         * @param toggleView toggle
         * @param featureId  feature id
         * @param childView  child
         * @param type       type
         */
        ToggleEntry(View toggleView, FeatureId featureId, View childView,
                    FeatureUiConfig.EffectBarFeatureType type) {
            this.toggleView = toggleView;
            this.featureId = featureId;
            this.childView = childView;
            this.type = type;
        }

        /**
         * Compares the feature id by identity and the two views with Objects.equals, but ignores
         * type. Two entries that differ only in type are therefore equal, which
         * ArrayList.remove(Object) relies on.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj != null && ToggleEntry.class == obj.getClass()) {
                if (!(obj instanceof ToggleEntry)) {
                    return false;
                }
                ToggleEntry other = (ToggleEntry) obj;
                return featureId == other.featureId && Objects.equals(toggleView, other.toggleView)
                        && Objects.equals(childView, other.childView);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal entries always hash
            // alike.
            return Objects.hash(toggleView, featureId, childView);
        }
    }

    public EffectBarToggleHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tracks AR toggles that are hidden while the scroll bar is shown.
     *
     * @param holder holder owning the toggles
     * @param view   child view that changed, or null for all
     */
    public static void updateArViews(EffectBarToggleHolder holder, View view) {
        // Does nothing unless the scroll bar is shown. Example: view is the child of the AR_BAR
        // entry and the AR_MUSIC toggle is visible. AR_MUSIC is not the target, so its toggle is
        // added to pendingArViews, while the AR_BAR toggle is left as it is.
        if (!holder.scrollBarShown) {
            return;
        }
        for (ToggleEntry entry : holder.toggleItems) {
            View toggleView = entry.toggleView;
            if (CustomConfigurationUtil.needShowArInMainPage() && holder.arViews.contains(toggleView)) {
                // A null view makes every AR entry a target, so gone AR toggles leave the pending
                // list and visible ones are never added.
                boolean isTarget = view == null || view.equals(entry.childView);
                if (toggleView.getVisibility() == View.GONE) {
                    if (holder.pendingArViews.contains(toggleView) && isTarget) {
                        holder.pendingArViews.remove(toggleView);
                    }
                    continue;
                }
                if (!isTarget) {
                    holder.pendingArViews.add(toggleView);
                }
            }
        }
    }

    /**
     * Null-safe; nothing happens until setRefresher has been called.
     */
    public static void refreshMovable(EffectBarToggleHolder holder) {
        Moveable.Refresher refresher = holder.refresher;
        if (refresher != null) {
            refresher.refresh();
        }
    }

    @Override
    public final void setRefresher(Moveable.Refresher refresher) {
        this.refresher = refresher;
    }

    public final void setOnToggleClickedListener(OnToggleClickedListener listener) {
        this.onToggleClickedListener = listener;
    }

    /**
     * Both priorities are a fixed 3, and moveBasedOn ignores the rectangles it gets, so the holder
     * moves others but is never moved itself.
     */
    @Override
    public final int getMovePriority() {
        return 3;
    }

    @Override
    public final boolean shouldMoveOthers() {
        return true;
    }

    @Override
    public final void moveBasedOn(List<Rect> list) {
        // do nothing
    }

    @Override
    public final int getPriority() {
        return 3;
    }

    @Override
    public final Rect getShownRect() {
        // Reports no rectangle while the holder is off screen or holds no child, so an empty
        // holder takes no space in move calculations.
        if (!isShown() || getChildCount() <= 0) {
            return null;
        }
        return DevkitUiUtil.getLocationInWindow(this);
    }

    public final androidx.core.view.inputmethod.TargetListenerAdapter getShownScrollBarListener() {
        return shownScrollBarListener;
    }

    @Override
    public final void setVisible(boolean visible) {
        Log.debug(TAG, Log.Domain.GUI, "setVisible: " + visible);
        // Only logs and delegates; unlike hide and show, no DispatchRunnable2 is posted here.
        super.setVisible(visible);
    }

    @Override
    public final void hide() {
        Log.debug(TAG, "hide");
        super.hide();
        // dispatchCurveVisibilityChange posts to this view's queue, so the runnable runs after the
        // visibility change has been applied.
        dispatchCurveVisibilityChange();
    }

    @Override
    public final void show() {
        Log.debug(TAG, "show");
        super.show();
        dispatchCurveVisibilityChange();
    }

    public final void setScrollBarShown(boolean isShown) {
        // The highlight below is the inverse of this flag: a shown scroll bar turns the highlight
        // off.
        scrollBarShown = isShown;
        FlagLogUtil.logFlag("notifyScrollBarToggle: ", isShown, TAG);
        for (ToggleEntry entry : toggleItems) {
            View toggleView = entry.toggleView;
            if (toggleView instanceof ScrollBarToggle) {
                ((ScrollBarToggle) toggleView).setHighlightOnScrollShow(!isShown);
            }
        }
    }

    /**
     * Applies the UI type's gravity and padding, posts a UiDispatchTask on the main thread, can
     * re-place the super macro focus toggle and, on out-fold products, moves a conflict parameter
     * between the two hi-vision entry features.
     */
    public final void updateForUiType(UiType type, boolean isLandScape) {
        this.uiType = type;
        int paddingBottom = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_padding_bottom);
        // ALT_FOLD pins the row to the top and uses the same dimension as top padding; every other
        // type pins it to the bottom with bottom padding.
        if (uiType == UiType.ALT_FOLD) {
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            setPadding(0, paddingBottom, 0, 0);
        } else {
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            setPadding(0, 0, 0, paddingBottom);
        }
        HandlerThreadUtil.runOnMainThread(new UiDispatchTask(this, 23));

        // Only in-fold products with a landscape front camera, and only in TAH_FULL or ALT_FOLD,
        // re-place the super macro focus toggle for the new orientation.
        boolean adaptInOutfoldDevice = ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && (uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD);
        if (adaptInOutfoldDevice) {
            layoutSuperMacroFocus(isLandScape);
        }

        if (ProductTypeUtil.isOutFoldProduct()) {
            // A snapshot of the type, so both conflict updates below test the same value.
            UiType tempUiType = this.uiType;
            UiServiceInterface uiServiceInterface = ActivityUtil.getCameraEnvironment(getContext()).get(
                UiServiceInterface.class);
            // Without the service no conflict parameter changes, but the gravity and padding set
            // above stay applied.
            if (uiServiceInterface == null) {
                return;
            }
            // Exactly one of the two features receives the parameter and the other receives null.
            // Example: PHONE gives HI_VISION_ENTRY_BOX the parameter and HI_VISION_ENTRY null;
            // TAH_FULL gives the reverse.
            ConflictParam param = null;
            if (tempUiType == UiType.PHONE) {
                param = DebugLogger.getConflictParam();
            }
            uiServiceInterface.setConflictParam(FeatureId.HI_VISION_ENTRY_BOX, param,
                    FeatureId.UI_LAYOUT_PROCESSOR);

            param = null;
            if (tempUiType != UiType.PHONE) {
                param = DebugLogger.getConflictParam();
            }
            uiServiceInterface.setConflictParam(FeatureId.HI_VISION_ENTRY, param,
                    FeatureId.UI_LAYOUT_PROCESSOR);
        }
    }

    /**
     * Finds the SUPER_MACRO_FOCUS entry and posts its layout to the main thread. The lambda holds
     * that entry, so it is laid out even if the list changes before the task runs.
     */
    public final void layoutSuperMacroFocus(boolean isLandscapeMode) {
        for (ToggleEntry toggleEntry : toggleItems) {
            FeatureId featureId = toggleEntry.featureId;
            if (featureId != FeatureId.SUPER_MACRO_FOCUS) {
                continue;
            }
            HandlerThreadUtil.runOnMainThread(() -> layoutSuperMacroFocusItem(toggleEntry, isLandscapeMode));
            // Stopping at the first match is enough because addToggle rejects a second entry with
            // the same feature id.
            break;
        }
    }

    /**
     * Persistent entries (PERSISTENT and PERSISTENT_WITH_TOGGLE) and the other entries exclude
     * each other. Example: with [PERSISTENT A, other B], false shows A and hides B, and true hides
     * A and shows B. When no persistent entry exists, every other entry is shown for either value.
     */
    public final void updateToggleState(boolean hidePersistent) {
        CameraLogHelper.logDebugWithFlag("updateToggleState: ", hidePersistent, TAG);
        boolean needRelayout = false;
        for (ToggleEntry entry : toggleItems) {
            // Skips null entries instead of failing on them.
            if (entry == null) {
                Log.error(TAG, "updateToggleState: toggleView is null!");
                continue;
            }
            Log.debug(TAG, "updateToggleState: " + entry.type);
            FeatureUiConfig.EffectBarFeatureType type = entry.type;
            boolean isPersistent = type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT_WITH_TOGGLE
                    || type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT;
            if (isPersistent) {
                if (hidePersistent) {
                    entry.toggleView.setVisibility(View.GONE);
                    continue;
                }
            } else {
                // Set by any non-persistent entry, even one that ends up visible, because changing
                // those toggles alters the visible count used by layoutItems.
                needRelayout = true;
                if (!hidePersistent && toggleItems.stream().anyMatch(
                        item -> item.type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT_WITH_TOGGLE
                                || item.type == FeatureUiConfig.EffectBarFeatureType.PERSISTENT)) {
                    entry.toggleView.setVisibility(View.GONE);
                    continue;
                }
            }
            entry.toggleView.setVisibility(View.VISIBLE);
        }
        // When the list holds only persistent entries, visibility changes but no relayout runs.
        if (needRelayout) {
            layoutItems(toggleItems);
        }
    }

    /**
     * Adds a toggle unless its feature id is already present, keeps QR and text recognition apart,
     * relays the row out and wires the click callback.
     */
    public final void addToggle(View toggleView, @NonNull FeatureId featureId,
                                View childView, FeatureUiConfig.EffectBarFeatureType type) {
        Log.debug(TAG, "addView, view=" + toggleView + "; featureId=" + featureId + "; childView=" + childView
                + "; childCount=" + getChildCount());
        // The highlight is set before the duplicate check, so a rejected view still gets the
        // current highlight state.
        if (toggleView instanceof ScrollBarToggle) {
            ScrollBarToggle scrollBarToggle = (ScrollBarToggle) toggleView;
            BuilderFlagLogUtil.appendAndLog(new StringBuilder("setHighlightOnScrollShow: "), !scrollBarShown, TAG);
            scrollBarToggle.setHighlightOnScrollShow(!scrollBarShown);
        }
        boolean isFeatureExist = toggleItems.stream().anyMatch(item -> item.featureId == featureId);
        if (isFeatureExist) {
            Log.warn(TAG, "addView repeat featureId:" + featureId);
            return;
        }

        ArrayList<ToggleEntry> toggleEntries = toggleItems;
        // QR code and text recognition exclude each other: adding one drops the other's entry. The
        // dropped view leaves the screen because layoutItems empties the holder and both
        // containers before placing only the listed entries.
        if (featureId == FeatureId.QR_CODE_RECOGNITION || featureId == FeatureId.TEXT_RECOGNITION) {
            ToggleEntry removeItem = null;
            for (ToggleEntry entry : toggleEntries) {
                if (featureId == FeatureId.QR_CODE_RECOGNITION && entry.featureId == FeatureId.TEXT_RECOGNITION) {
                    Log.info(TAG, "add qr, text already exist, remove text");
                    removeItem = entry;
                }
                if (featureId == FeatureId.TEXT_RECOGNITION && entry.featureId == FeatureId.QR_CODE_RECOGNITION) {
                    Log.info(TAG, "add text, qr already exist, remove qr");
                    removeItem = entry;
                }
            }
            if (removeItem != null) {
                toggleEntries.remove(removeItem);
            }
        }

        // The entry is listed before layoutItems runs, so the new toggle is counted and placed in
        // the same pass.
        toggleItems.add(new ToggleEntry(toggleView, featureId, childView, type));
        layoutItems(toggleItems);

        // With a null child view or toggle view no click listener is set, but the AR bookkeeping
        // and the curve dispatch below still run.
        if (childView != null && toggleView != null) {
            boolean needDivide = featureId == FeatureId.APERTURE_LEVEL
                    && CameraUtil.isSupportPhysicalApertureLevelInApertureMode(
                    CameraUtil.getBackCameraCharacteristics());

            // An APERTURE_LEVEL toggle on a back camera with physical aperture levels returns
            // here, so it gets no click listener and no curve dispatch.
            if (needDivide) {
                return;
            }
            toggleView.setOnClickListener(view -> {
                VibrateUtil.doClick();
                // The listener must be set before the first click; this path always passes null as
                // the extra view.
                onToggleClickedListener.onToggleClicked(toggleView, featureId, childView, null);
            });
        }
        if (featureId == FeatureId.AR_BAR || featureId == FeatureId.AR_MUSIC) {
            arViews.add(toggleView);
        }
        dispatchCurveVisibilityChange();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The container padding depends on getWidth, so it is recomputed after every layout pass.
        updateTabBarPadding();
    }

    /**
     * Remove the given view.
     *
     * @param toggleView toggle
     */
    @Override
    public final void removeView(View toggleView) {
        removeToggle(null, toggleView);
    }

    /**
     * A removal counts when the view is a direct child, sits in either container, or, with a
     * feature id given, any entry carries that id. Entries are then dropped by view identity, the
     * row is relaid out and the view leaves arViews.
     */
    protected final void removeToggle(FeatureId featureId, View toggleView) {
        boolean superHas = indexOfChild(toggleView) >= 0;
        if (superHas) {
            // Only direct children are detached here; a view inside a container leaves it on the
            // next layoutItems.
            super.removeView(toggleView);
        }
        boolean needRemove = superHas;
        if (!needRemove && featureId != null) {
            needRemove = toggleItems.stream().anyMatch(
                    item -> item.featureId == featureId);
        }

        boolean containerHas = startContainer != null && startContainer.indexOfChild(toggleView) >= 0;
        needRemove |= containerHas;
        containerHas = (endContainer != null && endContainer.indexOfChild(toggleView) >= 0);
        needRemove |= containerHas;

        if (needRemove) {
            // Compares references, so only entries holding this exact view object are removed.
            toggleItems.removeIf(info -> info.toggleView == toggleView);
            // For QR or text recognition, a remaining entry with the same id but a different view
            // is also dropped. Example: removeToggle(TEXT_RECOGNITION, v) where the listed text
            // entry holds another view w; the entry holding w is removed as well.
            boolean isQrOrTextToggle = (featureId == FeatureId.QR_CODE_RECOGNITION
                    || featureId == FeatureId.TEXT_RECOGNITION);
            if (isQrOrTextToggle) {
                ToggleEntry removeItem = null;
                for (ToggleEntry entry : toggleItems) {
                    if (featureId == FeatureId.QR_CODE_RECOGNITION
                            && entry.featureId == FeatureId.QR_CODE_RECOGNITION) {
                        Log.info(TAG, "qr exist, remove qr");
                        removeItem = entry;
                    }
                    if (featureId == FeatureId.TEXT_RECOGNITION && entry.featureId == FeatureId.TEXT_RECOGNITION) {
                        Log.info(TAG, "text exist, remove text");
                        removeItem = entry;
                    }
                }
                if (removeItem != null) {
                    toggleItems.remove(removeItem);
                }
            }
            layoutItems(toggleItems);
            arViews.remove(toggleView);
        }
    }

    /**
     * Start margin is always the item padding. The end margin is MAX_MARGIN_PX only in landscape:
     * with the new zoom when the type is neither ALT_FOLD nor TAH_FULL, otherwise when the type is
     * not ALT_FOLD. Example: old zoom, landscape, TAH_FULL gives MAX_MARGIN_PX.
     */
    private void layoutSuperMacroFocusItem(ToggleEntry toggleEntry, boolean isLandscapeMode) {
        View toggleView = toggleEntry.toggleView;
        // Layout in holder.
        if (toggleView.getParent() != this) {
            // Detached from any other parent first, even if the zoom bar check below keeps it out
            // of the holder.
            UiUtil.removeParentView(toggleView);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int tempMargin = NO_OFFSET;
        if (UiUtil.isNewZoomSupported()) {
            if (!isLandscapeMode) {
                tempMargin = AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding);
            } else if (uiType == UiType.ALT_FOLD || uiType == UiType.TAH_FULL) {
                tempMargin = AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding);
            } else {
                tempMargin = MAX_MARGIN_PX;
            }
        } else {
            if (!isLandscapeMode || uiType == UiType.ALT_FOLD) {
                tempMargin = AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding);
            } else {
                tempMargin = MAX_MARGIN_PX;
            }
        }
        layoutParams.setMargins(AppUtil.getDimensionPixelSize(R.dimen
            .effect_bar_item_padding), NO_OFFSET, tempMargin, NO_OFFSET);
        // When the zoom bar occupies the effect bar area, the view is neither given these params
        // nor added.
        if (!UiUtil.isZoomBarInEffectBarArea(uiType)) {
            toggleView.setLayoutParams(layoutParams);
            if (toggleView.getParent() != this) {
                addView(toggleView);
            }
        }
    }

    /**
     * Sorts and rebuilds the row from the current list with no change to the entries.
     */
    public static void relayoutAll(EffectBarToggleHolder holder) {
        holder.layoutItems(holder.toggleItems);
    }

    /**
     * Lays the toggles out again, which shows or hides the curve area for the visible toggles;
     * posted through DispatchRunnable2 when the holder is shown or hidden.
     *
     * @param holder the holder
     */
    public static void requestRefresh(EffectBarToggleHolder holder) {
        relayoutAll(holder);
    }

    /**
     * While a capture runs the toggles take no clicks; they are enabled again when it ends.
     *
     * @param isCapturing whether a capture runs
     */
    public final void setCapturing(boolean isCapturing) {
        Log.debug(TAG, "setCapturing: " + isCapturing);
        // Null entries and null views are skipped; each remaining toggle is disabled while
        // capturing and enabled again otherwise.
        for (ToggleEntry entry : toggleItems) {
            if (entry != null && entry.toggleView != null) {
                entry.toggleView.setEnabled(!isCapturing);
            }
        }
    }

    /**
     * The toggle row is laid out again when the mode switcher is shown or hidden.
     *
     * @param isShown whether the mode switcher is shown
     */
    public final void setModeSwitcherShown(boolean isShown) {
        Log.debug(TAG, "setModeSwitcherShown: " + isShown);
        // The flag is only logged; the relayout is posted to the main thread whatever its value.
        HandlerThreadUtil.runOnMainThread(() -> layoutItems(toggleItems));
    }

    /**
     * Lays out one toggle entry in the holder or in its start/end container.
     *
     * @param toggleEntry   element info
     * @param isExpandView  whether the toggle is placed directly in the holder
     * @param isFirst       whether this is the first visible toggle
     * @param toggleAmount  number of visible toggles
     */
    private void layoutItem(ToggleEntry toggleEntry, boolean isExpandView, boolean isFirst, int toggleAmount) {
        // Chooses the placement per feature; any feature without a case of its own, and super
        // macro entry or sticker with more than one visible toggle, use addItemToContainer.
        View toggleView = toggleEntry.toggleView;
        if (toggleEntry.featureId == FeatureId.HI_VISION_ENTRY) {
            if (toggleView.getParent() != this) {
                UiUtil.removeParentView(toggleView);
            }
            // The hi-vision entry keeps a 2 dp bottom margin and, in container mode, always goes
            // to the end container with END gravity, whatever its position.
            int bottomMargin = AppUtil.dpToPixel(2);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding), NO_OFFSET, AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding), bottomMargin);

            if (isExpandView) {
                toggleView.setLayoutParams(layoutParams);
                if (toggleView.getParent() != this) {
                    addView(toggleView);
                }
            } else {
                layoutParams.gravity = Gravity.END;
                toggleView.setLayoutParams(layoutParams);
                endContainer.addView(toggleView);
            }
        } else if (toggleEntry.featureId == FeatureId.SUPER_MACRO_ENTRY && toggleAmount == 1) {
            // A lone super macro entry is passed as not first, which puts it in the start
            // container with START gravity.
            addItemToContainer(toggleView, isExpandView, false, toggleAmount);
        } else if (toggleEntry.featureId == FeatureId.STICKER && toggleAmount == 1) {
            if (toggleView.getParent() != this) {
                UiUtil.removeParentView(toggleView);
            }
            // The bottom margin applies only for PHONE, ALT_MULTI_WINDOW, LAND_PAD or a null type;
            // every other type uses 0.
            int bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_bottom_margin);
            if (uiType != null && uiType != UiType.PHONE && uiType != UiType.ALT_MULTI_WINDOW
                    && uiType != UiType.LAND_PAD) {
                bottomMargin = 0;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding), NO_OFFSET, AppUtil.getDimensionPixelSize(R.dimen
                    .effect_bar_item_padding), bottomMargin);

            if (isExpandView) {
                toggleView.setLayoutParams(layoutParams);
                if (toggleView.getParent() != this) {
                    addView(toggleView);
                }
            } else {
                layoutParams.gravity = Gravity.END;
                toggleView.setLayoutParams(layoutParams);
                endContainer.addView(toggleView);
            }
        } else {
            addItemToContainer(toggleView, isExpandView, isFirst, toggleAmount);
        }
    }

    /**
     * In container mode with more than one visible toggle, the first goes to the start container
     * (START) and the rest to the end one (END). With one visible toggle this is mirrored, so it
     * lands in the end container.
     */
    private void addItemToContainer(View toggleView, boolean isExpandView, boolean isFirst, int toggleAmount) {
        if (toggleView.getParent() != this) {
            UiUtil.removeParentView(toggleView);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtil.getDimensionPixelSize(R.dimen.effect_bar_item_padding),
                NO_OFFSET, AppUtil.getDimensionPixelSize(R.dimen.effect_bar_item_padding), NO_OFFSET);
        ViewGroup container;
        if (isExpandView) {
            toggleView.setLayoutParams(layoutParams);
            // A view that is already a direct child only gets new params, so it is never added to
            // the holder twice.
            if (toggleView.getParent() == this) {
                return;
            }
            container = this;
        } else if (toggleAmount > 1) {
            layoutParams.gravity = isFirst ? Gravity.START : Gravity.END;
            toggleView.setLayoutParams(layoutParams);
            container = isFirst ? startContainer : endContainer;
        } else {
            layoutParams.gravity = isFirst ? Gravity.END : Gravity.START;
            toggleView.setLayoutParams(layoutParams);
            container = isFirst ? endContainer : startContainer;
        }
        container.addView(toggleView);
    }

    /**
     * Rebuilds the row. EffectBarToggleValueMapper gives each entry an int sort key, and ALT_FOLD
     * reverses the sorted order. All children are cleared before entries are placed again, so only
     * listed entries reappear.
     */
    private void layoutItems(ArrayList<ToggleEntry> toggleEntries) {
        toggleEntries.sort(Comparator.comparingInt(new EffectBarToggleValueMapper()));
        if (uiType == UiType.ALT_FOLD) {
            Collections.reverse(toggleEntries);
        }
        removeAllViews();

        int toggleAmount = 0;
        if (!toggleEntries.isEmpty()) {
            for (ToggleEntry entry : toggleEntries) {
                if (entry.toggleView.getVisibility() != View.GONE) {
                    toggleAmount++;
                }
            }
        }
        UiServiceInterface interactor = ActivityUtil.getCameraEnvironment(getContext()).get(UiServiceInterface.class);
        Location curveLocation = Location.CURVE_AREA;
        // Example: three visible toggles hide the curve area, and two show it. Both calls pass the
        // same reason string.
        if (toggleAmount > 2) {
            interactor.hideContainer(curveLocation, "HIDE_CURVE_MORE_THAN_THREE");
        } else {
            interactor.showContainer(curveLocation, "HIDE_CURVE_MORE_THAN_THREE");
        }
        // Direct placement is used when the zoom bar is not in the effect bar area or more than
        // two toggles are visible. Example: zoom bar in the area with two visible toggles uses the
        // containers; three visible toggles place them directly.
        boolean containerNeedRemove = !UiUtil.isZoomBarInEffectBarArea(uiType) || toggleAmount > 2;
        int size = toggleEntries.size();
        if (startContainer == null || endContainer == null) {
            startContainer = new LinearLayout(getContext());
            endContainer = new LinearLayout(getContext());
            startContainer.setId(R.id.mode_effect_layout_start);
            endContainer.setId(R.id.mode_effect_layout_end);
            startContainer.setOrientation(LinearLayout.VERTICAL);
            endContainer.setOrientation(LinearLayout.VERTICAL);

            // Both containers share one params object with weight 1, so they split the row's spare
            // width equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            startContainer.setLayoutParams(layoutParams);
            endContainer.setLayoutParams(layoutParams);

            // Runs here because the containers did not exist during earlier onLayout calls.
            updateTabBarPadding();

            // Clipping is turned off so toggle content may draw beyond the container bounds.
            startContainer.setClipChildren(false);
            startContainer.setClipToPadding(false);
            endContainer.setClipChildren(false);
            endContainer.setClipToPadding(false);
        }
        startContainer.removeAllViews();
        endContainer.removeAllViews();

        if (size > 0 && !containerNeedRemove) {
            addView(startContainer);
            addView(endContainer);
            startContainer.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.VISIBLE);
            endContainer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            // removeAllViews ran first, so the containers are never children here. removeToggle
            // therefore finds nothing to remove and does not call layoutItems again.
            removeView(startContainer);
            removeView(endContainer);
        }
        // The flag passed is true when the containers are not in use.
        updateAccessibilityOrder(size == 0 || containerNeedRemove);
        // Only visible toggles advance the index, so every gone entry before the first visible one
        // is also treated as first.
        int index = 0;
        for (ToggleEntry entry : toggleEntries) {
            layoutItem(entry, containerNeedRemove, index == 0, toggleAmount);
            if (entry.toggleView.getVisibility() != View.GONE) {
                index++;
            }
        }
    }

    /**
     * Sets the accessibility traversal order of the mode effect frame. With the flag true it is
     * read before the brightness scroll bar; otherwise it is read after the start container and
     * before the end container.
     */
    private void updateAccessibilityOrder(boolean hasContainer) {
        if (anchorView == null && getContext() instanceof Activity) {
            anchorView = (((Activity) getContext()).findViewById(R.id.mode_effect_frame));
        }
        if (anchorView == null) {
            // Retries every 100 ms with the same flag until the frame can be found.
            postDelayed(() -> updateAccessibilityOrder(hasContainer), 100L);
            return;
        }
        if (hasContainer) {
            if (focusAnchorView == null && getContext() instanceof Activity) {
                focusAnchorView = (((Activity) getContext()).findViewById(R.id.brightness_scrollbar));
            }
            // If the brightness scroll bar is not found, the traversal order is left unchanged.
            if (focusAnchorView != null) {
                anchorView.setAccessibilityTraversalBefore(focusAnchorView.getId());
            }
        } else {
            anchorView.setAccessibilityTraversalBefore(endContainer.getId());
            anchorView.setAccessibilityTraversalAfter(startContainer.getId());
        }
    }

    private void dispatchCurveVisibilityChange() {
        // Posting defers the dispatch until the current change has been applied.
        post(new DispatchRunnable2(this, 23));
    }

    /**
     * Centres the containers' content on the tab bar, and only in LAND_PAD; other types keep their
     * current padding. Example: a holder 1600 px wide and a tab bar 1000 px wide give 300 px
     * padding on each outer side.
     */
    private void updateTabBarPadding() {
        if (startContainer == null || endContainer == null) {
            return;
        }
        Rect tabBarRect = BaseUiModel.from(getContext()).getTabBarRect().get();
        int margin = (getWidth() - tabBarRect.width()) / 2;
        if (uiType == UiType.LAND_PAD) {
            startContainer.setPaddingRelative(margin, 0, 0, 0);
            endContainer.setPaddingRelative(0, 0, margin, 0);
        }
    }
}
