/*
 * Builds the photo-resolution filter settings for one camera and one capture mode. The static
 * create method fills a shared property map with a persist policy, an empty necessary-size list
 * and the device's over-default resolutions. It then lets a ResolutionFilter that matches the mode
 * update or replace those entries through FilterConsumer, and reads every key back with type
 * checks. From those values it builds the "necessary_value|" and "exclude_value|" rule strings,
 * the super-resolution and preview-limit flags, and the AI ultra size, and passes them to the
 * private constructor. A few fields are set only after construction. equals compares the settings
 * field by field.
 */
package com.huawei.camera2.function.resolution.photo;

import android.app.Activity;
import android.content.Context;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.rapidcapture.RapidCaptureService;

import camera.filter.ResolutionDispatchPredicate;
import app.ui.CameraCapabilityKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * PhotoResolution filter parameters
 */
public final class PhotoResolutionParams {
    /**
     * Size kept as necessary for the front camera unless the resolution has to be reduced
     */
    public static final Size DEFAULT_SIZE = new Size(640, 480);

    /**
     * These large sizes, and DEFAULT_PHOTO_SIZE, go on the exclude list in create unless a filter
     * put them in the necessary-size list.
     */
    static final Size SIZE_12000X9000 = new Size(12000, 9000);
    static final Size SIZE_9216X6912 = new Size(9216, 6912);
    static final Size SIZE_7296X5472 = new Size(7296, 5472);
    static final Size SIZE_8192X6144 = new Size(8192, 6144);
    static final Size SIZE_8000X6000 = new Size(8000, 6000);
    private static final String TAG = PhotoResolutionParams.class.getSimpleName();
    private static final Size DEFAULT_PHOTO_SIZE = ConstantValue.CAMERA_RESOLUTION_3TO2_40M;
    /**
     * Mode names that let a rear camera use limited preview; create matches them against the raw
     * mode argument by string equality.
     */
    private static final ArrayList photoModeNames = new ArrayList<>(Arrays.asList("com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.burst.BurstMode", "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", "com.huawei.camera2.mode.hdr.HdrMode", "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode", "com.huawei.camera2.mode.sticker.StickerMode", "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", "com.huawei.camera2.mode.performance.PerformanceMode", "com.huawei.camera2.mode.round.RoundPhotoMode", "com.huawei.camera2.mode.round.RoundPortraitMode"));
    /**
     * Always false, because the only constructor sets it so, yet it is still compared in equals
     * and printed in toString.
     */
    final boolean keepAll;
    final boolean superResolution;
    /**
     * The constructor keeps the list that create built, so any rules the filter appended come
     * first, followed by the necessary and exclude entries.
     */
    final List<String> rules;
    final boolean onlyShowSr;
    final boolean limit720;
    final boolean limitPreviewWidth1280;
    final PersistPolicy persistParams;
    final String mode;
    boolean needRoundUpToInteger;
    /**
     * Taken without a type check from "specificPreviewSizes", so it may be null; equals compares
     * it by content.
     */
    Size[] previewSizes;
    private UiType uiType;
    /**
     * Null unless the filter stored a Size under "shownAiUltraResolution".
     */
    private final Size aiUltraResolution;
    /**
     * onlyShowUltraRes, limitedPreview and uiType are not constructor arguments; create assigns
     * them after building the object.
     */
    private boolean onlyShowUltraRes = false;
    private boolean limitedPreview;

    private PhotoResolutionParams(PersistPolicy persistParams, ArrayList rules, boolean superResolution, boolean onlyShowSr, boolean limit720, Size[] previewSizes, boolean isLimitPreviewWidth1280, String mode, Size aiUltraResolution) {
        this.persistParams = persistParams;
        this.rules = rules;
        this.superResolution = superResolution;
        this.keepAll = false;
        this.onlyShowSr = onlyShowSr;
        this.limit720 = limit720;
        this.previewSizes = previewSizes;
        this.limitPreviewWidth1280 = isLimitPreviewWidth1280;
        this.mode = mode;
        this.aiUltraResolution = aiUltraResolution;
    }

    /**
     * @param context mode context
     * @param characteristics camera characteristics
     * @param mode mode name
     * @return PhotoResolution filter parameters
     */
    public static PhotoResolutionParams create(@NonNull Context context, @NonNull SilentCameraCharacteristics characteristics, @NonNull String mode) {
        final boolean isActivity = context instanceof Activity;
        // For an Activity, ActivityUtil decides; for any other context, this is true only for a
        // RapidCaptureService.
        final boolean isEntryMain = isActivity ? ActivityUtil.isEntryMain((Activity) context) : context instanceof RapidCaptureService;
        HashMap<String, Object> properties = new HashMap<>();
        // The filter may replace this object under "persistParams", which is why create reads that
        // key back afterwards instead of keeping this reference.
        PersistPolicy persistParams = new PersistPolicy(isEntryMain ? 48 : 7);
        properties.put("persistParams", persistParams);
        ArrayList<String> rules = new ArrayList<>(10);
        properties.put("necessarySizes", new ArrayList<>(10));
        properties.put("overDefaultSizes", DevicePhotoResolutionSupports.getOverDefaultResolutions(characteristics));
        final long start = System.nanoTime();
        // The predicate keeps only filters that apply to this mode, and findAny runs at most one
        // of them; the log divides the nanoTime difference by 1000 to report microseconds.
        Optional<ResolutionFilter> find = Arrays.stream(ResolutionFilter.values()).filter(new ResolutionDispatchPredicate(mode, 2)).findAny();
        Log.debug("ResolutionFilter", "find from cost " + ((System.nanoTime() - start) / 1000) + " us");
        // The consumer receives the rules list and the property map; the keys read below are the
        // only way its results reach this method.
        find.ifPresent(new FilterConsumer(rules, context, characteristics, properties));
        // Each key is read with an instanceof check, so a missing or wrongly typed value falls
        // back to the default set here.
        Object item = properties.get("overDefaultSizes");
        List overDefaultSizes = null;
        if (item instanceof List) {
            overDefaultSizes = (List) item;
        }
        item = properties.get("persistParams");
        if (item instanceof PersistPolicy) {
            persistParams = (PersistPolicy) item;
        }
        item = properties.get("necessarySizes");
        // sticker holds the necessary sizes; any size in it is kept out of the exclude list below.
        List<Size> sticker = Collections.emptyList();
        if (item instanceof List) {
            sticker = (List) item;
        }
        List halReportSizes = DevicePhotoResolutionSupports.getHalReportResolutions(characteristics);
        if (isActivity) {
            // A front camera opened from an Activity adds 640x480 to the necessary sizes unless
            // the Activity must reduce resolution.
            if (CameraUtil.isFrontCamera(characteristics) && !ActivityUtil.needReduceResolution((Activity) context, true)) {
                sticker.add(DEFAULT_SIZE);
            }
            // A substring scan finds a necessary_value rule the filter may already have written,
            // so a second one is not added.
            if (!CollectionUtil.isEmptyCollection(sticker)) {
                Iterator it = rules.iterator();
                boolean contains = false;
                while (it.hasNext()) {
                    if (((String) it.next()).contains("necessary_value")) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    // For example, a necessary list holding only 640x480 yields "necessary_value|"
                    // followed by SizeUtil's string for that one size.
                    rules.add("necessary_value|" + SizeUtil.convertSizeListToString(sticker));
                }
            }
        }

        // Example: if the filter made only 8000x6000 necessary, the list gets 8192x6144,
        // 7296x5472, 9216x6912, 12000x9000 and DEFAULT_PHOTO_SIZE, then every over-default size
        // not marked necessary.
        ArrayList<Size> exclude = new ArrayList<>(10);
        if (!sticker.contains(SIZE_8192X6144)) {
            exclude.add(SIZE_8192X6144);
        }
        if (!sticker.contains(SIZE_7296X5472)) {
            exclude.add(SIZE_7296X5472);
        }
        if (!sticker.contains(SIZE_8000X6000)) {
            exclude.add(SIZE_8000X6000);
        }
        if (!sticker.contains(SIZE_9216X6912)) {
            exclude.add(SIZE_9216X6912);
        }
        if (!sticker.contains(SIZE_12000X9000)) {
            exclude.add(SIZE_12000X9000);
        }
        if (!sticker.contains(DEFAULT_PHOTO_SIZE)) {
            exclude.add(DEFAULT_PHOTO_SIZE);
        }
        if (!CollectionUtil.isEmptyCollection(overDefaultSizes)) {
            for (Size size: (List<Size>) overDefaultSizes) {
                if (!sticker.contains(size)) {
                    exclude.add(size);
                }
            }
        }

        // The exclude rule is written only when at least one size is excluded, and it always comes
        // after any necessary rule.
        if (!CollectionUtil.isEmptyCollection(exclude)) {
            rules.add("exclude_value|" + SizeUtil.convertSizeListToString(exclude));
        }

        final boolean isSuperResolution;
        Object superRes = properties.get("isUserSuper");
        // superResolution keeps the user flag as given. isSuperResolution, passed on as
        // onlyShowSr, is true only for a front camera that has the flag set and a non-empty HAL
        // size report.
        boolean superResolution = superRes instanceof Boolean && (Boolean) superRes;
        if (!CameraUtil.isFrontCamera(characteristics) || !superResolution || CollectionUtil.isEmptyCollection(halReportSizes)) {
            isSuperResolution = false;
        } else {
            isSuperResolution = true;
        }

        final boolean isLimitPreviewWidth1280;
        Object limitPreview = properties.get("isLimitPreviewWidth1280");
        // When the filter asks for the 1280 width limit, a capability byte equal to 1 lifts it. A
        // null or any other value keeps it, so a true request on a device without the key gives
        // true.
        boolean limitPreviewSize = limitPreview instanceof Boolean && (Boolean) limitPreview;
        boolean isLimitedPreview;
        if (limitPreviewSize) {
            Byte unlimitedPreview = characteristics.get(CameraCapabilityKeys.unlimitedPreviewSize);
            isLimitPreviewWidth1280 = !(unlimitedPreview != null && unlimitedPreview == 1);
            isLimitedPreview = true;
        } else {
            isLimitedPreview = true;
            isLimitPreviewWidth1280 = false;
        }
        // A null value stays null, but any non-array value under this key makes the cast throw
        // ClassCastException.
        Size[] previewSizes = (Size[]) properties.get("specificPreviewSizes");
        item = properties.get("shownAiUltraResolution");
        Size aiUltraResolution = null;
        if (item instanceof Size) {
            aiUltraResolution = (Size) item;
        }

        final boolean isLimit720;
        Object limit720 = properties.get("limit720");
        if (limit720 instanceof Boolean) {
            // limit720 is false unless the filter stored a Boolean under its key.
            isLimit720 = (boolean) (Boolean) limit720;
        } else {
            isLimit720 = false;
        }
        // The mode "StandPhotoMode" is stored as the photo mode class name and other names are
        // stored unchanged; the checks below still use the original argument.
        PhotoResolutionParams parameters = new PhotoResolutionParams(persistParams, rules, superResolution, isSuperResolution, isLimit720, previewSizes, isLimitPreviewWidth1280, ("StandPhotoMode".equals(mode)) ? "com.huawei.camera2.mode.photo.PhotoMode" : mode, aiUltraResolution);
        item = properties.get("isNeedRoundUpToInteger");
        // Missing or non-Boolean values leave both flags false.
        parameters.needRoundUpToInteger = item instanceof Boolean && (Boolean) item;
        item = properties.get("isOnlyShowUltraRes");
        parameters.onlyShowUltraRes = item instanceof Boolean && (Boolean) item;
        boolean isFrontCamera = CameraUtil.isFrontCamera(characteristics);
        // The front panorama, cosplay photo and background photo modes never get limited preview.
        // Other modes need a non-empty quartersizes capability.
        if (!"com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(mode) && !"com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode".equals(mode) && !"com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode".equals(mode)) {
            int[] quartersize = new int[0];
            if (characteristics != null) {
                quartersize = characteristics.get(CameraCapabilityKeys.quartersizes);
            }
            if (quartersize == null || quartersize.length <= 0) {
                isLimitedPreview = false;
            }
        } else {
            isLimitedPreview = false;
        }
        // only the front camera or the listed photo modes can use the limited preview
        parameters.limitedPreview = (isFrontCamera || photoModeNames.contains(mode)) && isLimitedPreview;
        // uiType stays null when no UiInfo is available for the context.
        UiInfo info = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        if (info != null) {
            parameters.uiType = info.uiType;
        }
        Log.debug(TAG, "create " + parameters);
        return parameters;
    }

    /**
     * @return persistPolicy in current mode.
     */
    public final PersistPolicy getPersistParams() {
        return this.persistParams;
    }

    /**
     * @return shown AI ultra resolution size, or null if none.
     */
    public final Size getAiUltraResolution() {
        return this.aiUltraResolution;
    }

    /**
     * @return true if preview size has a limit of maximum width 1280
     */
    public final boolean isLimitPreviewWidth1280() {
        return this.limitPreviewWidth1280;
    }

    /**
     * @return true if only show ultra level resolution
     */
    public final boolean isOnlyShowUltraRes() {
        return this.onlyShowUltraRes;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (!(obj instanceof PhotoResolutionParams)) {
            return false;
        }
        PhotoResolutionParams o = (PhotoResolutionParams) obj;
        // Arrays are compared by content and object fields with null-safe Objects.equals.
        // limitedPreview and needRoundUpToInteger take no part in the comparison.
        return Objects.equals(o.persistParams, this.persistParams) && o.rules.equals(this.rules) && o.superResolution == this.superResolution && o.keepAll == this.keepAll && o.onlyShowSr == this.onlyShowSr && o.limit720 == this.limit720 && Arrays.equals(o.previewSizes, this.previewSizes) && o.limitPreviewWidth1280 == this.limitPreviewWidth1280 && Objects.equals(o.mode, this.mode) && Objects.equals(o.aiUltraResolution, this.aiUltraResolution) && o.onlyShowUltraRes == this.onlyShowUltraRes && Objects.equals(o.uiType, this.uiType);
    }

    /**
     * True only for a front camera or a listed photo mode that also passed the mode and
     * quartersizes checks in create.
     */
    public final boolean isLimitedPreview() {
        return this.limitedPreview;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final String toString() {
        // The mode is shortened through simplifyModeName. The persist policy, AI ultra size, UI
        // type and 1280 limit are not printed.
        return "PhotoResolutionParams{rules=" + this.rules + ", sr=" + this.superResolution + ", keepAll=" + this.keepAll + ", onlyShowSr=" + this.onlyShowSr + ", limit720=" + this.limit720 + ", preview=" + Arrays.toString(this.previewSizes) + ", mode=" + CaptureParameter.simplifyModeName(this.mode) + '}';
    }

}
