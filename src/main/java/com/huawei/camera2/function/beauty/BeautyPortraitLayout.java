/*
 * Runs a beauty settings panel with five categories: skin, face, a row of color options, thin
 * body, and a toggle item of type 4. The user picks a category and then adjusts it with a seek bar
 * or the color row. The constructor inflates the views, creates three PortraitRangeValueScrollBar
 * instances and registers five BeautyItem entries in an ItemList, each tying a category type to
 * its container, bar and arrow. Clicks write the chosen type into the shared BeautyLevelState and
 * post a DispatchRunnable to the main thread. refreshSelection reads that type back to load bar
 * values and move the arrows. updateLayoutOptions builds the color row and fills visibleItems,
 * which applyOrientation and onUiType iterate, so before it runs those two have no category
 * containers to rotate or move. The supported flag switches the toggle between an on/off mode
 * driven by the config step and a reset mode driven by hdrController.
 */
package com.huawei.camera2.function.beauty;

import android.content.Context;
import android.util.LayoutDirection;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beauty.BeautyLevelState;
import app.beauty.DispatchRunnable;
import app.beauty.FeatureViewUtil;
import com.huawei.camera.controller.ViewDispatchRunnable;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import app.mode22.TypefaceUtil;
import layout.SeekBarLayoutHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as a ScrollBarInterface, reporting its own visibility to a listener, and as an
 * OnUiTypeChangedCallback that rearranges its child rows for the ALT_FOLD layout.
 */
public final class BeautyPortraitLayout extends LinearLayout implements View.OnClickListener, ScrollBarInterface, OnUiTypeChangedCallback {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Receives a shown or hidden call from setVisibility on every visibility change, so it has to
     * be set before the panel is shown or hidden.
     */
    private OnScrollBarChangedListener scrollBarListener;
    /**
     * When true the toggle works as a reset button: its label and drawable stay fixed, a click
     * restores hdrController's default state, and the category icons stay enabled whatever the
     * beauty state is.
     */
    private boolean supported;
    Context context;
    BeautyLevelState beautyConfig;
    FunctionEnvironmentInterface functionEnv;
    /**
     * Holds the same BeautyOperator as valueListener; this name is used for default-state queries
     * and updates, the other for value notifications.
     */
    private BeautyOperator hdrController;
    BeautyOperator valueListener;

    UiType uiType;
    /**
     * Maps each color option's index to its wrapper layout. Key -1 is the leading
     * FunctionalImageView option and keys 0 to 7 are color icons; levels of 0 leave gaps.
     */
    private SparseArray<RelativeLayout> optionLayouts = new SparseArray<>();
    private ItemList itemList = new ItemList();

    /**
     * Holds the BeautyItems whose type was supported at the last layoutItems call, in ItemList
     * order. It stays empty until updateLayoutOptions has run.
     */
    ArrayList visibleItems = new ArrayList(10);
    /**
     * Stays false until a non-empty level array has produced the color row, so a call made while
     * that array is empty is retried on the next call.
     */
    private boolean optionsBuilt = false;
    /**
     * Chooses the black or the white animation files in updateBeautyToggle; it is updated by the
     * sticky background event.
     */
    private boolean antiColorBackground = false;
    /**
     * Set during layoutItems when the type 4 item is supported. updateBeautyToggle uses it to skip
     * enabled-state changes when asked to.
     */
    private boolean portraitItemVisible = false;
    private LinearLayout barLayout;
    private LinearLayout bottomLayout;
    private FrameLayout scrollBarContainer;
    private LinearLayout portraitEffectLayout;
    private ImageView faceIcon;
    TextView faceLabel;
    private ImageView bodyIcon;
    TextView bodyLabel;
    private ImageView thinBodyIcon;
    TextView thinBodyLabel;
    private ImageView skinIcon;
    private TextView skinLabel;
    private LottieShadowView toggleAnimation;
    private TextView toggleLabel;
    private RelativeLayout hdrLayout;
    private RelativeLayout skinLayout;
    private RelativeLayout skinArrowLayout;
    private RelativeLayout faceLayout;
    private RelativeLayout faceArrowLayout;
    private RelativeLayout bodyLayout;
    private RelativeLayout bodyArrowLayout;
    private RelativeLayout thinBodyLayout;
    private RelativeLayout thinBodyArrowLayout;
    private RotateRelativeLayout toggleLayout;
    private LinearLayout optionsLayout;
    private PortraitRangeValueScrollBar skinBar;
    private PortraitRangeValueScrollBar faceBar;
    private PortraitRangeValueScrollBar thinBodyBar;
    private View toggleArrow;
    private TipsPlatformService tipsService;
    /**
     * Handles taps on the color options built in updateLayoutOptions. It marks exactly the tapped
     * option as selected and checked, and all others as clickable.
     */
    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            int viewId  = view.getId();
            BeautyPortraitLayout layout  = BeautyPortraitLayout.this;
            // Iterates over the map's entries rather than over keys, because the keys are sparse
            // and can include -1.
            int    count    = layout.optionLayouts.size();
            VibrateUtil.doMaterialSelectVibrator();
            // Stays 0 if the tapped view matches no option; otherwise it becomes that option's
            // key, which is -1 for the leading option.
            int value = 0;
            for (int i = 0; i < count; i++) {
                int viewIndex = layout.optionLayouts.keyAt(i);
                RelativeLayout option   = layout.optionLayouts.get(viewIndex);
                View optionChild = option.getChildAt(0);
                if (option.getId() == viewId) {
                    value = viewIndex;
                    optionChild.setSelected(true);
                    AccessibilityUtil.changeCheckedAccessibility(optionChild, true);
                    // A selected option loses its click action for accessibility, so screen
                    // readers do not offer to activate it again.
                    AccessibilityUtil.removeClickAccessibility(option);
                } else {
                    optionChild.setSelected(false);
                    AccessibilityUtil.changeCheckedAccessibility(optionChild, false);
                    AccessibilityUtil.addClickAccessibility(option);
                }
            }
            // Reports the key under type 2, the category whose bar view is the color row. For
            // example, tapping the third created option with key 1 sends (2, 1).
            layout.valueListener.onValueChanged(2, value);

            // Re-checks the toggle after a color change. In on/off mode, resetHdr can switch
            // beauty off when every value is back at its default.
            if (layout.supported || value == -1) {
                BeautyPortraitLayout.resetHdr(layout);
            }
        }
    };

    /**
     * Keeps the BeautyItems in registration order. The constructor adds them as types 4, 0, 1, 2,
     * 3, and that order decides which type layoutItems selects first.
     */
    public final class ItemList {
        private ArrayList items = new ArrayList(10);

        public final void addItem(BeautyItem item) {
            this.items.add(item);
        }

        /**
         * For each item, shows its bar and arrow only when its type equals the config's current
         * type, so only one seek bar in the shared container stays visible.
         */
        public final void refreshItems() {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ((BeautyItem) iterator.next()).updateArrowVisibility();
            }
        }

        /**
         * Applies support flags to every item, collects the supported ones into visibleItems and a
         * type list, then makes the first supported type current. For example, if type 4 is
         * unsupported and the others are supported, the list is [0, 1, 2, 3] and type 0 becomes
         * current.
         */
        public final void layoutItems() {
            ArrayList<Integer> arrayList = new ArrayList(10);
            BeautyPortraitLayout.this.visibleItems.clear();
            BeautyPortraitLayout.this.portraitItemVisible = false;
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                BeautyItem beautyItem = (BeautyItem) iterator.next();
                if (beautyItem.updateVisibility()) {
                    arrayList.add(beautyItem.type);
                    BeautyPortraitLayout.this.visibleItems.add(beautyItem);
                    if (beautyItem.type == 4) {
                        BeautyPortraitLayout.this.portraitItemVisible = true;
                    }
                }
            }
            // When no type is supported, nothing further changes: the config type keeps its old
            // value and no margin task is posted.
            if (arrayList.size() > 0) {
                if (BeautyPortraitLayout.this.portraitItemVisible) {
                    // In reset mode the toggle shows on when the controller is not in its default
                    // state. In on/off mode it follows step 1 and plays the animation.
                    if (BeautyPortraitLayout.this.supported) {
                        BeautyPortraitLayout.this.updateBeautyToggle(!BeautyPortraitLayout.this.hdrController.isDefaultState(), false, false, false);
                    } else {
                        BeautyPortraitLayout.this.updateBeautyToggle(BeautyPortraitLayout.this.beautyConfig.getStep() == 1, false, true, false);
                    }
                    // Runs on every layout pass, so a category the user picked earlier is replaced
                    // by the first supported type, which is 4 when the toggle item is supported.
                    BeautyPortraitLayout.this.beautyConfig.setType(arrayList.get(0).intValue());
                } else {
                    BeautyPortraitLayout.this.beautyConfig.setType(arrayList.get(0).intValue());
                    // Without the toggle item nothing can switch beauty off, so the category icons
                    // and labels are enabled outright.
                    BeautyPortraitLayout.this.updateEnabledState(true);
                }
                Log.debug("a", "averageLayout");
                // Margins are adjusted in a task posted to the main thread, after the visibility
                // changes above.
                HandlerThreadUtil.runOnMainThread(new BeautyItemMarginTask(BeautyPortraitLayout.this));
            }
        }
    }

    /**
     * Ties a category type to its views. The container is shown or hidden according to support,
     * and the optional bar and arrow follow the current selection. The content layout is what
     * applyOrientation rotates; the type 4 item has only a container.
     */
    public static final class BeautyItem {
        private View arrowView;
        private BeautyLevelState beautyConfig;
        private ViewGroup contentLayout;
        private ViewGroup container;
        private View barView;
        int type;

        public BeautyItem(BeautyLevelState beautyLevelState) {
            this.beautyConfig = beautyLevelState;
        }

        public final ViewGroup getContainer() {
            return this.container;
        }

        public final ViewGroup getContentLayout() {
            return this.contentLayout;
        }

        public final void setType(int type) {
            this.type = type;
        }

        public final void setBarView(LinearLayout linearLayout) {
            this.barView = linearLayout;
        }

        public final void setContainer(RelativeLayout relativeLayout) {
            this.container = relativeLayout;
        }

        public final void setContentLayout(RelativeLayout relativeLayout) {
            this.contentLayout = relativeLayout;
        }

        /**
         * Returns null and logs when the view is null. Otherwise it themes an ImageView arrow and
         * returns this item so the call can feed straight into addItem.
         */
        public final BeautyItem withArrow(View view) {
            if (view == null) {
                Log.error("a", "arrowView is null");
                return null;
            }
            this.arrowView = view;
            if (view instanceof ImageView) {
                FeatureViewUtil.setImageDrawableFromTheme(2131231767, (ImageView) view);
            }
            return this;
        }

        /**
         * Asks the config whether this type is supported and applies View.VISIBLE (0) or View.GONE
         * (8) to the container and, if present, the bar.
         */
        public final boolean updateVisibility() {
            boolean isSupported = this.beautyConfig.isSupported(this.type);
            int visibility = isSupported ? 0 : 8;
            this.container.setVisibility(visibility);
            if (this.barView != null) {
                this.barView.setVisibility(visibility);
            }
            return isSupported;
        }

        public final void updateArrowVisibility() {
            // Compares this item's type with the config's current type; the bar and the arrow both
            // follow that single comparison.
            boolean selected = this.type == this.beautyConfig.getType();
            if (this.barView != null) {
                this.barView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
            if (this.arrowView != null) {
                this.arrowView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * hdrController and valueListener are both assigned the one operator. The steps must stay in
     * order: views are found after inflation, bars are created before the items that reference
     * them, and refreshItems runs last so that only the current type's bar is visible.
     */
    public BeautyPortraitLayout(@NonNull Context context, @Nullable BeautyOperator beautyOperator, @Nullable BeautyLevelState beautyLevelState, @NonNull FunctionEnvironmentInterface functionEnvironmentInterface, @Nullable TipsPlatformService tipsPlatformService) {
        super(context, null);
        this.context = context;
        this.hdrController = beautyOperator;
        this.valueListener = beautyOperator;
        this.beautyConfig = beautyLevelState;
        this.tipsService = tipsPlatformService;
        this.functionEnv = functionEnvironmentInterface;
        // Inflating with attachToRoot true puts the children directly under this layout, which
        // every findViewById call below relies on.
        LayoutInflater.from(context).inflate(2131558724, this, true);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Forces left-to-right for the whole panel. The portrait effect row sets its own direction
        // in addPortraitScrollBar.
        setLayoutDirection(LayoutDirection.LTR);
        this.barLayout = findViewById(2131361921);
        this.scrollBarContainer = findViewById(2131363214);
        this.bottomLayout = findViewById(2131361922);
        this.optionsLayout = findViewById(2131362715);
        this.hdrLayout = findViewById(2131362716);
        this.toggleLayout = findViewById(2131363185);
        this.toggleArrow = findViewById(2131361920);
        this.toggleAnimation = findViewById(2131362675);
        AccessibilityUtil.addClickAccessibility(this.toggleAnimation);
        this.toggleLabel = findViewById(2131363500);
        this.toggleLabel.setTypeface(TypefaceUtil.getHeavyTypeface());
        this.skinLayout = findViewById(2131362732);
        this.skinArrowLayout = findViewById(2131362728);
        this.skinLabel = findViewById(2131363514);
        this.skinLabel.setTypeface(TypefaceUtil.getHeavyTypeface());
        this.skinIcon = findViewById(2131362694);
        this.faceLayout = findViewById(2131362734);
        this.faceArrowLayout = findViewById(2131362730);
        this.faceIcon = findViewById(2131362697);
        this.faceIcon.setImageDrawable(AppUtil.getThemeContext().getDrawable(2131231582));
        this.faceLabel = findViewById(2131363517);
        this.faceLabel.setTypeface(TypefaceUtil.getHeavyTypeface());
        this.bodyLayout = findViewById(2131362731);
        this.bodyArrowLayout = findViewById(2131362727);
        this.bodyIcon = findViewById(2131362693);
        this.bodyIcon.setImageDrawable(AppUtil.getThemeContext().getDrawable(2131231578));
        this.bodyLabel = findViewById(2131363513);
        this.bodyLabel.setTypeface(TypefaceUtil.getHeavyTypeface());
        this.thinBodyLayout = findViewById(2131362733);
        this.thinBodyArrowLayout = findViewById(2131362729);
        this.thinBodyIcon = findViewById(2131362696);
        this.thinBodyIcon.setImageDrawable(AppUtil.getThemeContext().getDrawable(2131231581));
        this.thinBodyLabel = findViewById(2131363516);
        this.thinBodyLabel.setTypeface(TypefaceUtil.getHeavyTypeface());
        // On the listed product types, the color row gets a fixed width and is anchored at the
        // bottom center of its FrameLayout parent.
        boolean isInfoldAndWithLandscapeFrontCamera = ProductTypeUtil.isLandScapeProduct() || ProductTypeUtil.isOutFoldWithFrontCamera() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera();
        if (!(this.optionsLayout == null || !isInfoldAndWithLandscapeFrontCamera || ((FrameLayout.LayoutParams) this.optionsLayout.getLayoutParams()) == null)) {
            ((FrameLayout.LayoutParams) this.optionsLayout.getLayoutParams()).width = AppUtil.getDimensionPixelSize(2131165365);
            ((FrameLayout.LayoutParams) this.optionsLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.optionsLayout.setLayoutParams((FrameLayout.LayoutParams) this.optionsLayout.getLayoutParams());
        }
        this.portraitEffectLayout = findViewById(2131363068);
        // With thin body enabled, the face icon drawable is replaced; it is loaded from the app
        // context rather than the theme context.
        if (this.beautyConfig.isThinBodyEnabled()) {
            this.faceIcon.setImageDrawable(AppUtil.getContext().getDrawable(2131231463));
        }
        // One value callback and one exit callback are shared by all three bars. Each bar is built
        // with its own type (0, 1 or 3), which tells the callbacks which category is reporting.
        BeautyValueChangedListener valueCallback = new BeautyValueChangedListener(this);
        BeautySlideExitListener stateCallback = new BeautySlideExitListener(this);
        this.skinBar = new PortraitRangeValueScrollBar(context, this.beautyConfig, 0, valueCallback, stateCallback);
        this.faceBar = new PortraitRangeValueScrollBar(context, this.beautyConfig, 1, valueCallback, stateCallback);
        this.thinBodyBar = new PortraitRangeValueScrollBar(context, this.beautyConfig, 3, valueCallback, stateCallback);
        this.skinBar.setEnvironment(this.functionEnv);
        this.faceBar.setEnvironment(this.functionEnv);
        this.thinBodyBar.setEnvironment(this.functionEnv);
        // All three bars are stacked in the same FrameLayout, and updateArrowVisibility leaves
        // only the current one visible.
        this.scrollBarContainer.addView(this.skinBar);
        this.scrollBarContainer.addView(this.faceBar);
        this.scrollBarContainer.addView(this.thinBodyBar);
        // The type 4 item has no bar, arrow or content layout, so refreshItems and
        // applyOrientation leave it alone apart from its container.
        BeautyItem beautyItem = new BeautyItem(this.beautyConfig);
        beautyItem.setType(4);
        beautyItem.setContainer(this.hdrLayout);
        this.itemList.addItem(beautyItem);
        BeautyItem beautyItem2 = new BeautyItem(this.beautyConfig);
        beautyItem2.setType(0);
        beautyItem2.setBarView(this.skinBar);
        beautyItem2.setContainer(this.skinLayout);
        beautyItem2.setContentLayout(this.skinArrowLayout);
        this.itemList.addItem(beautyItem2.withArrow(findViewById(2131361893)));
        BeautyItem beautyItem3 = new BeautyItem(this.beautyConfig);
        beautyItem3.setType(1);
        beautyItem3.setBarView(this.faceBar);
        beautyItem3.setContainer(this.faceLayout);
        beautyItem3.setContentLayout(this.faceArrowLayout);
        this.itemList.addItem(beautyItem3.withArrow(findViewById(2131361895)));
        BeautyItem beautyItem4 = new BeautyItem(this.beautyConfig);
        beautyItem4.setType(2);
        // For type 2 the color row acts as the bar view, so it is shown and hidden exactly like a
        // seek bar.
        beautyItem4.setBarView(this.optionsLayout);
        beautyItem4.setContainer(this.bodyLayout);
        beautyItem4.setContentLayout(this.bodyArrowLayout);
        this.itemList.addItem(beautyItem4.withArrow(findViewById(2131361892)));
        BeautyItem beautyItem5 = new BeautyItem(this.beautyConfig);
        beautyItem5.setType(3);
        beautyItem5.setBarView(this.thinBodyBar);
        beautyItem5.setContainer(this.thinBodyLayout);
        beautyItem5.setContentLayout(this.thinBodyArrowLayout);
        this.itemList.addItem(beautyItem5.withArrow(findViewById(2131361894)));
        // onClick tells these five views apart by comparing the click's view ID with the same
        // resource IDs used to find them here.
        this.toggleLayout.setOnClickListener(this);
        this.skinLayout.setOnClickListener(this);
        this.faceLayout.setOnClickListener(this);
        this.bodyLayout.setOnClickListener(this);
        this.thinBodyLayout.setOnClickListener(this);
        this.itemList.refreshItems();
        this.beautyConfig.getType();
        setupLargeAccessibility();
    }

    /**
     * Copies a category label's text into a bar; it does nothing if either argument is null.
     */
    private static void syncBarLabel(TextView seekLabel, PortraitRangeValueScrollBar portraitRangeValueScrollBar) {
        if (seekLabel != null && portraitRangeValueScrollBar != null) {
            portraitRangeValueScrollBar.setSeekBarText(seekLabel.getText().toString());
        }
    }

    /**
     * Returns true, and blocks the click, only in on/off mode when the type 4 item is supported
     * and the step is not 1. Before blocking it shows a toast and announces the same string for
     * accessibility.
     */
    private boolean checkHdrConflict(View src) {
        if (supported) {
            return false;
        }
        if (!beautyConfig.isSupported(4)) {
            return false;
        }
        if (beautyConfig.getStep() == 1) {
            return false;
        }
        if (tipsService != null) {
            tipsService.showToast(LocalizeUtil.getStringInLocalDirection(context.getString(2131888132)) , "front_hdr_toast", 3000);
        }
        src.announceForAccessibility(context.getString(2131888132));
        return true;
    }

    /**
     * Alpha is 0.4 when the state is false and 1.0 when it is true. In reset mode the state
     * applies only to the toggle, and the skin, face and body views are forced on. In on/off mode
     * the toggle is always enabled and the state dims those three categories; thin body is never
     * touched here.
     */
    private void updateEnabledState(boolean state) {

        float alpha = 0.4f;
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isBeautyOn = ").append(state).append(" ,isSupport = "), this.supported, "a");
        if (state) {
            alpha = 1.0f;
        }

        if (supported) {
            this.toggleLayout.setEnabled(state);
            this.toggleAnimation.setAlpha(alpha);
            this.toggleLabel.setAlpha(alpha);
            this.toggleAnimation.setEnabled(state);
            this.toggleLabel.setEnabled(state);
            this.bodyIcon.setEnabled(true);
            this.skinIcon.setEnabled(true);
            this.faceIcon.setEnabled(true);
            this.faceLabel.setAlpha(1.0f);
            this.faceLabel.setEnabled(true);
            this.skinLabel.setAlpha(1.0f);
            this.skinLabel.setEnabled(true);
            this.bodyLabel.setAlpha(1.0f);
            this.bodyLabel.setEnabled(true);
            return;
        }
        this.toggleLayout.setEnabled(true);
        this.toggleAnimation.setAlpha(1.0f);
        this.toggleLabel.setAlpha(1.0f);
        this.toggleAnimation.setEnabled(true);
        this.toggleLabel.setEnabled(true);
        this.bodyIcon.setEnabled(state);
        this.skinIcon.setEnabled(state);
        this.faceIcon.setEnabled(state);
        this.faceLabel.setAlpha(alpha);
        this.faceLabel.setEnabled(state);
        this.skinLabel.setAlpha(alpha);
        this.skinLabel.setEnabled(state);
        this.bodyLabel.setAlpha(alpha);
        this.bodyLabel.setEnabled(state);
    }

    /**
     * Registers long-press enlarged previews for all five entries, using each entry's current
     * drawable and label text. It is called again after that content changes so the previews stay
     * current.
     */
    private void setupLargeAccessibility() {
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext() , this.toggleLayout , this.toggleAnimation.getDrawable() , this.toggleLabel.getText().toString() , null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext() , this.skinLayout , this.skinIcon.getDrawable() , this.skinLabel.getText().toString() , null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext() , this.faceLayout , this.faceIcon.getDrawable() , this.faceLabel.getText().toString() , null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext() , this.bodyLayout , this.bodyIcon.getDrawable() , this.bodyLabel.getText().toString() , null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext() , this.thinBodyLayout , this.thinBodyIcon.getDrawable() , this.thinBodyLabel.getText().toString() , null));
    }

    /**
     * Loads the bar for the config's current type and then moves the arrows. The focus flag also
     * moves accessibility focus onto the bar, or onto the selected color option for type 2.
     */
    public static void refreshSelection(BeautyPortraitLayout beautyPortraitLayout, boolean focus) {
        switch (beautyPortraitLayout.beautyConfig.getType()) {
            case 0:
                // For skin quality, both the skin and thin body bar values are refreshed from the
                // config, and the skin bar is reset after its type and value are set.
                beautyPortraitLayout.skinBar.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_SKIN_QUL);
                beautyPortraitLayout.skinBar.setSeekBarValue(beautyPortraitLayout.beautyConfig.getSkinQulProgress());
                beautyPortraitLayout.thinBodyBar.setSeekBarValue(beautyPortraitLayout.beautyConfig.getThinBodyProgress());
                syncBarLabel(beautyPortraitLayout.skinLabel, beautyPortraitLayout.thinBodyBar);
                beautyPortraitLayout.skinBar.resetSeekBar();
                if (focus) {
                    AccessibilityUtil.obtainFocusActively(beautyPortraitLayout.skinBar);
                    break;
                } else {
                    break;
                }
            case 1:
                // For the face category, the value is set before the bar type, and then the face
                // label is copied onto the bar.
                beautyPortraitLayout.faceBar.setSeekBarValue(beautyPortraitLayout.beautyConfig.getThinFaceProgress());
                beautyPortraitLayout.faceBar.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_THIN_FACE);
                syncBarLabel(beautyPortraitLayout.faceLabel, beautyPortraitLayout.faceBar);
                beautyPortraitLayout.faceBar.resetSeekBar();
                if (focus) {
                    AccessibilityUtil.obtainFocusActively(beautyPortraitLayout.faceBar);
                    break;
                } else {
                    break;
                }
            case 2:
                // A stored value outside 0 up to the option count falls back to -1, the leading
                // option. For example, with keys -1 and 0 to 7 (count 9), a stored 12 selects the
                // -1 option without the checked-state change.
                int skinColorValue = beautyPortraitLayout.beautyConfig.getSkinColorValue();
                int count = beautyPortraitLayout.optionLayouts.size();
                boolean validSkinColor = true;
                if (!(skinColorValue >= 0 && skinColorValue < count)) {
                    validSkinColor = false;
                    skinColorValue = -1;
                }
                for (int i = 0; i < count; i++) {
                    int id = beautyPortraitLayout.optionLayouts.keyAt(i);
                    RelativeLayout layout       = beautyPortraitLayout.optionLayouts.get(id);
                    View           layoutChild = layout.getChildAt(0);
                    if (id == skinColorValue) {
                        layoutChild.setSelected(true);
                        if (validSkinColor) {
                            AccessibilityUtil.changeCheckedAccessibility(layoutChild, true);
                        }
                        AccessibilityUtil.removeClickAccessibility(layout);
                        // The selected option takes accessibility focus even when the focus flag
                        // is false.
                        AccessibilityUtil.obtainFocusActively(layout);
                    } else {
                        layoutChild.setSelected(false);
                        AccessibilityUtil.changeCheckedAccessibility(layoutChild, false);
                        AccessibilityUtil.addClickAccessibility(layout);
                    }
                }
                // Reports the resolved value, so a stored value that was out of range goes out as
                // -1 under type 2.
                beautyPortraitLayout.valueListener.onValueChanged(2, skinColorValue);
                break;
            case 3:
                // The thin body branch sets the bar type and refreshes both values, but does not
                // reset the bar.
                beautyPortraitLayout.thinBodyBar.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_THIN_BODY);
                beautyPortraitLayout.skinBar.setSeekBarValue(beautyPortraitLayout.beautyConfig.getSkinQulProgress());
                beautyPortraitLayout.thinBodyBar.setSeekBarValue(beautyPortraitLayout.beautyConfig.getThinBodyProgress());
                syncBarLabel(beautyPortraitLayout.thinBodyLabel, beautyPortraitLayout.thinBodyBar);
                break;
        }
        // The arrows move only after the bars hold their new values, so the bar that becomes
        // visible already shows the right value.
        beautyPortraitLayout.itemList.refreshItems();
        beautyPortraitLayout.beautyConfig.getType();
        // Focus goes to the bar container for every type except the toggle item, which has no bar.
        if (beautyPortraitLayout.beautyConfig.getType() != 4 && focus) {
            AccessibilityUtil.obtainFocusActively(beautyPortraitLayout.scrollBarContainer);
        }
    }

    /**
     * Chooses one icon and label set when facing is 1 or the mode name is either round mode, and
     * the other set otherwise. It then rebuilds the bars, builds the color row once, and re-runs
     * layoutItems on every call.
     */
    public static void updateLayoutOptions(BeautyPortraitLayout portrait, int facing, String modeName) {
        int resId;
        // Looks the skin icon up again if the field is null, before any drawable is set on it.
        if (portrait.skinIcon == null) {
            portrait.skinIcon = portrait.findViewById(2131362694);
        }
        if (facing == 1 || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(modeName)) {
            resId = 2131231580;
        } else {
            resId = 2131231579;
        }
        portrait.skinIcon.setVisibility(View.VISIBLE);
        FeatureViewUtil.setImageDrawableFromTheme(resId, portrait.skinIcon);
        if (facing == 1 || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(modeName)) {
            portrait.skinLabel.setText(portrait.context.getString(2131886559));
        } else {
            portrait.skinLabel.setText(portrait.context.getString(2131886556));
        }
        // The skin icon and label have just changed, so its long-press preview is registered again
        // with the new content.
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(portrait.getContext() , portrait.skinLayout , portrait.skinIcon.getDrawable() , portrait.skinLabel.getText().toString() , null));
        portrait.skinBar.buildSeekBar();
        portrait.faceBar.buildSeekBar();
        portrait.thinBodyBar.buildSeekBar();
        // The color options are built only once.
        if (!portrait.optionsBuilt && (facing == 1 || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(modeName))) {
            int[] levelArray;
            Context optionContext = portrait.context;
            BeautyLevelState beautyLevelState = portrait.beautyConfig;
            // The row can hold at most eight color levels, because only eight icons exist and min
            // caps the loop at eight.
            int[] colorIcons = new int[]{2131230912, 2131230913, 2131230914, 2131230915, 2131230916, 2131230917, 2131230918, 2131230919};
            int skinColorValue = beautyLevelState.getSkinColorValue();
            levelArray = beautyLevelState.getLevelArray(2);
            if (levelArray != null && levelArray.length != 0) {
                int min = Math.min(levelArray.length, 8);
                int dimensionPixelSize = AppUtil.getDimensionPixelSize(2131165566);
                int dimensionPixelSize2 = AppUtil.getDimensionPixelSize(2131165567);
                // Starts at -1 to add a leading FunctionalImageView option ahead of the colors,
                // and skips levels whose value is 0. For example, the level array {1, 0, 1} gives
                // keys -1, 0 and 2, so three options are created.
                for (int index = -1; index < min; index++) {
                    if (index >= 0 && levelArray[index] == 0) {
                        continue;
                    }
                    RelativeLayout layout = new RelativeLayout(optionContext);
                    // Each option gets a generated ID because optionClickListener finds the tapped
                    // option by comparing IDs.
                    layout.setId(View.generateViewId());
                    // Width 0 with weight 1 splits the row's width evenly between however many
                    // options are created.
                    android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(0, dimensionPixelSize2);
                    layoutParams.weight = 1.0f;
                    layout.setLayoutParams(layoutParams);
                    ImageView functionalImageView;
                    if (index == -1) {
                        functionalImageView = new FunctionalImageView(optionContext);
                        functionalImageView.setImageResource(2131231453);
                    } else {
                        functionalImageView = new ImageView(optionContext);
                        functionalImageView.setImageResource(colorIcons[index]);
                    }
                    // The accessibility label ends in index plus one, so keys -1, 0 and 2 give
                    // suffixes 0, 1 and 3.
                    functionalImageView.setContentDescription(optionContext.getResources().getString(2131886674) + (index + 1));
                    android.widget.RelativeLayout.LayoutParams layoutParams2 = new android.widget.RelativeLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize);
                    layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    functionalImageView.setLayoutParams(layoutParams2);
                    // The initial selection comes from the stored skin color value; a value of -1
                    // selects the leading option.
                    if (index == skinColorValue) {
                        functionalImageView.setSelected(true);
                    }
                    layout.setOnClickListener(portrait.optionClickListener);
                    // append keeps the keys in creation order, and the click handler and onUiType
                    // rely on that order.
                    portrait.optionLayouts.append(index, layout);
                    layout.addView(functionalImageView);
                    portrait.optionsLayout.addView(layout);
                }
                portrait.optionsBuilt = true;
            }
        }
        portrait.itemList.layoutItems();
    }

    /**
     * Rotates the content layout of every visible item that implements Rotatable, and the toggle
     * when type 4 is supported. The rotation is animated unless the event came from a register
     * call.
     */
    public static void applyOrientation(BeautyPortraitLayout beautyPortraitLayout, GlobalChangeEvent.OrientationChanged orientationChanged) {
        Iterator it = beautyPortraitLayout.visibleItems.iterator();
        while (it.hasNext()) {
            ViewGroup contentLayout = ((BeautyItem) it.next()).getContentLayout();
            if (contentLayout instanceof Rotatable) {
                ((Rotatable) contentLayout).setOrientation(orientationChanged.getOrientationChanged(), true ^ orientationChanged.isProducedByRegisterCall());
            }
        }
        if (beautyPortraitLayout.beautyConfig.isSupported(4)) {
            beautyPortraitLayout.toggleLayout.setOrientation(orientationChanged.getOrientationChanged(), true ^ orientationChanged.isProducedByRegisterCall());
        }
        // An orientation that is a multiple of 180 picks one label width and 90 or 270 picks the
        // other; all five labels then get that width and request layout.
        int dimensionPixelSize = AppUtil.getDimensionPixelSize(orientationChanged.getOrientationChanged() % 180 == 0 ? 2131167055 : 2131167491);
        beautyPortraitLayout.skinLabel.getLayoutParams().width = dimensionPixelSize;
        beautyPortraitLayout.faceLabel.getLayoutParams().width = dimensionPixelSize;
        beautyPortraitLayout.bodyLabel.getLayoutParams().width = dimensionPixelSize;
        beautyPortraitLayout.thinBodyLabel.getLayoutParams().width = dimensionPixelSize;
        beautyPortraitLayout.toggleLabel.getLayoutParams().width = dimensionPixelSize;
        beautyPortraitLayout.toggleLabel.requestLayout();
        beautyPortraitLayout.skinLabel.requestLayout();
        beautyPortraitLayout.faceLabel.requestLayout();
        beautyPortraitLayout.bodyLabel.requestLayout();
        beautyPortraitLayout.thinBodyLabel.requestLayout();
    }

    /**
     * Acts only when the type 4 item is supported. In reset mode it refreshes the toggle from the
     * controller state. In on/off mode with step 1, it turns beauty off once skin color is -1 or
     * 17 and skin quality and thin face are 0.
     */
    public static void resetHdr(BeautyPortraitLayout beautyPortraitLayout) {
        if (beautyPortraitLayout.beautyConfig.isSupported(4)) {
            if (beautyPortraitLayout.supported) {
                beautyPortraitLayout.updateBeautyToggle(!beautyPortraitLayout.hdrController.isDefaultState(), false, false, false);
            } else if (beautyPortraitLayout.beautyConfig.getStep() == 1) {
                boolean thinFaceDefault = true;
                boolean skinColorDefault = beautyPortraitLayout.beautyConfig.getSkinColorValue() == -1 || beautyPortraitLayout.beautyConfig.getSkinColorValue() == 17;
                boolean skinQulDefault = beautyPortraitLayout.beautyConfig.getSkinQulValue() == 0;
                if (beautyPortraitLayout.beautyConfig.getThinFaceValue() != 0) {
                    thinFaceDefault = false;
                }
                if (skinColorDefault && skinQulDefault && thinFaceDefault) {
                    // Turning off means step 0, a toast, the value (4, 0) sent to the listener,
                    // type 4 made current, a main-thread dispatch and the toggle shown as off, in
                    // that order.
                    beautyPortraitLayout.beautyConfig.setStep(0);
                    if (beautyPortraitLayout.tipsService != null) {
                        beautyPortraitLayout.tipsService.showToast(LocalizeUtil.getStringInLocalDirection(beautyPortraitLayout.context.getString(2131887487)), "front_hdr_toast", 3000);
                    }
                    beautyPortraitLayout.valueListener.onValueChanged(4, 0);
                    beautyPortraitLayout.beautyConfig.setType(4);
                    HandlerThreadUtil.runOnMainThread(new DispatchRunnable(beautyPortraitLayout, true, 0));
                    beautyPortraitLayout.updateBeautyToggle(false, true, false, false);
                }
            }
        }
    }

    @Override
    public final void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public final void hide() {
        // Leaves the toggle animation at its final frame before hiding, so no partial animation
        // state remains.
        if (this.toggleAnimation != null) {
            this.toggleAnimation.setProgress(1.0f);
        }
        setVisibility(GONE);
    }

    /**
     * Being sticky, it also receives the last background event posted before this panel
     * registered. It redraws the toggle in the matching color set, with the animation played.
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent antiColorBackgroundEvent) {
        this.antiColorBackground = antiColorBackgroundEvent.isAntiBackground();
        updateBeautyToggle(this.beautyConfig.getStep() == 1, false, true, false);
    }

    @Override
    public final void onClick(View view) {
        // Passed to DispatchRunnable; it is false only for a toggle click in reset mode.
        boolean show = true;
        int id = view.getId();
        // Skin, face and color categories first go through checkHdrConflict; a blocked click
        // returns before the vibration and dispatch.
        if (id == 2131362732) {
            if (checkHdrConflict(view)) {
                return;
            }
            this.beautyConfig.setType(0);
        } else if (id == 2131362734) {
            if (checkHdrConflict(view)) {
                return;
            }
            this.beautyConfig.setType(1);
        } else if (id == 2131362731) {
            if (checkHdrConflict(view)) {
                return;
            }
            this.beautyConfig.setType(2);
        } else if (id == 2131362733) {
            // Thin body skips the conflict check, so it stays selectable while beauty is off in
            // on/off mode.
            this.beautyConfig.setType(3);
        } else if (id == 2131363185) {
            if (this.supported) {
                show = false;
            } else {
                this.beautyConfig.setType(4);
                show = true;
            }
            if (this.beautyConfig.isSupported(4)) {
                // Reset mode with the controller away from its default: calls
                // setDefaultState(false), sends (4, 0) and shows the toggle as off.
                if (this.supported && !this.hdrController.isDefaultState()) {
                    this.hdrController.setDefaultState(false);
                    this.valueListener.onValueChanged(4, 0);
                    updateBeautyToggle(false, true, false, false);
                } else if (this.beautyConfig.getStep() == 0) {
                    boolean skinColorDefault = this.beautyConfig.getSkinColorValue() == -1 || this.beautyConfig.getSkinColorValue() == 17;
                    boolean skinQulDefault = this.beautyConfig.getSkinQulValue() == 0;
                    boolean thinFaceDefault = this.beautyConfig.getThinFaceValue() == 0;
                    // Turning on with every value at its default marks the controller's default
                    // state. Outside reset mode the step is set as well. Either way the listener
                    // receives 1.
                    if (skinColorDefault && skinQulDefault && thinFaceDefault) {
                        this.hdrController.setDefaultState(true);
                    }
                    if (!(skinColorDefault && skinQulDefault && thinFaceDefault) || !this.supported) {
                        this.beautyConfig.setStep(1);
                    }
                    if (this.tipsService != null) {
                        this.tipsService.showToast(LocalizeUtil.getStringInLocalDirection(this.context.getString(2131887488)), "front_hdr_toast", 3000);
                    }
                    this.valueListener.onValueChanged(4, 1);
                    updateBeautyToggle(true, true, false, false);
                } else {
                    this.beautyConfig.setStep(0);
                    if (this.tipsService != null) {
                        this.tipsService.showToast(LocalizeUtil.getStringInLocalDirection(this.context.getString(2131887487)), "front_hdr_toast", 3000);
                    }
                    this.valueListener.onValueChanged(4, 0);
                    updateBeautyToggle(false, true, false, false);
                }
                // Reports "reset" in reset mode, and otherwise "off" or "on" from the step as it
                // stands after the change above.
                String onState = this.supported ? "reset" : this.beautyConfig.getStep() == 0 ? "off" : "on";
                ReporterWrap.atFunctionSettingChanged(this.functionEnv, FeatureId.BEAUTY_PORTRAIT, onState);
            }
        }
        VibrateUtil.doClick();
        // Every click that gets past the conflict checks vibrates and posts a dispatch with the
        // show flag to the main thread.
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, show, 0));
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // An orientation of -1 is ignored; other orientations are handed to the main thread.
        if (orientationChanged.getOrientationChanged() != -1) {
            HandlerThreadUtil.runOnMainThread(new ViewDispatchRunnable(1, this, orientationChanged));
        }
    }

    /**
     * Rebuilds the child order for the given UI type. ALT_FOLD puts the category row above the
     * bars and leaves the portrait effect row detached. Other types put the bars first, then the
     * category row, then the portrait effect row.
     */
    @Override
    public final void onUiType(UiType type, boolean changed) {
        this.uiType = type;
        if (!(this.barLayout == null || this.scrollBarContainer == null || this.bottomLayout == null)) {
            UiUtil.removeParentView(this.bottomLayout);
            UiUtil.removeParentView(this.scrollBarContainer);
            UiUtil.removeParentView(this.portraitEffectLayout);
            if (uiType == UiType.ALT_FOLD) {
                this.barLayout.addView(this.bottomLayout);
                this.barLayout.addView(this.scrollBarContainer);
            } else {
                this.barLayout.addView(this.scrollBarContainer);
                this.barLayout.addView(this.bottomLayout);
                this.barLayout.addView(this.portraitEffectLayout);
            }
        }
        if (!(this.bottomLayout == null || CollectionUtil.isEmptyCollection(this.visibleItems))) {
            Iterator it = this.visibleItems.iterator();
            while (it.hasNext()) {
                BeautyItem beautyItem = (BeautyItem) it.next();
                if (beautyItem.type == 4 && this.hdrLayout != null) {
                    RelativeLayout.LayoutParams layoutParams = UiUtil.getLayoutParams(this.toggleLayout, RelativeLayout.LayoutParams.class);
                    if (layoutParams != null) {
                        if (uiType == UiType.ALT_FOLD) {
                            // The rule numbers 20 and 21 are RelativeLayout.ALIGN_PARENT_START and
                            // ALIGN_PARENT_END. The old side is removed before the new one is
                            // added, so the toggle and its arrow never carry both.
                            layoutParams.removeRule(20);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        } else {
                            layoutParams.removeRule(21);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        }
                        this.toggleLayout.setLayoutParams(layoutParams);
                        RelativeLayout.LayoutParams layoutParams2 = UiUtil.getLayoutParams(this.toggleArrow, RelativeLayout.LayoutParams.class);
                        if (layoutParams2 != null) {
                            if (uiType == UiType.ALT_FOLD) {
                                layoutParams2.removeRule(21);
                                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
                            } else {
                                layoutParams2.removeRule(20);
                                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
                            }
                            this.toggleArrow.setLayoutParams(layoutParams2);
                        }
                    }
                }
                // Each container is detached and added again. In ALT_FOLD it is inserted at index
                // 0, which reverses the order: visible types [4, 0, 1] become 1, 0, 4.
                UiUtil.removeParentView(beautyItem.getContainer());
                if (uiType == UiType.ALT_FOLD) {
                    this.bottomLayout.addView(beautyItem.getContainer(), 0);
                } else {
                    this.bottomLayout.addView(beautyItem.getContainer());
                }
            }
            // Moves each container's nonzero margin to the start side in ALT_FOLD and to the end
            // side otherwise. For example, start 0 and end 12 become start 12 and end 0, and
            // switching back restores them. The loop stops at the first container without
            // LinearLayout parameters.
            for (int i = 0; i < this.visibleItems.size(); i++) {
                View container = ((BeautyItem) this.visibleItems.get(i)).getContainer();
                android.widget.LinearLayout.LayoutParams layoutParams3 = UiUtil.getLayoutParams(container, android.widget.LinearLayout.LayoutParams.class);
                if (layoutParams3 == null) {
                    Log.warn("a", "params is null when resetViewsMargin.");
                    break;
                }
                int marginStart = layoutParams3.getMarginStart();
                int marginEnd2 = layoutParams3.getMarginEnd();
                if (uiType == UiType.ALT_FOLD) {
                    layoutParams3.setMarginStart(marginStart == 0 ? marginEnd2 : marginStart);
                    layoutParams3.setMarginEnd(0);
                } else {
                    layoutParams3.setMarginStart(0);
                    if (marginEnd2 == 0) {
                        marginEnd2 = marginStart;
                    }
                    layoutParams3.setMarginEnd(marginEnd2);
                }
                container.setLayoutParams(layoutParams3);
            }
        }
        SeekBarLayoutHelper.updateSeekBarLayout(this.skinBar, uiType);
        SeekBarLayoutHelper.updateSeekBarLayout(this.faceBar, uiType);
        SeekBarLayoutHelper.updateSeekBarLayout(this.thinBodyBar, uiType);
        ViewGroup.LayoutParams layoutParams4 = this.optionsLayout.getLayoutParams();
        if (layoutParams4 instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) layoutParams4;
            // 49 is TOP | CENTER_HORIZONTAL and 81 is BOTTOM | CENTER_HORIZONTAL, so the color row
            // sits at the top in ALT_FOLD and at the bottom otherwise.
            layoutParams5.gravity = uiType == UiType.ALT_FOLD ? 49 : 81;
            this.optionsLayout.setLayoutParams(layoutParams5);
        }
        if (this.optionsLayout != null) {
            // The color options are re-added in key order, and inserting at index 0 reverses them
            // in ALT_FOLD, the same way as the category containers.
            for (int i2 = 0; i2 < this.optionLayouts.size(); i2++) {
                RelativeLayout relativeLayout = this.optionLayouts.get(this.optionLayouts.keyAt(i2));
                UiUtil.removeParentView(relativeLayout);
                if (uiType == UiType.ALT_FOLD) {
                    this.optionsLayout.addView(relativeLayout, 0);
                } else {
                    this.optionsLayout.addView(relativeLayout);
                }
            }
        }
    }

    /**
     * Sets the toggle's label, drawable or animation, and content description for one of three
     * cases: reset mode, on, or off. The black or white animation file follows
     * antiColorBackground. It then applies the enabled state and refreshes the long-press
     * previews.
     */
    public final void updateBeautyToggle(boolean beautyOn, boolean showAccessibilityMessage, boolean showAnimation, boolean onlyWhenPortraitVisible) {
        if (this.supported) {
            this.toggleLabel.setText(2131886991);
            this.toggleAnimation.setImageDrawable(AppUtil.getContext().getDrawable(2131231797));
            this.toggleAnimation.resetLastAnimationPathName();
            this.toggleAnimation.setContentDescription(this.context.getString(2131886991));
            if (showAccessibilityMessage) {
                this.toggleAnimation.announceForAccessibility(this.context.getString(2131886991));
            }
        } else if (beautyOn) {
            if (this.antiColorBackground) {
                this.toggleAnimation.setAndPlayAnimation("beauty-black-off-on.json", showAnimation);
            } else {
                this.toggleAnimation.setAndPlayAnimation("beauty-white-off-on.json", showAnimation);
            }
            this.toggleLabel.setText(this.context.getString(2131887468));
            this.toggleAnimation.setContentDescription(this.context.getString(2131887488));
            if (showAccessibilityMessage) {
                this.toggleAnimation.announceForAccessibility(this.context.getString(2131887488));
            }
        } else {
            if (this.antiColorBackground) {
                this.toggleAnimation.setAndPlayAnimation("beauty-black-on-off.json", showAnimation);
            } else {
                this.toggleAnimation.setAndPlayAnimation("beauty-white-on-off.json", showAnimation);
            }
            this.toggleLabel.setText(this.context.getString(2131887467));
            this.toggleAnimation.setContentDescription(this.context.getString(2131887487));
            if (showAccessibilityMessage) {
                this.toggleAnimation.announceForAccessibility(this.context.getString(2131887487));
            }
        }
        // With onlyWhenPortraitVisible set and no type 4 item laid out, only the appearance
        // changes; enabled states and previews are left as they were.
        if (onlyWhenPortraitVisible && !this.portraitItemVisible) {
            return;
        }
        updateEnabledState(beautyOn);
        setupLargeAccessibility();
    }

    @Override
    public final void setOnScrollBarChangeListener(OnScrollBarChangedListener onScrollBarChangedListener) {
        this.scrollBarListener = onScrollBarChangedListener;
    }

    @Override
    public final void setValue(String value) {
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (isShown()) {
            this.scrollBarListener.onScrollBarShown(false);
        } else {
            this.scrollBarListener.onScrollBarHidden(false);
        }
    }

    /**
     * A null bar is logged and ignored. The portrait effect row's direction follows the app's RTL
     * setting, and the row is made visible.
     */
    public final void addPortraitScrollBar(RotateOptionImageScrollBar rotateOptionImageScrollBar) {
        if (rotateOptionImageScrollBar == null) {
            Log.warn("a", "scrollBar is null when addPortraitEffectScrollBar.");
            return;
        }
        if (AppUtil.isLayoutDirectionRtl()) {
            Log.debug("a", "set RTL Direction of PortraitEffect");
            this.portraitEffectLayout.setLayoutDirection(LayoutDirection.RTL);
        } else {
            this.portraitEffectLayout.setLayoutDirection(LayoutDirection.LTR);
        }
        // Removing the bar first means adding the same bar again does not give it a second parent
        // in this row.
        this.portraitEffectLayout.removeView(rotateOptionImageScrollBar);
        this.portraitEffectLayout.addView(rotateOptionImageScrollBar);
        this.portraitEffectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * When checked, the toggle is marked checked, loses its click action and takes focus; when
     * unchecked, it is marked unchecked and clickable again.
     */
    protected final void setToggleAccessibility(boolean checked) {
        if (checked) {
            AccessibilityUtil.changeCheckedAccessibility(this.toggleLayout, true);
            AccessibilityUtil.removeClickAccessibility(this.toggleLayout);
            AccessibilityUtil.obtainFocusActively(this.toggleLayout);
            return;
        }
        AccessibilityUtil.changeCheckedAccessibility(this.toggleLayout, false);
        AccessibilityUtil.addClickAccessibility(this.toggleLayout);
    }

    /**
     * Affects only the category row and the bar container; the portrait effect row keeps its own
     * visibility.
     */
    public final void showBars() {
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.scrollBarContainer.setVisibility(View.VISIBLE);
    }

    public final void hideBars() {
        this.bottomLayout.setVisibility(View.GONE);
        this.scrollBarContainer.setVisibility(View.GONE);
    }

    public final boolean isSupported() {
        return this.supported;
    }

    /**
     * Hides the portrait effect row even when the bar is null, and removes the bar only when one
     * is given.
     */
    public final void removePortraitScrollBar(RotateOptionImageScrollBar rotateOptionImageScrollBar) {
        if (this.barLayout == null) {
            Log.warn("a", "beautyPortraitBarLayout is null when removePortraitEffectScrollBar.");
            return;
        }
        this.portraitEffectLayout.setVisibility(View.GONE);
        if (rotateOptionImageScrollBar == null) {
            Log.warn("a", "scrollBar is null when removePortraitEffectScrollBar.");
        } else {
            this.portraitEffectLayout.removeView(rotateOptionImageScrollBar);
        }
    }

    /**
     * Only stores the flag; the views follow it on the next updateBeautyToggle, layoutItems or
     * click.
     */
    public final void setSupported(boolean supported) {
        this.supported = supported;
    }
}
