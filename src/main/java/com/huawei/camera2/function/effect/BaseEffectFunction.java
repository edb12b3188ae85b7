/*
 * Runs a camera filter-effect function that shows a lottie icon for the current filter and one or
 * two scroll bars to pick a filter. It stores the choice under a key built from the feature id and
 * sends the chosen filter, as a byte index, to both the preview and the capture requests.
 * isAvailable gates the function on camera characteristics and mode. attach registers for bus
 * events and, on recording flows, for capture callbacks; detach undoes both. getUiElements builds
 * the views and loads options from EffectOptionRegistry. Picks on a scroll bar reach
 * onEffectValueChanged and outside calls reach set; both parse the value, then update the camera
 * and the icon.
 */
package com.huawei.camera2.function.effect;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import app.ui.layout2.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Filter effect function: a lottie icon showing the current filter, an effect scroll bar (and on
 * Xmage devices a second Xmage scroll bar) to pick one, the chosen filter persisted per camera and
 * sent to the preview and capture flows. The filter boxes extend it and replace the icon handling
 * and feature id.
 */
public class BaseEffectFunction extends FunctionBase {
    private static final String TAG = "BaseEffectFunction";
    /**
     * Passed as the type argument to every read and persist call, so reads and writes always use
     * the same storage type.
     */
    private static final String PERSIST_TYPE = "persist_on_awhile";
    /**
     * Joined with the lowercased feature id in getPersistKey, so subclasses that return another
     * feature id store their choice under their own key.
     */
    private static final String PERSIST_KEY_PREFIX = "filter_effect_";

    /**
     * Modes whose capture pipeline applies the device filters.
     */
    private static final List<String> FILTER_SUPPORTED_MODES = Arrays.asList(
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.beauty.BeautyMode",
            "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode",
            "com.huawei.camera2.mode.smartfollow.SmartFollowMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
            "com.huawei.camera2.mode.velsalia.VelsaLiaMode",
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode");

    /**
     * Modes where the Xmage filters are offered.
     */
    private static final List<String> XMAGE_FILTER_MODES = Arrays.asList(
            "com.huawei.camera2.mode.photo.PhotoMode",
            "com.huawei.camera2.mode.video.VideoMode",
            "com.huawei.camera2.mode.beauty.BeautyMode");

    protected EffectRotateOptionImageScrollBar effectScrollBar;
    protected XmageRotateOptionImageScrollBar xmageScrollBar;
    protected LottieShadowView lottieView;
    /**
     * One shared helper plays every icon animation; showDefaultFilterIcon is its only caller here.
     */
    protected FilterLottieHelper filterAnimator = new FilterLottieHelper();

    /**
     * Whether the icon is drawn for a black (anti color) background.
     */
    protected boolean isAntiColorBlackBg = false;

    /**
     * The value last chosen on a scroll bar in this session; null until the user picks one.
     */
    protected String selectedValue = null;

    /**
     * The filter items offered, in display order.
     */
    protected ArrayList<ItemInfo> itemInfos;
    /**
     * A single instance that is cleared and refilled in place by updateOptionData. The same list
     * object is handed to the effect scroll bar, so a rebuild changes the list that bar holds.
     */
    protected CopyOnWriteArrayList<OptionData> optionDataList = new CopyOnWriteArrayList<>();

    /**
     * Result of the last isAvailable.
     */
    protected boolean available = false;

    /**
     * Whether the camera supports device filters at all.
     */
    protected boolean isEffectEnabled = false;

    /**
     * Whether the current mode applies device filters.
     */
    protected boolean isFilterModeSupported = false;

    /**
     * Whether the scroll bar is unfolded, kept by EffectScrollBarListener.
     */
    protected boolean scrollBarShown = false;

    /**
     * Reads and writes the chosen filter, per camera.
     */
    protected EffectRotateOptionImageScrollBar.Persister persister = new EffectRotateOptionImageScrollBar.Persister() {
        @Override
        public String read() {
            // When nothing is stored, the read falls back to the default filter index as a string.
            return BaseEffectFunction.this.read(PERSIST_TYPE, getPersistKey(), true, false,
                    String.valueOf(FilterEffectUtil.defaultIndex));
        }

        @Override
        public void persist(String key) {
            // Writes under the same type and key that read uses, so a stored value comes back on
            // the next read.
            BaseEffectFunction.this.persist(PERSIST_TYPE, getPersistKey(), true, false, key);
        }
    };

    /**
     * Registered only for Recorder capture flows. A start may hide the icon, and completion,
     * failure or cancel all show it again, so the icon never stays hidden after a capture ends.
     */
    private final CameraCaptureProcessCallback recordingCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(@NonNull Mode.UserEventType type) {
            updateRecordingVisibility(true);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            updateRecordingVisibility(false);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            updateRecordingVisibility(false);
        }

        @Override
        public void onCaptureProcessCanceled() {
            updateRecordingVisibility(false);
        }
    };

    /**
     * Constructor; the function gets its environment on initEnv and attach.
     */
    public BaseEffectFunction() {
    }

    /**
     * Applies a conflict to the icon: hidden when it is not visible, dimmed and disabled when disabled.
     * Runs on the UI thread.
     *
     * @param function the effect function
     * @param param    the conflict
     */
    public static void applyConflictParam(BaseEffectFunction function, ConflictParamInterface param) {
        // The icon may not be built yet, and a null conflict has nothing to apply.
        if (function.lottieView == null || param == null) {
            return;
        }
        function.lottieView.setVisibility(param.isVisible() ? View.VISIBLE : View.GONE);
        function.lottieView.setEnabled(!param.isDisabled());
        // A disabled icon stays visible but dimmed to 0.4 alpha; an enabled one goes back to full
        // alpha.
        function.lottieView.setAlpha(param.isDisabled() ? 0.4f : 1.0f);
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        // Subclasses override this. The value also picks the storage key and the flag that
        // showDefaultFilterIcon passes to the animator.
        return FeatureId.FILTER_EFFECT_TOGGLE;
    }

    private String getPersistKey() {
        // For example, FILTER_EFFECT_TOGGLE gives "filter_effect_filter_effect_toggle".
        // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is.
        return PERSIST_KEY_PREFIX + getFeatureId().name().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // Either kind of filter support counts as enabled.
        isEffectEnabled = FilterEffectUtil.isCameraFilterSupported(environment.getCharacteristics())
                || FilterEffectUtil.isCameraDMFilterSupported(environment.getCharacteristics());
        isFilterModeSupported = FILTER_SUPPORTED_MODES.contains(environment.getModeName());
        // All three must hold: a main entry, filter support on the camera, and a mode in
        // FILTER_SUPPORTED_MODES.
        available = environment.isEntryMain() && isEffectEnabled && isFilterModeSupported;
        Log.debug(TAG, getFeatureId() + " isAvailable = " + available);
        return available;
    }

    /**
     * Whether the Xmage filters are offered in the environment's mode.
     *
     * @param environment the function environment
     * @return true on an Xmage device in an Xmage filter mode
     */
    protected boolean isXmageFilterAvailable(@NonNull FunctionEnvironmentInterface environment) {
        // XMAGE_FILTER_MODES is a subset of FILTER_SUPPORTED_MODES, so the Xmage bar is only
        // offered where the function can also be available.
        return FilterEffectUtil.isXmageSupported(environment)
                && XMAGE_FILTER_MODES.contains(environment.getModeName());
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // Needed so onAntiColorEvent is delivered. Because that subscription is sticky, the last
        // anti color event arrives as soon as this registers.
        environment.getBus().register(this);
        Mode.CaptureFlow captureFlow = environment.getMode().getCaptureFlow();
        // Only recording flows hide the icon while capturing.
        if (captureFlow instanceof Recorder) {
            captureFlow.addCaptureProcessCallback(recordingCallback);
        }
    }

    @Override
    public void detach(boolean forever) {
        // Unregistering needs the environment from attach, so nothing is undone when there is
        // none.
        if (env != null) {
            env.getBus().unregister(this);
            env.getMode().getCaptureFlow().removeCaptureProcessCallback(recordingCallback);
        }
        // Session UI state is reset on every detach.
        isAntiColorBlackBg = false;
        scrollBarShown = false;
        // selectedValue survives a temporary detach, so the session's pick comes back on
        // re-attach; only a permanent detach drops it.
        if (forever) {
            selectedValue = null;
        }
        super.detach(forever);
    }

    /**
     * Follows the anti color background, so the icon is drawn for the background it sits on.
     *
     * @param event the anti color event
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        isAntiColorBlackBg = event.isAntiBackground();
        if (lottieView != null) {
            // Redraws the icon for the current filter with the new background; this is skipped
            // before the icon exists, and initView draws it then.
            applyFilter(FilterEffectUtil.parseFilterIndex(getCurrentValue()));
        }
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // initView must run first so the scroll bars exist before refreshScrollBarState loads
        // options into them.
        initView(context);
        refreshScrollBarState();
        return new CustomUiElement()
                .setView(lottieView)
                .setChildView(xmageScrollBar)
                .setSecondChild(effectScrollBar)
                .setValue(getDisplayValue(getCurrentValue()));
    }

    /**
     * Builds the icon once, then makes sure the scroll bars exist.
     *
     * @param context the UI context
     */
    protected void initView(Context context) {
        // The icon is built only once, and later calls reuse it; the scroll bars are checked on
        // every call.
        if (lottieView == null) {
            lottieView = new LottieShadowView(context);
            lottieView.setImageAssetsFolder("images/");
            lottieView.setAntiColorEnabled(false);
            // The first draw and the description both follow the current value, so a stored filter
            // shows at once.
            applyFilter(FilterEffectUtil.parseFilterIndex(getCurrentValue()));
            updateContentDescription(context);
        }
        initScrollBars(context);
    }

    /**
     * Creates the scroll bars that are missing and listens to them.
     *
     * @param context the UI context
     */
    protected void initScrollBars(Context context) {
        // Each bar is created only when missing. Both bars share this function through their
        // listeners, so a pick on either one ends in the same handling.
        if (effectScrollBar == null) {
            effectScrollBar = createScrollBar(context);
            if (effectScrollBar != null) {
                effectScrollBar.setOnScrollBarChangeListener(new EffectScrollBarListener(this, context));
            }
        }
        // The Xmage bar needs the environment to check the device and mode, so it is skipped until
        // attach has run.
        if (xmageScrollBar == null && env != null && isXmageFilterAvailable(env)) {
            xmageScrollBar = createXmageScrollBar(context);
            if (xmageScrollBar != null) {
                xmageScrollBar.setOnScrollBarChangeListener(new EffectScrollBarListener(this, context));
            }
        }
    }

    /**
     * Creates the effect scroll bar.
     *
     * @param context the UI context
     * @return the scroll bar
     */
    protected EffectRotateOptionImageScrollBar createScrollBar(Context context) {
        return EffectRotateOptionImageScrollBar.getInstance(context, env, persister, false);
    }

    /**
     * Creates the Xmage scroll bar.
     *
     * @param context the UI context
     * @return the scroll bar
     */
    protected XmageRotateOptionImageScrollBar createXmageScrollBar(Context context) {
        return XmageRotateOptionImageScrollBar.getInstance(context, env, persister, false);
    }

    /**
     * Loads the options into the scroll bars and selects the current value.
     */
    protected void refreshScrollBarState() {
        // Rebuilt on every refresh so both bars get the current registry items before the value is
        // selected.
        updateOptionData();
        String value = getCurrentValue();
        if (effectScrollBar != null) {
            effectScrollBar.initOptions(optionDataList);
            effectScrollBar.updateValue(value, false);
        }
        if (xmageScrollBar != null) {
            // The Xmage bar takes only the value strings, in the same order as optionDataList.
            CopyOnWriteArrayList<String> values = new CopyOnWriteArrayList<>();
            for (OptionData optionData : optionDataList) {
                values.add(optionData.getValue());
            }
            xmageScrollBar.initOptions(values);
            xmageScrollBar.updateValue(value, false);
        }
    }

    /**
     * Rebuilds the option list from the filter items; each item's flag is the option value.
     */
    public void updateOptionData() {
        // itemInfos is always refreshed, but without an environment there is no context for
        // resources, so optionDataList stays empty.
        itemInfos = getEffectItems();
        optionDataList.clear();
        if (env == null) {
            return;
        }
        for (ItemInfo item : itemInfos) {
            // Each item supplies a drawable id (getPosition), a name string id (getCode) and its
            // flag byte as the value, so a flag of 3 becomes the option value "3".
            optionDataList.add(new OptionData(env.getContext().getDrawable(item.getPosition()),
                    env.getContext().getString(item.getCode()), Byte.toString(item.getFlag()), null));
        }
    }

    private ArrayList<ItemInfo> getEffectItems() {
        ArrayList<ItemInfo> items = new ArrayList<>();
        // Only ItemInfo entries are kept, in the iteration order of the map's values.
        for (Object item : EffectOptionRegistry.effectMap.values()) {
            if (item instanceof ItemInfo) {
                items.add((ItemInfo) item);
            }
        }
        return items;
    }

    /**
     * The value shown now: the scroll bar's, else the one chosen in this session, else the stored one.
     *
     * @return the filter value
     */
    protected String getCurrentValue() {
        // A non-empty value on the effect bar wins over everything else, so the UI and this value
        // agree once the bar exists.
        if (effectScrollBar != null && !StringUtil.isEmptyString(effectScrollBar.getCurrentValue())) {
            return effectScrollBar.getCurrentValue();
        }
        if (selectedValue != null) {
            return selectedValue;
        }
        // Finally falls back to the stored value, or to the default when nothing is stored.
        return getDefaultValue(env);
    }

    /**
     * The stored filter value, or the default filter when nothing is stored.
     *
     * @param environment the function environment
     * @return the filter value
     */
    protected String getDefaultValue(FunctionEnvironmentInterface environment) {
        // With no environment the store is not read, and the default filter index is returned
        // instead.
        if (environment == null) {
            return String.valueOf(FilterEffectUtil.defaultIndex);
        }
        String value = persister.read();
        return StringUtil.isEmptyString(value) ? String.valueOf(FilterEffectUtil.defaultIndex) : value;
    }

    /**
     * The value handed to the UI for a filter value; an empty one becomes the default filter.
     *
     * @param value the filter value
     * @return the value to show
     */
    protected String getDisplayValue(String value) {
        return StringUtil.isEmptyString(value) ? String.valueOf(FilterEffectUtil.defaultIndex) : value;
    }

    /**
     * The item of the current value; the first item when none matches.
     *
     * @return the item
     */
    protected ItemInfo getCurrentItemInfo() {
        // Loads the items lazily when getUiElements has not built them yet.
        if (itemInfos == null || itemInfos.isEmpty()) {
            itemInfos = getEffectItems();
        }
        String value = getCurrentValue();
        for (ItemInfo item : itemInfos) {
            // Matches by the same flag-to-string conversion used for option values.
            if (Byte.toString(item.getFlag()).equals(value)) {
                return item;
            }
        }
        // Falls back to the first item, so at least one registered ItemInfo is required here.
        return itemInfos.get(0);
    }

    /**
     * Shows the icon of a filter on the main thread.
     *
     * @param filterIndex the filter index
     */
    public void applyFilter(byte filterIndex) {
        // Posting to the main thread lets bus, capture and setter callbacks call this from any
        // thread.
        HandlerThreadUtil.runOnMainThread(() -> showDefaultFilterIcon(filterIndex));
    }

    /**
     * Plays the on or off animation of the icon for a filter.
     *
     * @param filterIndex the filter index
     */
    public void showDefaultFilterIcon(byte filterIndex) {
        // The default filter and unknown indices play the off animation; any other filter plays
        // the on animation.
        FilterLottieHelper.FilterType type = shouldHideIcon(filterIndex)
                ? FilterLottieHelper.FilterType.FILTER_OFF : FilterLottieHelper.FilterType.FILTER_ON;
        filterAnimator.applyAnimation(lottieView, type, isAntiColorBlackBg,
                !FilterEffectUtil.isFilterBoxShown(getFeatureId()), null);
    }

    /**
     * Whether the icon shows "no filter" for an index.
     *
     * @param filterIndex the filter index, null when unknown
     * @return true for the default filter or an unknown one
     */
    protected boolean shouldHideIcon(Byte filterIndex) {
        // Null covers a caller with no index. Indices that FilterEffectUtil does not support count
        // as "no filter", as the default does.
        return filterIndex == null || filterIndex == FilterEffectUtil.defaultIndex
                || !FilterEffectUtil.isSupportedFilterIndex(filterIndex);
    }

    /**
     * Hides the icon during recording when it shows no filter, and shows it again afterwards.
     *
     * @param isRecording whether recording is running
     */
    protected void updateRecordingVisibility(boolean isRecording) {
        // Runs on the main thread because it touches the view, and it re-checks the icon there
        // since it may not be built.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (lottieView == null) {
                return;
            }
            // Only an icon showing no filter is hidden while recording. For example, while
            // recording with the default index the icon is GONE, but with another supported index
            // it stays VISIBLE.
            boolean isHidden = isRecording && shouldHideIcon(FilterEffectUtil.parseFilterIndex(getCurrentValue()));
            lottieView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Describes the icon by the current filter's name.
     *
     * @param context the UI context
     */
    protected void updateContentDescription(Context context) {
        if (lottieView == null || context == null) {
            return;
        }
        // Uses the name of the current item, or of the first item when no item matches.
        lottieView.setContentDescription(context.getString(getCurrentItemInfo().getCode()));
    }

    /**
     * Describes the icon by a format and the filter's name.
     *
     * @param context the UI context
     * @param format  a format with one %s for the name
     * @param name    the filter's name
     */
    protected void updateContentDescription(Context context, String format, String name) {
        if (lottieView == null || context == null) {
            return;
        }
        try {
            // A format with one %s gives, for example, "%s filter" plus "Mono" = "Mono filter".
            lottieView.setContentDescription(String.format(Locale.ENGLISH, format, name));
        } catch (IllegalFormatException e) {
            Log.error(TAG, "IllegalFormatException when setting the effect description");
            // If the format does not fit the name, the plain name is used so the icon still gets a
            // description.
            lottieView.setContentDescription(name);
        }
    }

    /**
     * Gets the scroll bars ready before they unfold.
     */
    protected void prepareScrollBarShown() {
        // Reloads options and reselects the current value each time the bars are about to unfold.
        refreshScrollBarState();
    }

    /**
     * A filter was picked on a scroll bar: keeps it, stores it when the user picked it, sends it to
     * the camera and updates the icon.
     *
     * @param context  the UI context
     * @param value    the filter value
     * @param fromUser whether the user picked it
     */
    protected void onEffectValueChanged(Context context, String value, boolean fromUser) {
        Log.debug(TAG, "onEffectValueChanged " + value + " fromUser " + fromUser);
        // Set before anything else, so getCurrentValue already returns the pick when the bar has
        // no value.
        selectedValue = value;
        if (fromUser) {
            // Only user picks are stored; a change made by code applies the filter for the session
            // without overwriting the stored choice.
            persister.persist(value);
        }
        byte filterIndex = FilterEffectUtil.parseFilterIndex(value);
        // Sends the filter to the camera before redrawing the icon, then the description is
        // refreshed from the new current value.
        applyFilterToCamera(filterIndex);
        applyFilter(filterIndex);
        updateContentDescription(context);
    }

    private void applyFilterToCamera(byte filterIndex) {
        // A negative index is never sent to the camera, but applyFilter still runs for it in the
        // callers.
        if (env == null || filterIndex < 0) {
            return;
        }
        Mode mode = env.getMode();
        // The same key goes to both flows so the preview and the stills use the same filter.
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, filterIndex);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE, filterIndex);
        // Issues a preview request so the new parameter takes effect at once rather than on the
        // next change.
        mode.getPreviewFlow().capture(null);
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        // Rebuilt here so the reported values match the registry, each one a flag byte as a
        // string.
        updateOptionData();
        List<String> values = new ArrayList<>();
        for (OptionData optionData : optionDataList) {
            values.add(optionData.getValue());
        }
        return new ValueSet().setValues(values);
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        if (env != null) {
            // Runs only when attached, and applies the conflict to the icon on the main thread
            // while the value is returned here.
            HandlerThreadUtil.runOnMainThread(() -> applyConflictParam(this, param));
        }
        // A disabling or restoring conflict reports the default filter.
        if (param.isDisabled() || param.isRestoreDefault()) {
            // A disabling or restoring conflict reports the default index no matter what is
            // selected.
            return String.valueOf(FilterEffectUtil.defaultIndex);
        }
        return getCurrentValue();
    }

    @Override
    public boolean set(@NonNull String value, boolean isChanged, boolean isPersistent, boolean isApply) {
        Log.debug(TAG, "set " + value + ", isPersistent = " + isPersistent);
        // Unlike a scroll bar pick, persistence here depends only on isPersistent, the effect bar
        // is moved to the value without notifying, and the content description is left as it was.
        selectedValue = value;
        if (isPersistent) {
            persister.persist(value);
        }
        if (effectScrollBar != null) {
            effectScrollBar.updateValue(value, false);
        }
        // Same parse-and-apply order as onEffectValueChanged: the camera first, then the icon on
        // the main thread.
        byte filterIndex = FilterEffectUtil.parseFilterIndex(value);
        applyFilterToCamera(filterIndex);
        applyFilter(filterIndex);
        // Always reports success, even when the camera was skipped because the index is negative
        // or the environment is absent.
        return true;
    }
}
