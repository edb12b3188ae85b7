/*
 * Shows the portrait beauty controls as a row of tabs (a beauty on/off switch, skin quality, thin
 * face, skin color and thin body), each tab owning a bar that is visible only while its type is
 * the configuration's current type. A tab click sets the current type on the shared
 * BeautyConfiguration, and updateViews then loads that type's value into its bar and shows only
 * that bar. Slider and swatch changes go to the value listener, which is the operator or the
 * listener from the extension constructor. Lifting off a slider, or picking the origin swatch,
 * turns beauty off when every tracked value is back at its default. The constructor only builds
 * the views; updateBeautyPortraitBar must run afterwards to fill the level tables, build the seek
 * bars and swatches, and hide unsupported tabs. Anti-color and orientation events from the event
 * bus restyle the switch animation and rotate the supported tabs.
 */
package com.huawei.camera2.function.beauty;

import common.util.view.helper.LogHelper;

import android.content.Context;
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

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.uiservice.util.TypeFaceUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.VideoResolutionConflictToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * PortraitBar
 *
 */
public class BeautyPortraitBar extends LinearLayout
        implements View.OnClickListener, ScrollBarInterface {
    /**
     * Log tag, also used by the nested TabBarItem when its arrow view is missing.
     */
    private static final String TAG = BeautyPortraitBar.class.getSimpleName();
    /**
     * Alpha given to the tab labels while beauty is off (see updateImageAndTextAlpha); enabled
     * labels use 1.0.
     */
    private static final float DEFAULT_DISABLED_ALPHA = 0.4f;
    private static final char UNICODE_RTL = '\u200F';
    private Context context;
    private BeautyPortraitOperator operator;
    private OnScrollBarChangedListener scrollBarChangeListener;
    /**
     * Keys are swatch indices: -1 for the origin swatch and 0..7 for the colored drawables. Each
     * value is the wrapper layout whose first child is the swatch image. Filled once by
     * initSkinColorLayout and read by the swatch click listener and updateSkinColorLayout.
     */
    private SparseArray<RelativeLayout> skinColorLayoutArray = new SparseArray<>();
    private BeautyConfiguration beautyConfiguration;
    /**
     * The configuration's level tables as the scroll bars read their ranges from them.
     */
    private final BeautyLevelState levelState = new BeautyLevelState();
    /**
     * All five tab items in display order: switch (4), skin quality (0), thin face (1), skin color
     * (2), thin body (3); built once in initViews.
     */
    private TabBarItemList tabBarList = new TabBarItemList();
    /**
     * Supported subset, rebuilt by TabBarItemList.checkSupport; orientation changes and
     * averageLayout touch only these tabs.
     */
    private List<TabBarItem> supportTabBarItems = new ArrayList<>(10);
    /**
     * Set once swatches have been added so later updates do not add a second row; it stays false
     * if the configuration had no skin color table.
     */
    private boolean isInitSkinColorLayout = false;
    /**
     * Picks the black or the white set of switch animations in updateIconState.
     */
    private boolean isAntiColorBlackBg = false;
    private boolean isCurrentBeautyOn = false;
    /**
     * True only when the last checkSupport found the switch (type 4) supported. When false,
     * updateIconState skips the label alpha update for anti-color changes.
     */
    private boolean isQuickBeautyOffSupported = false;
    private RelativeLayout layoutDisableBeauty;
    private RelativeLayout layoutSkinQul;
    private RelativeLayout layoutThinFace;
    private LinearLayout layoutChooseSkinColor;
    private RelativeLayout layoutSkinColor;
    private RelativeLayout layoutThinBody;

    private ImageView ivSkinQul;
    private ImageView ivThinFace;
    private TextView tvDisableBeauty;
    private ImageView ivSkinColor;
    private ImageView ivThinBody;

    private TextView tvSkinQul;
    private TextView tvThinFace;
    private TextView tvSkinColor;
    private TextView tvThinBody;

    private FrameLayout scaleLayout;
    private PortraitRangeValueScrollBar scrollBarSkinQul;
    private PortraitRangeValueScrollBar scrollBarThinFace;
    private PortraitRangeValueScrollBar scrollBarThinBody;

    private RotateRelativeLayout rotateLayoutDisableBeauty;
    private RelativeLayout layoutRotateSkinQul;
    private RelativeLayout layoutRotateThinFace;
    private RelativeLayout layoutRotateSkinColor;
    private RelativeLayout layoutRotateThinBody;
    private LottieShadowView ivDisableBeauty;
    private TipsPlatformService tipService;
    private FunctionEnvironmentInterface environment;
    /**
     * Receives every value change from this bar as (type, value); the operator by default,
     * replaced by the extension constructor.
     */
    private PortraitRangeValueScrollBar.OnValueChangedListener onValueChangedListener;

    /**
     * Constructor
     *
     * @param ctx context
     * @param bto operator
     * @param bcr configuration
     * @param env environment
     * @param tipsPlatformService instance
     */
    public BeautyPortraitBar(@NonNull Context ctx, @Nullable BeautyPortraitOperator bto,
            @Nullable BeautyConfiguration bcr,
            @NonNull FunctionEnvironmentInterface env,
            @Nullable TipsPlatformService tipsPlatformService) {
        // Fields are assigned before initViews because it reads the configuration and creates the
        // listeners; initEvents needs the inflated views; switchLayout then hides every bar whose
        // type is not current.
        super(ctx, null);
        context = ctx;
        operator = bto;
        // The operator doubles as the value listener, so slider changes reach it through the
        // wrapper built in initViews.
        onValueChangedListener = operator;
        beautyConfiguration = bcr;
        tipService = tipsPlatformService;
        environment = env;

        initViews(ctx);

        initEvents();

        switchLayout();
        initShowLargeArea();
    }

    /**
     * Constructor for the front portrait extension, which has its own operator and no function
     * environment or tip service: value changes go straight to the given listener, and nothing is
     * reported.
     *
     * @param ctx context
     * @param valueListener listener of the value changes (the front operator)
     * @param bcr configuration
     * @param rangeConfigurationBuilder the extension's range builder; the bar's ranges come from
     *     the configuration's level tables instead
     */
    public BeautyPortraitBar(@NonNull Context ctx,
            @Nullable PortraitRangeValueScrollBar.OnValueChangedListener valueListener,
            @Nullable BeautyConfiguration bcr, @Nullable RangeConfigurationBuilder rangeConfigurationBuilder) {
        // Delegating with a null environment and tip service means no toasts, no conflict checks
        // and no reports. The listener is replaced after construction; this still takes effect
        // because the wrapping listener reads the field on each call, not when it was created.
        this(ctx, null, bcr, null, null);
        onValueChangedListener = valueListener;
    }

    @NonNull
    private PortraitRangeValueScrollBar.OnSlideListener getOnSlideListener() {
        // Fired when the user lifts off a slider; it may switch beauty off if all values are back
        // at their defaults.
        return new PortraitRangeValueScrollBar.OnSlideListener() {
            @Override
            public void exitSlide() {
                updateIconStateAfterExitSlide();
            }
        };
    }

    @NonNull
    private PortraitRangeValueScrollBar.OnValueChangedListener getOnValueChangedListener() {
        // Shared by all three scroll bars. It reads onValueChangedListener at call time, so a
        // replacement made after construction is honored.
        return new PortraitRangeValueScrollBar.OnValueChangedListener() {
            @Override
            public void onValueChanged(int type, int newValue) {
                if (environment == null) {
                    // A bar without a function environment (the front portrait extension's) has
                    // no video resolution conflicts to report.
                    onValueChangedListener.onValueChanged(type, newValue);
                    return;
                }
                // A fresh helper per change; preUpdateConflict runs before the listener applies
                // the value and postUpdateConflict after it, so the helper sees the state on both
                // sides of the change.
                VideoResolutionConflictToastHelper conflictHelper = new VideoResolutionConflictToastHelper(environment);
                conflictHelper.preUpdateConflict();
                onValueChangedListener.onValueChanged(type, newValue);
                conflictHelper.postUpdateConflict(FeatureId.BEAUTY_PORTRAIT);
            }
        };
    }

    /**
     * Looks up the views from the layout inflated in initViews, so it must run after that inflate.
     * Three tab icons come from the theme context, and every tab label gets the black typeface.
     */
    private void inflateViews() {
        scaleLayout = findViewById(R.id.scale_layout);
        layoutChooseSkinColor = findViewById(R.id.layout_choose_skincolor);
        layoutDisableBeauty = findViewById(R.id.layout_disable_beauty);
        rotateLayoutDisableBeauty = findViewById(R.id.rotate_layout_disable_beauty);
        ivDisableBeauty = findViewById(R.id.iv_disable_beauty);
        tvDisableBeauty = findViewById(R.id.tv_disable_beauty);
        tvDisableBeauty.setTypeface(TypeFaceUtil.getBlackFont());
        layoutSkinQul = findViewById(R.id.layout_skinqul);
        layoutRotateSkinQul = findViewById(R.id.layout_rotate_skinqul);
        tvSkinQul = findViewById(R.id.tv_skinqul);
        tvSkinQul.setTypeface(TypeFaceUtil.getBlackFont());
        ivSkinQul = findViewById(R.id.iv_skinqul);
        layoutThinFace = findViewById(R.id.layout_thinface);
        layoutRotateThinFace = findViewById(R.id.layout_rotate_thinface);
        ivThinFace = findViewById(R.id.iv_thinface);
        ivThinFace.setImageDrawable(AppUtil.getThemeContext().getDrawable(
                R.drawable.ic_camera_portrait_light_effect_beauty_thinface));
        tvThinFace = findViewById(R.id.tv_thinface);
        tvThinFace.setTypeface(TypeFaceUtil.getBlackFont());
        layoutSkinColor = findViewById(R.id.layout_skincolor);
        layoutRotateSkinColor = findViewById(R.id.layout_rotate_skincolor);
        ivSkinColor = findViewById(R.id.iv_skincolor);
        ivSkinColor.setImageDrawable(AppUtil.getThemeContext().getDrawable(
                R.drawable.ic_camera_portrait_light_effect_beauty_comlexion));
        tvSkinColor = findViewById(R.id.tv_skincolor);
        tvSkinColor.setTypeface(TypeFaceUtil.getBlackFont());
        layoutThinBody = findViewById(R.id.layout_thinbody);
        layoutRotateThinBody = findViewById(R.id.layout_rotate_thinbody);
        ivThinBody = findViewById(R.id.iv_thinbody);
        ivThinBody.setImageDrawable(AppUtil.getThemeContext().getDrawable(
                R.drawable.ic_camera_portrait_light_effect_beauty_thinbody));
        tvThinBody = findViewById(R.id.tv_thinbody);
        tvThinBody.setTypeface(TypeFaceUtil.getBlackFont());
        // Without a swatch row there is no layout to adjust, so the method stops here.
        if (layoutChooseSkinColor == null) {
            return;
        }
        // On landscape products and outward folds using the front camera, the swatch row gets the
        // ruler seek bar's width and is anchored bottom-center. The cast assumes the row's parent
        // is a FrameLayout.
        if (ProductTypeUtil.isLandScapeProduct() || ProductTypeUtil.isOutFoldWithFrontCamera()) {
            FrameLayout.LayoutParams basicParams = (FrameLayout.LayoutParams) layoutChooseSkinColor.getLayoutParams();
            if (basicParams == null) {
                return;
            }
            basicParams.width = AppUtil.getDimensionPixelSize(R.dimen.beauty_portrait_ruler_seek_bar_width);
            basicParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutChooseSkinColor.setLayoutParams(basicParams);
        }
    }

    /**
     * The switch listens on its rotating wrapper and the other tabs on their tab layouts; onClick
     * tells them apart by these view ids.
     */
    private void initEvents() {
        rotateLayoutDisableBeauty.setOnClickListener(this);
        layoutSkinQul.setOnClickListener(this);
        layoutThinFace.setOnClickListener(this);
        layoutSkinColor.setOnClickListener(this);
        layoutThinBody.setOnClickListener(this);
    }

    private void initScrollBars() {
        // The level tables must be refreshed first, because buildSeekBar reads each bar's range
        // from the shared levelState.
        refreshLevelState();
        scrollBarSkinQul.buildSeekBar();
        scrollBarThinFace.buildSeekBar();
        scrollBarThinBody.buildSeekBar();
    }

    /**
     * Copies the configuration's current level tables into the state the scroll bars are built
     * from; tables the camera did not report are left out.
     */
    private void refreshLevelState() {
        int[] skinQulLevels = beautyConfiguration.getArray(BeautyConfiguration.TYPE_SKIN_QUL);
        if (skinQulLevels != null) {
            levelState.setSkinQulLevels(skinQulLevels);
        }
        int[] thinBodyLevels = beautyConfiguration.getArray(BeautyConfiguration.TYPE_THIN_BODY);
        if (thinBodyLevels != null) {
            levelState.setThinBodyLevels(thinBodyLevels);
        }
        int[] thinFaceLevels = beautyConfiguration.getArray(BeautyConfiguration.TYPE_THIN_FACE);
        if (thinFaceLevels != null) {
            // The second argument says whether a thin body table was reported in this same
            // refresh.
            levelState.setThinFaceLevels(thinFaceLevels, thinBodyLevels != null);
        }
        // The environment is null for the front extension's bar.
        scrollBarSkinQul.setEnvironment(environment);
        scrollBarThinFace.setEnvironment(environment);
        scrollBarThinBody.setEnvironment(environment);
    }

    /**
     * init show large area
     */
    private void initShowLargeArea() {
        // Registers long-press enlargement for each tab. The current icon and label text are
        // captured now, so it is called again whenever they change.
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), rotateLayoutDisableBeauty,
                ivDisableBeauty.getDrawable(), tvDisableBeauty.getText().toString(), null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), layoutSkinQul,
                ivSkinQul.getDrawable(), tvSkinQul.getText().toString(), null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), layoutThinFace,
                ivThinFace.getDrawable(), tvThinFace.getText().toString(), null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), layoutSkinColor,
                ivSkinColor.getDrawable(), tvSkinColor.getText().toString(), null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), layoutThinBody,
                ivThinBody.getDrawable(), tvThinBody.getText().toString(), null));
    }

    /**
     * Builds one swatch per nonzero entry of the skin color table, plus a leading origin swatch.
     * Index -1 is the origin and is always added; index i (0..7) is added only if table[i] != 0.
     * Example: table {1, 0, 1} gives swatches with keys -1, 0 and 2, and skips key 1. The swatch
     * whose index equals the configuration's skin color value starts selected.
     */
    private void initSkinColorLayout(Context context, BeautyConfiguration beautyConfiguration) {
        int[] idArray = {R.drawable.btn_menu_skin_color_0, R.drawable.btn_menu_skin_color_1
                , R.drawable.btn_menu_skin_color_2, R.drawable.btn_menu_skin_color_3
                , R.drawable.btn_menu_skin_color_4, R.drawable.btn_menu_skin_color_5
                , R.drawable.btn_menu_skin_color_6, R.drawable.btn_menu_skin_color_7};

        int skinColorValue = beautyConfiguration.getSkinColorValue();
        // Type 2 is the skin color tab, matching the tab item built in initViews.
        int[] skinColorArray = beautyConfiguration.getArray(2);

        // An absent or empty table leaves isInitSkinColorLayout false, so a later
        // updateBeautyPortraitBar tries again.
        if (skinColorArray == null || skinColorArray.length == 0) {
            return;
        }
        // at most as many skin colors as there are drawables
        int length = 8;
        // Caps the count at the 8 drawables in idArray; a table of 10 entries shows only indices
        // 0..7.
        if (skinColorArray.length < length) {
            length = skinColorArray.length;
        }

        final int commonSkinColorSize = AppUtil.getDimensionPixelSize(R.dimen.dimen_skincolor_size);
        final int skinColorLayoutSize = AppUtil.getDimensionPixelSize(R.dimen.dimen_skincolor_size_hot);
        // Starting at -1 puts the origin swatch first in the row.
        for (int index = -1; index < length; ++index) {
            if (index >= 0 && 0 == skinColorArray[index]) {
                continue;
            }

            // add skin color layout to portraitbar
            RelativeLayout.LayoutParams layoutParams;
            RelativeLayout layout = new RelativeLayout(context);
            // A generated id lets the shared click listener find the tapped swatch by comparing
            // ids.
            layout.setId(View.generateViewId());
            // Zero width with weight 1 splits the row's width evenly among the swatches.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, skinColorLayoutSize);
            linearParams.weight = 1;
            layout.setLayoutParams(linearParams);
            // The suffix is index + 1, so the origin swatch ends in 0 and the first colored swatch
            // ends in 1.
            layout.setContentDescription(context.getResources().getString(R.string.casio_skin_color) + (index + 1));

            // add skin color image to the above skin color layout
            ImageView imageView;
            // the first param is origin skin color image that need adding in FunctionalImageView.
            if (index == -1) {
                FunctionalImageView funcImageView = new FunctionalImageView(context);
                funcImageView.setImageResource(R.drawable.ic_btn_menu_skin_color_origin);
                imageView = funcImageView;
            } else {
                imageView = new ImageView(context);
                imageView.setImageResource(idArray[index]);
            }
            layoutParams = new RelativeLayout.LayoutParams(commonSkinColorSize, commonSkinColorSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(layoutParams);
            if (index == skinColorValue) {
                imageView.setSelected(true);
            }

            layout.setOnClickListener(ivOnClickListener);

            // Keys arrive in rising order (-1, 0, 1, ...), which suits SparseArray.append.
            skinColorLayoutArray.append(index, layout);

            layout.addView(imageView);

            layoutChooseSkinColor.addView(layout);
        }
        isInitSkinColorLayout = true;
    }

    /**
     * Selects the tapped swatch, clears the rest, and reports its key as the type-2 value. If no
     * stored layout matches the tapped id, 0 is reported.
     */
    private OnClickListener ivOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int count = skinColorLayoutArray.size();
            RelativeLayout layout;
            View child;
            int selectedKey = 0;

            // The vibration plays before selection changes, even when the tap matches no swatch.
            VibrateUtil.doMaterialSelectVibrator();
            for (int index = 0; index < count; index++) {
                int key = skinColorLayoutArray.keyAt(index);
                layout = skinColorLayoutArray.get(key);
                child = layout.getChildAt(0);
                if (layout.getId() == v.getId()) {
                    // the imageview is selected
                    child.setSelected(true);
                    selectedKey = key;
                } else {
                    // others are not selected
                    child.setSelected(false);
                }
            }

            onValueChangedListener.onValueChanged(2, selectedKey);
            // The origin swatch can mean every value is back at its default, so the same check as
            // after a slide runs here.
            if (selectedKey == -1) {
                // means click origin icon
                updateIconStateAfterExitSlide();
            }
        }
    };

    /**
     * Inflates the bar's layout into this view and builds the scroll bars and tab items. Direction
     * is forced to LTR, so tab order does not mirror in right-to-left locales.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.range_beauty_value_scale_layout, this, true);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        inflateViews();

        // With AI shaping the thin face tab takes the AI icon, loaded from the app context rather
        // than the theme context.
        if (beautyConfiguration.isAiShapingSupported()) {
            ivThinFace.setImageDrawable(AppUtil.getContext().getDrawable(
                    R.drawable.ic_camera_ai_beauty));
        }
        PortraitRangeValueScrollBar.OnValueChangedListener valueChangedListener = getOnValueChangedListener();
        PortraitRangeValueScrollBar.OnSlideListener slideListener = getOnSlideListener();

        // All three scroll bars share one levelState and one pair of listeners; the int is the
        // beauty type each bar controls.
        scrollBarSkinQul = new PortraitRangeValueScrollBar(context, levelState, 0
                , valueChangedListener, slideListener);
        scrollBarThinFace = new PortraitRangeValueScrollBar(context, levelState, 1,
                valueChangedListener, slideListener);

        scrollBarThinBody = new PortraitRangeValueScrollBar(context, levelState, 3,
                valueChangedListener, slideListener);

        // The bars are stacked in one FrameLayout; TabBarItem.update decides which one is visible.
        scaleLayout.addView(scrollBarSkinQul);
        scaleLayout.addView(scrollBarThinFace);
        scaleLayout.addView(scrollBarThinBody);

        // The switch item has no bar, rotate tab or arrow, so checkSupport only toggles its tab
        // and update changes nothing for it.
        tabBarList.add(new TabBarItem(beautyConfiguration).
                setType(4).setLayoutTab(layoutDisableBeauty));
        tabBarList.add(new TabBarItem(beautyConfiguration).setType(0)
                .setBar(scrollBarSkinQul).setLayoutTab(layoutSkinQul)
                .setLayoutRotateTab(layoutRotateSkinQul)
                .setArrowView(findViewById(R.id.arrow_skinqul)));
        tabBarList.add(new TabBarItem(beautyConfiguration).setType(1)
                .setBar(scrollBarThinFace).setLayoutTab(layoutThinFace)
                .setLayoutRotateTab(layoutRotateThinFace)
                .setArrowView(findViewById(R.id.arrow_thinface)));
        // The skin color tab's bar is the swatch row, not a scroll bar.
        tabBarList.add(new TabBarItem(beautyConfiguration).setType(2).setBar(layoutChooseSkinColor)
                .setLayoutTab(layoutSkinColor).setLayoutRotateTab(layoutRotateSkinColor)
                .setArrowView(findViewById(R.id.arrow_skincolor)));
        tabBarList.add(new TabBarItem(beautyConfiguration).setType(3)
                .setBar(scrollBarThinBody).setLayoutTab(layoutThinBody)
                .setLayoutRotateTab(layoutRotateThinBody)
                .setArrowView(findViewById(R.id.arrow_thinbody)));
    }

    /**
     * Toggle the beauty state, show a toast and report the new state.
     */
    private void setBeautyStateAndShowToast() {

        // Does nothing unless the configuration supports the switch (type 4).
        boolean isSupportDisableBeauty = beautyConfiguration.isSupport(4);
        if (!isSupportDisableBeauty) {
            return;
        }

        int beautyState = beautyConfiguration.getBeautyState();

        int defaultColor = 0;
        int defaultQul = 0;
        int defaultThin = 0;


        // State 0 is off, as the "off"/"on" report below shows. Turning on checks whether every
        // value is at its default: skin color -1 or 17, skin quality 0, thin face 0.
        if (beautyState == 0) {
            if (beautyConfiguration.getSkinColorValue() == -1 || beautyConfiguration.getSkinColorValue() == 17) {
                defaultColor = 1;
            }
            if (beautyConfiguration.getSkinQulValue() == 0) {
                defaultQul = 1;
            }
            if (beautyConfiguration.getThinFaceValue() == 0) {
                defaultThin = 1;
            }

            // With all defaults and an operator present, the operator applies a customized effect
            // instead of setting state 1 here. Example: color 17, quality 0, thin 0 takes this
            // branch; quality 3 sets state 1 directly.
            if (operator != null && defaultColor != 0 && defaultQul != 0 && defaultThin != 0) {
                operator.setCustomizedBeautyEffect(true, true);
            } else {
                beautyConfiguration.setBeautyState(1);
            }

            // tips
            if (tipService != null) {
                String toastText = context.getString(R.string.portrait_beauty_on);
                tipService.showToast(LocalizeUtil.getStringInLocalDirection(toastText), "front_hdr_toast", 3000);
            }
            // Type 4 with value 1 is reported on either path, then the off-to-on animation plays
            // and is announced.
            onValueChangedListener.onValueChanged(4, 1);
            updateIconState(true, true, false, false);
        } else {
            beautyConfiguration.setBeautyState(0);

            // tips
            if (tipService != null) {
                String toastText = context.getString(R.string.portrait_beauty_off);
                tipService.showToast(LocalizeUtil.getStringInLocalDirection(toastText), "front_hdr_toast", 3000);
            }
            onValueChangedListener.onValueChanged(4, 0);
            updateIconState(false, true, false, false);
        }
        // Read after the change, so the report reflects whatever state the configuration holds
        // now.
        String beautyEnableValue = (beautyConfiguration.getBeautyState() == 0) ? "off" : "on";

        // Only bars with a function environment report.
        if (environment != null) {
            ReporterWrap.atFunctionSettingChanged(environment, FeatureId.BEAUTY_PORTRAIT,
                    beautyEnableValue);
        }
    }

    /**
     * Copies the tab's label onto the seek bar; a null label or bar makes it a no-op.
     */
    private void setRulerSeekBarName(TextView name, PortraitRangeValueScrollBar bar) {
        if (name == null) {
            return;
        }

        if (bar == null) {
            return;
        }

        bar.setSeekBarText(name.getText().toString());
    }

    /**
     * Returns true when a tab tap must be swallowed because beauty is off, after showing a tip and
     * announcing it. With no switch (type 4) the tabs are never gated.
     */
    private boolean showTurnOnBeautyTip(View view) {
        if (!beautyConfiguration.isSupport(4)) {
            // There is no turn-off-beauty button, so return false
            return false;
        }

        if (beautyConfiguration.getBeautyState() == 1) {
            return false;
        }

        // tips
        if (tipService != null) {
            String toastText = context.getString(R.string.turn_on_beauty_tip);
            tipService.showToast(LocalizeUtil.getStringInLocalDirection(toastText), "front_hdr_toast", 3000);
        }
        view.announceForAccessibility(context.getString(R.string.turn_on_beauty_tip));
        return true;
    }

    /**
     * Gated tabs return before the click vibration and refresh. Thin body is never gated, so it
     * can be selected while beauty is off.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_skinqul:
                if (showTurnOnBeautyTip(view)) {
                    return;
                }
                beautyConfiguration.setCurrentType(0);
                break;
            case R.id.layout_thinface:
                if (showTurnOnBeautyTip(view)) {
                    return;
                }
                beautyConfiguration.setCurrentType(1);
                break;
            case R.id.layout_thinbody:
                beautyConfiguration.setCurrentType(3);
                break;
            case R.id.layout_skincolor:
                if (showTurnOnBeautyTip(view)) {
                    return;
                }
                beautyConfiguration.setCurrentType(2);
                break;
            case R.id.rotate_layout_disable_beauty:
                beautyConfiguration.setCurrentType(4);
                // The current type is set to 4 before toggling so the refresh below shows no bar.
                setBeautyStateAndShowToast();
                break;
            default:
                break;
        }
        VibrateUtil.doClick();
        updateViews();
    }

    /**
     * Turn beauty off once all beauty values are back at their defaults.
     */
    private void updateIconStateAfterExitSlide() {
        // Turns beauty off when it is on and skin color is -1 or 17, skin quality is 0 and thin
        // face is 0. Example: color -1, quality 0, thin 0 switches off; thin face 2 leaves it on.
        // Thin body is not part of the check.
        boolean isSupportDisableBeauty = beautyConfiguration.isSupport(4);
        if (!isSupportDisableBeauty) {
            return;
        }

        int beautyState = beautyConfiguration.getBeautyState();
        int defaultColor = 0;
        int defaultQul = 0;
        int defaultThin = 0;
        if (beautyState == 1) {
            if (beautyConfiguration.getSkinColorValue() == -1 || beautyConfiguration.getSkinColorValue() == 17) {
                defaultColor = 1;
            }
            if (beautyConfiguration.getSkinQulValue() == 0) {
                defaultQul = 1;
            }
            if (beautyConfiguration.getThinFaceValue() == 0) {
                defaultThin = 1;
            }

            if (defaultColor != 0 && defaultQul != 0 && defaultThin != 0) {
                beautyConfiguration.setBeautyState(0);
                // tips
                if (tipService != null) {
                    String toastText = context.getString(R.string.portrait_beauty_off);
                    tipService.showToast(LocalizeUtil.getStringInLocalDirection(toastText), "front_hdr_toast", 3000);
                }
                onValueChangedListener.onValueChanged(4, 0);
                // Making the switch the current type hides every bar on the refresh that follows.
                beautyConfiguration.setCurrentType(4);
                updateViews();
                updateIconState(false, true, false, false);
            }
        }
    }

    /**
     * Icons are only enabled or disabled, while labels are also faded to 0.4 when disabled. The
     * thin body tab is left untouched, matching onClick, which never gates it.
     */
    private void updateImageAndTextAlpha(boolean isEnable) {
        final float enabledAlpha = 1.0f;
        float alpha = isEnable ? enabledAlpha : DEFAULT_DISABLED_ALPHA;
        ivSkinColor.setEnabled(isEnable);
        ivSkinQul.setEnabled(isEnable);
        ivThinFace.setEnabled(isEnable);

        tvThinFace.setAlpha(alpha);
        tvThinFace.setEnabled(isEnable);
        tvSkinQul.setAlpha(alpha);
        tvSkinQul.setEnabled(isEnable);
        tvSkinColor.setAlpha(alpha);
        tvSkinColor.setEnabled(isEnable);
    }

    /**
     * Marks the swatch whose key equals the configured skin color value and reports that value as
     * type 2 again. If no swatch matches (or none were built), all are cleared but the value is
     * still reported.
     */
    private void updateSkinColorLayout() {
        int selectedValue = beautyConfiguration.getSkinColorValue();
        int count = skinColorLayoutArray.size();
        RelativeLayout layout;
        View child;
        for (int index = 0; index < count; index++) {
            int key = skinColorLayoutArray.keyAt(index);
            layout = skinColorLayoutArray.get(key);
            child = layout.getChildAt(0);

            if (key == selectedValue) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

        onValueChangedListener.onValueChanged(2, selectedValue);
    }

    /**
     * Camera id 1 or the round photo mode selects the smoothing icon and label; anything else gets
     * the skin icon and the level title. Long-press enlargement is registered again so it shows
     * the new icon and text.
     */
    private void updateSkinQulLayout(int cameraId, String camMode) {
        if (ivSkinQul == null) {
            ivSkinQul = findViewById(R.id.iv_skinqul);
        }

        int flag = 0;
        if (cameraId == 1 || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(camMode)) {
            flag = 1;
        }
        int good = R.drawable.ic_camera_portrait_light_effect_beauty_skin;
        int good_front = R.drawable.ic_camera_portrait_light_effect_beauty_smooth;
        ivSkinQul.setVisibility(View.VISIBLE);

        if (flag == 1) {
            LogHelper.applyImageResource(good_front, ivSkinQul);
        } else {
            LogHelper.applyImageResource(good, ivSkinQul);
        }

        if (flag == 1) {
            tvSkinQul.setText(context.getString(R.string.beauty_me_set_beauty_smooth));
        } else {
            tvSkinQul.setText(context.getString(R.string.beauty_level_title));
        }
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(),
                layoutSkinQul, ivSkinQul.getDrawable(), tvSkinQul.getText().toString(), null));
    }

    /**
     * update portraitbar
     *
     * @param cameraId cameraId
     * @param camMode camMode
     */
    public void updateBeautyPortraitBar(int cameraId, String camMode) {
        // The rebuild runs through runOnMainThread: it sets the skin quality label, rebuilds the
        // seek bars from fresh level tables, adds swatches once, and hides unsupported tabs.
        HandlerThreadUtil.runOnMainThread(() -> {
            updateSkinQulLayout(cameraId, camMode);
            initScrollBars();
            // Swatches are built only for camera id 1 or the round photo mode, and only until one
            // build succeeds.
            if (!isInitSkinColorLayout && (cameraId == 1
                    || "com.huawei.camera2.mode.round.RoundPhotoMode".equals(camMode))) {
                initSkinColorLayout(context, beautyConfiguration);
            }

            // This also resets the current type to the first supported tab, so each update drops
            // the previous tab selection.
            tabBarList.checkSupport();

        });
        // updateViews is called right after posting and also goes through runOnMainThread.
        updateViews();
    }

    /**
     * Update the beauty switch icon and text.
     *
     * @param isTurnOn boolean
     * @param animation boolean
     * @param isAntiAnimation boolean
     * @param isAntiColorChanged boolean
     */
    public void updateIconState(boolean isTurnOn, boolean animation, boolean isAntiAnimation,
            boolean isAntiColorChanged) {
        // Remembers the state, then plays the off-on or on-off animation in the set chosen by the
        // background flag. isAntiAnimation is passed through to the animation view, and spoken
        // feedback is given only when animation is true.
        isCurrentBeautyOn = isTurnOn;
        if (isTurnOn) {
            if (isAntiColorBlackBg) {
                ivDisableBeauty.setAndPlayAnimation("beauty-black-off-on.json", isAntiAnimation);
            } else {
                ivDisableBeauty.setAndPlayAnimation("beauty-white-off-on.json", isAntiAnimation);
            }
            tvDisableBeauty.setText(context.getString(R.string.pop_item_on));
            ivDisableBeauty.setContentDescription(context.getString(R.string.portrait_beauty_on));
            if (animation) {
                ivDisableBeauty.announceForAccessibility(context.getString(R.string.portrait_beauty_on));
            }
        } else {
            if (isAntiColorBlackBg) {
                ivDisableBeauty.setAndPlayAnimation("beauty-black-on-off.json", isAntiAnimation);
            } else {
                ivDisableBeauty.setAndPlayAnimation("beauty-white-on-off.json", isAntiAnimation);
            }
            tvDisableBeauty.setText(context.getString(R.string.pop_item_off));
            ivDisableBeauty.setContentDescription(context.getString(R.string.portrait_beauty_off));
            if (animation) {
                ivDisableBeauty.announceForAccessibility(context.getString(R.string.portrait_beauty_off));
            }
        }
        // An anti-color change stops here when the quick switch is unsupported, leaving label
        // alpha and long-press info as they were.
        if (isAntiColorChanged && !isQuickBeautyOffSupported) {
            return;
        }
        updateImageAndTextAlpha(isTurnOn);
        initShowLargeArea();
    }

    /**
     * Shows the bar and arrow of the current type and hides the others.
     */
    private void switchLayout() {
        tabBarList.update();
        beautyConfiguration.getCurrentType();
    }

    /**
     * Refresh the bar of the current beauty type.
     */
    public void updateViews() {
        // Loads the current type's value into its bar on the main thread, then shows only that
        // bar. Skin quality and thin body also refresh each other's value. Type 4 or an unknown
        // type loads nothing, and switchLayout then hides every bar.
        HandlerThreadUtil.runOnMainThread(() -> {
            int type = beautyConfiguration.getCurrentType();
            switch (type) {
                case 0:
                    scrollBarSkinQul.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_SKIN_QUL);
                    scrollBarSkinQul.setSeekBarValue(beautyConfiguration.getSkinQulProgress());
                    scrollBarThinBody.setSeekBarValue(beautyConfiguration.getThinBodyProgress());
                    setRulerSeekBarName(tvSkinQul, scrollBarSkinQul);
                    break;
                case 1:
                    scrollBarThinFace.setSeekBarValue(beautyConfiguration.getThinFaceProgress());
                    scrollBarThinFace.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_THIN_FACE);
                    setRulerSeekBarName(tvThinFace, scrollBarThinFace);
                    break;
                case 2:
                    updateSkinColorLayout();
                    break;
                case 3:
                    scrollBarThinBody.setSeekBarType(RulerSeekBar.SeekBarType.EFFECT_BEAUTY_THIN_BODY);
                    scrollBarSkinQul.setSeekBarValue(beautyConfiguration.getSkinQulProgress());
                    scrollBarThinBody.setSeekBarValue(beautyConfiguration.getThinBodyProgress());
                    setRulerSeekBarName(tvThinBody, scrollBarThinBody);
                    break;
                default:
                    break;
            }

            switchLayout();
        });
    }

    /**
     * String values from the scroll bar interface are ignored; this bar reads its values from the
     * configuration.
     */
    @Override
    public void setValue(String value) {
    }

    /**
     * isShown also checks ancestors, so the listener hears "shown" only if the whole chain is
     * visible. setOnScrollBarChangeListener must have been called before the first visibility
     * change.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (isShown()) {
            scrollBarChangeListener.onScrollBarShown(false);
        } else {
            scrollBarChangeListener.onScrollBarHidden(false);
        }
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Jumps the switch animation to its last frame before hiding, so it is not left mid-play.
     */
    @Override
    public void hide() {
        if (null != ivDisableBeauty) {
            ivDisableBeauty.setProgress(1.0f);
        }
        setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        scrollBarChangeListener = listener;
    }

    /**
     * Sticky, so the latest background event is delivered on registration. The icon is restyled
     * without changing the beauty state and without being announced.
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent antiColorEvent) {
        isAntiColorBlackBg = antiColorEvent.isAntiBackground();
        boolean isTurnOn = beautyConfiguration.getBeautyState() == 1;
        // Mark the state of the beauty switch and do not change the beauty state
        isCurrentBeautyOn = isTurnOn;
        updateIconState(isTurnOn, false, true, false);
    }

    /**
     * OnOrientationChanged from GlobalEvent
     *
     * @param orientationChanged orientation
     */
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        // -1 carries no orientation and is ignored.
        if (orientationChanged.getOrientationChanged() == -1) {
            return;
        }
        // Only supported tabs rotate. Rotation animates unless the event came from the register
        // call. The switch rotates only when type 4 is supported.
        HandlerThreadUtil.runOnMainThread(() -> {
            int orientation = orientationChanged.getOrientationChanged();

            for (TabBarItem tabItem : supportTabBarItems) {
                ViewGroup rotateTab = tabItem.getLayoutRotateTab();
                if (rotateTab instanceof Rotatable) {
                    ((Rotatable) rotateTab).setOrientation(orientation, !orientationChanged.isProducedByRegisterCall());
                }
            }

            if (beautyConfiguration.isSupport(4)) {
                rotateLayoutDisableBeauty.setOrientation(orientation, !orientationChanged.isProducedByRegisterCall());
            }
            // Multiples of 180 (0, 180) use the portrait label width; 90 or 270 use the landscape
            // width. The width goes to all five labels, supported or not.
            int width = orientationChanged.getOrientationChanged() % 180 == 0 ?
                    AppUtil.getDimensionPixelSize(R.dimen.portrait_tab_item_tv_width) :
                    AppUtil.getDimensionPixelSize(R.dimen.toggle_text_width_land);

            tvSkinQul.getLayoutParams().width = width;
            tvThinFace.getLayoutParams().width = width;
            tvSkinColor.getLayoutParams().width = width;
            tvThinBody.getLayoutParams().width = width;
            tvDisableBeauty.getLayoutParams().width = width;

            tvDisableBeauty.requestLayout();
            tvSkinQul.requestLayout();
            tvThinFace.requestLayout();
            tvSkinColor.requestLayout();
            tvThinBody.requestLayout();
        });
    }

    /**
     * init all tab text
     */
    public void initAllTabText() {
        // Sets the thin face, skin color and thin body labels on the main thread. With AI shaping,
        // the thin face label is prefixed with a right-to-left mark (U+200F).
        HandlerThreadUtil.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!beautyConfiguration.isAiShapingSupported()) {
                            tvThinFace.setText(context.getString(R.string.beauty_me_set_beauty_tooth));
                        } else {
                            String thinFaceText = LogHelper.newBuilder("\u200f").append(context.getString(R.string.ai_shaping)).toString();
                            tvThinFace.setText(thinFaceText);
                        }
                        tvSkinColor.setText(context.getString(R.string.portrait_skin_color));
                        tvThinBody.setText(context.getString(R.string.body_shaping));
                    }
                });
    }

    /**
     * tab bar item list
     */
    public class TabBarItemList {
        private List<TabBarItem> tabBarItems;

        public TabBarItemList() {
            tabBarItems = new ArrayList<>(10);
        }

        public void add(TabBarItem tabItem) {
            tabBarItems.add(tabItem);
        }

        /**
         * check support in float tab
         */
        public void checkSupport() {
            // Rebuilds the shared supported list and quick-switch flag, and each item shows or
            // hides its tab and bar. If any type is supported, the first one in list order becomes
            // current, which is the switch whenever it is supported. Example: switch unsupported,
            // skin quality supported gives type 0. With nothing supported, the current type and
            // margins are left unchanged.
            List<Integer> supportTypes = new ArrayList<>(10);
            supportTabBarItems.clear();
            isQuickBeautyOffSupported = false;
            for (TabBarItem tabItem : tabBarItems) {
                if (tabItem.checkSupport()) {
                    supportTypes.add(tabItem.type);
                    supportTabBarItems.add(tabItem);
                    if (tabItem.type == 4) {
                        isQuickBeautyOffSupported = true;
                    }
                }
            }

            if (supportTypes.size() > 0) {
                if (isQuickBeautyOffSupported) {
                    // Synchronize the quick turn off control with the state of beautygear.
                    updateIconState(beautyConfiguration.getBeautyState() == 1, false, true, false);
                    beautyConfiguration.setCurrentType(supportTypes.get(0));
                } else {
                    beautyConfiguration.setCurrentType(supportTypes.get(0));
                    // Without the switch nothing can disable the tabs, so icons and labels are
                    // restored to full.
                    updateImageAndTextAlpha(true);
                }
                averageLayout();
            }
        }

        /**
         * update list
         */
        public void update() {
            for (TabBarItem tabItem : tabBarItems) {
                tabItem.update();
            }
        }
    }

    /**
     * tab bar item
     */
    public static final class TabBarItem {
        private BeautyConfiguration configuration;
        private View bar;
        private ViewGroup layoutTab;
        private ViewGroup layoutRotateTab;
        private int type;
        private View arrowView;

        public TabBarItem(BeautyConfiguration config) {
            configuration = config;
        }

        /**
         * check support in float tab
         *
         * @return true support,false nonsupport
         */
        public boolean checkSupport() {
            // Shows or hides the tab and its bar together; the arrow is left to update.
            boolean support = configuration.isSupport(type);
            int visible = support ? View.VISIBLE : View.GONE;
            layoutTab.setVisibility(visible);
            if (null != bar) {
                bar.setVisibility(visible);
            }
            return support;
        }

        public ViewGroup getLayoutRotateTab() {
            return layoutRotateTab;
        }

        public ViewGroup getLayoutTab() {
            return layoutTab;
        }

        /**
         * set arrow view
         *
         * @param view arrow view
         * @return Tab bar item
         */
        public TabBarItem setArrowView(View view) {
            // A null view is logged and null is returned in place of this item.
            if (view == null) {
                Log.error(TAG, "arrowView is null");
                return null;
            }
            arrowView = view;
            int arrow = R.drawable.ic_mode_switcher_arrow;
            if (view instanceof ImageView) {
                LogHelper.applyImageResource(arrow, (ImageView) view);
            }
            return this;
        }

        public TabBarItem setBar(View view) {
            bar = view;
            return this;
        }

        public TabBarItem setLayoutRotateTab(ViewGroup layout) {
            layoutRotateTab = layout;
            return this;
        }

        public TabBarItem setLayoutTab(ViewGroup layout) {
            layoutTab = layout;
            return this;
        }

        public TabBarItem setType(int tp) {
            type = tp;
            return this;
        }

        /**
         * The bar and arrow are visible only while this item's type is the current one.
         */
        public void update() {
            boolean isCurrentType = type == configuration.getCurrentType();
            if (null != bar) {
                bar.setVisibility(isCurrentType ? View.VISIBLE : View.GONE);
            }
            if (null != arrowView) {
                arrowView.setVisibility(isCurrentType ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Set the end margins of the supported tabs.
     */
    public void averageLayout() {
        // On the main thread, gives each supported tab except the last the tab-space end margin.
        // The last tab gets the end-margin dimension only when the first supported tab is the
        // switch; otherwise its margin is left as is. Example: supported [4, 0, 1] gives tab space
        // to tabs 4 and 0 and the end margin to tab 1. A tab without LinearLayout params ends the
        // pass, and earlier tabs keep their new margins.
        Log.debug(TAG, "averageLayout");
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final int length = supportTabBarItems.size();
                final int tabSpace = AppUtil.getDimensionPixelSize(R.dimen.beauty_scale_tab_space);
                for (int index = 0; index < length; ++index) {
                    ViewGroup viewGroup = supportTabBarItems.get(index).getLayoutTab();
                    ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                    LinearLayout.LayoutParams params = null;
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        params = (LinearLayout.LayoutParams) layoutParams;
                    }
                    if (params == null) {
                        Log.error(TAG, "run: params is null!");
                        return;
                    }
                    if (index == length - 1) {
                        if (supportTabBarItems.get(0).type != 4) {
                            break;
                        }
                        params.setMarginEnd(
                                AppUtil.getDimensionPixelSize(R.dimen.beauty_scale_tab_end_margin));
                    } else {
                        params.setMarginEnd(tabSpace);
                    }
                    viewGroup.setLayoutParams(params);
                }
            }
        });
    }
}
