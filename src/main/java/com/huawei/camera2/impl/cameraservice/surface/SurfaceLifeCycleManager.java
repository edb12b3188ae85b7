/*
 * Owns the camera's preview, small-preview, capture and thumbnail ImageReaders and the original
 * preview surface. It keeps them in step with the shared surface list, reached through
 * SurfaceBusinessCallback, and with the preview and capture request builders that callers pass in.
 * Create and acquire methods build a reader, register its Surface in the list and, for the YUV
 * readers, hand the reader to a registered ImageReaderCallback. Remove methods undo this in a
 * fixed order: drop the builder targets, drop the list entry, detach the listener, flush and wait
 * on the matching handler, then give the reader to the list manager as closed. cleanUpAllSurface
 * runs every remove step and then trims the list.
 */
package com.huawei.camera2.impl.cameraservice.surface;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import mivovia.material.RunnableDispatcher;
import surfaceinfo.CameraSessionUtil;
import surfaceinfo.FeatureSupport;
import surfaceinfo.SurfaceUtils;
import vendor.VendorKeys;
import com.huawei.camera2.surface.SurfaceWrap;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manage surfaces' life cycle.
 * <p>
 * Manage surfaces' creating, using, closing, releasing and removing.
 * <p>
 * This manager cooperates with{@link CameraDependencyInterface},
 * {@link SurfaceListManager}, {@link SurfaceBusinessCallback}
 */
public final class SurfaceLifeCycleManager implements SurfaceLifeCycleManagerInterface {
    private static final String TAG = "l";

    /**
     * Receives every new preview reader. While it is null, updateImageReaderForPreview builds
     * nothing, and resetImageReaderForPreview sets it back to null.
     */
    private CameraService.ImageReaderCallback previewCallback;
    /**
     * Receives each new small preview reader. It is replayed at once to a callback registered
     * after the reader already exists.
     */
    private CameraService.ImageReaderCallback smallPreviewCallback;
    private ImageReader previewImageReader;
    private ImageReader smallPreviewImageReader;
    private ImageReader captureImageReader;
    private ImageReader thumbnailImageReader;
    /**
     * Each release lock is closed just before a task is posted to its handler and blocked on right
     * after. Within this class, only the matching static open method below opens it, so the remove
     * call waits until that happens.
     */
    private ConditionVariable previewReleaseLock = new ConditionVariable();
    private ConditionVariable smallPreviewReleaseLock = new ConditionVariable();
    private ConditionVariable captureReleaseLock = new ConditionVariable();
    /**
     * The preview surface made by createPreviewSurface. It is not added to the surface list and is
     * nulled whenever the preview surface is removed for good.
     */
    private SurfaceWrap originPreviewSurface;

    private SurfaceBusinessCallback surfaceBusinessCallback;
    private CameraDependencyInterface cameraDependency;

    SurfaceLifeCycleManager(SurfaceBusinessCallback surfaceBusinessCallback,
            CameraDependencyInterface cameraDependency) {
        this.surfaceBusinessCallback = surfaceBusinessCallback;
        this.cameraDependency = cameraDependency;
    }

    /**
     * The list manager is fetched from the callback on every use rather than cached, so all state
     * in the list lives outside this class.
     */
    private SurfaceListManagerInterface surfaceListManager() {
        return surfaceBusinessCallback.getSurfaceListManager();
    }

    @Override
    public void createPreviewSurface(Object previewHolder, SurfaceFactory surfaceFactory, Size size, boolean isZsl) {
        Surface previewDisplaySurface = null;
        if (surfaceFactory != null) {
            previewDisplaySurface = surfaceFactory.createPreviewSurface(size, previewHolder, isZsl);
        }
        originPreviewSurface = new SurfaceWrap(previewDisplaySurface, "normal_preview", 1);
        if (previewDisplaySurface != null) {
            Log.info(TAG, "init preview surface, id : " + Integer.toHexString(previewDisplaySurface.hashCode()));
        }
    }

    @Override
    public void createCaptureSurface(int imageFormat, CaptureRequestBuilder captureBuilder, Size captureSize) {
        removeCaptureSurface(captureBuilder);
        if (captureSize != null) {
            // maxImages is 1, so only one captured image can be held at a time before it must be
            // closed.
            captureImageReader = ImageReader
                    .newInstance(captureSize.getWidth(), captureSize.getHeight(), imageFormat, 1);

            Log.info(TAG, "init capture surface: " + Integer.toHexString(captureImageReader.getSurface().hashCode()));
            surfaceListManager().addSurface(new SurfaceWrap(captureImageReader.getSurface(),
                    "normal_capture", 2));
        }
    }

    @Override
    public void applyTargetForSurface(SurfaceWrap surface, CaptureRequestBuilder previewBuilder,
            CaptureRequestBuilder captureBuilder) {
        if (surface == null) {
            return;
        }
        if (surface.getSurfaceType() == 1
                || surface.getSurfaceType() == 3) {
            // YUV capture and small preview callback surfaces never join the preview request, even
            // when their type is 1 or 3.
            if (previewBuilder != null && !"yuv_format_capture".equals(surface.getSurfaceName())
                    && !"small_size_preview_callback".equals(surface
                    .getSurfaceName())) {
                // Added when close-up and multi-preview are both unsupported, or the surface id is
                // not 2, or the surface is the close-up preview. For example, with close-up
                // supported, a type 1 surface named "normal_preview" with id 2 is skipped.
                if (!(FeatureSupport.isCloseUpSupported() || FeatureSupport.isMultiPreviewSupported())
                        || surface.getId() != 2 || "close_up_preview".equals(surface
                        .getSurfaceName())) {
                    Log.infoWithDomain(TAG, Log.Domain.SET, "applyTargets to preview request, name: " + surface.getSurfaceName()
                            + " type: " + surface.getSurfaceType() + " id:" + surface.getId() + " surface:"
                            + surface.getInnerSurface());
                    previewBuilder.addTarget(surface);
                }
            } else {
                Log.info(TAG, "applyTargets previewBuilder is null or surface name is " + surface.getSurfaceName());
            }
        }
        if (surface.getSurfaceType() == 2
                || surface.getSurfaceType() == 3) {
            if (captureBuilder != null) {
                // On MTK a surface named "service_host_preview" never passes this check, so it is
                // never added to the capture request here.
                if (!FeatureSupport.isMtkPlatform() || !"service_host_preview".equals(surface.getSurfaceName())) {
                    boolean isZslSupport = false;
                    boolean excludePreviewSurface = surface.getSurfaceType() == 3
                            && "service_host_preview".equals(surface.getSurfaceName());
                    // on MTK the host preview surface is left out of the capture request when ZSL is supported
                    if (FeatureSupport.isMtkPlatform() && excludePreviewSurface) {
                        // Characteristics are looked up by the surface id turned into a camera id
                        // string.
                        SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance()
                                .getCameraCharacteristics(String.valueOf(surface.getId()));
                        if (characteristics != null) {
                            Byte supportZsl;
                            try {
                                supportZsl = characteristics.get(VendorKeys.SUPPORT_ZSL);
                            } catch (IllegalArgumentException e) {
                                Log.error(TAG,
                                        "get zsl tag exception, hal error: " + ExceptionFormatter.getErrorMessage(e));
                                supportZsl = null;
                            } catch (Exception e) {
                                Log.error(TAG,
                                        "get zsl tag exception, hal error: " + ExceptionFormatter.getErrorMessage(e));
                                supportZsl = null;
                            }
                            // The vendor byte is read as follows: null, -1 or 0 mean no ZSL, and
                            // any other value, such as 1, means ZSL is supported.
                            if (supportZsl == null) {
                                Log.info(TAG, "supportZsl = null");
                            } else if (supportZsl.byteValue() != -1 && supportZsl.byteValue() != 0) {
                                isZslSupport = true;
                            } else {
                                Log.info(TAG, "not supportZSL");
                            }
                        }
                    }
                    if (isZslSupport) {
                        Log.info(TAG, "no need to add preview surface to captureRequest in MTK when zsl supported");
                    } else {
                        Log.infoWithDomain(TAG, Log.Domain.SET, "applyTargets to capture request, name: "
                                + surface.getSurfaceName() + " type: " + surface.getSurfaceType() + " id:" + surface.getId()
                                + " surface:" + surface.getInnerSurface());
                        captureBuilder.addTarget(surface);
                    }
                }
            } else {
                Log.info(TAG, "applyTargets captureBuilder is null");
            }
        }
    }

    @Override
    public void addSmallPreviewImageReaderCallback(CameraService.ImageReaderCallback imageReaderCallback) {
        Log.info(TAG, "addSmallPreviewImageReaderCallback " + imageReaderCallback);
        smallPreviewCallback = imageReaderCallback;
        if (smallPreviewCallback != null && smallPreviewImageReader != null) {
            smallPreviewCallback.onChanged(smallPreviewImageReader);
        }
    }

    @Override
    public void acquireSmallPreviewImageReader(Size size, CaptureRequestBuilder previewBuilder) {
        if (size == null) {
            Log.error(TAG, "small preview size is null");
            return;
        }
        // Returns early when the size is unchanged. For example, an existing 640x480 reader with a
        // 640x480 request keeps the same reader and surface.
        if (smallPreviewImageReader != null && smallPreviewImageReader.getWidth() == size.getWidth()
                && smallPreviewImageReader.getHeight() == size.getHeight()) {
            Log.warn(TAG, "SmallPreviewSize has not changed,don't updateImageReaderForSmallPreview");
            return;
        }
        Log log = Log.begin(TAG, null, "acquireSmallPreviewImageReader");
        // The old reader is fully released, including the handler wait, before a new one takes its
        // place.
        removeSmallPreviewImageReader(previewBuilder);
        // YUV_420_888 with maxImages 3 lets the callback hold up to three frames before the reader
        // stalls.
        smallPreviewImageReader = ImageReader
                .newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 3);
        Log.info(TAG,
                "update SmallPreview callback surface: " + Integer.toHexString(smallPreviewImageReader.getSurface()
                        .hashCode()) + " size: " + size);
        // The callback hears of the new reader before its surface is put in the list.
        if (smallPreviewCallback != null) {
            smallPreviewCallback.onChanged(smallPreviewImageReader);
        }
        surfaceListManager().addSurface(new SurfaceWrap(smallPreviewImageReader
                .getSurface(), "small_size_preview_callback", 1));
        log.end();
    }

    @Override
    public void acquirePreviewImageReader(Size previewSize, CameraService.ImageReaderCallback imageReaderCallback) {
        Log log = Log.begin(TAG, null, "do acquirePreviewImageReader " + previewSize);
        // Builds a reader only when none exists, so a later call with another size keeps the old
        // reader; updateImageReaderForPreview handles resizing.
        if (previewImageReader == null && previewSize != null) {
            previewImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);

            Log.info(TAG, "init preview callback surface: "
                    + Integer.toHexString(previewImageReader.getSurface().hashCode()));
            surfaceListManager().addSurface(new SurfaceWrap(previewImageReader.getSurface(),
                    "preview_callback", 1));
        }
        // The callback is stored even when it is null, so passing null clears any previous preview
        // callback.
        if (previewImageReader != null && imageReaderCallback != null) {
            imageReaderCallback.onChanged(previewImageReader);
        }
        previewCallback = imageReaderCallback;
        log.end();
    }

    @Override
    public void cleanUpAllSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
            Object previewDisplay, boolean needSetToOriginSurface) {
        removePreviewSurface(previewBuilder, captureBuilder, previewDisplay, needSetToOriginSurface);
        removeCaptureSurface(captureBuilder);
        removeThumbnailSurface(captureBuilder);
        removePreviewImageReader(previewBuilder, captureBuilder);
        removeSmallPreviewImageReader(previewBuilder);

        cleanUpSurfaceList();
        releaseUselessSurfaceObject();
    }

    @Override
    public void cleanUpSurfaceList() {
        // Empties the list but puts back the current preview surface and, when CameraSessionUtil
        // says so, the video surface, in that order.
        Log.info(TAG,
                "cleanUpSurfaceList, delete all surfaces: "
                        + SurfaceUtils.toLogString(surfaceListManager().getSurfaceList()));
        SurfaceWrap previewSurface = surfaceListManager().getPreviewSurface();
        SurfaceWrap videoSurface = null;
        if (CameraSessionUtil.isVideoSurfaceKept()) {
            videoSurface = surfaceListManager().getVideoSurface();
        }

        surfaceListManager().clearSurfaceList();
        if (previewSurface != null) {
            surfaceListManager().addSurface(previewSurface);
        }
        if (CameraSessionUtil.isVideoSurfaceKept() && videoSurface != null) {
            surfaceListManager().addSurface(videoSurface);
        }
    }

    @Override
    public void removePreviewSurface(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder,
            Object previewDisplay, boolean needSetToOriginSurface) {
        Log log = Log.begin(TAG, null, "removePreviewSurface");
        SurfaceWrap curPreviewSurface = surfaceListManager().getPreviewSurface();
        // custom preview surface need release
        if (!SurfaceUtils.isInvalid(curPreviewSurface)) {
            if (previewBuilder != null) {
                previewBuilder.removeTarget(curPreviewSurface.getInnerSurface());
            }
            Log.info(TAG, "remove preview surface : "
                    + SurfaceUtils.toLogString(Collections.singletonList(curPreviewSurface)));
            // previewDisplay == null or an instance of SurfaceHolder: the old preview surface is not released here
            // otherwise release the old preview surface
            if (previewDisplay != null && !(previewDisplay instanceof SurfaceHolder)) {
                Log.warn(TAG,
                        "add previewSurface to surfacesToRelease,previewSurface is "
                                + curPreviewSurface.getInnerSurface());
                // The surface is queued for release before it is removed from the list, together
                // with the wide surface, so the list manager can still release it.
                surfaceListManager().addReleasedSurface(curPreviewSurface);
                surfaceListManager().removeSurface(curPreviewSurface);
                surfaceListManager().removeSurface(surfaceListManager().getWideSurface());
                originPreviewSurface = null;
            }
        }

        List<SurfaceWrap> surfaceList = surfaceListManager().getSurfaceList();
        for (SurfaceWrap s : surfaceList) {
            if (SurfaceUtils.isInvalid(s)) {
                continue;
            }
            // Surfaces whose name starts with "service_host_" leave both builders and the list. A
            // "live_photo" surface leaves the builders but stays in the list.
            if (s.getSurfaceName().startsWith("service_host_") || "live_photo"
                    .equals(s.getSurfaceName())) {
                if (previewBuilder != null) {
                    previewBuilder.removeTarget(s.getInnerSurface());
                }
                if (captureBuilder != null) {
                    captureBuilder.removeTarget(s.getInnerSurface());
                }
                if (s.getSurfaceName().startsWith("service_host_")) {
                    surfaceListManager().removeSurface(s);
                }
            }
        }

        // Removes the preview and wide surfaces even if the branch above did not.
        // getOriginPreviewSurface then returns a placeholder.
        if (needSetToOriginSurface) {
            surfaceListManager().removeSurface(curPreviewSurface);
            surfaceListManager().removeSurface(surfaceListManager().getWideSurface());
            originPreviewSurface = null;
        }
        log.end();
    }

    /**
     * Passes straight to the list manager, which works on whatever released surfaces and closed
     * readers it holds.
     */
    @Override
    public void releaseUselessSurfaceObject() {
        surfaceListManager().releaseUselessSurfaceObject();
    }

    @Override
    public SurfaceWrap getPreviewSurface() {
        return surfaceListManager().getPreviewSurface();
    }

    @Override
    public SurfaceWrap getOriginPreviewSurface() {
        return originPreviewSurface != null ? originPreviewSurface : new SurfaceWrap(null,
                "normal_preview",
                1);
    }

    @Override
    public void setOriginPreviewSurface(SurfaceWrap originPreviewSurface) {
        this.originPreviewSurface = originPreviewSurface;
    }

    @Override
    public ImageReader getSmallPreviewImageReader() {
        return smallPreviewImageReader;
    }

    @Override
    public ImageReader getThumbnailImageReader() {
        return thumbnailImageReader;
    }

    @Override
    public void setThumbnailImageReader(ImageReader imageReader) {
        thumbnailImageReader = imageReader;
    }

    @Override
    public ImageReader getPreviewImageReader() {
        return previewImageReader;
    }

    @Override
    public ImageReader getCaptureImageReader() {
        return captureImageReader;
    }

    @Override
    public void resetImageReaderForPreview(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        Log log = Log.begin(TAG, null, "resetImageReaderForPreview");
        removePreviewImageReader(previewBuilder, captureBuilder);
        if (previewCallback != null) {
            previewCallback = null;
        }
        log.end();
    }

    @Override
    public void resetImageReaderForSmallPreview(CaptureRequestBuilder previewBuilder) {
        Log log = Log.begin(TAG, null, "resetImageReaderForSmallPreview");
        removeSmallPreviewImageReader(previewBuilder);
        if (smallPreviewCallback != null) {
            smallPreviewCallback = null;
        }
        log.end();
    }

    @Override
    public void updateImageReaderForPreview(Size previewSize, CaptureRequestBuilder previewBuilder,
            CaptureRequestBuilder captureBuilder) {
        Log log=Log.begin(TAG, null, "updateImageReaderForPreview");
        if (previewSize == null) {
            Log.warn(TAG, "previewSize is null");
        } else {
            Log.info(TAG, "previewSize is : " + previewSize);
        }
        // Returns early only when the callback, reader and size are all set and the dimensions
        // match. For example, a 1920x1080 reader with a 1280x720 size goes on to rebuild.
        if (!(previewCallback == null || previewImageReader == null || previewSize == null || previewImageReader
                .getWidth()
                != previewSize.getWidth() || previewImageReader.getHeight() != previewSize.getHeight())) {
            Log.warn(TAG, "previewSize has not changed,don't updateImageReaderForPreview");
            return;
        }
        if (previewCallback != null) {
            removePreviewImageReader(previewBuilder, captureBuilder);
            if (previewSize == null) {
                log.end();
                return;
            }
            previewImageReader = ImageReader
                    .newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
            Log.info(TAG,
                    "update preview callback surface: "
                            + Integer.toHexString(previewImageReader.getSurface().hashCode()));
            previewCallback.onChanged(previewImageReader);
            surfaceListManager().addSurface(new SurfaceWrap(previewImageReader.getSurface(),
                    "preview_callback", 1));
        }
        log.end();
    }

    /**
     * Does nothing when there is no reader. Otherwise it blocks the calling thread until
     * previewReleaseLock is opened, so it must not run on the image callback handler's own thread.
     */
    private void removePreviewImageReader(CaptureRequestBuilder previewBuilder, CaptureRequestBuilder captureBuilder) {
        if (previewImageReader != null) {
            Log log = Log.begin(TAG,null, "removeImageReaderForPreview");
            if (previewBuilder != null) {
                previewBuilder.removeTarget(previewImageReader.getSurface());
            }
            if (captureBuilder != null) {
                captureBuilder.removeTarget(previewImageReader.getSurface());
            }
            // List entries are matched by the reader's Surface, not by name.
            for (SurfaceWrap s : surfaceListManager().getSurfaceList()) {
                if (previewImageReader.getSurface().equals(s.getInnerSurface())) {
                    Log.info(TAG, "remove preview callback surface: " + SurfaceUtils.toLogString(Collections
                            .singletonList(s)));
                    surfaceListManager().removeSurface(s);
                }
            }
            previewImageReader.setOnImageAvailableListener(null, null);
            // Flush pending image callbacks before the reader is closed
            cameraDependency.getImageCallbackHandler().removeCallbacksAndMessages(null);
            previewReleaseLock.close();
            cameraDependency.getImageCallbackHandler().post(new RunnableDispatcher(this, 8));
            previewReleaseLock.block();
            // The reader goes to the list manager as closed, and the field is cleared so the next
            // acquire or update builds a new one.
            surfaceListManager().addClosedImageReader(previewImageReader, true);
            previewImageReader = null;
            log.end();
        }
    }

    /**
     * Same steps as the preview reader removal, but only for the preview builder and using the
     * small preview callback handler and lock.
     */
    private void removeSmallPreviewImageReader(CaptureRequestBuilder previewBuilder) {
        if (smallPreviewImageReader != null) {
            Log log = Log.begin(TAG, null,"removeImageReaderForSmallPreview");
            if (previewBuilder != null) {
                previewBuilder.removeTarget(smallPreviewImageReader.getSurface());
            }
            for (SurfaceWrap s : surfaceListManager().getSurfaceList()) {
                if (smallPreviewImageReader.getSurface().equals(s.getInnerSurface())) {
                    Log.info(TAG,
                            "remove SmallPreview callback surface: " + SurfaceUtils.toLogString(Collections
                                    .singletonList(s)));
                    surfaceListManager().removeSurface(s);
                }
            }
            smallPreviewImageReader.setOnImageAvailableListener(null, null);
            // Flush pending image callbacks before the reader is closed
            cameraDependency.getSmallPreviewCallbackHandler().removeCallbacksAndMessages(null);
            smallPreviewReleaseLock.close();
            cameraDependency.getSmallPreviewCallbackHandler().post(new SwitchedActionTask(this, 13));
            smallPreviewReleaseLock.block();
            surfaceListManager().addClosedImageReader(smallPreviewImageReader, true);
            smallPreviewImageReader = null;
            log.end();
        }
    }

    /**
     * Opens the small preview lock so a blocked removeSmallPreviewImageReader can go on.
     */
    public static void openSmallPreviewLock(SurfaceLifeCycleManager manager) {
        manager.smallPreviewReleaseLock.open();
    }

    /**
     * Opens the preview lock so a blocked removePreviewImageReader can go on.
     */
    public static void openPreviewLock(SurfaceLifeCycleManager manager) {
        manager.previewReleaseLock.open();
    }

    /**
     * Opens the capture lock so a blocked removeCaptureSurface can go on.
     */
    public static void openCaptureLock(SurfaceLifeCycleManager manager) {
        manager.captureReleaseLock.open();
    }

    @Override
    public void removeCaptureSurface(CaptureRequestBuilder captureBuilder) {
        if (captureImageReader != null) {
            if (captureBuilder != null) {
                captureBuilder.removeTarget(captureImageReader.getSurface());
            }
            Log.info(TAG, "release capture surface: "
                    + Integer.toHexString(captureImageReader.getSurface().hashCode()));
            // Removes every entry named "normal_capture", matched by name rather than by the
            // reader's Surface.
            for (SurfaceWrap s : surfaceListManager().getSurfaceList()) {
                if ("normal_capture".equals(s.getSurfaceName())) {
                    Log.info(TAG, "remove normal capture surface, surface: "
                            + SurfaceUtils.toLogString(Collections.singletonList(s)));
                    surfaceListManager().removeSurface(s);
                }
            }
            captureImageReader.setOnImageAvailableListener(null, null);
            // Flush pending image callbacks before the reader is closed
            cameraDependency.getCaptureCallbackHandler().removeCallbacksAndMessages(null);
            captureReleaseLock.close();
            cameraDependency.getCaptureCallbackHandler().post(new ShowDispatchTask(this, 12));
            captureReleaseLock.block();
            surfaceListManager().addClosedImageReader(captureImageReader, true);
            captureImageReader = null;
        }
    }

    @Override
    public void removeThumbnailSurface(CaptureRequestBuilder captureBuilder) {
        if (thumbnailImageReader != null) {
            if (captureBuilder != null) {
                captureBuilder.removeTarget(thumbnailImageReader.getSurface());
            }
            Log.info(TAG, "release thumbnail surface: "
                    + Integer.toHexString(thumbnailImageReader.getSurface().hashCode()));
            for (SurfaceWrap s : surfaceListManager().getSurfaceList()) {
                if ("normal_capture_thumbnail".equals(s.getSurfaceName())) {
                    Log.info(TAG, "remove normal capture thumbnail surface, surface: " +
                            SurfaceUtils.toLogString(Collections.singletonList(s)));
                    surfaceListManager().removeSurface(s);
                }
            }
            thumbnailImageReader.setOnImageAvailableListener(null, null);
            surfaceListManager().addClosedImageReader(thumbnailImageReader, true);
            thumbnailImageReader = null;
        }
    }
}
