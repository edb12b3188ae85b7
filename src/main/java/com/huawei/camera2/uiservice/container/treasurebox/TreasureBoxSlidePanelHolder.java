/*
 * Holds the slide-up treasure box panel: a horizontal HwRecyclerView of feature items that rises
 * from the footer, plus the slider bar that opens and closes it. setViews must run before
 * initView, which measures the panel, places the slider and builds the TreasureBoxAnimator.
 * Touches come in through dispatchGesture to a GestureDetector and PanelGestureListener, and
 * slider clicks through onSliderBarClick; all of them end in showPanel or hidePanel. Those two
 * route through openPanel to the animator, while setPanelProgress moves margins and translation
 * for a progress between 0 and 1. refreshItems decides whether the item list changed and posts
 * rebuildRecyclerView to the main thread, and boxState gates every open and close request.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.camera.controller.ClickDispatcher;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;
import com.huawei.camera2.processer.MivoViaPreferencesPersister;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.element.DispatchingTouchListener;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import ui.treasurebox.TouchExplorationListener;
import app.ui.container.FooterBarContainer;
import app.ui.container.IndicatorBarContainer;
import app.ui.layout2.SpacingItemDecoration;
import app.shortcut.AltProductUtil;
import device.TouchRegionUtil;
import app.shortcut.ViewAnimUtil;
import dimension.DebugLogger;
import app.mode2.ModeEnvironment;
import tripod.VideoHdrOffRequest;
import task.DispatchingRunnable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Package-private fields such as boxState, sliderBar, context, panelShown and currentAnimator are
 * read and written directly by the static helpers below, which take the holder as a parameter, so
 * they act as shared state for the whole box.
 */
public class TreasureBoxSlidePanelHolder extends RelativeLayout {
	public static final int ZERO_OFFSET = 0;

	private static final int ITEM_EDGE_MARGIN = AppUtil.dpToPixel(27);
	private static final int ITEM_SPACING = AppUtil.dpToPixel(16);
	/**
	 * Half of one item step, which is the item width dimension plus ITEM_SPACING;
	 * calculateItemOffset adds one of these for each missing slot below five to centre a short
	 * row.
	 */
	private static final int HALF_ITEM_STEP = (int) ((AppUtil.getDimensionPixelSize(2131167514) + ITEM_SPACING) * 0.5f);

	/**
	 * Four entry-box features, checked only by isEntryBoxFeature.
	 */
	private static final List<FeatureId> ENTRY_BOX_FEATURES = Arrays.asList( //
		FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX,	FeatureId.MASTER_AI_BOX, //
		FeatureId.SMART_CAPTURE_ENTRY_BOX, FeatureId.SUPER_STABILIZER_ENTRY_BOX);

	/**
	 * A per-product dp value read in the static block below; initView subtracts it from the
	 * slider's bottom margin, and it is 0 when the product has no entry.
	 */
	private static int MOVE_DOWN_DISTANCE;
	/**
	 * Null until the first refreshItems; hideFlashOptionsFor, hideAllFlashOptions,
	 * rebuildRecyclerView, reloadItems and updatePanel all return early while it is null.
	 */
	private List<RendererItemInfo> items = null;
	private List<RendererItemInfo> lastItems;
	HwRecyclerView recyclerView;
	private View panelView;
	private TreasureBoxAdapter adapter;
	private boolean portraitSliderReady = false; // Set once the slider has been prepared in portrait layout.
	// The context
	Context context;
	private UiLayoutManager uiLayoutManager;
	// The footer bar
	private FooterBar footerBar;
	private GestureDetector gestureDetector;
	private PanelGestureListener gestureListener = new PanelGestureListener();
	/**
	 * CLOSED and CLOSING count as closed when a show is requested, and OPENED and OPENING count as
	 * open when a hide is requested; hidePanel's immediate path and resetPanelState put it back to
	 * CLOSED.
	 */
	BoxState boxState = BoxState.CLOSED;
	private ViewGroup treasureBoxContainer;
	private ViewGroup bottomPanel;
	private String currentModeName;
	private String previousModeName;
	SlideLottieView sliderBar;
	// The current dispatchRunnable.
	private DispatchingRunnable dispatchRunnable;
	private UserActionService.ActionCallback actionCallback;
	/**
	 * Read from TreasureBoxUtil in initView and resume; while true, the arrow hint plays and the
	 * delayed slow alpha update is not scheduled.
	 */
	boolean arrowNeedHint = true;
	/**
	 * Slider bottom margin captured once in initView, only when the slider has LinearLayout
	 * params; setPanelProgress uses it as the value at progress 0.
	 */
	private int sliderBottomMargin;
	private TreasureBoxAnimator animator;
	private TreasureBoxLayout treasureBoxLayout;
	/**
	 * While non-null, openPanel refuses to start an animation; hidePanel's immediate path and
	 * showPanel cancel it, and resetPanelState clears the reference.
	 */
	Animator currentAnimator;
	/**
	 * True once the panel has any non-zero progress or its open animation has ended; it switches
	 * on touch filtering in dispatchTouchEvent and the adapter's animation flag in
	 * rebuildRecyclerView.
	 */
	boolean panelShown;
	// The indicator bar
	private IndicatorBar indicatorBar;
	EffectBarPersistentViewHolder effectBarHolder;
	// UI service instance.
	UiServiceImpl uiService;
	/**
	 * Offset handed to TreasureBoxUtil.initTreasureBoxLocation each time the list is rebuilt while
	 * placement applies.
	 */
	private int locationOffset = 0;
	private TouchExplorationListener touchExplorationListener = new TouchExplorationListener(this);
	/**
	 * Feature passed with locationOffset when the list is rebuilt; it is set by openFeature before
	 * the panel opens.
	 */
	private FeatureId pendingFeatureId;
	// Sliding the panel by the slider is enabled.
	private boolean slideEnabled = true;
	// The user was shown the slider hint and has not opened the box since.
	boolean userIgnoreBox = false;
	/**
	 *  箱体状态
	 */
	public enum BoxState {
		/**
		 * NONE is never assigned in this class; any state other than CLOSED or CLOSING takes the
		 * hide branch in onSliderBarClick.
		 */
		CLOSED, OPENING, OPENED, CLOSING, NONE
	}

	static {
		// The lookup is keyed by build product; a missing entry gives null, which becomes 0 and
		// leaves the slider unshifted.
		Integer integer = ConstantValue.ARROW_MOVE_DWON_DISTANCE.get(CustomConfigurationUtil.getBuildProduct());
		MOVE_DOWN_DISTANCE = integer != null ? integer : 0;
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param attrs   属性集合
	 */
	public TreasureBoxSlidePanelHolder(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	// Plays the looping arrow hint on the slider bar.
	private void playSliderHintAnimation() {
		// Without a slider there is nothing to animate, so the hint is skipped and only a warning
		// is logged.
		if (sliderBar == null) {
			Log.warn("TreasureBoxSlidePanelHolder", "sliderBar is null when start slideBar hint anim.");
			return;
		}
		// The asset is set before playing, which replaces any open or close animation already on
		// the slider; isHintAnimating recognises this state by the same asset name.
		sliderBar.setAnimation("arrow_notification_loop.json");
		sliderBar.setImageAssetsFolder("images/");
		sliderBar.setRepeatMode(1);
		sliderBar.setRepeatCount(2);
		sliderBar.playAnimation();
	}

	/**
	 * Gap per slot when four and a half items plus one edge margin share the screen width, split
	 * into four gaps; for example, a 1080 px screen, 120 px items and a 40 px margin give (1080 −
	 * 540 − 40) / 4 = 125 px.
	 */
	private static int calculateItemSlotWidth() {
		return (int) ((AppUtil.getScreenWidth() - AppUtil.getDimensionPixelSize(2131167516) * 4.5f
				- AppUtil.getDimensionPixelSize(2131167512)) / 4.0f);
	}

	// Top margin of the panel content above the slider bar.
	private int calculateSliderMargin() {
		// The candidate margin is the panel height plus the slider dimension minus 116 dp; the
		// normal margin is the slider dimension plus 12 dp.
		int maxBottomMargin = this.getAvailablePanelHeight();
		int sliderTopMarginBottom = AppUtil.getDimensionPixelSize(2131167503);
		int portraitMaxMarginBottom = maxBottomMargin + sliderTopMarginBottom - AppUtil.dpToPixel(76) - AppUtil.dpToPixel(40);
		int portraitMarginHeight = sliderTopMarginBottom + AppUtil.dpToPixel(12);
		// A short panel shrinks the margin only when gesture status is not 1, and never below the
		// slider dimension; for example, a candidate of 20 px with a 40 px dimension yields 40 px.
		if (portraitMaxMarginBottom < portraitMarginHeight && AppUtil.getGestureStatus() != 1) {
			return portraitMaxMarginBottom > AppUtil.getDimensionPixelSize(
				2131167503) ? portraitMaxMarginBottom : (AppUtil.getDimensionPixelSize(2131167503));
		} else {
			return portraitMarginHeight;
		}
	}

	/**
	 * In the folded-middle layout, the gap is what remains of the computed width after four and a
	 * half items, split into four; otherwise it is a fixed dimension.
	 */
	private static int calculateItemSpacing(boolean foldMid) {
		int itemSpacing;
		if (foldMid) {
			int availableWidth = DebugLogger.computeSpacing(2131165341, 2, AppUtil.getScreenWidth());
			itemSpacing = (int) (availableWidth - AppUtil.getDimensionPixelSize(2131167514) * 4.5f) / 4;
		} else {
			itemSpacing = AppUtil.getDimensionPixelSize(2131165344);
		}
		return itemSpacing;
	}

	/**
	 * Returns the leading or trailing edge offset used to centre a short row of items; each branch
	 * falls back to ZERO_OFFSET when the row is long enough to fill the width.
	 */
	private int calculateItemOffset(boolean isARLNSupport, boolean isBaliHalfFolded) {
		int widthOffset = ZERO_OFFSET;
		int spacing = ITEM_SPACING;
		if (isARLNSupport) {
			// Alta-folded rows of up to six items are centred in a fixed total width. For example,
			// with a 900 px width, 100 px items, 4 items and an 81 px gap: (900 − 400 − 3 × 81) /
			// 2 = 128.
			if (items.size() <= 6) {
				float totalWidth = AppUtil.getDimensionPixelSize(2131165898);
				int listSize = items.size();
				if (listSize > 0) {
					totalWidth = totalWidth - (AppUtil.getDimensionPixelSize(2131167514) * listSize);
					spacing = (listSize - 1) * (isARLNSupport ? ITEM_EDGE_MARGIN : spacing);
					widthOffset = (int) ((totalWidth - spacing) * 0.5f);
				}
			}
		} else if (isBaliHalfFolded) {
			// The half-folded Bali layout centres up to four items by halving the computed
			// remaining width and subtracting a side dimension.
			if (items.size() <= 4) {
				int availableWidth = AppUtil.getScreenWidth();
				availableWidth = DebugLogger.computeSpacing(2131167514, items.size(), availableWidth);
				widthOffset = (int) (DebugLogger.computeSpacing(2131165344, items.size() - 1, availableWidth) * 0.5f)
						- AppUtil.getDimensionPixelSize(2131165341);
			}
		} else if (AppUtil.isTabletProduct()) {
			int listSize;
			// On tablets, up to seven items are centred with ITEM_SPACING between them; an empty
			// list keeps the offset at 0.
			if (items.size() <= 7) {
				listSize = items.size();
				if (listSize > 0) {
					int availableWidth = DebugLogger.computeSpacing(2131167514, listSize, AppUtil.getDimensionPixelSize(2131166281));
					widthOffset = (int) ((availableWidth - (listSize - 1) * spacing) * 0.5f);
				}
			}
		} else if (items.size() < 6) {
			widthOffset = AppUtil.getDimensionPixelSize(2131166276)
					+ HALF_ITEM_STEP * (6 - items.size() - 1);
		}
		return widthOffset;
	}

	// Calculates the height of the slide panel.
	final int getAvailablePanelHeight() {
		// Screen height minus the top of the footer's parent, the footer height and the slider
		// dimension, clamped between a minimum dimension and 130 dp; move-down products that fall
		// below the minimum get 108 dp instead.
		Rect tabRect = new Rect();
		// When initView found no FooterBar, the footer is looked up again here from the layout
		// manager on each call.
		if (footerBar == null) {
			View view = uiLayoutManager.getContainer(Location.FOOTER_BAR).getView();
			if (view instanceof FooterBar) {
				footerBar = (FooterBar) uiLayoutManager.getContainer(Location.FOOTER_BAR).getView();
			}
		}
		// Without a ViewGroup parent, tabRect stays empty, so its top counts as 0.
		if (footerBar.getParent() instanceof ViewGroup) {
			((ViewGroup) footerBar.getParent()).getGlobalVisibleRect(tabRect);
		}
		int availableHeight = AppUtil.getScreenHeight() - tabRect.top - footerBar.getHeight()
				- AppUtil.getDimensionPixelSize(2131167503);
		if (CustomConfigurationUtil.isNeedMoveDownTreasureBoxProduct() && availableHeight < AppUtil.getDimensionPixelSize(2131167522)) {
			return AppUtil.dpToPixel(108);
		} else {
			if (availableHeight < AppUtil.getDimensionPixelSize(2131167522)) {
				return AppUtil.getDimensionPixelSize(2131167522);
			} else {
				if (availableHeight > AppUtil.dpToPixel(130)) {
					return AppUtil.dpToPixel(130);
				} else return availableHeight;
			}
		}
	}

	/**
	 * Hides the panel with or without animation
	 * @param animated   a boolean value indicates whether the panel is closed
	 *                   with the open/close animation
	 * @param immediate  a boolean value indicates whether the panel is hidden
	 *                   immediately
	 * @param hideSlider a boolean value indicates if hide the slider bar,
	 *                   true means set sliderbar GONE, false means keep the sliderbar displayed.
	 * @return a boolean value indicates if the operation is success.
	 */
	private boolean hidePanel(boolean animated, boolean immediate, boolean hideSlider) {
		// The callback is told the box is closing before the state check, so it hears this even
		// when the box is already closed.
		actionCallback.onAction(UserActionService.UserAction.ACTION_TREASURE_BOX_HOLDER_OPEN, false);
		// The slider is hidden before the state check, so hideSlider takes effect even when the
		// panel is already closed.
		if (hideSlider) {
			hideSlider();
		}
		// Returns false with nothing else changed when the box is already closed or closing; true
		// means one of the three hide paths ran.
		if (this.boxState == BoxState.CLOSED || this.boxState == BoxState.CLOSING) {
			Log.debug("TreasureBoxSlidePanelHolder", "hidePanel return");
			return false;
		}
		TreasureBoxUtil.getInstance().clearAnimList();
		// The immediate path jumps to progress 0 without animating and re-enables the indicator
		// bar, but it does not run resetPanelState.
		if (immediate) {
			if (null != currentAnimator) {
				currentAnimator.cancel();
			}
			setPanelProgress(0.0f);
			if (null != animator) {
				animator.resetProgress();
			}
			sliderBar.setAnimation("treasure_box_slider_close.json");
			sliderBar.loop(false);
			indicatorBar.setTouchEnable(true);
			indicatorBar.setSwitchEnable(true);
			this.boxState = BoxState.CLOSED;
		} else if (animated) {
			// With userAction false, openPanel runs the close animation; hideSlider is passed on
			// as openPanel's immediate argument.
			openPanel(false, hideSlider);

		} else {
			// The non-animated path snaps to progress 0, stops the animator and then runs the full
			// resetPanelState.
			setPanelProgress(0.0f);
			animator.cancelRunningAnimation();
			resetPanelState();
			sliderBar.setAnimation("treasure_box_slider_close.json");
		}
		return true;
	}

	/**
	 * Called when the open animation has ended: the panel counts as shown and the effect bar
	 * holder in it becomes visible, the counterpart of resetPanelState.
	 */
	final void onBoxOpened() {
		panelShown = true;
		if (effectBarHolder != null) {
			effectBarHolder.setVisible(true);
		}
	}

	/**
	 * Whether the slider is playing the arrow hint animation.
	 * @return true while the hint plays
	 */
	public final boolean isHintAnimating() {
		return sliderBar != null && sliderBar.isAnimating()
				&& "arrow_notification_loop.json".equals(sliderBar.getAnimationName());
	}

	/**
	 * Puts the footer bar and the indicator bar back to their resting layout, as after a close.
	 */
	public final void resetFooterBar() {
		if (animator != null) {
			animator.resetViewsToDefault();
		}
	}

	/**
	 * Shows or hides the first level of the box, the container of its items.
	 * @param isShown whether the first level is shown
	 */
	public final void updateFirstPanel(boolean isShown) {
		if (treasureBoxContainer != null) {
			treasureBoxContainer.setVisibility(isShown ? View.VISIBLE : View.GONE);
		}
	}

	// Resets the panel state.
	final void resetPanelState() {
		currentAnimator = null;
		panelShown = false;
		treasureBoxContainer.setVisibility(View.VISIBLE);
		hideAllFlashOptions();
		effectBarHolder.setVisible(false);
		boxState = BoxState.CLOSED;
		updatePanelHeight();
		scheduleSliderAlphaUpdate(true);
	}

	/**
	 * True only for the four features in ENTRY_BOX_FEATURES; any other value, including null,
	 * gives false.
	 */
	public static boolean isEntryBoxFeature(FeatureId featureId) {
		return ENTRY_BOX_FEATURES.contains(featureId);
	}

	/**
	 * Returns false, leaving the event to others, when the touch lands in one of the three
	 * looked-up views or the layout is not portrait phone or split screen; otherwise it feeds the
	 * GestureDetector and consumes the event.
	 */
	public static boolean dispatchGesture(TreasureBoxSlidePanelHolder panelHolder, MotionEvent event) {
		Context mContext = panelHolder.context;
		boolean panelOpened = panelHolder.boxState == BoxState.OPENED;
		// A null context or event is only logged; execution continues.
		if (mContext == null || event == null) {
			Log.error("k", "event or context is null\uff01");
		}
		boolean inValidRegion = false;
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			View firstRegion = activity.findViewById(2131362805);
			View secondRegion = activity.findViewById(2131363271);
			View thirdRegion = activity.findViewById(2131362471);
			View panelBoundary = activity.findViewById(2131363482);
			if (panelOpened && panelBoundary != null) {
				// Because && binds tighter than ||, with the panel open the second view counts
				// only for touches above the top of the panel boundary view; the first and third
				// views count anywhere.
				inValidRegion = TouchRegionUtil.isTouchInView(firstRegion, event)
						|| TouchRegionUtil.isTouchInView(secondRegion, event) && event.getY() < panelBoundary.getTop()
						|| TouchRegionUtil.isTouchInView(thirdRegion, event);
			} else {
				inValidRegion = TouchRegionUtil.isTouchInView(firstRegion, event)
						|| TouchRegionUtil.isTouchInView(secondRegion, event)
						|| TouchRegionUtil.isTouchInView(thirdRegion, event);
			}
		}
		if (inValidRegion) {
			Log.info("TreasureBoxSlidePanelHolder", "Click is in Valid Region!");
		} else if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded()
				|| AltProductUtil.isSplitScreenFlag()) {
			panelHolder.gestureDetector.onTouchEvent(event);
			// ACTION_DOWN records the panel's starting bottom margin, and ACTION_CANCEL lets
			// finishSlide snap the panel; all other actions are consumed after the detector has
			// seen them.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				panelHolder.gestureListener.startSlide();
				return true;
			}
			if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				panelHolder.gestureListener.finishSlide();
				return true;
			}
			Log.pass();
			return true;
		}
		return false;
	}

	/**
	 * true installs the click dispatcher on the slider; false only clears its clickable flag.
	 */
	public static void applySliderClickable(TreasureBoxSlidePanelHolder holder, boolean clickable) {
		holder.updateSliderClickListener(clickable);
	}

	public static void fadeInSlider(TreasureBoxSlidePanelHolder holder) {
		// While the gallery transition runs, the slider stays as it is rather than fading in.
		if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
			Log.warn("TreasureBoxSlidePanelHolder", "Goes to the gallery and does not need to be displayed.");
			return;
		}
		holder.sliderBar.animate().alpha(1.0F).setDuration(100L).start();
	}

	public static void fadeOutSlider(TreasureBoxSlidePanelHolder holder) {
		// The dim 0.4 alpha is applied only when fully closed, so an opening, open or closing
		// panel keeps the slider at its current alpha.
		if (holder.boxState == BoxState.CLOSED) {
			holder.sliderBar.animate().alpha(0.4F).setDuration(100L).start();
		}
	}

	/**
	 * Toggles the box from a slider click. A running close animation is cancelled before showing,
	 * and a running open animation is cancelled before hiding. In screen-read mode, an
	 * announcement is made first.
	 */
	public static void onSliderBarClick(TreasureBoxSlidePanelHolder holder) {
		if (holder.boxState == BoxState.CLOSED || holder.boxState == BoxState.CLOSING) {
			if (holder.boxState == BoxState.CLOSING) {
				holder.animator.cancelRunningAnimation();
			}
			Log.debug("TreasureBoxSlidePanelHolder", "onClickSliderBar showPanel on accessibility.");
			if (AppUtil.isInScreenReadMode()) {
				AccessibilityUtil.announceWithoutInterrupt(holder.context, holder.context.getString(2131886367));
			}
			holder.showPanel();
		} else {
			if (holder.boxState == BoxState.OPENING) {
				holder.animator.cancelRunningAnimation();
			}
			Log.debug("TreasureBoxSlidePanelHolder", "onClickSliderBar hidePanel on accessibility.");
			if (AppUtil.isInScreenReadMode()) {
				AccessibilityUtil.announceWithoutInterrupt(holder.context, holder.context.getString(2131886366));
			}
			holder.hidePanel(true, false, false);
		}
	}

	public static void rebuildRecyclerView(TreasureBoxSlidePanelHolder holder, boolean animated) {
		// Nothing is built until refreshItems has supplied items.
		if (holder.items == null) {
			return;
		}
		if (animated) {
			holder.treasureBoxLayout.getEffectBarHolder().setVisibility(View.GONE);
			holder.treasureBoxLayout.getEffectBarHolder().hideScrollBar(holder.treasureBoxLayout.getCurrentFeatureId(), false);
		}
		// Remove container children that are not views of the current items
		if (holder.items != null && holder.treasureBoxContainer != null) {
			List<View> viewList = new ArrayList<>(10);
			int containerCount = holder.treasureBoxContainer.getChildCount();
			for (int i = 0; i < containerCount; i++) {
				View containerView = holder.treasureBoxContainer.getChildAt(i);
				boolean shouldRemove = true;
				for (RendererItemInfo itemInfo : holder.items) {
					if (containerView == itemInfo.getPrimaryView()) {
						shouldRemove = false;
						break;
					}
				}
				if (shouldRemove) {
					viewList.add(containerView);
				}
			}
			for (View view : viewList) {
				holder.treasureBoxContainer.removeView(view);
			}
		}
		// Pro photo mode drops the raw resolution item when only JPEG output is supported.
		if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(holder.currentModeName) //
				&& holder.items != null //
				&& TreasureBoxUtil.isJustSupportJpg(holder.context)) {
			int itemIndex = -1;
			for (int i = 0; i < holder.items.size(); ++i) {
				RendererItemInfo info = holder.items.get(i);
				if (null != info && info.getFeatureId() == FeatureId.COMPOSITION_RAW_RESOLUTION_BOX) {
					itemIndex = i;
					break;
				}
			}
			if (itemIndex >= 0) {
				holder.items.remove(itemIndex);
			}
		}
		// The selected feature is read from the old adapter before it is replaced, so the
		// selection survives the rebuild.
		FeatureId featureId = null;
		if (holder.recyclerView != null && holder.recyclerView.getAdapter() instanceof TreasureBoxAdapter) {
			featureId = ((TreasureBoxAdapter) holder.recyclerView.getAdapter()).getSelectedFeatureId();
		}
		holder.adapter = new TreasureBoxAdapter(holder.items, holder.uiService);
		holder.adapter.setSelectedFeatureId(featureId);
		holder.adapter.attachToContext(holder.context);
		// When the box is already up with its container visible, the new adapter is given
		// panelShown, which is true on this path.
		if (holder.panelShown && holder.treasureBoxContainer.getVisibility() == View.VISIBLE) {
			holder.adapter.setAnimDone(holder.panelShown);
		}
		TreasureBoxAdapter adapter = holder.adapter;
		Context context = holder.context;
		int sideMarginLeft;
		int itemSpace;
		LinearLayoutManager lm = new LinearLayoutManager(context);
		HwRecyclerView recyclerView = new HwRecyclerView(holder.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		recyclerView.setLayoutParams(params);
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Rotated, pad and Bali-folded layouts fade the list's horizontal edges; Bali-folded uses
		// the shorter 80 px length, which replaces the 160 px one.
		if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) {
			recyclerView.setHorizontalFadingEdgeEnabled(true);
			recyclerView.setFadingEdgeLength(160);
		}
		boolean isBaliFolded = ViewAnimUtil.isBaliFolded();
		if (isBaliFolded) {
			recyclerView.setHorizontalFadingEdgeEnabled(true);
			Log.debug("TreasureBoxSlidePanelHolder", "BalHalfFold set Horizontal Fading Edge Length");
			recyclerView.setFadingEdgeLength(80);
		}
		recyclerView.setLayoutManager(lm);
		recyclerView.setAdapter(adapter);
		recyclerView.setMotionEventSplittingEnabled(false);
		// Overscroll is enabled only outside the pad and rotated layouts.
		if (!ProductTypeUtil.isPortraitPad() && !LandscapeUtil.isMainViewRotate90Acw()) {
			recyclerView.enableOverScroll(true);
		} else {
			recyclerView.enableOverScroll(false);
		}
		// Rotated, pad and Bali-folded layouts use TreasureBoxItemDecoration, whose bottom margin
		// sits a dimension above the tab bar's vertical centre; tablets replace it with the sum of
		// two fixed dimensions.
		if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded()) {
			Rect tabRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(holder.context);
			int sideMarginBottom = (int) (tabRect.height() * 0.5f + tabRect.top) - AppUtil.getDimensionPixelSize(2131167513);

			if (AppUtil.isTabletProduct()) {
				sideMarginBottom = AppUtil.getDimensionPixelSize(2131166279) + AppUtil.getDimensionPixelSize(2131166280);
			}
			boolean isAltaFolded = AltProductUtil.isAltaFolded();

			recyclerView.addItemDecoration(new TreasureBoxItemDecoration(holder, isAltaFolded, sideMarginBottom));
		} else {
			// Fewer than five items are centred. For example, with a 1080 px screen, a 125 px
			// slot, 3 items and a 120 px item width: diff = 1080 − 250 = 830, and the left margin
			// = (830 − 360) / 2 = 235.
			if (holder.items.size() < 5) {
				int diffWidth = AppUtil.getScreenWidth() - ((holder.items.size() - 1) * TreasureBoxSlidePanelHolder.calculateItemSlotWidth());
				int itemInternalWidth = AppUtil.getDimensionPixelSize(2131167516);
				sideMarginLeft = (diffWidth - holder.items.size() * itemInternalWidth) / 2;
			} else {
				sideMarginLeft = AppUtil.getDimensionPixelSize(2131167512);
			}
			itemSpace = TreasureBoxSlidePanelHolder.calculateItemSlotWidth();
			recyclerView.addItemDecoration(new SpacingItemDecoration(sideMarginLeft, itemSpace, 0));
		}
		holder.recyclerView = recyclerView;
		// The start position is applied in the rotated layout, or when the panel is already shown
		// on a non-pad device.
		if (LandscapeUtil.isMainViewRotate90Acw() || holder.panelShown && !ProductTypeUtil.isPortraitPad()) {
			TreasureBoxUtil.initTreasureBoxLocation(holder.context, holder.recyclerView, holder.locationOffset, holder.adapter, holder.pendingFeatureId);
		}
		holder.recyclerView.setId(2131363486);
		// On ALT_FOLD, the list opens scrolled to its last item.
		if (holder.uiService.getUiType() == UiType.ALT_FOLD) {
			holder.recyclerView.scrollToPosition(holder.items.size() - 1);
		}
		holder.treasureBoxContainer.addView(holder.recyclerView);
	}

	@NonNull
	private void applyTopMargin(ViewGroup parentView) {
		if (parentView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentView.getLayoutParams();
			params.topMargin = calculateSliderMargin();
			parentView.setLayoutParams(params);
			parentView.requestLayout();
		}
	}

	/**
	 * Drops the pending delayed alpha update, if any; the runnable reference is kept.
	 */
	static void cancelHideCallback(TreasureBoxSlidePanelHolder holder) {
		if (null != holder.dispatchRunnable) {
			HandlerThreadUtil.removeCallbacksOnMainHandler(holder.dispatchRunnable);
		}
	}

	/**
	 * Callers pass the screen-read mode, the slide-enabled flag or the panel's expand state; true
	 * installs a ClickDispatcher, and false only clears the clickable flag.
	 */
	private void updateSliderClickListener(boolean isOpened) {
		if (sliderBar == null) {
			Log.warn("TreasureBoxSlidePanelHolder", "sliderBarSetClickListener sliderBar is null.");
		} else if (isOpened) {
			Log.debug("TreasureBoxSlidePanelHolder", "sliderBarSetClickListener in screen read mode.");
			sliderBar.setOnClickListener(new ClickDispatcher(this, 1));
		} else {
			sliderBar.setClickable(false);
		}
	}

	/**
	 * Sets the per-item gap on the trailing side (right in LTR, left in RTL). The first item also
	 * gets the leading edge offset from calculateItemOffset. The trailing edge offset is applied
	 * when position equals size, so the caller's size decides which item gets it.
	 */
	static void applyItemOffsets(TreasureBoxSlidePanelHolder holder, Rect vmOffsets, int position, int size) {
		boolean altaFolded = AltProductUtil.isAltaFolded();
		boolean isBaliFolded = ViewAnimUtil.isBaliFolded();
		if (AppUtil.isLayoutDirectionRtl()) {
			if (!isBaliFolded) {
				vmOffsets.left = altaFolded ? ITEM_EDGE_MARGIN : ITEM_SPACING;
			} else {
				// In the Bali-folded layout, the gap is the fixed spacing for up to four items and
				// the computed folded spacing for more.
				vmOffsets.left = (holder.items.size() <= 4) ? TreasureBoxSlidePanelHolder.calculateItemSpacing(false) : TreasureBoxSlidePanelHolder.calculateItemSpacing(true);
			}
			if (position == 0) {
				vmOffsets.right = holder.calculateItemOffset(altaFolded, isBaliFolded);
			}
			if (size == position) {
				vmOffsets.left = holder.calculateItemOffset(altaFolded, isBaliFolded);
			}
		} else {
			if (!isBaliFolded) {
				vmOffsets.right = altaFolded ? ITEM_EDGE_MARGIN : ITEM_SPACING;
			} else {
				vmOffsets.right = (holder.items.size() <= 4) ? TreasureBoxSlidePanelHolder.calculateItemSpacing(false) : TreasureBoxSlidePanelHolder.calculateItemSpacing(true);
			}
			if (position == 0) {
				vmOffsets.left = holder.calculateItemOffset(altaFolded, isBaliFolded);
			}
			if (size == position) {
				vmOffsets.right = holder.calculateItemOffset(altaFolded, isBaliFolded);
			}
		}
	}

	// Stretches the panel view from the footer bar down to its bottom, keeping room for the slider bar.
	final void updatePanelHeight() {
		// Height = panel bottom − footer top. Before layout the panel's visible rect is empty
		// (bottom 0), so screen height is used. For example, with a 2340 px screen and a footer
		// top of 2000 px, the height is 340 px.
		ViewGroup.LayoutParams layoutParams = panelView.getLayoutParams();
		Rect footerRect = new Rect();
		footerBar.getGlobalVisibleRect(footerRect);
		Rect panelRect = new Rect();
		panelView.getGlobalVisibleRect(panelRect);
		int bottom = panelRect.bottom;
		layoutParams.height = (bottom == 0 ? AppUtil.getScreenHeight() : bottom) - footerRect.top;
		// The height is raised to at least the slider dimension plus the slider's bottom margin,
		// and the new params are committed only when the slider has margin params.
		if (sliderBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams sliderParams = (ViewGroup.MarginLayoutParams) sliderBar.getLayoutParams();
			if (layoutParams.height < AppUtil.getDimensionPixelSize(2131167503) + sliderParams.bottomMargin) {
				layoutParams.height = AppUtil.getDimensionPixelSize(2131167503) + sliderParams.bottomMargin;
			}
			panelView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 重新播放滑动条提示动画
	 */
	public final void replaySliderHint() {
		// Pending alpha updates are cleared and an immediate one runs before the hint starts.
		scheduleSliderAlphaUpdate(false);
		playSliderHintAnimation();
	}

	public final List<RendererItemInfo> getItems() {
		return this.items;
	}

	public final BoxState getBoxState() {
		return this.boxState;
	}

	public final HwRecyclerView getRecyclerView() {
		return this.recyclerView;
	}

	/**
	 * 收起箱体
	 * @param  animated      是否动画收起
	 * @param  hideSlider    是否隐藏滑动条
	 */
	public final void closePanel(boolean animated, boolean hideSlider) {
		// Never takes hidePanel's immediate path.
		hidePanel(animated, false, hideSlider);
	}

	/**
	 * 隐藏指定功能Item的闪光灯设置气泡
	 * @param featureId 功能id
	 */
	public final void hideFlashOptionsFor(FeatureId featureId) {
		// Matches PopupButtons on both the primary and secondary views of each item, and hides and
		// unmarks only those bound to featureId.
		if (this.items == null) {
			return;
		}
		for (RendererItemInfo item : this.items) {
			if (item.getPrimaryView() instanceof PopupButton && ((PopupButton) item.getPrimaryView()).getFeatureId() == featureId) {
				((PopupButton) item.getPrimaryView()).hideFlashOptions();
				((PopupButton) item.getPrimaryView()).setFlashOptionsShown(false);
			}
			if (item.getSecondaryView() == null) {
				continue;
			}
			if (item.getSecondaryView() instanceof PopupButton && ((PopupButton) item.getSecondaryView()).getFeatureId() == featureId) {
				((PopupButton) item.getSecondaryView()).hideFlashOptions();
				((PopupButton) item.getSecondaryView()).setFlashOptionsShown(false);
			}
		}
	}

	/**
	 * 隐藏所有闪光气泡.
	 */
	public final void hideAllFlashOptions() {
		// Same walk as hideFlashOptionsFor, but every PopupButton is hidden regardless of its
		// feature.
		if (this.items == null) {
			return;
		}
		for (RendererItemInfo item : this.items) {
			if (item.getPrimaryView() instanceof PopupButton) {
				((PopupButton) item.getPrimaryView()).hideFlashOptions();
				((PopupButton) item.getPrimaryView()).setFlashOptionsShown(false);
			}
			if (item.getSecondaryView() == null) {
				continue;
			}
			if (item.getSecondaryView() instanceof PopupButton) {
				((PopupButton) item.getSecondaryView()).hideFlashOptions();
				((PopupButton) item.getSecondaryView()).setFlashOptionsShown(false);
			}
		}
	}

	/**
	 * 隐藏滑动条
	 */
	public final void hideSlider() {
		if (sliderBar != null) {
			sliderBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化游标样式
	 * @param sliderBar  游标对象
	 * @param uiService  UI事件管理服务
	 * @param context    上下文
	 */
	public final void initView(SlideLottieView sliderBar, @Nonnull UiServiceImpl uiService, Context context) {
		// setViews must have run first: treasureBoxLayout and panelView are dereferenced here.
		// After this, gestures, the animator and the slider layout are ready.
		Log.info("TreasureBoxSlidePanelHolder", "init");
		this.context = context;
		this.sliderBar = sliderBar;
		// Set SliderBar LottieView.
		this.sliderBar.addAnimatorListener(new TreasureBoxAnimListener(this));
		this.arrowNeedHint = TreasureBoxUtil.isArrowNeedHint();
		// The user counts as ignoring the box whenever a hint is due; showPanel clears it.
		this.userIgnoreBox = this.arrowNeedHint;
		if (arrowNeedHint) {
			playSliderHintAnimation();
		} else {
			sliderBar.setAnimation("treasure_box_slider_open.json");
		}
		updateSliderClickListener(AppUtil.isInScreenReadMode());
		this.sliderBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		this.sliderBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
		this.sliderBar.setAccessibilityDelegate(new TreasureBoxAccessibilityDelegate(this));
		if (!arrowNeedHint) {
			scheduleSliderAlphaUpdate(true);
		}
		this.sliderBar.setFilterEnabled(true);
		this.uiService = uiService;
		// actionCallback stays null unless the layout's callback is an ActionCallback, and
		// showPanel and hidePanel call it without a check.
		if (treasureBoxLayout.getCallback() instanceof UserActionService.ActionCallback) {
			this.actionCallback = (UserActionService.ActionCallback) treasureBoxLayout.getCallback();
		}
		bottomPanel = (ViewGroup) findViewById(2131362771);
		uiLayoutManager = uiService.getUiLayoutManager();
		if (uiLayoutManager.getContainer(Location.INDICATOR_BAR) instanceof IndicatorBarContainer) {
			IndicatorBarContainer indicatorContainer = (IndicatorBarContainer) uiLayoutManager.getContainer(Location.INDICATOR_BAR);
			if (indicatorContainer.getView() instanceof IndicatorBar)
				this.indicatorBar = (IndicatorBar) indicatorContainer.getView();
		}
		if (uiLayoutManager.getContainer(Location.FOOTER_BAR) instanceof FooterBarContainer) {
			FooterBarContainer footerContainer = (FooterBarContainer) uiLayoutManager.getContainer(Location.FOOTER_BAR);
			if (footerContainer.getView() instanceof FooterBar)
				this.footerBar = (FooterBar) footerContainer.getView();
		}
		gestureDetector = new GestureDetector(this.context, gestureListener);
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		int maxPanelHeight = this.getAvailablePanelHeight();
		// The holder is made 32 dp taller than the panel height; the params object is changed in
		// place, and this method does not call setLayoutParams on it.
		layoutParams.height = maxPanelHeight + AppUtil.dpToPixel(32);
		View vmPanelView = this.panelView;
		DispatchingTouchListener dispatchingTouchListener = new DispatchingTouchListener(this, 3);
		if (vmPanelView != null) {
			vmPanelView.setOnTouchListener(dispatchingTouchListener);
		}
		int marginTopPhoto = 0;
		int photoHeight = 0;
		// The preview is taken as 16:9; its top margin and height are computed only when the
		// adaptive UI updater is off.
		final float photoRatio = 1.7777778F;
		boolean supportAdaptiveUiUpdater = BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context);
		if (!supportAdaptiveUiUpdater) {
			marginTopPhoto = PreviewMarginCalculator.calculateMarginTop(context, photoRatio);
			if (ProductTypeUtil.isBaliProduct()) {
				marginTopPhoto += AppUtil.dpToPixel(37);
			}
			photoHeight = (int) (AppUtil.getScreenWidth() * photoRatio);
		}
		// Panel最底部到屏幕底部的距离
		Rect rect = new Rect();
		this.panelView.getGlobalVisibleRect(rect);
		int distanceY = AppUtil.getDimensionPixelSize(2131167507);
		// 外折产品使用单独的底部间距
		if (ProductTypeUtil.isOutFoldProduct()) {
			distanceY = AppUtil.getDimensionPixelSize(2131167504);
		}
		// The slider is pushed down by the space below the preview beyond a threshold. For
		// example: 2340 − 200 − 1920 − 100 − 60 = 60 px remains; against a 40 px threshold,
		// distanceY becomes 100 + 20 = 120.
		if (!supportAdaptiveUiUpdater) {
			int photoRemainSpace = AppUtil.getScreenHeight() - marginTopPhoto - photoHeight - distanceY
					- AppUtil.getDimensionPixelSize(2131167503);
			distanceY = (photoRemainSpace > AppUtil.getDimensionPixelSize(2131167508))
					? (distanceY + (photoRemainSpace - AppUtil.getDimensionPixelSize(2131167508))) : distanceY;
		}
		ViewGroup.MarginLayoutParams params = null;
		if (this.sliderBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			params = (ViewGroup.MarginLayoutParams) this.sliderBar.getLayoutParams();
		}
		// The two branches are exclusive on the adaptive flag: the fixed path also subtracts
		// MOVE_DOWN_DISTANCE, and the adaptive path takes its top margin from the UI model.
		if (!supportAdaptiveUiUpdater && params != null) {
			params.bottomMargin = (distanceY - AppUtil.dpToPixel(MOVE_DOWN_DISTANCE));
			sliderBar.setLayoutParams(params);
		}
		if (params != null && BaseUiModel.from(context).isSupportAdaptiveUiUpdater(context)) {
			params.topMargin = BaseUiModel.from(context).getMargin();
			params.bottomMargin = distanceY;
			sliderBar.setLayoutParams(params);
		}
		sliderBar.requestLayout();
		animator = new TreasureBoxAnimator(uiService, this, sliderBar, context);
		if (this.sliderBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			sliderBottomMargin = ((LinearLayout.LayoutParams) this.sliderBar.getLayoutParams()).bottomMargin;
		}
		// Landscape UI types start with the slider hidden; only portrait marks the slider as
		// ready.
		if (UiUtil.isLandscapeMode(this.uiService.getUiType())) {
			this.hideSlider();
		} else {
			portraitSliderReady = true;
		}
		layoutPanelMargins();
	}

	/**
	 * 设置panel浮层View
	 * @param panel          主panel view
	 * @param effectBar      效果
	 * @param container      内置容器
	 * @param treasureBoxLayout 箱体布局
	 */
	public final void setViews(View panel, EffectBarPersistentViewHolder effectBar, ViewGroup container, TreasureBoxLayout treasureBoxLayout) {
		// Must be called before initView, which uses the panel and the box layout set here.
		this.panelView = panel;
		this.effectBarHolder = effectBar;
		this.treasureBoxContainer = container;
		this.treasureBoxLayout = treasureBoxLayout;
	}

	/**
	 * 表示是否需要提示动画
	 * @return 表示是否需要提示动画
	 */
	public final boolean isArrowNeedHint() {
		return this.arrowNeedHint;
	}

	/**
	 * 折叠面板是否打开且已完成动画
	 * @return 是否打开，true表示打开,false表示未打开.
	 */
	public final boolean isPanelOpened() {
		return this.boxState == BoxState.OPENED;
	}

	/**
	 * 箱体是否已呼出
	 * @return boolean {boolean}
	 * <p/>true 已经上浮
	 * <p/>false 未上浮
	 */
	public final boolean isPanelShown() {
		return this.panelShown;
	}

	/**
	 *  获取箱体打开状态.
	 * @return 箱体是否已打开或正在打开
	 */
	public final boolean isPanelOpenOrOpening() {
		return this.boxState == BoxState.OPENED || this.boxState == BoxState.OPENING;
	}

	public final boolean isPortraitSliderReady() {
		return portraitSliderReady;
	}

	/**
	 * 当前是拍照状态且面板可以打开
	 * @return boolean {boolean}
	 */
	public final boolean canMoveSlider() {
		// True only when the footer is in its pre-record state and the layout is portrait phone or
		// split screen; openPanel uses it to refuse user-started opens.
		FooterBar barView = null;
		View view = uiLayoutManager.getContainer(Location.FOOTER_BAR).getView();
		if (view instanceof FooterBar) {
			barView = (FooterBar) uiLayoutManager.getContainer(Location.FOOTER_BAR).getView();
		}
		return barView.isPreRecord() && ((!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded())
				|| AltProductUtil.isSplitScreenFlag());
	}

	public final boolean isSliderVisible() {
		// Unlike showSliderBar, this check does not consider the Bali-folded state.
		return sliderBar != null //
				&& !LandscapeUtil.isMainViewRotate90Acw() //
				&& !ProductTypeUtil.isPortraitPad() //
				&& sliderBar.getVisibility() == VISIBLE;
	}

	public final boolean isSliderShown() {
		return sliderBar != null //
				&& !LandscapeUtil.isMainViewRotate90Acw() //
				&& !ProductTypeUtil.isPortraitPad() //
				&& sliderBar.getVisibility() == VISIBLE;
	}

	/**
	 * 更新箱体状态
	 * @param needHide 需要隐藏
	 */
	public final void updateVisibility(boolean needHide) {
		// The box shows only when not asked to hide and the mode is not in the hide list; Bali and
		// out-fold products keep the slider hidden while recording.
		if (!needHide && !ConstantValue.HIDE_TREASURE_BOX_MODES.contains(this.currentModeName)) {
			if (this.items != null) {
				if (!ProductTypeUtil.isBaliProduct() && !ProductTypeUtil.isOutFoldProduct() || !AppUtil.getIsRecording()) {
					showSliderBar();
				}
				panelView.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			int maxPanelHeight = this.getAvailablePanelHeight();
			layoutParams.height = maxPanelHeight + AppUtil.dpToPixel(32);
			this.layoutPanelMargins();
			this.setLayoutParams(layoutParams);
			indicatorBar.setSwitchEnable(true);
			indicatorBar.setTouchEnable(true);
			this.panelView.bringToFront();
			this.updatePanelHeight();
			this.reloadItems(true);
			// The slider's alpha is updated now, and when no hint is pending it is faded again
			// after the delay.
			this.scheduleSliderAlphaUpdate(false);
			if (!arrowNeedHint) {
				scheduleSliderAlphaUpdate(true);
			}
		} else {
			// Hiding takes hidePanel's immediate path, so no close animation runs.
			this.hideSlider();
			this.panelView.setVisibility(View.INVISIBLE);
			this.hidePanel(false, true, false);
		}
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// While the panel is up, an ACTION_DOWN above the slider margin or inside the bottom band
		// is consumed here, so the list and children never receive that gesture.
		if (panelShown) {
			if (event == null) {
				Log.warn("TreasureBoxSlidePanelHolder", "motionEvent is null when decide the motionevent whether on the recyclerView of box");
			}
			boolean isMotionEventOutsideBox = event.getY() <= this.calculateSliderMargin() //
					|| event.getY() >= getHeight() - AppUtil.getDimensionPixelSize(2131167506);
			if (isMotionEventOutsideBox && event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.debug("TreasureBoxSlidePanelHolder", "Outside recycler view");
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public final void applyInitialLayoutNow() {
		animator.applyInitialLayout();
	}

	/**
	 * 刷新箱体数据
	 * @param immediately 强制刷新
	 * @param animated    显示动画
	 */
	public final void refreshItems(List<RendererItemInfo> items, boolean immediately, boolean animated, String modeName) {
		// Before an animated refresh of a shown panel, the bottom panel is hidden.
		if (this.panelShown && animated) {
			this.treasureBoxLayout.hideBottomPanel();
		}
		this.updatePanelHeight();
		boolean needRefresh;
		// A forced call, a first call or a size change always rebuilds; otherwise the items are
		// compared by primary view identity.
		if (immediately || this.items == null || this.items.size() != items.size()) {
			needRefresh = true;
			Log.error("TreasureBoxSlidePanelHolder", "need to refresh.");
		} else {
			needRefresh = false;
			for (int i = 0; i < this.items.size(); ++i) {
				if (this.items.get(i).getPrimaryView() != items.get(i).getPrimaryView()) {
					needRefresh = true;
				}
			}
			boolean forceRefresh = false;
			// With identical views and the box layout open, a rebuild is still forced on a
			// platform-property prefix match or when not on algorithm architecture 2.
			if (!needRefresh && this.treasureBoxLayout != null && this.treasureBoxLayout.isPanelOpen()) {
				forceRefresh = PreferenceUtil.getProperty("ro.board.platform", "").startsWith("bengal")
						|| !Util.isAlgoArch2();
			}
			if (!needRefresh && !forceRefresh) {
				// An unchanged list on a box that is not open or opening is left as it is.
				if (this.boxState != BoxState.OPENED && this.boxState != BoxState.OPENING) {
					return;
				}
				// While open, a rebuild happens when the mode differs from the one passed or from
				// the previous one. reloadItems passes null, so equals fails and it always
				// rebuilds while the mode name is set.
				if (this.currentModeName != null && (!this.currentModeName.equals(modeName) || !this.currentModeName.equals(this.previousModeName))) {
					needRefresh = true;
					Log.info("TreasureBoxSlidePanelHolder", "refresh to avoid ui truncation.");
				} else {
					return;
				}
			}
		}
		// The list is stored at once, but the rebuild is posted, so views change on a later
		// main-thread pass.
		this.items = items;
		this.lastItems = items;
		final boolean finalAnimate = animated;
		HandlerThreadUtil.runOnMainThread(false, () -> {
			rebuildRecyclerView(TreasureBoxSlidePanelHolder.this, finalAnimate);
		});
	}

	/**
	 * 设置当前模式的名称
	 * @param modeName currentModeName
	 */
	public final void setCurrentModeName(String modeName) {
		// Shifts the old name into previousModeName, which refreshItems compares against.
		this.previousModeName = this.currentModeName;
		this.currentModeName = modeName;
		if (this.animator != null) {
			this.animator.setCurrentMode(modeName, panelShown);
		}
	}

	public final void setPendingFeatureId(FeatureId featureId) {
		pendingFeatureId = featureId;
	}

	// Set the top margins of the slider.
	protected final void layoutPanelMargins() {
		// Rotated, pad and Bali-folded layouts keep their margins unless in split screen.
		if ((LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() || ViewAnimUtil.isBaliFolded())
				&& !AltProductUtil.isSplitScreenFlag()) {
			return;
		}
		applyTopMargin(this.treasureBoxContainer);
		applyTopMargin(this.bottomPanel);
		applyTopMargin(this.effectBarHolder);
	}

	/**
	 * 设置箱体初始位置偏移
	 * @param offset 箱体初始
	 */
	public final void setLocationOffset(int offset) {
		locationOffset = offset;
	}

	/**
	 * 箱体打开或收起
	 * <P> 统一的panel开合接口
	 * @param userAction true 表示展开, false 表示收起
	 * @param immediate  传递给开合动画的参数
	 */
	public final void openPanel(boolean userAction, boolean immediate) {
		// The panel and the container are raised before any check, so they come forward even when
		// no animation starts.
		panelView.bringToFront();
		treasureBoxContainer.bringToFront();
		String unneededDesc;
		if (currentAnimator != null) {
			unneededDesc = "currentAnimator != null";
		} else if (!canMoveSlider() && userAction) {
			unneededDesc = "Not need open animation,SliderBar not movable!";
		} else {
			// For a user-driven open, the slider's filter is switched off; a close turns it back
			// on.
			animator.startOpenCloseAnimation(userAction, immediate);
			sliderBar.setFilterEnabled(!userAction);
			return;
		}
		Log.warn("TreasureBoxSlidePanelHolder", unneededDesc);
	}

	// Set the progress of the panel.

	/**
	 * 设置箱体展开进度
	 * @param progress 0 表示收起, 1 表示展开
	 */
	public final void setPanelProgress(float progress) {
		// Progress runs from 0 (closed) to 1 (open). For example, with a 60 px slider dimension
		// and a 300 px panel height at progress 0.5: translationY = 360 × 0.5 = 180 and
		// bottomMargin = 150.
		panelView.bringToFront();
		if (panelView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams boxContainerParams;
			// When fully open with the container shown, the margin equals the container's measured
			// height instead of the interpolated value.
			if (MathUtil.floatEqual(progress, 1.0F) && treasureBoxContainer.getVisibility() != View.GONE) {
				boxContainerParams = (ViewGroup.MarginLayoutParams) this.panelView.getLayoutParams();
				boxContainerParams.bottomMargin = this.treasureBoxContainer.getHeight();
			} else {
				boxContainerParams = (ViewGroup.MarginLayoutParams) this.panelView.getLayoutParams();
				boxContainerParams.bottomMargin = (int) (0 + (this.getAvailablePanelHeight() - 0) * progress);
			}
			this.panelView.requestLayout();
		}
		// At exactly 0, the holder is GONE and panelShown is false; any other progress makes it
		// visible and counts as shown.
		if (MathUtil.floatEqual(progress, 0.0F)) {
			this.setVisibility(View.GONE);
			this.panelShown = false;
		} else {
			this.panelShown = true;
			this.setVisibility(VISIBLE);
		}
		float start = (AppUtil.getDimensionPixelSize(2131167503)) + this.getAvailablePanelHeight();
		this.setTranslationY(start * (1 - progress) - ZERO_OFFSET);
		if (this.sliderBar.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams sliderBarParams;
			sliderBarParams = (LinearLayout.LayoutParams) this.sliderBar.getLayoutParams();
			// The slider's margin moves from sliderBottomMargin at 0 via lerp, except at full
			// open, where it becomes the panel height minus the container height.
			if (MathUtil.floatEqual(progress, 1.0F) && treasureBoxContainer.getVisibility() != View.GONE) {
				int topHeight = this.getAvailablePanelHeight();
				sliderBarParams.bottomMargin = topHeight - this.treasureBoxContainer.getHeight();
			} else {
				sliderBarParams.bottomMargin = (int) MivoViaPreferencesPersister.lerp(this.sliderBottomMargin, 0.0F, progress);
			}
			sliderBar.setLayoutParams(sliderBarParams);
		}
	}

	/**
	 * 设置是否需要平移效果栏
	 * @param visibility 是否可见
	 */
	public final void updateNeedTranslate(boolean visibility) {
		animator.setNeedTranslateEffectBar(visibility);
	}

	/**
	 * Only each cached view holder's title is shown or hidden; the items themselves stay.
	 */
	public final void setAdapterItemsVisible(boolean visible) {
		if (adapter == null) {
			return;
		}
		if (adapter.viewHolderList.size() > 0) {
			for (TreasureBoxAdapter.ItemViewHolder holder : (List<TreasureBoxAdapter.ItemViewHolder>) adapter.viewHolderList) {
				int visibility = visible ? View.VISIBLE : View.GONE;
				holder.titleView.setVisibility(visibility);
			}
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		String warningMessage;
		// Before initView sets context, the view's own context is used.
		if (context == null) {
			context = getContext();
			if (context == null) {
				warningMessage = "active context is null.";
				Log.warn("TreasureBoxSlidePanelHolder", warningMessage);
				return;
			}
		}
		AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
		if (accessibilityManager == null) {
			warningMessage = "service context is null.";
			Log.warn("TreasureBoxSlidePanelHolder", warningMessage);
			return;
		}
		// Registers for touch exploration changes; onDetachedFromWindow removes the same listener.
		accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		String warningMessage;
		// Unlike attach, there is no fallback to getContext here.
		if (context == null) {
			warningMessage = "deactive context is null.";
			Log.warn("TreasureBoxSlidePanelHolder", warningMessage);
			return;
		}
		AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
		if (accessibilityManager == null) {
			warningMessage = "deactive service is null.";
			Log.warn("TreasureBoxSlidePanelHolder", warningMessage);
			return;
		}
		accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener);
	}

	@Override
	public final void onVisibilityAggregated(boolean isVisible) {
		super.onVisibilityAggregated(isVisible);
	}

	/**
	 * 显示箱体
	 * <P>上浮箱体
	 */
	public final void showPanel() {
		// The callback hears the open request before the state check, even when the box is already
		// opening or open.
		this.actionCallback.onAction(UserActionService.UserAction.ACTION_TREASURE_BOX_HOLDER_OPEN, true);
		if (this.boxState == BoxState.OPENED || this.boxState == BoxState.OPENING) {
			Log.debug("TreasureBoxSlidePanelHolder", "showPanel return");
		} else {
			if (this.context instanceof Activity) {
				ThumbnailBackground thumbnailBackground = ((Activity) this.context).findViewById(2131363426);
				int horizontalMargin = ((Activity) this.context).getWindow().getDecorView().getWidth();
				int verticalMargin = ((Activity) this.context).getWindow().getDecorView().getHeight();
				// The gallery back rectangle is computed only once, and only for the PHONE UI
				// type.
				if (null == GalleryInteractUtil.getBoxBackRect() && null != uiService && uiService.getUiType() == UiType.PHONE) {
					GalleryInteractUtil.setBoxBackRect(GalleryInteractUtil.prepareEnterGalleryThumbviewStartRect(
						thumbnailBackground, verticalMargin, horizontalMargin));
					Log.info("TreasureBoxSlidePanelHolder", "update boxBackRect: " + GalleryInteractUtil.getBoxBackRect());
				}
			}
			// Any running animator is cancelled before openPanel checks currentAnimator.
			if (null != this.currentAnimator) {
				this.currentAnimator.cancel();
			}
			this.scheduleSliderAlphaUpdate(false);
			// Opening the box means the user no longer ignores it, which isUserIgnoredBox reports.
			this.userIgnoreBox = false;
			if (ProductTypeUtil.isNormalPhoneProduct()) {
				ActivityUtil.getCameraEnvironment(getContext()).get(ModeEnvironment.class).getUiService().showTreasureBox();
			}
			this.openPanel(true, false);
		}
	}

	// show Sliderbar and set slider visibility VISIBLE.
	public final void showSliderBar() {
		// During the gallery transition, the slider stays hidden.
		if (GalleryInteractUtil.isDoEnterGalleryAnimator()) {
			Log.warn("TreasureBoxSlidePanelHolder", "Goes to the gallery and does not need to be displayed.");
			return;
		}
		if (sliderBar != null && !LandscapeUtil.isMainViewRotate90Acw()
				&& !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded()) {
			sliderBar.setVisibility(VISIBLE);
		}
	}

	/**
	 * 显示Panel View
	 */
	public final void showPanelView() {
		if (GalleryInteractUtil.isDoEnterGalleryAnimator()) return;
		if (panelView != null && !LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad() && !ViewAnimUtil.isBaliFolded()) {
			panelView.setVisibility(VISIBLE);
		}
	}

	/**
	 * 重新加载箱体
	 * @param animated 需要动画显示/隐藏
	 */
	public final void reloadItems(boolean animated) {
		// Acts only after a list has been built; it forces a rebuild with a null mode name.
		if (recyclerView != null && this.items != null) {
			refreshItems(this.items, true, animated, null);
		}
	}

	public final void scheduleSliderAlphaUpdate(boolean slow) {
		// Any pending delayed update is removed first, so at most one delayed update waits at a
		// time.
		if (null != this.dispatchRunnable) {
			HandlerThreadUtil.removeCallbacksOnMainHandler(dispatchRunnable);
		}
		if (null == sliderBar) {
			Log.warn("TreasureBoxSlidePanelHolder", "sliderBar is null update slide alpha fail.");
			return;
		}
		// slow posts a DispatchingRunnable after 3000 ms and keeps it so it can be cancelled;
		// otherwise a SwitchedActionTask is posted at once and not kept.
		if (slow) {
			this.dispatchRunnable = new DispatchingRunnable(this, 20);
			HandlerThreadUtil.runOnMainThread(true, this.dispatchRunnable, 3000L);
		} else {
			HandlerThreadUtil.runOnMainThread(false, new SwitchedActionTask(this, 25));
		}
	}

	/**
	 * Rebuilds the panel from the items it holds, with the current mode name.
	 * @param immediately force the rebuild
	 * @param animated    show it with animation
	 */
	public final void updatePanel(boolean immediately, boolean animated) {
		if (this.items != null) {
			refreshItems(this.items, immediately, animated, this.currentModeName);
		}
	}

	/**
	 * Reloads the panel's items without animation.
	 */
	public final void refresh() {
		reloadItems(false);
	}

	/**
	 * Updates the slider's alpha now and, when no hint is pending, fades it again later, as a
	 * newly shown slider does.
	 */
	public final void refreshSlider() {
		scheduleSliderAlphaUpdate(false);
		if (!arrowNeedHint) {
			scheduleSliderAlphaUpdate(true);
		}
	}

	/**
	 * The slider gives way while the time-lapse scroll bar is shown and comes back, when sliding is
	 * enabled, once it is hidden.
	 * @param isShown whether the time-lapse scroll bar is shown
	 */
	public final void onTimeLapseScrollBarShow(boolean isShown) {
		if (isShown) {
			hideSlider();
		} else if (slideEnabled) {
			showSliderBar();
		}
	}

	/**
	 * Whether the user was shown the slider hint and has not opened the box since.
	 * @return true when the user ignored the box
	 */
	public final boolean isUserIgnoredBox() {
		return userIgnoreBox;
	}

	/**
	 * On resume, reads again whether the slider hint is needed and restores the slider's alpha.
	 */
	public final void resume() {
		this.arrowNeedHint = TreasureBoxUtil.isArrowNeedHint();
		this.userIgnoreBox = this.arrowNeedHint;
		refreshSlider();
	}

	/**
	 * Enables or disables sliding the panel by the slider.
	 * @param enabled true to enable sliding
	 */
	public final void setSlideEnabled(boolean enabled) {
		// The flag is kept even without a slider; onTimeLapseScrollBarShow reads it to decide
		// whether the slider may come back.
		this.slideEnabled = enabled;
		if (sliderBar != null) {
			applySliderClickable(this, enabled);
		}
	}

	public final boolean isSliderEnabled() {
		return slideEnabled;
	}

	/**
	 * Opens the panel when it should be shown and closes it, with animation, otherwise.
	 * @param isShown whether the panel should be shown
	 */
	public final void setSlidePanelVisibility(boolean isShown) {
		if (isShown) {
			showPanel();
		} else {
			closePanel(true, false);
		}
	}

	/**
	 * A feature's scroll bar opened from the box takes the place of the flash option bubbles and
	 * of the slider.
	 */
	public final void onScrollBarShown() {
		hideAllFlashOptions();
		hideSlider();
	}

	/**
	 * Whether setViews and initView have given the holder its panel and slider.
	 * @return true once both are set
	 */
	public final boolean isInitialized() {
		return this.panelView != null && this.sliderBar != null;
	}

	/**
	 * Follows the panel's expand state: the slider takes clicks while the panel is expanded.
	 * @param isExpand whether the panel is expanded
	 */
	public final void onPanelStateChanged(boolean isExpand) {
		updateSliderClickListener(isExpand);
	}

	/**
	 * Redraws the items after a feature's value changed; the flash option bubble of that feature
	 * is hidden.
	 * @param featureId the changed feature
	 */
	public final void notifyFeatureChanged(FeatureId featureId) {
		hideFlashOptionsFor(featureId);
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Scrolls the box's list to the given item.
	 * @param position the item position
	 */
	public final void setSlidePosition(int position) {
		if (this.recyclerView != null) {
			this.recyclerView.scrollToPosition(position);
		}
	}

	/**
	 * Whether the feature is placed in the treasure box.
	 * @param featureId the feature
	 * @return true for a treasure box feature
	 */
	public static boolean isFeatureSupported(FeatureId featureId) {
		return FeatureUiConfig.isTreasureBoxFeature(featureId);
	}

	public final View getContentView() {
		return this.panelView;
	}

	/**
	 * Opens the panel for the given feature, which is kept as the pending feature.
	 * @param featureId the feature to open
	 */
	public final void openFeature(FeatureId featureId) {
		setPendingFeatureId(featureId);
		showPanel();
	}

	/**
	 * Keeps per-gesture state: startSlide runs on ACTION_DOWN, the detector callbacks run in
	 * between, and finishSlide runs on ACTION_CANCEL.
	 */
	private final class PanelGestureListener extends GestureDetector.SimpleOnGestureListener {
		private VelocityTracker velocityTracker;
		private int startMarginBottom;
		/**
		 * Set by a tap so that finishSlide leaves the panel where the tap put it; startSlide
		 * clears it.
		 */
		private boolean gestureHandled = false;

		PanelGestureListener() {
		}

		/**
		 * Compares the event's coordinates with the slider's layout bounds, inclusive on every
		 * edge.
		 */
		private boolean isInsideSlider(MotionEvent event) {
			return event.getX() >= sliderBar.getLeft() && event.getX() <= sliderBar.getRight()
					&& event.getY() >= sliderBar.getTop() && event.getY() <= sliderBar.getBottom();
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// State captured before showPanel or closePanel can change it.
			BoxState localBoxState = boxState;
			boolean isInside = isInsideSlider(e);
			String reportStatus;
			// A tap on the slider while closed or closing opens the box.
			if (isInside && (boxState == BoxState.CLOSED || boxState == BoxState.CLOSING)) {
				if (boxState == BoxState.CLOSING) {
					animator.cancelRunningAnimation();
				}
				reportStatus = "show";
				showPanel();
			} else {
				// A tap outside the slider and at or below its top is consumed without any change;
				// a tap above the slider, or on it while open, closes the box.
				if (!isInside && !(e.getY() < sliderBar.getTop())) {
					gestureHandled = true;
					return true;
				}
				reportStatus = "hide";
				if (localBoxState == BoxState.OPENING) {
					animator.cancelRunningAnimation();
				}
				closePanel(true, false);
			}
			ReporterWrap.reportTreasureBoxStatus("click", reportStatus);
			gestureHandled = true;
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		/**
		 * Raw Y of the last processed scroll; 0 means none has been processed yet.
		 */
		private float lastRawY = 0f;

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			// While the panel is hidden, scrolls that begin in the bottom band are not handled.
			if (!panelShown && e1.getY() >= panelView.getHeight() - AppUtil.getDimensionPixelSize(
					2131167506)) {
				return false;
			}
			String reportStatus;
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			} else {
				// The tracker is cleared before each event, so the velocity comes from this move
				// event alone, in pixels per second.
				velocityTracker.clear();
			}
			velocityTracker.addMovement(e2);
			velocityTracker.computeCurrentVelocity(1000);

			BigDecimal lastDwon = new BigDecimal(lastRawY);
			BigDecimal lastCompare = new BigDecimal(0.0);
			// Moves within 10 px of the last processed Y are skipped, and the BigDecimal compare
			// lets the first move through.
			boolean lastCheck = lastDwon.compareTo(lastCompare) != 0 && Math.abs(e2.getRawY() - lastRawY) < 10;
			if (lastCheck) {
				lastRawY = e2.getRawY();
				return false;
			}
			lastRawY = e2.getRawY();
			boolean showMove = false;
			boolean hideMove = false;
			// A drag of more than 80 dp downward from the start, or a downward speed above 1500
			// px/s, closes the box unless it is already closing or closed.
			if (e2.getRawY() - e1.getRawY() > AppUtil.dpToPixel(80) || velocityTracker.getYVelocity() > 1500) {
				hideMove = true;
			}
			if (hideMove) {
				if (boxState == BoxState.CLOSING || boxState == BoxState.CLOSED) {
					return true;
				}
				reportStatus = "hide";
				if (boxState == BoxState.OPENING) {
					animator.cancelRunningAnimation();
				}
				closePanel(true, false);
			} else {
				// The upward mirror of that test opens the box; a smaller move is consumed without
				// any change.
				if (e1.getRawY() - e2.getRawY() > AppUtil.dpToPixel(80) || velocityTracker.getYVelocity() < -1500) {
					showMove = true;
				}
				if (!showMove) {
					return true;
				}
				reportStatus = "show";
				if (boxState == BoxState.OPENING || boxState == BoxState.OPENED) {
					return true;
				}
				if (boxState == BoxState.CLOSING) {
					animator.cancelRunningAnimation();
				}
				showPanel();
			}
			ReporterWrap.reportTreasureBoxStatus("slide", reportStatus);
			return true;
		}

		public void startSlide() {
			// Records the panel's bottom margin when the gesture starts; finishSlide later snaps
			// against it.
			gestureHandled = false;
			if (panelView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams startParams = (ViewGroup.MarginLayoutParams) panelView.getLayoutParams();
				startMarginBottom = startParams.bottomMargin;
			}
		}

		public void finishSlide() {
			// A tap already settled the panel, so no snap is done.
			if (gestureHandled) {
				return;
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// Snaps on the margin recorded at the start of the gesture; for example, with a 300 px
			// panel height, a 200 px start margin opens fully and a 100 px one closes.
			int maxMarginBottom = ZERO_OFFSET + getAvailablePanelHeight() ;
			setPanelProgress((startMarginBottom > maxMarginBottom * 0.5f ? 1.0f : 0.0f));
		}
	}
}
