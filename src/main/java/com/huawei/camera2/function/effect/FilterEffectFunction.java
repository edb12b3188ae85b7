/*
 * Drives the filter-effect control. A Lottie icon shows the current filter, and two scroll bars,
 * one for Xmage and one for plain effects, choose it. Scroll-bar changes, set() and refreshFilter
 * all convert a string key into a filter index and call applyFilter. The icon's content
 * description is then refreshed to match. initView must create the icon before getUiElements and
 * updateContentDescription can use it, and getUiElements calls initView itself. Xmage support,
 * taken from the function environment, decides which icon, animation and availability rules apply.
 */
package com.huawei.camera2.function.effect;

import com.huawei.camera.R;
import app.beauty.ModeRequestHelper;
import app.shortcut.ViewAnimUtil;

import com.huawei.camera2.api.internal.DispatchRunnable2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.ui.layout2.ItemInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public final class FilterEffectFunction extends BaseEffectFunction {
    /**
     * Last key passed to applyFilter through initView or set; initView seeds it with "9".
     */
    private String currentFilterKey = null;
    /**
     * Only value changes matter: each one is parsed into a filter index, applied, and then the
     * content description is refreshed. Show and hide events do nothing.
     */
    private OnScrollBarChangedListener scrollBarListener =
        new OnScrollBarChangedListener() {
        @Override
        public final void onScrollBarHidden(boolean isUpdateUi) {
        }

        @Override
        public final void onScrollBarShown(boolean isUpdateUi) {
        }

        @Override
        public final void onScrollBarValueChanged(@NonNull String value, boolean isFromUser) {
            byte parseFilterIndex = FilterEffectUtil.parseFilterIndex(value);
            FilterEffectFunction.this.applyFilter(parseFilterIndex);
            FilterEffectFunction.this.updateContentDescription(env.getContext());
        }
    };

    /**
     * Does nothing until the effect scroll bar exists; otherwise it re-applies the selected value,
     * or the environment's default when nothing has been selected yet.
     */
    public static void refreshFilter(FilterEffectFunction filterEffectFunction) {
        if (filterEffectFunction.effectScrollBar != null) {
            String filterValue = filterEffectFunction.selectedValue;
            if (filterValue == null) {
                filterValue = filterEffectFunction.getDefaultValue(filterEffectFunction.env);
            }
            filterEffectFunction.applyFilter(FilterEffectUtil.parseFilterIndex(filterValue));
        }
    }

    @Override
    protected final void updateRecordingVisibility(boolean isRecording) {
        // The base recording handling runs only for a rotated main view, a portrait pad or a
        // folded device; in other cases this only logs.
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()
                || ViewAnimUtil.isBaliFolded()) {
            super.updateRecordingVisibility(isRecording);
        } else {
            Log.debug("b", FeatureId.FILTER_EFFECT_BOX
                    + "will not show in phone during recording, no need to handle.");
        }
    }

    @Override
    protected final void initView(Context context) {
        // The icon is created once, and the default filter is applied at that point; later calls
        // skip this block but still initialise the scroll bars and post the runnable.
        if (lottieView == null) {
            lottieView = new LottieShadowView(context);
            lottieView.setId(R.id.element_filter_effect_item);
            lottieView.setImageAssetsFolder("images/");
            SuitableAgingUtil.showLargeAtLongPressLottieView(context, lottieView, null, false);
            lottieView.setAntiColorEnabled(false);
            // The key is seeded before the default filter is applied, so a later set("9") may skip
            // re-applying.
            currentFilterKey = String.valueOf(9);
            applyFilter(FilterEffectUtil.parseFilterIndex(getDefaultValue(env)));
            updateContentDescription(context);
        }
        initScrollBars(context);
        if (effectScrollBar != null) {
            effectScrollBar.setAdapterScrollListener(scrollBarListener);
        }
        // The runnable is queued on the icon view's message queue, so it runs after the current UI
        // work.
        lottieView.post(new DispatchRunnable2(this, 2));
    }

    @Override
    protected final boolean shouldHideIcon(Byte filterIndex) {
        // Decides whether the icon is hidden. Null hides it, and so does index 0. With Xmage, any
        // Leica filter hides it. Without Xmage, indexes 9 and 3 also hide it. For example, index 9
        // with Xmage and no Leica filter is shown.
        if (filterIndex == null) {
            Log.debug("b", "currentFilterIndex is null during recording, effect icon need to hide.");
            return true;
        }
        boolean isHiddenWithoutXmage = false;
        boolean isXmageLeicaFilter = FilterEffectUtil.isXmageSupported(env) && FilterEffectUtil
                .isLeicaFilter(filterIndex.byteValue());
        if (filterIndex.byteValue() == 9 || filterIndex.byteValue() == 3) {
            isHiddenWithoutXmage = true;
        }
        if (filterIndex.byteValue() == 0 || isXmageLeicaFilter
                || (!FilterEffectUtil.isXmageSupported(env) && isHiddenWithoutXmage)) {
            return true;
        }
        return false;
    }

    @Override
    public final void showDefaultFilterIcon(byte filterIndex) {
        // With Xmage the icon animates to FILTER_OFF, and the repeat flag is true only while the
        // filter box is not shown; otherwise the base class draws the icon.
        if (FilterEffectUtil.isXmageSupported(env)) {
            filterAnimator.applyAnimation(lottieView, FilterLottieHelper.FilterType.FILTER_OFF, isAntiColorBlackBg,
                    !FilterEffectUtil.isFilterBoxShown(FeatureId.FILTER_EFFECT_BOX), null);
        } else {
            super.showDefaultFilterIcon(filterIndex);
        }
    }

    @Override
    protected final EffectRotateOptionImageScrollBar createScrollBar(Context context) {
        return EffectRotateOptionImageScrollBar
                .getInstance(context, env, persister, false);
    }

    @Override
    protected final XmageRotateOptionImageScrollBar createXmageScrollBar(Context context) {
        return XmageRotateOptionImageScrollBar
                .getInstance(context, env, persister, false);
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.FILTER_EFFECT_BOX;
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // initView runs on every call, so the icon and scroll bars exist before they are placed in
        // the element below.
        initView(context);
        LottieShadowView lottieShadowView;
        refreshScrollBarState();
        if (effectScrollBar != null) {
            effectScrollBar.setId(R.id.element_filter_effect_scrollbar);
        }
        String value = getDisplayValue(getCurrentValue());
        lottieShadowView = lottieView;
        if (lottieShadowView != null) {
            lottieShadowView.setAntiColorEnabled(false);
        }
        // The element places the Xmage scroll bar as the child view and the effect scroll bar as
        // the second child, with the current display value attached.
        return ModeRequestHelper.setTreasureBoxText(context,
                2131886966,
                new CustomUiElement()
                        .setView(lottieView)
                        .setChildView(xmageScrollBar)
                        .setSecondChild(effectScrollBar)
                        .setValue(value));
    }

    @Override
    protected final void updateContentDescription(Context context) {
        // Needs both the icon and a context. A non-Xmage Nova device always gets the full
        // description. Otherwise a hidden icon gets the generic box text, and a visible one gets
        // the description for the current item.
        if (!(lottieView == null || context == null)) {
            String string = context.getString(2131886954);
            if (env != null && !FilterEffectUtil.isXmageSupported(env)
                    && CustomConfigurationUtil.isNova()) {
                Log.debug("b", "Read Nova 10 setContentDescription");
                updateContentDescription(context, string, context.getString(getCurrentItemInfo().getCode()));
            } else if (shouldHideIcon(FilterEffectUtil.parseFilterIndex(getCurrentValue()))) {
                lottieView.setContentDescription(context.getResources()
                        .getString(2131886966));
            } else {
                updateContentDescription(context, string, context.getString(getCurrentItemInfo().getCode()));
            }
        }
    }

    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface fei) {
        // Extra rules apply only when the base check passes and effects are enabled. Non-Xmage
        // devices are then available. Xmage devices also need filter-mode support or Xmage filter
        // availability. In every other case the base result is returned unchanged.
        boolean available = super.isAvailable(fei);
        if (available && isEffectEnabled) {
            if (!FilterEffectUtil.isXmageSupported(fei)) {
                return true;
            }
            return isFilterModeSupported || isXmageFilterAvailable(fei);
        }
        return available;
    }

    @Override
    public final void updateOptionData() {
        // The shared list is cleared before being rebuilt, so a null itemInfos leaves it empty.
        CopyOnWriteArrayList<OptionData> copyOnWriteArrayList = optionDataList;
        copyOnWriteArrayList.clear();
        if (this.itemInfos != null) {
            for (ItemInfo filterEffectItemInfo : this.itemInfos) {
                // Each option's value is the item's flag as decimal text, so flag 44 becomes "44".
                copyOnWriteArrayList
                        .add(new OptionData(env.getContext()
                                .getDrawable(filterEffectItemInfo.getPosition()),
                                env.getContext().getString(filterEffectItemInfo.getCode()),
                                Byte.toString(filterEffectItemInfo.getFlag()),
                                null));
            }
        }
    }

    @Override
    public final boolean set(@NonNull String filterKey, boolean isPersist, boolean isFromUser, boolean isFromAttach) {
        // Logs all flags but uses only the key: when it is not the stored key, the key is stored
        // and its parsed index is applied.
        Log.debug("b", "set: " + filterKey + ", isPersist = " + isPersist + ", isFromUser = " + isFromUser
                + ", isFromAttach = " + isFromAttach);
        String value = filterKey;
        if (currentFilterKey != value) {
            currentFilterKey = value;
            applyFilter(FilterEffectUtil.parseFilterIndex(value));
        }
        // Always reports success; the flags are only logged, and the passed string is applied.
        return true;
    }
}
