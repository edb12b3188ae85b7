/*
 * Adds a selectable AI movie effect option to video modes and sends the chosen effect to the
 * camera device as an index. After the camera opens, the option list is built once from a
 * capability bitmask. Each selected value is looked up in mValues, and its position becomes the
 * HUAWEI_AI_MOVIE_MODE byte on both the preview and capture flows. Attaching restores the
 * persisted level and hooks a pre-capture handler, a capture callback that hides the option while
 * capturing, and a menu listener that resets the effect to "None" when beauty or video HDR is
 * turned on. While the AI Color level is active, tap regions go to the device through a focus
 * callback.
 */
package com.huawei.camera2.function.mivovia;

import android.graphics.Point;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionData;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.focus.RegionCalculator;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RectRegion;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class MivoViaExtension extends FunctionBase {
    private static final String TAG = MivoViaExtension.class.getSimpleName();

    /**
     * Obtained in init and used to swap the focus indicator for focusStateCallback while level 2
     * is active.
     */
    private FocusService focusService;
    private int mOrientation;
    private UserActionService.ActionCallback userActionCallback;

    /**
     * Index shared by mTitleIds, mValues and mDrawableIds, and sent to the device as the
     * movie-mode byte. 0 means "None".
     */
    private int level = 0;
    /**
     * These three arrays are parallel, so a given index must name the same effect in each.
     * Reordering them changes the byte the device receives for an effect.
     */
    private int[] mTitleIds = { R.string.ai_cinema_effect_none, R.string.ai_cinema_effect_bokeh,
            R.string.ai_cinema_effect_color, R.string.ai_cinema_effect_nostalgia, R.string.ai_cinema_effect_hitchcock, R.string.ai_cinema_effect_fresh };
    private String[] mValues = { "None", "Background blur", "AI Color", "Vintage", "Suspense", "Fresh" };
    private int[] mDrawableIds = { R.drawable.bg_camera_movie_filter_none, R.drawable.bg_camera_movie_filter_blur,
            R.drawable.bg_camera_movie_filter_ai_color, R.drawable.bg_camera_movie_filter_nostalgia, R.drawable.bg_camera_movie_filter_hitchcock, R.drawable.bg_camera_movie_filter_fresh};
    /**
     * Tracks whether focusStateCallback is currently registered, so that it is added and removed
     * only once per change into or out of level 2.
     */
    private boolean isColorMode = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by mConflictListener when beauty or video HDR turns on. Read by
     * blockSetRepeatingRequestIfNeed.
     */
    private boolean isBeautySwitch = false;
    private boolean isHDRSwitch = false;
    /**
     * Pushes the current level to a mode. It switches tap handling, reports the effect name, and
     * writes the parameter to both flows. Both attach and setBeautyLevel run it.
     */
    private Mode.Request levelChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (null != mode) {
                // Level 2 is "AI Color". Entering it hides the focus indicator and routes taps to
                // focusStateCallback. Leaving it unregisters the callback only if it was
                // registered.
                if (level == 2) {
                    if (!isColorMode) {
                        isColorMode = true;
                        focusService.hideIndicator();
                        focusService.addStateCallback(focusStateCallback);
                    }
                } else if (isColorMode) {
                    isColorMode = false;
                    focusService.removeStateCallback(focusStateCallback);
                }

                userActionCallback.onAction(UserActionService.UserAction.ACTION_AI_VIDEO_MODE_VALUE, mValues[level]);
                // The level travels as a decimal string into Byte.valueOf, so level 3 becomes byte
                // 3. Setting it on both flows keeps the preview and the recording in step, and the
                // capture(null) call that follows sends the preview change at once.
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, Byte.valueOf(String.valueOf(level)));
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE, Byte.valueOf(String.valueOf(level)));
                mode.getPreviewFlow().capture(null);
                Log.d(TAG, "levelAppliedTo:" + level);
            }
        }
    };

    public MivoViaExtension(Context context, FunctionConfiguration pluginConfig) {
        super(context, pluginConfig);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        Log.d(TAG, "init...");
        // Services must be fetched before initOptionConfiguration runs, because the builder reads
        // menuConfigurationService, preferences and the contexts set up by super.init.
        focusService = this.platformService.getService(FocusService.class);
        userActionCallback = (UserActionService.ActionCallback) this.platformService.getService(UserActionService.class);
        this.optionConfiguration = initOptionConfiguration();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Runs on every camera open, but updateOptions returns early once the options are filled,
        // so the list is built only once.
        updateOptions();
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        // Restores the level from the persisted option before attach applies it through
        // levelChangedRequest.
        String previewValue = optionConfiguration.getPersistedValue();
        Log.d(TAG, "previewValue = " + previewValue);
        setPreViewLevel(previewValue);
    }

    /**
     * Maps a stored effect name back to its index. Null, empty or unmatched names leave level
     * unchanged. For example, "Vintage" sets level 3.
     */
    private void setPreViewLevel(String previewValue) {
        if ((previewValue == null) || previewValue.equals("")) {
            return;
        }
        for (int i = 0; i < this.mValues.length; i++) {
            if (previewValue.equals(this.mValues[i])) {
                this.level = i;
                break;
            }
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // Registering on the bus lets onOrientationChanged receive events. The current level is
        // then applied straight away so the device matches the restored option.
        bus.register(this);
        levelChangedRequest.apply(mode);

        mode.getCaptureFlow().addPreCaptureHandler(this.mPreCaptureHandler);
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        // The conflict flags start cleared on each attach. They become true again only when the
        // listener below reports beauty or HDR as on.
        isBeautySwitch = false;
        isHDRSwitch = false;
        if (null != menuConfigurationService) {
            menuConfigurationService.addMenuConfigurationListener(mConflictListener,
                    new String[] {"video_hdr", "beauty_extension_video"});
        }
    }

    @Override
    public void detach() {
        // Teardown mirrors attach in reverse. The mode check guards against detach running without
        // a mode.
        if (null != menuConfigurationService) {
            menuConfigurationService.removeMenuConfigurationListener(mConflictListener,
                    new String[] {"video_hdr", "beauty_extension_video"});
        }
        if (null != mode) {
            mode.getCaptureFlow().removePreCaptureHandler(this.mPreCaptureHandler);
            mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
        }
        Log.d(TAG, "detach set ColorMode false");
        super.detach();
        bus.unregister(this);
        // The flag is cleared and the callback removed here so that a later attach at level 2
        // registers the callback again, instead of finding isColorMode already true.
        isColorMode = false;
        if (focusService != null) {
            focusService.removeStateCallback(focusStateCallback);
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Available when the device reports a nonzero AI video support value and the configuration
        // flag allows AI movie.
        Integer type = characteristics.get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
        return (type != null && (type != 0) && CustomConfigurationUtil.isAiMovieEnabled());
    }

    @Subscribe
    public void onOrientationChanged (GlobalChangeEvent.OrientationChanged event) {
        // Converts the event's orientation into degrees suited to landscape or portrait products.
        mOrientation = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(event.getOrientationChanged());
        Log.d(TAG, "mOrientation = " + mOrientation);
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        Log.i(TAG, "init option configuration...");
        // The name must equal the function configuration name set in Activator. Changes arrive in
        // the listener below.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder().persistType("persist_on_awhile").name("mivovia_resolution_extension")
                .supportedCamera(3).supportedEntryType(48)
                .menuConfigurationService(menuConfigurationService).scaleStep(15)
                .preferences(preferences).title(context.getString(R.string.accessibility_ai_cinema))
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_mode_movie_unactive))
                .activeIcon(pluginContext.getDrawable(R.drawable.ic_camera_mode_movie_active)).rank(18)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        Log.i(TAG, "onValueChanged : " + value);
                        // Changes that arrive while no mode is attached are ignored, so level
                        // keeps its old value.
                        if (mode != null) {
                            int index;
                            // Linear search for the value's index. An unknown value leaves index
                            // equal to mValues.length and takes the else branch.
                            for (index = 0; index < mValues.length; index++) {
                                if (mValues[index].equals(value)) {
                                    break;
                                }
                            }
                            if (index >= 0 && index < mValues.length) {
                                // Blocking happens before the level is applied, so a nonzero
                                // effect cannot start repeating while beauty or HDR is on.
                                // resetOptionForConflict lifts the block.
                                blockSetRepeatingRequestIfNeed(index);
                                setBeautyLevel(index);
                            } else {
                                Log.d(TAG, "click wrong effect");
                            }
                        }
                    }
                });
        return builder.scrollBar(OptionConfiguration.Type.ROTATE_OPTION_IMAGE_SCROLL);
    }

    private void setBeautyLevel(int level) {
        this.level = level;
        levelChangedRequest.apply(mode);
    }

    private void updateOptions() {
        // Returns early when there is no configuration yet, or when options were already built on
        // an earlier camera open.
        if (this.optionConfiguration == null) {
            return;
        }
        if (this.optionConfiguration.getOptions() != null && this.optionConfiguration.getOptions().size() > 0) {
            return;
        }
        // These local constants are positions in the three parallel arrays, not bit flags.
        final int AI_MOVIE_NO_EFFECT = 0;
        final int AI_MOVIE_PORTRAIT_FICITITIOUS_EFFECT = 1;
        final int AI_MOVIE_AI_COLOR_EFFECT = 2;
        final int AI_MOVIE_NOSTALGIA_EFFECT = 3;
        final int AI_MOVIE_HITCHCOCK_EFFECT = 4;
        final int AI_MOVIE_FRESH_EFFECT = 5;

        // Defaults to 7, meaning all three capability bits. The default stays if the
        // characteristic is missing, equals -1, or the lookup throws.
        int supportType = 7;
        try {
            Integer type = this.cameraService.getCameraCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
            if (type != null && (type != -1)) {
                supportType = type;
                Log.d(TAG, "supportType = " + supportType);
            }
        } catch (Exception e) {
            Log.e(TAG, "get supportType error: " + e.getMessage());
        }

        // The bit positions in these comments are how the supportType mask below is decoded.
        boolean support_filter = false;    // 1: 001
        boolean support_aicolor = false;   // 2: 010
        boolean support_fictitious = false; // 4: 100

        if (supportType != -1) {
            support_filter = (supportType & 1) != 0;
            support_aicolor = (supportType & 2) != 0;
            support_fictitious = (supportType & 4) != 0;
            Log.d(TAG, "support_filter: " + support_filter + ", support_aicolor: " + support_aicolor + ", support_fictitious: " + support_fictitious);
        }

        // Menu order is None, AI Color, Background blur, then the three filters. This differs from
        // array order, but selection goes by value, so the order does not affect level. For
        // example, supportType 3 gives None, AI Color, Vintage, Suspense and Fresh.
        List<OptionData> optionDataList = new ArrayList<OptionData>();
        optionDataList.add(new OptionData(context.getDrawable(mDrawableIds[AI_MOVIE_NO_EFFECT]), context.getString(mTitleIds[AI_MOVIE_NO_EFFECT]), mValues[AI_MOVIE_NO_EFFECT], null));

        if (support_aicolor) {
            optionDataList.add(new OptionData(context.getDrawable(mDrawableIds[AI_MOVIE_AI_COLOR_EFFECT]), context.getString(mTitleIds[AI_MOVIE_AI_COLOR_EFFECT]), mValues[AI_MOVIE_AI_COLOR_EFFECT], null));
        }
        if (support_fictitious) {
            optionDataList.add(new OptionData(context.getDrawable(mDrawableIds[AI_MOVIE_PORTRAIT_FICITITIOUS_EFFECT]), context.getString(mTitleIds[AI_MOVIE_PORTRAIT_FICITITIOUS_EFFECT]), mValues[AI_MOVIE_PORTRAIT_FICITITIOUS_EFFECT], null));
        }
        if (support_filter) {
            optionDataList.add(new OptionData(context.getDrawable(mDrawableIds[AI_MOVIE_NOSTALGIA_EFFECT]), context.getString(mTitleIds[AI_MOVIE_NOSTALGIA_EFFECT]), mValues[AI_MOVIE_NOSTALGIA_EFFECT], null));
            optionDataList.add(new OptionData(context.getDrawable(mDrawableIds[AI_MOVIE_HITCHCOCK_EFFECT]), context.getString(mTitleIds[AI_MOVIE_HITCHCOCK_EFFECT]), mValues[AI_MOVIE_HITCHCOCK_EFFECT], null));
            optionDataList.add(new OptionData(context.getDrawable(mDrawableIds[AI_MOVIE_FRESH_EFFECT]), context.getString(mTitleIds[AI_MOVIE_FRESH_EFFECT]), mValues[AI_MOVIE_FRESH_EFFECT], null));
        }

        // "None" is always first in the list and is passed as the default value.
        this.optionConfiguration.updateOptions(optionDataList, "None");
    }

    /**
     * Called when a capture starts so the effect option cannot be changed mid-capture. showView
     * restores it on completion.
     */
    private void hideView() {
        Log.i(TAG, "hideView");
        if (null == optionConfiguration) {
            Log.i(TAG, "optionConfiguration == null");
            return;
        }
        optionConfiguration.setVisible(false);
        optionConfiguration.update();
    }

    private void showView() {
        Log.i(TAG, "showView");
        if (null == optionConfiguration) {
            Log.i(TAG, "optionConfiguration == null");
            return;
        }
        optionConfiguration.setVisible(true);
        optionConfiguration.update();
    }

    /**
     * Forces the option back to "None" when beauty or HDR turns on. It then unblocks the repeating
     * request and sends a preview capture. Nothing happens if the option is already "None".
     */
    private void resetOptionForConflict() {
        if ((null != optionConfiguration)) {
            if (!"None".equals(optionConfiguration.getValue())) {
                optionConfiguration.changeValue("None");
                optionConfiguration.update();
                unblockSetRepeatingRequest();
            }
        }
    }

    private void blockSetRepeatingRequestIfNeed(int level) {
        // Blocks only for a nonzero effect. Choosing "None" never blocks, even while beauty or HDR
        // is on.
        if ((level > 0) && (isBeautySwitch || isHDRSwitch)) {
            Log.i(TAG, "on trigger blockSetRepeatingRequest(true) isBeautySwitch, isHDRSwitch = " + isBeautySwitch + ", " + isHDRSwitch);
            mode.getPreviewFlow().blockSetRepeatingRequest(true);
        }
    }

    private void unblockSetRepeatingRequest() {
        mode.getPreviewFlow().blockSetRepeatingRequest(false);
        mode.getPreviewFlow().capture(null);
        Log.i(TAG, "on trigger blockSetRepeatingRequest(false)");
    }

    /**
     * Tags every capture with the active effect name. Promise.done is called even when the
     * parameter is null, so the capture chain never stalls here.
     */
    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 116;
        }

        @Override
        public void handle(CaptureParameter parameter, Promise promise) {
            if (parameter != null) {
                parameter.addParameter("ai_video", "on");
                parameter.addParameter("AIMovie_Mode", mValues[level]);
            }
            if (promise != null) {
                promise.done();
            }
        }
    };

    CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            hideView();
            super.onCaptureProcessStarted(eventType);
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            showView();
            super.onCaptureProcessCompleted(parameter, result);
        }
    };

    /**
     * Watches the beauty and video HDR keys registered in attach. Turning either one on clears any
     * active effect.
     */
    private MenuConfigurationService.MenuConfigurationListener mConflictListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onStoredConfigurationChanged(int changeType, String key, String value) {
            return;
        }

        @Override
        public void onConfigurationChanged(int changeType, String key, String value) {
            if ("beauty_extension_video".equals(key)) {
                if (null == value) {
                    return;
                }
                // The beauty value is parsed as a float and rounded. "0.4" rounds to 0 and clears
                // the flag, while "0.6" rounds to 1 and resets the effect.
                float valueFloat = Float.valueOf(value).floatValue();
                int level = Math.round(valueFloat);
                if (level > 0) {
                    isBeautySwitch = true;
                    resetOptionForConflict();
                } else {
                    isBeautySwitch = false;
                }
            } else if ("video_hdr".equals(key)) {
                if (null == value) {
                    return;
                }
                // The HDR flag changes only when an option configuration exists. Only the exact
                // value "on" counts as enabled.
                if (null != optionConfiguration) {
                    if ("on".equals(value)) {
                        isHDRSwitch = true;
                        resetOptionForConflict();
                    } else {
                        isHDRSwitch = false;
                    }

                }
            }
        }
    };

    /**
     * Registered only while level 2 is active. It turns a focus tap into a region that the device
     * uses for AI Color.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusStateCallbackImpl() {
        @Override
        public void onStart(Point point, boolean fromUser) {
            Log.begin(TAG, "onStart");
            // The region is computed at scale 1.0 before the mode check. A null region sends
            // nothing.
            final com.huawei.camera2.api.platform.RectRegion regions = RegionCalculator.calculateTapRegion(point, 1.0f);
            if (mode == null) {
                Log.d(TAG, "mode is null");
                return;
            } else {
                if (regions != null) {
                    // The array holds left, top, right and bottom, followed by the fixed values
                    // 1000 and 0. It is set on both flows, and the preview capture below applies
                    // it immediately.
                    mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_TOUCH_REGIONS,
                            new int[]{regions.getRect().left,
                                        regions.getRect().top,
                                        regions.getRect().right,
                                        regions.getRect().bottom,
                                        1000,
                                        0});
                    mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_AI_MOVIE_TOUCH_REGIONS,
                            new int[]{regions.getRect().left,
                                        regions.getRect().top,
                                        regions.getRect().right,
                                        regions.getRect().bottom,
                                        1000,
                                        0});
                    mode.getPreviewFlow().capture(null);
                    Log.d(TAG, "AI Movie: " + regions.getRect().left + " "
                                                + regions.getRect().top + " "
                                                + regions.getRect().right + " "
                                                + regions.getRect().bottom + " 1000");
                }
            }
            Log.end(TAG, "onStart");
        }
    };
}
