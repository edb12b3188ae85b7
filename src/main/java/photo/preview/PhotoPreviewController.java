/*
 * Shows a timed review page after a photo capture by hooking a post-capture handler into the
 * capture flow. On car devices in photo mode, set adds or removes that handler according to the
 * stored preview duration. Each capture then runs handleCapture, which builds a thumbnail bitmap,
 * checks under a shared lock that the flow is not busy, and posts the review page to the UI
 * thread. The promise is finished either early or through the page's preview end callback. Layout
 * size and offset come in through setters and are applied when the page is shown, and starting a
 * mode switch cancels a page that is showing.
 */
package photo.preview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.commonui.CallbackAdapter;
import com.huawei.camera2.ui.element.ReviewData;
import com.huawei.camera2.ui.element.ReviewPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ExifUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import surfaceinfo.FeatureSwitch;

/**
 * This class is available for control of review page.
 */
public final class PhotoPreviewController implements FunctionInterface.RequestInterface {
    public static final int DEFAULT_MODE = 0;

    private static final String LOG_TAG = "c";

    private static final String PERSIST_SCOPE = "persist_forever";

    private static final String CAPTURE_PREVIEW_EXTENSION = "capture_preview_extension";

    /**
     * Durations are in seconds, and index 1 (2) is the default when nothing is stored.
     */
    private static final List<Integer> PREVIEW_VALUES = Arrays.asList(0, 2, 5);

    /**
     * The lock is static, so the busy check and the posting of the review page are serialized
     * across every controller instance.
     */
    private static final Object PROCESSING_LOCK = new Object();

    /**
     * Registered in the constructor and removed in release. When a mode switch begins, it cancels
     * a review page that is still open.
     */
    private final ModeSwitchService.ModeSwitchCallback modeSwitchCallback =
        new ModeSwitchService.ModeSwitchCallback() {
            @Override
            public void onSwitchModeBegin(@NonNull String oldModeName, @Nullable String oldMode,
                @NonNull String newModeName, @Nullable String newMode) {
                if (reviewPage != null) {
                    reviewPage.handleCancelEvent();
                }
            }

            @Override
            public void onSwitchModeEnd() {
            }
        };

    private final Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 36;
        }

        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            handleCapture(captureData, promise);
        }
    };

    private ReviewPage reviewPage;

    private PlatformService platformService;

    private FunctionEnvironmentInterface environment;

    private Context context;

    private int previewWidth;

    private int previewTopOffset;

    private int previewHeight;

    public PhotoPreviewController(@NonNull FunctionEnvironmentInterface environment) {
        this.environment = environment;

        ModeSwitchService modeSwitchService = environment.getPlatformService()
            .getService(ModeSwitchService.class);
        modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
    }

    public static long getPreviewDurationMs() {
        // The stored value is a number of seconds kept as a string. It defaults to "2", giving
        // 2000 ms, and a stored "5" gives 5000 ms. A stored "0" gives 0, which set and
        // handleCapture treat as preview off.
        return SecurityUtil.parseLong(PreferencesUtil.readString(PERSIST_SCOPE, CAPTURE_PREVIEW_EXTENSION, 3, 55,
            String.valueOf(PREVIEW_VALUES.get(1))))
            * 1000L;
    }

    /**
     * Counterpart of the constructor: it hides any shown page and unregisters the mode switch
     * callback, so it has to run before the controller is dropped.
     */
    final void release() {
        Log.debug(LOG_TAG, "handle detach");
        if (reviewPage != null) {
            reviewPage.hide();
        }
        ModeSwitchService modeSwitchService = environment.getPlatformService()
            .getService(ModeSwitchService.class);
        modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
    }

    /**
     * This method is used to set review page's height.
     *
     * @param previewHeight The input review page height
     */
    public final void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    /**
     * This method is used to set review page's offset.
     *
     * @param previewTopOffset The input review page offset
     */
    public final void setPreviewTopOffset(int previewTopOffset) {
        // Negative offsets are clamped to 0; for example, -20 is stored as 0.
        this.previewTopOffset = Math.max(previewTopOffset, 0);
    }

    /**
     * This method is used to set review page's width.
     *
     * @param previewWidth The input review page width
     */
    public final void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    /**
     * The value and flags are not used here. The decision comes only from the stored duration, so
     * a newly chosen duration takes effect only once it can be read back from storage. Other
     * devices and modes leave the capture flow untouched.
     */
    @Override
    public final boolean set(@NonNull FunctionEnvironmentInterface environment,
        @NonNull String value, boolean isPersist, boolean needOpen, boolean isReset) {
        Log begin = Log.begin(LOG_TAG, "Request Photo Preview");
        Mode mode = environment.getMode();

        if (FeatureSwitch.isCarDevice() && "com.huawei.camera2.mode.photo.PhotoMode".equals(mode.getModeName())) {
            long durationMs = getPreviewDurationMs();
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            // A zero duration removes the handler, so captures complete without a review page.
            if (durationMs != 0) {
                captureFlow.addPostCaptureHandler(postCaptureHandler);
            } else {
                captureFlow.removePostCaptureHandler(postCaptureHandler);
            }
        }

        begin.end();
        return true;
    }

    private void handleCapture(CaptureData captureData, Promise promise) {
        byte[] oldData = captureData.getData();
        // This mirrors the full JPEG that is handed to the review data; the thumbnail below is
        // mirrored separately from the raw image.
        byte[] data = captureData.isShouldMirror() ? ExifUtil.getMirroredJpegData(oldData) : oldData;
        this.context = environment.getContext();
        this.platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);

        // Without an Activity there is nowhere to show the page, so the capture is cancelled
        // rather than completed.
        if (!(context instanceof Activity)) {
            Log.error(LOG_TAG, "context is not activity");
            promise.cancel();
            return;
        }
        Activity activity = (Activity) context;
        // The review page is created once and reused for later captures.
        if (reviewPage == null && activity != null) {
            reviewPage = new ReviewPage(activity,
                platformService.getService(UiController.class));
        }

        Optional<Bitmap> bitmap;
        boolean shouldMirror = captureData.isShouldMirror();
        Image image = captureData.getImage();
        try {
            // Only the first plane is read, and it is decoded as an encoded byte array by
            // BitmapFactory. A null decode result leaves the bitmap empty.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int size = buffer.remaining();
            byte[] bytes = new byte[size];
            buffer.get(bytes);
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, size);
            if (shouldMirror && originalBitmap != null) {
                Matrix metrix = new Matrix();
                // Scaling x by -1 gives a horizontal flip that matches the mirrored JPEG.
                metrix.postScale(-1.0f, 1.0f);
                bitmap = Optional.ofNullable(Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), metrix, false));
            } else {
                bitmap = Optional.ofNullable(originalBitmap);
            }
        } catch (IllegalStateException exception) {
            Log.debug(LOG_TAG, "getRealImageBitmap, Image is already closed");
            bitmap = Optional.empty();
        }

        Bitmap preview = bitmap.orElse(null);
        // Without a thumbnail there is nothing to review, so the promise is completed at once.
        if (preview == null) {
            promise.done();
            return;
        }
        // Sides are swapped for 90 or 270 degree orientations. For example, a 4000x3000 capture at
        // 90 degrees gives width 3000 and height 4000, while 0 or 180 degrees keep 4000x3000.
        final boolean isPortrait = captureData.getJpegOrientation() % 180 == 0;
        final Bitmap finalBitmap = preview;
        final int width = isPortrait ? captureData.getWidth() : captureData.getHeight();
        final int height = isPortrait ? captureData.getHeight() : captureData.getWidth();

        synchronized (PROCESSING_LOCK) {
            Mode.CaptureFlow captureFlow = environment.getMode().getCaptureFlow();
            // If the capture flow is still processing, the preview is skipped and the promise is
            // completed, so no page is shown over a busy flow.
            if (captureFlow != null && captureFlow instanceof CaptureFlowImpl
                && ((CaptureFlowImpl) captureFlow).isInCaptureProcessing()) {
                Log.info(LOG_TAG, "CaptureFlow is in processing");
                promise.done();
                return;
            }

            Log.info(LOG_TAG, "start showPhotoPreview");
            Activity finalActivity = activity;
            Log.debug(LOG_TAG, "reviewpage show");
            ActivityUtil.runOnUiThread(activity, () -> {
                ReviewData reviewData = new ReviewData();
                reviewData.setThumbnial(finalBitmap);
                reviewData.setData(data);
                reviewData.setUri(ActivityUtil.getExtraOutput(finalActivity));
                reviewData.setCropValue(ActivityUtil.getCropValue(finalActivity));
                reviewData.setMimeType("image/*");
                reviewData.setShouldSaveOutput(ActivityUtil.shouldSaveOutput(finalActivity));
                reviewData.setWidth(width);
                reviewData.setHeight(height);
                // The duration is read again on the UI thread. If it has become 0 in the meantime,
                // or no page exists, the promise is completed instead of the page being shown.
                long durationTime = getPreviewDurationMs();
                if (reviewPage != null && durationTime != 0) {
                    // Size and offset are the latest values from the setters, applied each time
                    // the page is shown.
                    reviewPage.setLayoutParams(new FrameLayout.LayoutParams(previewWidth, previewHeight));
                    reviewPage.setPadding(0, previewTopOffset, 0, 0);
                    reviewPage.showPhotoPreview(reviewData, durationTime);
                } else {
                    promise.done();
                }
            });
        }

        // This runs on the calling thread after the show has been posted, and it hands the promise
        // to the page's preview end callback.
        reviewPage.setOnPreviewEndCallback(new CallbackAdapter(promise, 2));
    }

}
