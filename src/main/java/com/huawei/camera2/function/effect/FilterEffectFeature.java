/*
 * Shows the filter effect as an animated icon plus two scroll bars, and turns a selected value
 * string into that icon's state. Values are parsed to a byte index and handed to applyFilter,
 * which moves the work to the main thread. There, indices 0 to 2 each play their own animation on
 * lottieView, and any other index falls back to one fixed animation with a drawable. Values arrive
 * from xmageScrollBar's adapter listener, from set() when the current value differs from
 * cachedValue, from refreshFilter and from initView's default. getUiElements calls initView on
 * each call and wraps the icon and both scroll bars into a CustomUiElement.
 */
package com.huawei.camera2.function.effect;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.R;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.ui.layout2.ItemInfo;
import app.shortcut.ViewAnimUtil;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.Locale;

public final class FilterEffectFeature extends BaseEffectFunction
{
    /**
     * Only value changes act here: the value is parsed, applied and the icon's description
     * refreshed, while show and hide events are ignored.
     */
    private OnScrollBarChangedListener scrollBarListener = new OnScrollBarChangedListener()
    {
        @Override
        public void onScrollBarHidden(boolean animation)
        {
        }

        @Override
        public void onScrollBarShown(boolean animation)
        {
        }

        @Override
        public void onScrollBarValueChanged(@NonNull String value, boolean fromUser)
        {
            byte filterIndex = FilterEffectUtil.parseFilterIndex(value);
            applyFilter(filterIndex);
            updateContentDescription(env.getContext());
        }
    };
    /**
     * Holds the value set() last applied; initView seeds it with the string form of defaultIndex.
     */
    private String cachedValue = null;

    public FilterEffectFeature()
    {
    }

    /**
     * Does nothing until effectScrollBar exists, and falls back to the environment's default when
     * no value was selected.
     */
    public static void refreshFilter(FilterEffectFeature featureEffect)
    {
        if (featureEffect.effectScrollBar != null)
        {
            String value = featureEffect.selectedValue;
            if (value == null)
            {
                String defaultValue = featureEffect.getDefaultValue(featureEffect.env);
                value = defaultValue;
            }
            byte filterIndex = FilterEffectUtil.parseFilterIndex(value);
            featureEffect.applyFilter(filterIndex);
        }
    }

    /**
     * Indices 0, 1 and 2 each pick their own animation type. Any other index, including -1 from a
     * failed parse, goes to showDefaultFilterIcon.
     */
    public static void applyFilterOnMainThread(FilterEffectFeature featureEffect, byte currentFilterIndex)
    {
        boolean isFilterBoxHidden = !FilterEffectUtil.isFilterBoxShown(FeatureId.FILTER_EFFECT_XMAGE_BOX);
        if (FilterEffectUtil.isLeicaFilter(currentFilterIndex))
        {
            if (currentFilterIndex == 0)
            {
                featureEffect.filterAnimator.applyAnimation(featureEffect.lottieView,
                        FilterLottieHelper.FilterType.LEICA_STANDARD, featureEffect.isAntiColorBlackBg, isFilterBoxHidden, null);
            }
            else if (currentFilterIndex == 1)
            {
                featureEffect.filterAnimator.applyAnimation(featureEffect.lottieView,
                        FilterLottieHelper.FilterType.LEICA_VIVID, featureEffect.isAntiColorBlackBg, isFilterBoxHidden, null);
            }
            else if (currentFilterIndex == 2)
            {
                featureEffect.filterAnimator.applyAnimation(featureEffect.lottieView,
                        FilterLottieHelper.FilterType.LEICA_SMOOTH, featureEffect.isAntiColorBlackBg, isFilterBoxHidden, null);
            }
        }
        else
        {
            featureEffect.showDefaultFilterIcon(currentFilterIndex);
        }
    }

    @Override
    protected void updateRecordingVisibility(boolean currentVisible)
    {
        // Returns early unless the main view is rotated 90 degrees anticlockwise, the device is a
        // portrait pad, or ViewAnimUtil reports the folded state.
        if (!LandscapeUtil.isMainViewRotate90Acw() && !ProductTypeUtil.isPortraitPad()
                && !ViewAnimUtil.isBaliFolded())
        {
            Log.debug("e", FeatureId.FILTER_EFFECT_XMAGE_BOX + "will not show in phone during recording, no need to handle.");
            return;
        }
        super.updateRecordingVisibility(currentVisible);
    }

    @Override
    protected void initView(Context context)
    {
        // The icon is built and given the default filter only once; the default is applied through
        // applyFilter, which posts to the main thread.
        if (lottieView == null)
        {
            lottieView = new LottieShadowView(context);
            lottieView.setId(R.id.filter_icon);

            lottieView.setImageAssetsFolder("images/");
            SuitableAgingUtil.showLargeAtLongPressLottieView(context, lottieView, null, false);
            lottieView.setAntiColorEnabled(false);

            // default filter
            int defaultValue = FilterEffectUtil.defaultIndex;
            cachedValue = String.valueOf(defaultValue);
            byte index = FilterEffectUtil.parseFilterIndex(getDefaultValue(env));
            applyFilter(index);
            updateContentDescription(context);
        }
        // Scroll bars are set up and the adapter listener attached on every call, and
        // getUiElements calls initView each time.
        initScrollBars(context);
        if (xmageScrollBar != null)
        {
            xmageScrollBar.setAdapterScrollListener(scrollBarListener);
        }
        lottieView.post(new androidx.activity.TaskById(this, 5));
    }

    /**
     * Returns false only for indices 1 and 2. Null, 0 and any index outside 0 to 2 hide the icon:
     * 5 hides it, 1 keeps it.
     */
    @Override
    protected boolean shouldHideIcon(Byte currentFilterIndex)
    {
        // hide icon if exception occurs
        if (currentFilterIndex == null)
        {
            Log.debug("e", "currentFilterIndex is null during recording, effect icon need to hide.");
            return true;
        }

        boolean currentNotLeica = !FilterEffectUtil.isLeicaFilter(currentFilterIndex);
        boolean LeicaSetDefault = FilterEffectUtil.isLeicaFilter(currentFilterIndex)
                && (currentFilterIndex == 0);

        return currentNotLeica || LeicaSetDefault;
    }

    /**
     * Ignores filterIndex and always plays the standard animation, with a fixed drawable.
     */
    @Override
    public void showDefaultFilterIcon(byte filterIndex)
    {
        FilterLottieHelper.FilterType filterType = FilterLottieHelper.FilterType.LEICA_STANDARD;
        filterAnimator.applyAnimation(lottieView, filterType, isAntiColorBlackBg,
                !FilterEffectUtil.isFilterBoxShown(FeatureId.FILTER_EFFECT_XMAGE_BOX),
                env.getContext().getDrawable(R.drawable.ic_leica_view));
    }

    @Override
    protected EffectRotateOptionImageScrollBar createScrollBar(Context context)
    {
        return EffectRotateOptionImageScrollBar.getInstance(context, env, persister, false);
    }

    @Override
    protected XmageRotateOptionImageScrollBar createXmageScrollBar(Context context)
    {
        return XmageRotateOptionImageScrollBar.getInstance(context, env, persister, false);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId()
    {
        return FeatureId.FILTER_EFFECT_XMAGE_BOX;
    }

    /**
     * Runs initView and refreshes scroll-bar state on each call, then wraps lottieView as the
     * view, xmageScrollBar as the child and effectScrollBar as the second child.
     */
    @Nullable
    @Override
    public UiElementInterface getUiElements(@NonNull Context context)
    {
        initView(context);
        refreshScrollBarState();
        int textRes;
        if (effectScrollBar != null)
        {
            effectScrollBar.setId(R.id.filter_layout);
        }
        if (lottieView != null)
        {
            lottieView.setAntiColorEnabled(false);
        }
        // One resource supplies both the description and the treasure-box entry text; the back
        // camera's characteristics decide which one.
        if (CameraUtil.isXmageSupportNonFlag(CameraUtil.getBackCameraCharacteristics()))
        {
            textRes = R.string.hw_blockchain;
        }
        else
        {
            textRes = R.string.ntbr_backup_location;
        }
        String text = context.getResources().getString(textRes);
        String treasureText = context.getResources().getString(textRes);
        String currentValue = getDisplayValue(getCurrentValue());
        // @formatter:off
        return new CustomUiElement()
                .setView(lottieView)
                .setChildView(xmageScrollBar)
                .setSecondChild(effectScrollBar)
                .setValue(currentValue)
                .setDescriptionString(text)
                .setTreasureBoxEntryText(treasureText);
        // @formatter:on
    }

    @Override
    protected void updateContentDescription(Context context)
    {
        // Returns quietly before the icon exists or when no context is given.
        if (lottieView == null || context == null)
        {
            return;
        }
        String contentDesc = context.getString(R.string.talkback_extra_effectpage_header_resume);
        byte filterIndex = FilterEffectUtil.parseFilterIndex(getCurrentValue());
        // The item's code is used as a string resource id, and the localized name fills
        // contentDesc's placeholder.
        String mode = context.getString(getCurrentItemInfo().getCode());
        // For a hidden icon the description is either a fixed string or the formatted one. Only
        // this branch catches IllegalFormatException; the visible-icon path below formats without
        // a guard.
        if (shouldHideIcon(filterIndex))
        {
            if (CameraUtil.isXmageSupportNonFlag(CameraUtil.getBackCameraCharacteristics()))
            {
                lottieView.setContentDescription(context.getResources().getString(R.string.hw_blockchain));
            }
            else
            {
                try
                {
                    lottieView.setContentDescription(String.format(Locale.ENGLISH, contentDesc, mode));
                }
                catch (IllegalFormatException e)
                {
                    Log.error("e", "IllegalFormatException when setEffectContentDesc");
                }
            }
            return;
        }
        lottieView.setContentDescription(String.format(Locale.ENGLISH, contentDesc, mode));
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env)
    {
        // Returns false without consulting the base class when filter support is missing.
        // Otherwise the base result is discarded and the available field is returned.
        if(!FilterEffectUtil.isXmageSupported(env))
        {
            return false;
        }
        super.isAvailable(env);
        return available;
    }

    @Override
    public void applyFilter(byte filterIndex)
    {
        // Posts to the main thread, so callers on any thread end up animating there.
        HandlerThreadUtil.runOnMainThread(() -> applyFilterOnMainThread(this, filterIndex));
    }

    @Override
    public void updateOptionData()
    {
        // Rebuilds the list from itemInfos. Each item's position serves as the drawable id, its
        // code as the string id and its flag byte as the option value; null itemInfos leaves the
        // list empty.
        optionDataList.clear();
        if (itemInfos != null)
        {
            for (ItemInfo item : itemInfos)
            {
                optionDataList.add(new OptionData(env.getContext().getDrawable(item.getPosition()),
                        env.getContext().getString(item.getCode()), Byte.toString(item.getFlag()), null));
            }
        }
    }

    @Override
    public boolean set(@NonNull final String key, final boolean enable, final boolean isResume, final boolean isStartMode)
    {
        String currentValue = getCurrentValue();
        // Reapplies only when the current value differs from cachedValue; the method always
        // returns true.
        if (cachedValue != currentValue)
        {
            cachedValue = currentValue;
            byte filterIndex = FilterEffectUtil.parseFilterIndex(currentValue);
            applyFilter(filterIndex);
        }
        return true;
    }

}
