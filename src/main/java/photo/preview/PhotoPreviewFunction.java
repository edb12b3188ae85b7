/*
 * Offers a setting for how many seconds a review page stays up after a photo, with 0 meaning off,
 * and connects it to a PhotoPreviewController. attach creates the controller once and subscribes
 * to the event bus, so layout changes reach the controller; detach releases the controller and
 * unsubscribes. set stores the chosen value and reports the click with mode, seconds and camera
 * side. It then lets the controller add or remove its capture handler.
 */
package photo.preview;

import com.huawei.camera.R;
import modemapping.ValueConverterFunction;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

public final class PhotoPreviewFunction extends FunctionBase {
    private static final String LOG_TAG = "a";

    private static final String PERSIST_SCOPE = "persist_forever";

    private static final String CAPTURE_PREVIEW_EXTENSION = "capture_preview_extension";

    private static final int THUMBNAIL_PREVIEW_CLICK = 3031;

    /**
     * Values are in seconds: 0 is the off entry, index 1 (2) is the default, and 5 is the longest.
     */
    private static final List<Integer> SUPPORTED_VALUES = Arrays.asList(0, 2, 5);

    private PhotoPreviewController controller;

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // The controller is created only on the first attach and kept across later attach and
        // detach calls.
        if (controller == null) {
            controller = new PhotoPreviewController(environment);
        }
        // Registration comes after the controller exists because a sticky layout event can be
        // delivered as soon as this object registers, and its handler uses the controller.
        this.env.getBus().register(this);
    }

    @Override
    public final void detach(boolean isLast) {
        if (controller != null) {
            controller.release();
        }
        this.env.getBus().unregister(this);
        super.detach(isLast);
    }

    @Nullable
    @Override
    public final String get(@NonNull ConflictParamInterface cpi) {
        String defaultValue = String.valueOf(SUPPORTED_VALUES.get(1));
        // A disabled setting reports the default "2", not off.
        if (cpi.isDisabled()) {
            return defaultValue;
        }
        return read(PERSIST_SCOPE, CAPTURE_PREVIEW_EXTENSION, false, false, defaultValue);
    }

    @Override
    @NonNull
    public final FeatureId getFeatureId() {
        return FeatureId.PHOTO_PREVIEW;
    }

    @Nullable
    @Override
    public final ValueSetInterface getSupportedValueSet() {
        // Values are converted from the integer list through ValueConverterFunction before being
        // offered.
        return new ValueSet().setValues((List<String>) SUPPORTED_VALUES.stream().map(new ValueConverterFunction(1))
            .collect(Collectors.toList()));
    }

    @Nullable
    @Override
    public final UiElementInterface getUiElements(@NonNull Context context) {
        int length = SUPPORTED_VALUES.size();
        String[] labels = new String[length];
        FixedUiElements elements = new FixedUiElements();
        for (int i = 0; i < length; i++) {
            Resources res = context.getResources();

            // The first entry gets the off label. Each other entry uses a plural string with its
            // seconds as both the quantity and the format argument, so 5 picks the plural form for
            // 5, and the text is then adjusted for text direction.
            if (i == 0) {
                labels[i] = res.getString(R.string.capture_preview_extension_auto_close_off);
            } else {
                labels[i] = res.getQuantityString(
                    R.plurals.capture_preview_extension_auto_close_on, SUPPORTED_VALUES.get(i), SUPPORTED_VALUES.get(i));
                labels[i] = LocalizeUtil.getStringInLocalDirection(labels[i]);
            }
            elements.add(new UiElement().setValue(String.valueOf(SUPPORTED_VALUES.get(i))).setTitleString(labels[i]));
        }

        elements.setIconId(R.drawable.ic_button_capture_preview)
            .setTitleId(R.string.capture_preview_extension)
            .setRemarkId(R.string.capture_preview_extension_remark)
            .setViewId(R.id.mode_item_review_page_switch);
        return elements;
    }

    /**
     * This event is triggered when the preview layout changes.
     *
     * @param event contains the size and position information of the layout.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // A null event leaves the controller's layout values unchanged.
        if (event == null) {
            return;
        }
        Log.debug(LOG_TAG, "onPreviewLayoutSizeChanged: previewSize = " + event.getSize() + " previewTop = "
            + event.getPreviewMarginTop());
        // The offset is measured below the status bar. For example, a margin of 200 with a 60 px
        // status bar gives 140, and a negative result is clamped to 0 by the setter.
        controller.setPreviewTopOffset(event.getPreviewMarginTop() - AppUtil.getStatusBarHeight());
        controller.setPreviewWidth(event.getSize().getWidth());
        controller.setPreviewHeight(event.getSize().getHeight());
    }

    @Override
    public final boolean set(@NonNull String value, boolean isPersist, boolean needOpen, boolean isReset) {
        if (isPersist) {
            // Only persisted changes are written. The controller reads its duration from the same
            // scope and key, so a value that is not persisted does not change its decision.
            persist(PERSIST_SCOPE, CAPTURE_PREVIEW_EXTENSION, false, false, value);
        }

        // Example: a front camera set to "5" reports time 5 and cameraId 1; the value is parsed
        // with SecurityUtil.parseLong.
        ReporterWrap.report(THUMBNAIL_PREVIEW_CLICK, String.format(Locale.ENGLISH, "{cm:%s,time:%d,cameraId:%d}",
            ConfigurationMap.getReportModeName(env.getModeName()), SecurityUtil.parseLong(value),
            env.isFrontCamera() ? 1 : 0));

        controller.set(env, value, isPersist, needOpen, isReset);

        return true;
    }

}
