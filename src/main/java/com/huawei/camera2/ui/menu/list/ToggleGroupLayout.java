/*
 * Runs the time-lapse toggle row: an auto button plus interval, duration and pro-menu toggles,
 * with a holder that shows the seek bar of the selected toggle. Clicks and scroll-bar events are
 * posted to the UI thread, where onToggleSelected and onScrollBarShow either put the mapped seek
 * bar into childHolderView or open the external pro menu. The pro menu closes on its own after
 * HIDE_DELAY_MS unless touches keep restarting that countdown on the shared main-thread handler.
 * Call setUiService before the view is attached, because onAttachedToWindow registers the
 * preview-touch and UI-type callbacks only when uiService is set. UI-type changes reorder the
 * children and margins for the ALT_FOLD layout.
 */
package com.huawei.camera2.ui.menu.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.ui.container.ProMenulayout;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarLayout;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarPersistentViewHolder;
import com.huawei.camera2.uiservice.widget.ex.ToggleExpandableView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.shortcut.AltProductUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Toggle group container of time lapse mode
 */

public class ToggleGroupLayout extends LinearLayout implements ToggleExpandableView, OnUiTypeChangedCallback
{
    private static final String REPORT_DURATION_NAME = "duration";
    private static final String REPORT_INTERVAL_NAME = "interval";
    private static final String REPORT_PRO_NAME = "pro";
    /**
     * Top margin in pixels for the effect bar on ALT_FOLD while the scroll bar is hidden,
     * converted once from 82 dp when the class loads.
     */
    private static final int ALT_FOLD_SCROLL_BAR_HIDED_TOP_MARGIN = AppUtil.dpToPixel(82);

    // dp
    private static final int ALT_FOLD_SCROLL_BAR_SHOWN_TOP_MARGIN = AppUtil.dpToPixel(24);
    /**
     * Auto-hide delay for the pro menu; showProMenu, onAutoBtnClicked and each touch-up or cancel
     * on the menu cancel and repost the countdown, so it always counts from the latest
     * interaction.
     */
    private static final long HIDE_DELAY_MS = ConstantValue.TIME_OF_SHOW_TO_DISMISS;

    private static final String TAG = ToggleGroupLayout.class.getSimpleName();
    /**
     * The three toggles are interval, duration and pro menu; addContentView adds the pro-menu
     * toggle once the map holds TOGGLE_COUNT - 1 = 2 entries.
     */
    private static final int TOGGLE_COUNT = 3;
    /**
     * Compared by value in showChildView, which tests getType() == 1 to pick the pro-menu branch.
     */
    private static final int TOGGLE_TYPE_PRO_MENU = 1;

    private static final int TOGGLE_TYPE_SEEK_BAR = 0;
    private LinearLayout childHolderView;
    private EffectBarLayout effectBarLayout;
    private Context context;
    /**
     * Bound to the main looper so the delayed hide runnable runs on the UI thread, where the pro
     * menu views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private IndicatorBar indicatorBar;
    private ToggleWithDotView intervalToggle;

    // Custom listener
    private TimeLapseTipsView.ManualParameterValueChangedListener manualParameterValueChangedListener;
    private ToggleWithDotView proMenuToggle;
    private ProMenulayout proMenulayout;

    // Duration toggle
    private ToggleWithDotView timeKeepToggle;

    private LinearLayout toggleAutoLayout;
    private LinearLayout toggleHolderView;
    private UiServiceImpl uiService;
    private UiType uiType;

    /**
     * Auto btn image view
     */
    private FunctionalImageView btnAuto;

    /**
     * Listeners notified when the auto button state changes
     */
    private List<AutoBtnStateChangedListener> autoBtnStateChangedListeners = new ArrayList<>(10);

    /**
     * Current toggle index
     */
    private int selectedIndex = 0;

    /**
     * Set only by showProMenu and cleared only by hideProMenu; callers check it so that a menu is
     * neither shown twice nor hidden when it is already closed.
     */
    private boolean isProMenuShow = false;

    /**
     * Toggles default position in layout.
     */
    private List<View> defaultTogglesList = new ArrayList<>(10);

    /**
     * Auto button state changed listener.
     */
    private AutoBtnStateChangedListener autoBtnStateChangedListener = mIsActivated -> {
        // Activating auto sets the interval to AUTO and writes a fixed duration value;
        // deactivating sets the interval back to "15" and leaves the duration as it is.
        if (uiService == null)
        {
            Log.error(TAG, "Ui service is null, return.");
            return;
        }
        if (mIsActivated)
        {
            uiService.setFeatureValue(FeatureId.TIME_LAPSE_INTERVAL, "AUTO");
            uiService.setFeatureValue(FeatureId.TIME_LAPSE_DURATION, "\u221e");
        }
        else
        {
            uiService.setFeatureValue(FeatureId.TIME_LAPSE_INTERVAL, "15");
        }
    };
    /**
     * Handed to the UI service through getFeatureValueChangedListener; the noDelay flag is ignored
     * and only the value reaches the tips listener, if one is set.
     */
    private UiServiceInterface.OnFeatureValueChangedListener intervalValueChangedListener =
        (value, noDelay) -> {
            if (manualParameterValueChangedListener != null)
            {
                manualParameterValueChangedListener.onIntervalChanged(value);
            }
        };
    private UiServiceInterface.OnFeatureValueChangedListener durationValueChangedListener =
        (value, bool) -> notifyRecordDurationChanged(value, bool);
    /**
     * Maps each toggle to the seek-bar view shown in childHolderView; the pro-menu toggle maps to
     * null because it opens the external pro menu.
     */
    private Map<ToggleWithDotView, View> viewChildViewMap = new HashMap<>(TOGGLE_COUNT);
    /**
     * Kept in the order addContentView registered the toggles, so selectedIndex is a position in
     * this list and -1 means no toggle.
     */
    private List<ToggleWithDotView> toggleWithDotViews = new ArrayList<>(TOGGLE_COUNT);
    /**
     * Scroll-bar events are moved onto the UI thread before any layout parameters are changed.
     */
    private EffectBarPersistentViewHolder.OnScrollBarShowListener onScrollBarShowListener = featureId ->
        AppUtil.runOnUiThread(this::onScrollBarShow);
    private EffectBarPersistentViewHolder.OnScrollBarHideListener onScrollBarHideListener = featureId ->
        AppUtil.runOnUiThread(this::onScrollBarHide);
    /**
     * A finger down cancels the pending hide so the menu stays open while touched; up or cancel
     * restarts the countdown, except in screen-reader mode where the menu waits for another hide
     * path.
     */
    private ProMenulayout.ProMenuTouchListener proMenuTouchListener = new ProMenulayout.ProMenuTouchListener()
    {
        @Override
        public void onTouch(MotionEvent event)
        {
            if (event == null)
            {
                return;
            }
            int action = event.getActionMasked();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(hideProMenuDelayed);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(hideProMenuDelayed);
                    if (!AppUtil.isInScreenReadMode())
                    {
                        handler.postDelayed(hideProMenuDelayed, HIDE_DELAY_MS);
                    }
                    break;
                default:
            }
        }
    };
    private Runnable hideProMenuDelayed = this::runHideProMenuDelayed;
    /**
     * Touches that come from the toggle row leave the pro menu open; any other preview touch
     * closes it. It always returns false, so the preview still gets the event.
     */
    private View.OnTouchListener previewTouchListener = (v, event) ->
    {
        Log.debug(TAG, "Preview touch listener run, isProMenuShow: " + isProMenuShow);
        if (v == toggleHolderView)
        {
            return false;
        }
        if (isProMenuShow)
        {
            hideProMenu();
        }
        return false;
    };
    /**
     * Non-toggle views are rejected before the click vibration; the selection itself is posted to
     * the UI thread.
     */
    private View.OnClickListener toggleOnClickListener = view ->
    {
        if (!(view instanceof ToggleWithDotView))
        {
            Log.error(TAG, "Clicked view is not ToggleButtonWithDotView");
            return;
        }
        VibrateUtil.doClick();
        AppUtil.runOnUiThread(() -> onToggleSelected(view));
    };

    public ToggleGroupLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public ToggleGroupLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ToggleGroupLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Cancels the pending runnable as well, so a delayed hide cannot fire again after the menu has
     * been closed by another path.
     */
    private void hideProMenu()
    {
        if (proMenulayout == null)
        {
            Log.error(TAG, "pro menu layout is null");
            return;
        }
        Log.debug(TAG, "hide pro menu");
        proMenulayout.hideProMenu();
        proMenulayout.setTimeLapseProMenuShowing(false);
        isProMenuShow = false;
        handler.removeCallbacks(hideProMenuDelayed);
    }

    /**
     * Inflate external layout
     */
    private void inflateExternalLayout()
    {
        AppUtil.runOnUiThread(this::inflateExternalLayoutAsync);
    }

    /**
     * Returns early once the pro menu is found, so the listeners are not added twice; if the
     * lookup fails, proMenulayout stays null and a later call looks again.
     */
    private void inflateExternalLayoutAsync()
    {
        if (proMenulayout != null)
        {
            return;
        }

        Log.debug(TAG, "Get pro menu layout and effect bar layout.");

        // Init pro menu layout
        proMenulayout =  ((Activity) context).findViewById(R.id.pro_menu_layout);
        if (proMenulayout == null)
        {
            Log.error(TAG, "inflate pro menu layout failed.");
        }
        if (proMenulayout != null)
        {
            proMenulayout.addTouchListener(proMenuTouchListener);
        }

        // Init effect bar layout
        if (context instanceof Activity)
        {
            effectBarLayout = ((Activity) context).findViewById(R.id.effect_bar_layout);
        }
        if (effectBarLayout != null)
        {
            // Both listeners are keyed by the manual-parameter feature, so only that feature's
            // scroll bar moves the indicator and effect bars.
            effectBarLayout.addScrollBarShowListener(FeatureId.TIME_LAPSE_MANUAL_PARAMETER, onScrollBarShowListener);
            effectBarLayout.addScrollBarHideListener(FeatureId.TIME_LAPSE_MANUAL_PARAMETER, onScrollBarHideListener);
        }
        else
        {
            Log.error(TAG, "inflate effect bar layout failed.");
        }
    }

    /**
     * Passes a changed record duration to the manual parameter listener.
     *
     * @param value the new duration
     * @param noDelay whether the change applies at once
     */
    public void notifyRecordDurationChanged(String value, boolean noDelay)
    {
        if (manualParameterValueChangedListener != null)
        {
            manualParameterValueChangedListener.onRecordDurationChanged(value);
        }
    }

    /**
     * Passes a changed interval to the manual parameter listener.
     *
     * @param value the new interval
     * @param noDelay whether the change applies at once
     */
    public void notifyIntervalChanged(String value, boolean noDelay)
    {
        // Goes through the same listener the UI service gets, so direct calls and service
        // callbacks forward in the same way.
        intervalValueChangedListener.onValueChanged(value, noDelay);
    }

    /**
     * Handles a click on one of the toggles.
     *
     * @param view the clicked toggle
     */
    public void onToggleClicked(View view)
    {
        toggleOnClickListener.onClick(view);
    }

    /**
     * Undoes onScrollBarShow: shows the indicator bar again and restores the effect bar margins,
     * looking up either view lazily if it was not found yet.
     */
    void onScrollBarHide()
    {
        Log.debug(TAG, "On scroll bar hide.");
        if (indicatorBar == null)
        {
            indicatorBar = ((Activity) context).findViewById(R.id.mode_indicator_bar);
        }
        if (indicatorBar != null)
        {
            indicatorBar.setVisibility(View.VISIBLE);
        }

        if (effectBarLayout == null)
        {
            effectBarLayout = ((Activity) context).findViewById(R.id.effect_bar_layout);
        }
        if (effectBarLayout != null)
        {
            // The cast requires the effect bar's parent to use RelativeLayout parameters; the
            // changed parameters only take effect through the setLayoutParams call below.
            RelativeLayout.LayoutParams barParams =
                (RelativeLayout.LayoutParams) effectBarLayout.getLayoutParams();
            // Reset effect bar margins
            if (uiType == UiType.ALT_FOLD)
            {
                // On ALT_FOLD the whole margin set is replaced, for example (0, 82 dp in pixels,
                // 0, 0); other UI types only clear the negative bottom margin set when the bar was
                // shown.
                barParams.setMargins(0, ALT_FOLD_SCROLL_BAR_HIDED_TOP_MARGIN, 0, 0);
            }
            else
            {
                barParams.bottomMargin = 0;
            }
            effectBarLayout.setLayoutParams(barParams);
        }

        // If pro menu is showing, hide pro menu.
        if (isProMenuShow)
        {
            hideProMenu();
        }
    }

    /**
     * Shows the toggle row, shifts the bars when the device case needs it, then restores what
     * belonged to the selected toggle: the pro menu or its seek bar.
     */
    private void onScrollBarShow()
    {
        Log.debug(TAG, "On scroll bar show, selected index: " + selectedIndex);
        showToggleHolderView();

        // The bars are shifted on devices that are not full-display foldables, and also on those
        // that are folded or in split-screen.
        if (!ProductTypeUtil.isFoldProductWithFullDisp()  || AltProductUtil.isAltaFolded()
            || AltProductUtil.isSplitScreenFlag())
        {
            // Hide the indicator bar and shift the effect bar.
            if (indicatorBar == null)
            {
                indicatorBar = ((Activity) context).findViewById(R.id.mode_indicator_bar);
            }
            if (indicatorBar != null)
            {
                indicatorBar.setVisibility(View.GONE);
            }

            if (effectBarLayout == null)
            {
                effectBarLayout = ((Activity) context).findViewById(R.id.effect_bar_layout);
            }
            if (effectBarLayout != null)
            {
                RelativeLayout.LayoutParams barParams =
                    (RelativeLayout.LayoutParams) effectBarLayout.getLayoutParams();
                // On ALT_FOLD this gives margins (0, 24 dp in pixels, 0, 0); otherwise (0, 0, 0,
                // -h), where h is the mode switcher height, for example -200 for a 200 px
                // switcher.
                barParams.setMargins(0, uiType == UiType.ALT_FOLD ? ALT_FOLD_SCROLL_BAR_SHOWN_TOP_MARGIN : 0, 0,
                    uiType == UiType.ALT_FOLD ? 0 : -DevkitUiUtil.getModeSwitcherHeight(context));
                effectBarLayout.setLayoutParams(barParams);
            }
        }

        // With no valid selection, for example before any toggle is registered and the list is
        // empty, only the row and bar changes apply.
        if (selectedIndex < 0 || selectedIndex >= toggleWithDotViews.size())
        {
            return;
        }

        // Show/Hide pro menu.
        if (toggleWithDotViews.get(selectedIndex) == proMenuToggle)
        {
            if (childHolderView != null)
            {
                childHolderView.setVisibility(View.GONE);
            }
            showProMenu();
            proMenuToggle.showDotView();
        }
        else
        {
            // If pro menu is showing, hide pro menu.
            if (isProMenuShow)
            {
                hideProMenu();
            }

            // Show the child view of the selected toggle.
            if (childHolderView != null)
            {
                childHolderView.removeAllViews();
                ToggleWithDotView curToggle;
                // Index 0 is taken as the interval toggle and any other non-pro index as the
                // duration toggle, so this depends on the order in which addContentView registered
                // them.
                if (selectedIndex == 0)
                {
                    curToggle = intervalToggle;
                }
                else
                {
                    curToggle = timeKeepToggle;
                }
                // removeAllViews above detaches the previous seek bar first, so the view added
                // here is the only child of the holder.
                childHolderView.addView(viewChildViewMap.get(curToggle));
                curToggle.showDotView();
                childHolderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks the flag again because the menu may already have been closed by a touch, a toggle
     * change or detachment before the delay ran.
     */
    void runHideProMenuDelayed()
    {
        Log.debug(TAG, "Hide pro menu runnable run, isProMenuShow: " + isProMenuShow);
        if (isProMenuShow)
        {
            hideProMenu();
        }
    }

    /**
     * Toggle selected listener. Set selected/unselected states and set childview to ChildHolderView.
     *
     * @param toggleWithDotView selected toggle
     */
    private void onToggleSelected(View toggleWithDotView)
    {
        // Clears the dot on the previous toggle before the new one is marked; indexOf gives -1 for
        // a view outside the list, which later range checks skip.
        if (selectedIndex >= 0 && selectedIndex < toggleWithDotViews.size())
        {
            ToggleWithDotView lastSelectedToggle = toggleWithDotViews.get(selectedIndex);
            lastSelectedToggle.hideDotView();
        }

        ToggleWithDotView toggle = (ToggleWithDotView) toggleWithDotView;
        toggle.showDotView();
        selectedIndex = toggleWithDotViews.indexOf(toggle);
        showChildView(toggle);
    }

    /**
     * Passes a touch on the preview to the pro menu's touch handling, which restarts its auto-hide
     * countdown; the touch is not consumed.
     *
     * @param layout the toggle group layout
     * @param view the touched view
     * @param event the touch event
     * @return false, so the touch goes on to the view
     */
    public static boolean onPreviewTouch(ToggleGroupLayout layout, View view, MotionEvent event) {
        layout.proMenuTouchListener.onTouch(event);
        return false;
    }

    /**
     * Restarts the pro-menu countdown first, so using auto keeps an open menu visible, then flips
     * the state by notifying with the negation of the current activated flag.
     */
    public void onAutoBtnClicked()
    {
        handler.removeCallbacks(hideProMenuDelayed);
        if (!AppUtil.isInScreenReadMode())
        {
            handler.postDelayed(hideProMenuDelayed, HIDE_DELAY_MS);
        }
        if (btnAuto == null)
        {
            Log.error(TAG, "Auto btn is null, return");
            return;
        }
        notifyAutoBtnStateChanged(!btnAuto.isActivated());
        updateAutoButton();
    }

    /**
     * Click handler on the whole auto layout; the vibration happens at once and the state change
     * is posted to the UI thread.
     */
    private void onAutoLayoutClicked(View view)
    {
        VibrateUtil.doClick();
        AppUtil.runOnUiThread(() ->
        {
            onAutoBtnClicked();
        });
    }

    /**
     * Finds the toggle row after inflation and records its children in inflated order, which
     * onUiType later uses to reorder them; if the row or auto layout is missing, it returns before
     * btnAuto or childHolderView are set.
     */
    private void setupToggleViews()
    {
        super.onFinishInflate();
        toggleHolderView = findViewById(R.id.toggle_holder_layout);
        if (toggleHolderView == null)
        {
            Log.error(TAG, "inflate toggle holder view failed.");
            return;
        }
        defaultTogglesList = UiUtil.getLayoutDefaultChildrenList(toggleHolderView);

        // Init auto toggle layout
        toggleAutoLayout = toggleHolderView.findViewById(R.id.toggle_auto_layout);
        if (toggleAutoLayout == null)
        {
            Log.error(TAG, "inflate toggle auto layout failed.");
            return;
        }
        btnAuto = toggleAutoLayout.findViewById(R.id.toggle_auto);
        updateAutoButton();
        toggleAutoLayout.setOnClickListener(this::onAutoLayoutClicked);

        // Init child holder view
        childHolderView = findViewById(R.id.toggle_child_holder_view);
    }

    /**
     * Changes only INVISIBLE to VISIBLE; a row that is GONE stays hidden.
     */
    void showToggleHolderViewNow()
    {
        if (toggleHolderView != null && toggleHolderView.getVisibility() == View.INVISIBLE)
        {
            toggleHolderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set auto button activated state.
     *
     * @param activated Auto button activates status.
     */
    private void updateAutoButtonStateNow(boolean activated)
    {
        // Does nothing when the state is unchanged and, unlike notifyAutoBtnStateChanged, does not
        // tell any listener, so feature values are not written again.
        if (btnAuto == null || activated == btnAuto.isActivated())
        {
            return;
        }
        btnAuto.setActivated(activated);
        updateAutoButton();
    }

    /**
     * Uses INVISIBLE rather than GONE so the row keeps its space, which matches the check in
     * showToggleHolderViewNow.
     */
    private void hideToggleHolderViewNow()
    {
        if (toggleHolderView != null && toggleHolderView.getVisibility() == View.VISIBLE)
        {
            toggleHolderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Notify activated state to listeners and change auto button.
     *
     * @param activated Auto button activates status.
     */
    private void notifyAutoBtnStateChanged(boolean activated)
    {
        // Notify activated state to listeners.
        autoBtnStateChangedListener.onStateChanged(activated);
        // The built-in listener writes feature values before the registered listeners are told,
        // and the button image is updated last.
        for (AutoBtnStateChangedListener listener : autoBtnStateChangedListeners)
        {
            listener.onStateChanged(activated);
        }
        if (btnAuto != null)
        {
            btnAuto.setActivated(activated);
            updateAutoButton();
        }
        Log.debug(TAG, "Auto btn clicked, is activated: " + activated);
    }

    /**
     * Rebuilds the children so that on ALT_FOLD the toggle row comes first and the child holder
     * second; every other UI type uses the reverse order.
     */
    private void refreshToggleGroupLayout()
    {
        removeAllViews();
        addView(uiType == UiType.ALT_FOLD ? toggleHolderView : childHolderView);
        addView(uiType == UiType.ALT_FOLD ? childHolderView : toggleHolderView);
    }

    /**
     * Reports the click first; a pro-menu toggle empties and hides the child holder and opens the
     * menu only when it is closed, so a second click does not close it, while a seek-bar toggle
     * closes the menu and shows its mapped view.
     */
    private void showChildView(ToggleWithDotView toggle)
    {
        ReporterWrap.atTimeLapseToggleClicked("com.huawei.camera2.mode.timelapse.TimeLapseProMode",
            toggle.getReportName(), ConstantValue.CAMERA_BACK_ID);
        if (toggle.getType() == 1)
        {
            childHolderView.removeAllViews();
            childHolderView.setVisibility(View.GONE);
            if (!isProMenuShow)
            {
                showProMenu();
            }
        }
        else
        {
            // If pro menu is showing, hide pro menu.
            if (isProMenuShow)
            {
                hideProMenu();
            }
            childHolderView.removeAllViews();
            childHolderView.addView(viewChildViewMap.get(toggle));
            childHolderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Besides showing the menu, it starts the auto-hide countdown unless screen-reader mode is on,
     * where the menu stays open until it is closed elsewhere.
     */
    private void showProMenu()
    {
        if (proMenulayout == null)
        {
            Log.error(TAG, "pro menu layout is null");
            return;
        }
        Log.debug(TAG, "show pro menu");
        proMenulayout.showProMenu();
        proMenulayout.setTimeLapseProMenuShowing(true);
        isProMenuShow = true;
        handler.removeCallbacks(hideProMenuDelayed);
        if (!AppUtil.isInScreenReadMode())
        {
            handler.postDelayed(hideProMenuDelayed, HIDE_DELAY_MS);
        }
    }

    /**
     * Update auto button image resource.
     */
    private void updateAutoButton()
    {
        // Reloads the auto icon and builds the large long-press preview from a drawable chosen by
        // the current activated state, so it has to run after each setActivated call.
        if (btnAuto != null)
        {
            btnAuto.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.hw_shutter_btn_auto));
            Drawable longPressDrawable = btnAuto.isActivated()
                ? AppUtil.getThemeContext().getDrawable(R.drawable.combination_toggle_auto_altitude_selected)
                : getResources().getDrawable(R.drawable.combination_toggle_auto_altitude_unselected);
            SuitableAgingInfo autoButton = new SuitableAgingInfo(getContext(), toggleAutoLayout,
                longPressDrawable, null, null).setChangeColor(false);
            SuitableAgingUtil.showLargeAtLongPress(autoButton);
        }
    }

    /**
     * Views lacking either auto image are left alone; otherwise the two images swap order and the
     * icon's toggle_of_hos_margin_top spacing goes on top for ALT_FOLD and at the bottom
     * otherwise.
     */
    private void updateToggleDotViewLayout(ViewGroup toggleView)
    {
        if (toggleView == null)
        {
            return;
        }
        View svgView = toggleView.findViewById(R.id.toggle_auto);
        View pngView = toggleView.findViewById(R.id.toggle_auto_png);
        if (pngView == null || svgView == null)
        {
            return;
        }
        toggleView.removeAllViews();
        // Order the two images according to the ui type.
        toggleView.addView((uiType == UiType.ALT_FOLD) ? pngView : svgView);
        toggleView.addView((uiType == UiType.ALT_FOLD) ? svgView : pngView);
        ViewGroup.LayoutParams lp = svgView.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams)
        {
            ((LinearLayout.LayoutParams) lp).setMargins(0,
                uiType == UiType.ALT_FOLD ? AppUtil.getDimensionPixelSize(R.dimen.toggle_of_hos_margin_top) : 0, 0,
                uiType != UiType.ALT_FOLD ? AppUtil.getDimensionPixelSize(R.dimen.toggle_of_hos_margin_top) : 0);
        }
    }

    /**
     * The toggle_text_margin_end spacing moves between two layouts: the end layout gets it on
     * ALT_FOLD and the duration layout gets it otherwise, and the other one gets 0; then each of
     * the four toggles reorders its images.
     */
    private void updateToggleDotViews()
    {
        LinearLayout toggle1Layout = toggleHolderView.findViewById(R.id.toggle_end_layout);
        ViewGroup.LayoutParams toggle1LayoutParams = toggle1Layout.getLayoutParams();
        if (toggle1LayoutParams instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams) toggle1LayoutParams)
                .setMarginEnd(uiType == UiType.ALT_FOLD
                    ? AppUtil.getDimensionPixelSize(R.dimen.toggle_text_margin_end) : 0);
        }

        LinearLayout toggle2Layout = toggleHolderView.findViewById(R.id.toggle_duration_layout);
        ViewGroup.LayoutParams toggle2LayoutParams = toggle2Layout.getLayoutParams();
        if (toggle2LayoutParams instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams) toggle2LayoutParams)
                .setMarginEnd(uiType == UiType.ALT_FOLD
                    ? 0 : AppUtil.getDimensionPixelSize(R.dimen.toggle_text_margin_end));
        }
        updateToggleDotViewLayout(toggleAutoLayout);
        updateToggleDotViewLayout(timeKeepToggle);
        updateToggleDotViewLayout(intervalToggle);
        updateToggleDotViewLayout(proMenuToggle);
    }

    /**
     * Add auto button state changed listener.
     */
    public void addAutoBtnStateChangedListener(AutoBtnStateChangedListener listener)
    {
        // A listener already in the list is ignored, so each one is notified at most once per
        // change.
        if (!autoBtnStateChangedListeners.contains(listener))
        {
            autoBtnStateChangedListeners.add(listener);
        }
    }

    /**
     * Called when added sub view.
     */
    @Override
    public void addContentView(View view, final View childViewToHolder, final FeatureId id)
    {
        // Each seek-bar toggle is set up only the first time its feature arrives; the pro-menu
        // toggle follows once both are mapped.
        if (!(view instanceof ScrollBarToggle))
        {
            return;
        }
        // Create interval toggle here
        if (id == FeatureId.TIME_LAPSE_INTERVAL && intervalToggle == null)
        {
            if (toggleHolderView == null)
            {
                return;
            }
            intervalToggle = toggleHolderView.findViewById(R.id.toggle_interval);
            intervalToggle.setType(TOGGLE_TYPE_SEEK_BAR);
            ScrollBarToggle intervalToggleView = (ScrollBarToggle) view;
            intervalToggle.setToggleIcon(intervalToggleView.getIcon());
            intervalToggle.setOnClickListener(toggleOnClickListener);
            intervalToggle.setContentDescription(AppUtil.getString(R.string.btn_description_time_lapse_interval));
            intervalToggle.setReportName(REPORT_INTERVAL_NAME);
            // Put the seek bar into holder map
            viewChildViewMap.put(intervalToggle, childViewToHolder);
            // Put interval toggle into holder list
            toggleWithDotViews.add(intervalToggle);
            SuitableAgingInfo mainSuitableAgingInfo = new SuitableAgingInfo(
                getContext(), intervalToggle, intervalToggleView.getIcon(), null, null);
            SuitableAgingUtil.showLargeAtLongPress(mainSuitableAgingInfo);
        }
        // Create duration toggle here
        if (id == FeatureId.TIME_LAPSE_DURATION && timeKeepToggle == null)
        {
            if (toggleHolderView == null)
            {
                return;
            }
            timeKeepToggle = toggleHolderView.findViewById(R.id.toggle_duration);
            timeKeepToggle.setType(TOGGLE_TYPE_SEEK_BAR);
            ScrollBarToggle durationToggleView = (ScrollBarToggle) view;
            timeKeepToggle.setToggleIcon(durationToggleView.getIcon());
            timeKeepToggle.setOnClickListener(toggleOnClickListener);
            // Put the seek bar into holder map
            viewChildViewMap.put(timeKeepToggle, childViewToHolder);
            timeKeepToggle.setContentDescription(AppUtil.getString(R.string.btn_description_time_lapse_duration));
            timeKeepToggle.setReportName(REPORT_DURATION_NAME);
            // Put duration toggle into holder list
            toggleWithDotViews.add(timeKeepToggle);
            SuitableAgingInfo mainSuitableAgingInfo = new SuitableAgingInfo(
                getContext(), timeKeepToggle, durationToggleView.getIcon(), null, null);
            SuitableAgingUtil.showLargeAtLongPress(mainSuitableAgingInfo);
        }
        // Put pro menu toggle
        if (viewChildViewMap.keySet().size() == TOGGLE_COUNT - 1 && proMenuToggle == null)
        {
            if (toggleHolderView == null)
            {
                return;
            }
            proMenuToggle = toggleHolderView.findViewById(R.id.toggle_pro_menu);
            proMenuToggle.setType(TOGGLE_TYPE_PRO_MENU);
            proMenuToggle.setToggleIcon(context.getDrawable(R.drawable.hw_shutter_btn_parameter));
            proMenuToggle.setOnClickListener(toggleOnClickListener);
            proMenuToggle.setContentDescription(AppUtil.getString(R.string.manual_pro_content_desc));
            proMenuToggle.setReportName(REPORT_PRO_NAME);
            // Pro menu toggle has no child view
            viewChildViewMap.put(proMenuToggle, null);
            // Put pro menu toggle into holder list
            toggleWithDotViews.add(proMenuToggle);
            SuitableAgingInfo mainSuitableAgingInfo = new SuitableAgingInfo(
                getContext(), proMenuToggle, context.getDrawable(R.drawable.hw_shutter_btn_parameter), null, null);
            SuitableAgingUtil.showLargeAtLongPress(mainSuitableAgingInfo);
        }
    }

    /**
     * Only interval and duration have listeners; any other feature id gets null.
     */
    public UiServiceInterface.OnFeatureValueChangedListener getFeatureValueChangedListener(FeatureId id)
    {
        if (id == FeatureId.TIME_LAPSE_INTERVAL)
        {
            return intervalValueChangedListener;
        }
        else if (id == FeatureId.TIME_LAPSE_DURATION)
        {
            return durationValueChangedListener;
        }
        Log.debug(TAG, "featureId is " + id);
        return null;
    }

    /**
     * Hide time lapse toggles layout.
     */
    public void hideToggleHolderView()
    {
        AppUtil.runOnUiThread(this::hideToggleHolderViewNow);
    }

    @Override
    protected void onAttachedToWindow()
    {
        Log.debug(TAG, "On attach to window.");
        super.onAttachedToWindow();
        // Registration depends on setUiService having been called before attachment; otherwise no
        // preview touches or UI-type changes reach this view.
        if (uiService != null)
        {
            // Add preview touch listener to hide pro menu if it is showing.
            uiService.addPreviewTouchListener(previewTouchListener, TouchEventRank.TimeLapseToggleGroup);
            uiService.addUiTypeCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        Log.debug(TAG, "On detached from window.");
        super.onDetachedFromWindow();
        // Cancels the pending hide and closes an open menu so that nothing runs on the detached
        // view; it then removes the same callbacks added on attach.
        if (handler != null)
        {
            handler.removeCallbacks(hideProMenuDelayed);
        }
        // If pro menu is showing, hide pro menu.
        if (isProMenuShow)
        {
            hideProMenu();
        }
        if (uiService != null)
        {
            uiService.removePreviewTouchListener(previewTouchListener);
            uiService.removeUiTypeCallback(this);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Setup is posted rather than run inline, so the child view fields stay null until it runs
        // on the UI thread.
        AppUtil.runOnUiThread(this::setupToggleViews);
    }

    @Override
    public void onUiType(UiType uiType, boolean isOtherViewTransform)
    {
        // uiType is stored before the helpers run because each of them reads the field to pick its
        // ALT_FOLD or default order.
        this.uiType = uiType;
        refreshToggleGroupLayout();
        UiUtil.refreshLayoutChildrenOrder(toggleHolderView, defaultTogglesList, this.uiType);
        updateToggleDotViews();
    }

    /**
     * Remove auto button state changed listener.
     *
     * @param listener Called when auto button click action is performed.
     */
    public void removeAutoBtnStateChangedListener(AutoBtnStateChangedListener listener)
    {
        autoBtnStateChangedListeners.remove(listener);
    }

    /**
     * Set time lapse tips view listener.
     *
     * @param listener Called when duration or interval is changed.
     */
    public void setManualParameterValueChangedListener(TimeLapseTipsView.ManualParameterValueChangedListener listener)
    {
        this.manualParameterValueChangedListener = listener;
    }

    /**
     * Dereferences the argument at once; the external pro menu and effect bar are looked up only
     * after the effect bar container is reported ready.
     */
    public void setUiService(UiServiceImpl uiService)
    {
        this.uiService = uiService;
        this.uiService.getUiLayoutManager().addContainerGotCallback(Location.EFFECT_BAR,
            container -> ToggleGroupLayout.this.inflateExternalLayout());
    }

    /**
     * Show time lapse toggles view layouts.
     */
    public void showToggleHolderView()
    {
        AppUtil.runOnUiThread(this::showToggleHolderViewNow);
    }

    /**
     * Update auto button state.
     *
     * @param activated Auto button activates status.
     */
    public void updateAutoButtonState(boolean activated)
    {
        // Posts the change to the UI thread; listeners are not notified, only the button itself
        // changes.
        AppUtil.runOnUiThread(() -> updateAutoButtonStateNow(activated));
    }

    /**
     * Auto button state changed listener.
     */
    public interface AutoBtnStateChangedListener
    {
        /**
         * Notified when activated changed.
         *
         * @param activated activated
         */
        void onStateChanged(boolean activated);
    }

    /**
     * Static form of hideToggleHolderViewNow, called by the dispatch runnables.
     */
    public static void hideToggleHolderViewNow(ToggleGroupLayout target) {
        // Calls the private instance method directly, without the posting to the UI thread that
        // hideToggleHolderView does.
        target.hideToggleHolderViewNow();
    }
}
