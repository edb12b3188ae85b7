package app.mode22;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import app.mode2.ModeEnvironment;
import app.resolution.ResolutionDescriptionHelper;
import app.ui.VendorKeys;

import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.RangeUiElement;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.UnfixedUiElements;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.Util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class providing helper methods for UI function and feature operations.
 *
 * <p>This class contains commonly used list of {@link FeatureId}.</p>
 *
 * <p><b>Note:</b> This is a static utility class that cannot be instantiated.
 * All methods are static and can be called directly without creating an instance.</p>
 *
 */
@SuppressFBWarnings("MS_MUTABLE_COLLECTION")
public final class UiFunctionUtil {
    /** Tag for logging in this class */
    private static final String TAG = "UI_".concat(UiFunctionUtil.class.getSimpleName());
    
    /**
     * Protected constructor to prevent instantiation of this utility class.
     *
     * @throws UnsupportedOperationException always thrown if attempted to instantiate
     */
    protected UiFunctionUtil() {
        // Thrown even for subclasses, since a subclass constructor has to call this one.
        throw new UnsupportedOperationException();
    }

    /** List of beauty-related feature IDs for bulk beauty mode operations */
    public static final List<FeatureId> beautyFeatureIds = Arrays.asList(
            FeatureId.BEAUTY_LEVEL, FeatureId.BACK_SKIN_SMOOTH, FeatureId.BEAUTY_PORTRAIT);

    /** List of video FPS related feature IDs for bulk video FPS operations */
    public static final List<FeatureId> videoFpsFeatureIds = Arrays.asList(
            FeatureId.VIDEO_FPS, FeatureId.VIDEO_CUVA_HDR);

    /**
     * Builds a list of frame rate options with their enabled, selected state and display titles.
     * This method handles different frame rate requirements based on device type and camera mode.
     *
     * @param fpsItems the list of supported frame rates
     * @param selectedFps the currently selected frame rate
     * @param context the application context for resolution and configuration checks
     * @param featureId the feature ID to determine which type of frame rate options to build
     * @return an ArrayList of frame rate options, each containing "enabled", "radio", "title", and "value" keys
     */
    public static ArrayList buildFpsOptions(List<String> fpsItems, String selectedFps,
                                            Context context, FeatureId featureId) {
        List<String> filteredItems = new ArrayList<>();
        ArrayList fpsOptions = new ArrayList(10);
        // An empty input list returns no options, even for feature ids that would otherwise get a
        // fixed list.
        if (fpsItems.isEmpty()) {
            return fpsOptions;
        } else if (FeatureId.VIDEO_FPS_BOX.equals(featureId)) {
            // On tablets the supplied rates are kept, and 60 is added when the back camera reports
            // 60 as supported.
            if (AppUtil.isTabletProduct()) {
                filteredItems.addAll(fpsItems);

                if (context != null && !CollectionUtil.contains(filteredItems, "60")) {
                    SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();

                    if (characteristics != null) {
                        int[] vfps = characteristics.get(VendorKeys.CameraCapabilityKeys.videoFpsSupported);

                        if (vfps != null && CollectionUtil.contains(vfps, 60)) {
                            filteredItems.add("60");
                        }
                    }
                }
            } else {
                // Non-tablet VIDEO_FPS_BOX always lists these three, whatever fpsItems holds;
                // unsupported ones come out disabled below.
                filteredItems = Arrays.asList("auto", "30", "60");
            }
        } else if (FeatureId.SLOW_MOTION_FPS_BOX.equals(featureId)) {
            // Any other feature id leaves filteredItems empty, so the result is an empty list.
            filteredItems.addAll(fpsItems);
        }

        if (!ResolutionDescriptionHelper.isDynamicFpsVideoMode(ActivityUtil.getCameraEnvironment(context)
                .get(ModeEnvironment.class)) && FeatureId.VIDEO_FPS_BOX.equals(featureId) && !AppUtil.isTabletProduct()) {
            // Outside the dynamic-fps modes this replaces the earlier list, dropping "auto" on
            // non-tablets.
            filteredItems = Arrays.asList("30", "60");
        }

        for (String fps : filteredItems) {
            ArrayMap args = new ArrayMap();
            // An option stays listed but is disabled when the incoming list does not contain it;
            // "radio" marks the selected rate.
            boolean enabled = fpsItems.contains(fps);
            args.put("enabled", enabled);
            boolean radio = fps.equals(selectedFps);
            args.put("radio", radio);
            args.put("value", fps);
            args.put("title", fps);
            fpsOptions.add(args);
        }

        return fpsOptions;
    }

    /**
     * Filters UI elements based on the specified value set constraints.
     *
     * <p>This method processes a UI element and returns it only if it matches the provided
     * value set criteria. Different element types require different matching logic:</p>
     * <ul>
     *   <li><b>RangeUiElement</b>: Checks if value range is valid, then sets min/max values</li>
     *   <li><b>UnfixedUiElements</b>: Replaces the element's value list with the new values</li>
     *   <li><b>FixedUiElements</b>: Filters child elements to match the value set</li>
     *   <li><b>UiElement</b>: Checks if current value is in allowed values</li>
     * </ul>
     *
     * @param element the UI element to filter
     * @param valueSet the value set to match against; if null, null is returned
     * @return the filtered UI element if it matches, or null if it doesn't match the constraints
     */
    public static UiElementInterface filterUiElement(UiElementInterface element, ValueSetInterface valueSet) {
        if (valueSet == null) {
            return null;
        }

        if (element instanceof RangeUiElement) {
            // RangeUiElement - Check if value set has valid range
            if (valueSet.getMinValue() >= valueSet.getMaxValue()) {
                return null;  // Invalid range
            }
            // Set new range values
            RangeUiElement rangeUiElement = (RangeUiElement) element;
            rangeUiElement.setMinValue(valueSet.getMinValue());
            rangeUiElement.setMaxValue(valueSet.getMaxValue());
            return rangeUiElement;
        }

        List<String> values = valueSet.getValues();
        // Non-range elements need at least one allowed value; a null or empty list drops the
        // element.
        if (values == null || values.size() == 0) {
            return null;  // No values to match
        }

        if (element instanceof UnfixedUiElements) {
            // UnfixedUiElements - Replace value list with new values
            ((UnfixedUiElements) element).setValues(valueSet.getValues());
            return element;
        } else if (element instanceof FixedUiElements) {
            // FixedUiElements - Filter child elements to match value set
            ArrayList<UiElementInterface> elements = new ArrayList(10);

            // Walking values in the outer loop orders the children by the value set, not their
            // original order; duplicates in values give duplicate children.
            for (String val : values) {
                for (UiElementInterface currentElement : ((FixedUiElements) element).getChildElements()) {
                    // Check for null to avoid null pointer exception
                    if (val != null && val.equals(currentElement.getValue())) {
                        elements.add(currentElement);
                    }
                }
            }

            // Set filtered child elements
            ((FixedUiElements) element).setChildElements(elements);
            return element;
        } else if ((element instanceof UiElement) && values.contains(element.getValue())) {
            // UiElement - Check if current value is in allowed values
            return element;
        }

        return null;
    }

    /**
     * Sets a function's value and logs the operation with timing information.
     *
     * @param function the function to set the value on
     * @param value the value to set
     * @param params parameters controlling how the value is set
     * @param tag a tag for identifying this operation in logs
     */
    @SuppressFBWarnings("ICAST_IDIV_CAST_TO_DOUBLE")
    public static void setFunctionValue(@NonNull FunctionInterface function, @NonNull String value,
                                         FunctionSetParams params, String tag) {
        // nanoTime is monotonic, so the logged duration is not affected by wall-clock changes.
        long startTime = System.nanoTime();

        function.set(value, params.persist, params.reset, params.force);

        long endTime = System.nanoTime();

        StringBuilder builder = new StringBuilder();
        builder.append("function.set ");
        builder.append(function).append("=").append(value);
        builder.append(params.persist ? " [persist]" : "");
        builder.append(" [");
        builder.append(tag);
        builder.append("] ");
        builder.append("[");
        builder.append(Util.getMillSeconds(startTime, endTime));
        builder.append("ms]");
        String msg = builder.toString();

        Log.info(TAG, msg);
    }

    /**
     * Resolves a drawable resource or an inline drawable into a Drawable object.
     *
     * <p>This method handles two cases:</p>
     * <ol>
     *   <li>If an inline Drawable object is provided, it's returned directly</li>
     *   <li>If a resource ID is provided instead, the drawable is loaded from the
     *       context's resources using the Context.getDrawable() API</li>
     * </ol>
     *
     * @param context the Android context used for resource loading
     * @param drawableId the resource ID of the drawable to load (0 if not used)
     * @param xDrawable an inline Drawable object (null if not used)
     * @return the resolved Drawable, or null if neither source is provided
     */
    public static Drawable resolveDrawable(Context context, int drawableId, Drawable xDrawable) {
        // If an inline drawable is provided, return it directly
        if (xDrawable != null) {
            return xDrawable;
        }
        
        // If a resource ID is provided, load the drawable from resources
        if (drawableId != 0 && context != null) {
            return context.getDrawable(drawableId);
        }
        
        return null;
    }

    /**
     * Represents parameters controlling how a function value is set.
     *
     * <p>This POJO class contains three flags passed to {@link FunctionInterface#set}:</p>
     * <ul>
     *   <li><b>persist</b>: If true, the value should be persisted to storage</li>
     *   <li><b>reset</b>: If true, the value should be reset to default</li>
     *   <li><b>force</b>: the third flag</li>
     * </ul>
     *
     */
    public static final class FunctionSetParams {
        /** Whether the value should be persisted to storage */
        boolean persist;
        /** Whether the value should be reset to default */
        boolean reset;
        /** Third flag passed to {@link FunctionInterface#set} */
        boolean force;

        /**
         * Creates a new FunctionSetParams with specified values.
         *
         * @param persist whether to persist the value
         * @param reset whether to reset to default
         * @param force the third flag passed to {@link FunctionInterface#set}
         */
        public FunctionSetParams(boolean persist, boolean reset, boolean force) {
            this.persist = persist;
            this.reset = reset;
            this.force = force;
        }
    }

    /**
     * Finds a function by its feature ID from a list of functions.
     *
     * <p>This method iterates through the provided list of functions and returns the first
     * function that matches the specified feature ID. If no matching function is found,
     * it returns null.</p>
     *
     * @param functions the list of functions to search through
     * @param fid the feature ID to search for
     * @return the matching function, or null if not found
     */
    public static FunctionInterface findFunctionById(@NonNull List<FunctionInterface> functions, @NonNull FeatureId fid) {
        Iterator iterator = functions.iterator();

        Object function;
        do {
            // An empty or fully searched list returns null without any cast.
            if (!iterator.hasNext()) {
                function = null;
                break;
            }

            function = iterator.next();
        } while (((FunctionInterface)function).getFeatureId() != fid);

        return (FunctionInterface)function;
    }

    public static ArrayList getFunctionsByLocation(List functions, Location location) {
        if (functions == null) {
            Log.error(TAG, "getFunctionsByLocation, functionList is null");
            return new ArrayList(0);
        } else if (location == null) {
            Log.error(TAG, "getFunctionsByLocation, location is null");
            return new ArrayList(0);
        } else {
            ArrayList filteredFunctions = new ArrayList(10);
            Iterator functionIterator = functions.iterator();

            while(functionIterator.hasNext()) {
                FunctionInterface function = (FunctionInterface)functionIterator.next();

                // Null entries are skipped, and functions with no UI config are never placed at a
                // location.
                if (function != null) {
                    FeatureUiConfig config = FeatureUiConfig.getConfig(function.getFeatureId());
                    if (config != null && config.getLocation() == location) {
                        filteredFunctions.add(function);
                    }
                }
            }

            return filteredFunctions;
        }
    }

    public static UiElementInterface getStartupElements(Context context, FunctionInterface function) {
        if (context == null) {
            Log.error(TAG, "getStartupUiElements, context is null");
            return null;
        } else {
            // function is not null-checked here, unlike in getUiElements.
            return function.getStartupUiElements(context);
        }
    }

    public static UiElementInterface getUiElements(Context context, FunctionInterface function, ConflictParamInterface cpi) {
        if (context == null) {
            Log.error(TAG, "getUiElements, context is null");
            return null;
        } else if (function == null) {
            Log.error(TAG, "getUiElements, function is null");
            return null;
        } else {
            UiElementInterface details = function.getUiElements(context);

            if (details instanceof UiElement  && cpi instanceof ConflictParam) {
                int conflictRemarkResId = ((ConflictParam)cpi).getDisabledTipId();
                // A disabled-tip id of 0 means none, so the element's own remark is kept.
                if (conflictRemarkResId != 0) {
                    ((UiElement)details).setRemarkId(conflictRemarkResId);
                }
            }

            return details;
        }
    }

    private static String matchValue(ValueSetInterface valueSet, String value) {
        List<String> values = valueSet.getValues();

        if (values != null) {
            // An exact string match wins; after that a numeric match returns the list's own
            // spelling, for example "30.0" may resolve to "30".
            if (values.contains(value)) {
                return value;
            }

            Float f = MathUtil.toFloat(value);

            if (f != null) {
                int index = MathUtil.indexOf(values, f);
                if (index >= 0) {
                    return values.get(index);
                }
            }
        }

        // The range is tried only when min < max and accepts bounds inclusive; the original string
        // is returned as is.
        if ((valueSet.getMinValue() < valueSet.getMaxValue())) {
            Float f = MathUtil.toFloat(value);
            if ((f != null && f.floatValue() >= valueSet.getMinValue() && f.floatValue() <= valueSet.getMaxValue())) {
                return value;
            }
        }

        return null;
    }

    public static String resolveValue(ValueSetInterface valueSet, String cValue, FunctionInterface function) {
        if (valueSet == null) {
            return null;
        }

        Log.debug(TAG, "valueSets=" + valueSet.getValues() + ", value=" + cValue + ", function=" + (function != null ? function.getFeatureId() : null));
        String ret = matchValue(valueSet, cValue);

        if (ret == null && function != null) {
            // Asks the function for its default under this value set, used when the current value
            // does not fit.
            String value = function.get(new ConflictParam().restoreDefault().setLimitedValueSet(valueSet));

            if (value != null) {
                ret = matchValue(valueSet, value);
            }
        }

        if (ret == null) {
            List<String> values = valueSet.getValues();

            // Last fallback is the first listed value, then the range minimum; with neither the
            // result is null.
            if (values != null && values.size() > 0) {
                ret = values.get(0);
            } else if ((valueSet.getMinValue() < valueSet.getMaxValue())) {
                ret = String.valueOf(valueSet.getMinValue());
            }
        }

        return ret;
    }

    public static boolean isApertureVideoMode(FunctionEnvironmentInterface environment) {
        if (environment == null) {
            return false;
        }
        // Only this exact mode name qualifies; other modes never count as aperture video.
        if (!"com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(environment.getMode().getModeName())) {
            return false;
        }
        Integer ubcExposureValues = environment.getCharacteristics().get(VendorKeys.CameraCapabilityKeys.apertureVideo24fpsSupported);
        if (ubcExposureValues == null) {
            return false;
        }
        // Unboxed only after the null check; any capability value other than 1 returns false.
        return ubcExposureValues == 1;
    }

    /**
     * 检查指定的UiServiceInterface实例是否为光圈视频模式
     *
     * <p>此方法通过检查当前相机模式来判断给定的UiService是否处于
     * 光圈视频模式，如果UiService实例类型不符合预期或不是光圈视频
     * 模式，则返回false</p>
     *
     * @param uiService 要检查的UiServiceInterface实例，可能为null
     * @return 如果uiService是UiServiceImpl且正在光圈视频模式则返回true，
     *         否则返回false
     */
    public static boolean isApertureVideoUiService(UiServiceInterface uiService) {
        // Only UiServiceImpl exposes the current mode, so any other implementation or null returns
        // false.
        if (!(uiService instanceof UiServiceImpl)) {
            Log.info(TAG, "uiService it not UiServiceInterface");
            return false;
        }
        UiServiceImpl uiServiceImpl = (UiServiceImpl) uiService;
        return isApertureVideoMode(uiServiceImpl.getCurrentMode());
    }

    /**
     * 禁用录像计时器在竖屏时的冲突
     *
     * <p>uiService为空或其录像计时器为空时不做处理。</p>
     *
     * @param uiService UI服务实例
     */
    public static void disableConflictInPortrait(UiServiceImpl uiService) {
        if (uiService == null) {
            Log.warn(TAG, "Get uiservice failed");
            return;
        }
        if (uiService.getRecorderTimer() == null) {
            return;
        }
        // type is assigned but not read.
        UiType type = UiType.PHONE;
        ((RecordTimerController) uiService.getRecorderTimer()).setConflictInPortrait(false);
    }
}
