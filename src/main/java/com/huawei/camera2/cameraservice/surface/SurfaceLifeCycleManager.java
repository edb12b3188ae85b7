/*
 * Manages the surfaces a camera session draws into: a preview surface built from a holder, a
 * one-image capture ImageReader, and an optional YUV ImageReader for preview callbacks. Every
 * surface is tracked in a SurfaceListManager reached through the business callback. Removing a
 * surface detaches it from the preview and capture request builders and drops it from that list.
 * ImageReaders are handed to the manager as closed readers rather than closed here, after their
 * listeners are cleared and their callback handler has drained. Each create method first calls its
 * matching remove, so calling it again replaces the surface instead of adding a second one.
 */
package com.huawei.camera2.cameraservice.surface;

import android.graphics.ImageFormat;
import android.media.ImageReader;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SurfaceUtil;

import java.util.Collections;
import java.util.List;

public class SurfaceLifeCycleManager implements ISurfaceLifeCycleManager {

    private static final String TAG = "CSI_" + SurfaceLifeCycleManager.class.getSimpleName();

    /**
     * Source of the SurfaceListManager; it is asked again on every access, so it must stay
     * non-null for the object's whole life.
     */
    protected ISurfaceBusinessCallback mSurfaceBusinessCallback;

    /**
     * Wrap made by createPreviewSurface; it is kept only in this field and is not added to the
     * surface list here.
     */
    protected SurfaceWrap mOriginPreviewSurface;
    /**
     * Each of these is used as a one-shot barrier: closed, then opened by a runnable posted to a
     * callback handler, then waited on.
     */
    protected ConditionVariable mPreviewCallbackDone = new ConditionVariable();
    protected ConditionVariable mCaptureCallbackDone = new ConditionVariable();
    /**
     * Non-null only between creation (acquire or update) and removal; it holds up to 3 YUV images
     * at once.
     */
    protected ImageReader mImageReaderForPreview;
    protected ImageReader mImageReaderForCapture;

    /**
     * add for preview callback.
     */
    protected CameraService.ImageReaderCallback mPreviewImageReaderCallback;

    /**
     * Only stores the callback; no surfaces exist until a create or acquire method runs.
     */
    public SurfaceLifeCycleManager(ISurfaceBusinessCallback surfaceBusinessCallback){
        this.mSurfaceBusinessCallback = surfaceBusinessCallback;
    }

    @Override
    public void createPreviewSurface(Object previewSurfaceHolder, SurfaceSizeHelper surfaceSizeHelper,
                                     Size previewSize, CaptureRequestBuilder previewConfig,
                                     CaptureRequestBuilder captureConfig, boolean isWaitingCloseCameraDone){
        // destroy is true, so the listed preview surface is dropped whatever kind of holder is
        // passed.
        removePreviewSurface(previewConfig, captureConfig, previewSurfaceHolder, true);

        // Checked again after the removal above; any preview surface the list still reports is
        // removed before the new one is made.
        SurfaceWrap previousSurfaceWrap = getSurfaceListManager().getPreviewSurface();
        if (previousSurfaceWrap != null) {
            // clean up previous preview session surface.
            Log.d(TAG, "remove old preview surface: "
                    + StringUtil.getSurfacesInfo(Collections.singletonList(previousSurfaceWrap)));
            getSurfaceListManager().removeSurface(previousSurfaceWrap);
        }

        // The helper may return null; a wrap is still stored, holding a null surface, and only a
        // non-null surface is logged.
        Surface surface = surfaceSizeHelper.createPreviewSurface(previewSurfaceHolder, previewSize, isWaitingCloseCameraDone);
        // Type 1 marks a preview-only target for applyTargetForSurface.
        mOriginPreviewSurface = new SurfaceWrap(surface, "normal_preview", 1);
        if (surface != null) {
            Log.d(TAG, "init preview surface, id : " + Integer.toHexString(surface.hashCode()));
        }
    }


    @Override
    public void removePreviewSurface(CaptureRequestBuilder previewConfig,
                           CaptureRequestBuilder captureConfig, Object previewSurfaceHolder, boolean destroy){
        Log.begin(TAG, "removePreviewSurface");
        SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
        // Nothing is detached or queued when the list has no usable preview surface, but
        // customized surfaces are still removed below.
        if (!SurfaceUtil.isEmpty(previewSurface)) {
            if (previewConfig != null) {
                previewConfig.removeTarget(previewSurface.mSurface);
            }
            Log.d(TAG, "remove preview surface : " + StringUtil.getSurfacesInfo(Collections.singletonList(previewSurface)));
            // Only a non-null holder that is not a SurfaceHolder gets its surface queued for later
            // release and dropped here; with a SurfaceHolder the surface stays listed unless
            // destroy is true.
            if(previewSurfaceHolder != null && !(previewSurfaceHolder instanceof SurfaceHolder)){
                Log.i(TAG, "add previewSurface to surfacesToRelease,previewSurface is " + previewSurface.mSurface);
                getSurfaceListManager().addReleasedSurface(previewSurface);
                getSurfaceListManager().removeSurface(previewSurface);
            }
        }

        // remove customized surfaces
        removeCustomizedSurface(previewConfig, captureConfig);

        // Runs after the branch above, so with destroy true the surface leaves the list for every
        // kind of holder.
        if (destroy) {
            // remove previewSurface from surface list
            getSurfaceListManager().removeSurface(previewSurface);
        }
        Log.end(TAG, "removePreviewSurface");
    }


    @Override
    public void createCaptureSurface(int format, CaptureRequestBuilder captureConfig,  Size pictureSize){
        // Any earlier capture reader is detached and retired first, so at most one capture reader
        // exists.
        removeCaptureSurface(captureConfig);
        // maxImages is 1, so the consumer must close each image before the next capture can be
        // delivered.
        mImageReaderForCapture = ImageReader.newInstance(pictureSize.getWidth(),
                pictureSize.getHeight(), format, 1);
        Log.d(TAG, "init capture surface: " + Integer.toHexString(mImageReaderForCapture.getSurface().hashCode()));
        // The name "normal_capture" is what removeCaptureSurface matches on, and type 2 makes it a
        // capture-only target.
        getSurfaceListManager().addSurface(new SurfaceWrap(mImageReaderForCapture.getSurface(),
                "normal_capture", 2));
    }

    @Override
    public void removeCaptureSurface(CaptureRequestBuilder captureConfig){
        if (mImageReaderForCapture != null) {
            if (captureConfig != null) {
                captureConfig.removeTarget(mImageReaderForCapture.getSurface());
            }
            Log.d(TAG, "release capture surface: " + Integer.toHexString(mImageReaderForCapture.getSurface().hashCode()));
            // remove capture surface in surface list
            List<SurfaceWrap> surfaceWraps = getSurfaceListManager().getSurfaceList();
            // Matches by name, so every wrap named "normal_capture" is dropped, not just the one
            // for this reader.
            for (SurfaceWrap wrap : surfaceWraps) {
                if ("normal_capture".equals(wrap.mName)) {
                    Log.d(TAG, "remove normal capture surface, surface: "
                            + StringUtil.getSurfacesInfo(Collections.singletonList(wrap)));
                    getSurfaceListManager().removeSurface(wrap);
                }
            }

            // Clearing the listener first stops new image callbacks; dropping pending messages
            // then discards queued ones.
            mImageReaderForCapture.setOnImageAvailableListener(null, null);
            BaseFlow.getCaptureCallbackHandler().removeCallbacksAndMessages(null);
            mCaptureCallbackDone.close();
            // The handler runs messages in order, so this runnable runs only after any callback
            // already executing finishes; block then waits for it. This method must therefore not
            // run on the capture callback handler's thread, whose queue could never reach the
            // runnable.
            BaseFlow.getCaptureCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    mCaptureCallbackDone.open();
                }
            });
            mCaptureCallbackDone.block();

            // The reader goes to the manager instead of being closed here; nulling the field turns
            // a second remove into a no-op.
            getSurfaceListManager().addClosedImageReader(mImageReaderForCapture);
            mImageReaderForCapture = null;
        }
    }

    @Override
    public void acquirePreviewImageReader(Size previewSize,  CameraService.ImageReaderCallback imageReaderCallback){
        Log.begin(TAG, "do acquirePreviewImageReader previewSize is "+previewSize);
        // A reader is built only when none exists and a size is given; an existing reader is
        // reused at its old size.
        if(mImageReaderForPreview == null && previewSize != null){
            mImageReaderForPreview = ImageReader.newInstance(previewSize.getWidth(),
                    previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
            Log.d(TAG, "init preview callback surface: "
                    + Integer.toHexString(mImageReaderForPreview.getSurface().hashCode()));
            getSurfaceListManager().addSurface(new SurfaceWrap(mImageReaderForPreview.getSurface(),
                    "preview_callback", 1));
        }

        // The callback hears about the reader whenever one exists, including a reused one.
        if (mImageReaderForPreview != null) {
            imageReaderCallback.onChanged(mImageReaderForPreview);
        }
        // Stored even when no reader was made, so a later updateImageReaderForPreview call with a
        // size will create one and report it.
        mPreviewImageReaderCallback = imageReaderCallback;

        Log.end(TAG, "do acquirePreviewImageReader");
    }

    @Override
    public void resetImageReaderForPreview(CaptureRequestBuilder previewConfig, CaptureRequestBuilder captureConfig){
        Log.begin(TAG, "resetImageReaderForPreview");
        // After the callback is forgotten below, updateImageReaderForPreview does nothing until
        // acquirePreviewImageReader registers a callback again.
        removeImageReaderForPreview(previewConfig, captureConfig);
        if(mPreviewImageReaderCallback != null){
            mPreviewImageReaderCallback = null;
        }
        Log.end(TAG, "resetImageReaderForPreview");
    }

    /**
     * Returns true when a reader existed and was retired, false when there was nothing to remove.
     */
    private boolean removeImageReaderForPreview(CaptureRequestBuilder previewConfig, CaptureRequestBuilder captureConfig){
        Log.begin(TAG, "removeImageReaderForPreview");
        if (mImageReaderForPreview != null) {
            if (previewConfig != null) {
                // The callback surface may be a target of either request, so both builders are
                // cleared.
                previewConfig.removeTarget(mImageReaderForPreview.getSurface());
            }

            if (captureConfig != null) {
                captureConfig.removeTarget(mImageReaderForPreview.getSurface());
            }

            // remove preview callback surface in surface list
            List<SurfaceWrap> surfaceWraps = getSurfaceListManager().getSurfaceList();
            for (SurfaceWrap wrap : surfaceWraps) {
                // Matched by Surface equality, unlike capture removal, which matches by name.
                if (mImageReaderForPreview.getSurface().equals(wrap.mSurface)) {
                    Log.d(TAG, "remove preview callback surface: "
                            + StringUtil.getSurfacesInfo(Collections.singletonList(wrap)));
                    getSurfaceListManager().removeSurface(wrap);
                }
            }

            mImageReaderForPreview.setOnImageAvailableListener(null, null);
            // Same barrier as for the capture reader, but on the image callback handler, so an
            // in-flight preview frame callback finishes before the reader is retired.
            BaseFlow.getImageCallbackHandler().removeCallbacksAndMessages(null);
            mPreviewCallbackDone.close();
            BaseFlow.getImageCallbackHandler().post(new Runnable() {
                @Override
                public void run() {
                    mPreviewCallbackDone.open();
                }
            });
            mPreviewCallbackDone.block();

            getSurfaceListManager().addClosedImageReader(mImageReaderForPreview);
            mImageReaderForPreview = null;
            Log.end(TAG, "removeImageReaderForPreview");
            return true;
        }else{
            Log.end(TAG, "removeImageReaderForPreview do nothing");
            return false;
        }
    }


    @Override
    public void updateImageReaderForPreview(Size previewSize,CaptureRequestBuilder previewConfig, CaptureRequestBuilder captureConfig){
        Log.begin(TAG, "updateImageReaderForPreview");
        if(previewSize == null){
            Log.i(TAG, "previewSize is null");
        }else{
            Log.d(TAG, "previewSize is : " + previewSize);
        }

        // With no registered callback the call only logs, even if the size changed.
        if(mPreviewImageReaderCallback != null){
            // Example: reader 1920x1080 and size 1920x1080 returns early and keeps the reader;
            // size 1280x720 retires it and builds a new 1280x720 reader.
            if(mImageReaderForPreview != null && previewSize != null && ( (mImageReaderForPreview.getWidth() == previewSize.getWidth()) && (mImageReaderForPreview.getHeight() == previewSize.getHeight()) ) ){
                Log.i(TAG, "previewSize has not changed,don't updateImageReaderForPreview");
                return;
            }else{
                removeImageReaderForPreview(previewConfig,captureConfig);

                // A null size leaves no preview reader at all until a later call supplies one.
                if(previewSize == null){
                    Log.end(TAG, "updateImageReaderForPreview");
                    return;
                }else{
                    mImageReaderForPreview = ImageReader.newInstance(previewSize.getWidth(),
                            previewSize.getHeight(), ImageFormat.YUV_420_888, 3);
                    Log.d(TAG, "update preview callback surface: "
                            + Integer.toHexString(mImageReaderForPreview.getSurface().hashCode()));

                    // The callback is told about the new reader before its surface is added to the
                    // list.
                    mPreviewImageReaderCallback.onChanged(mImageReaderForPreview);
                    getSurfaceListManager().addSurface(new SurfaceWrap(
                            mImageReaderForPreview.getSurface(), "preview_callback",
                            1));
                }

            }
        }

        Log.end(TAG, "updateImageReaderForPreview");
    }



    /**
     * Surfaces named with the "service_host_" prefix, or exactly "live_photo", are detached from
     * both builders; empty wraps are skipped.
     */
    private void removeCustomizedSurface(CaptureRequestBuilder previewConfig, CaptureRequestBuilder captureConfig) {
        List<SurfaceWrap> surfaceOfList = getSurfaceListManager().getSurfaceList();
        for (SurfaceWrap surfaceWrap : surfaceOfList) {
            if (SurfaceUtil.isEmpty(surfaceWrap)) {
                continue;
            }

            if ((surfaceWrap.mName.startsWith("service_host_"))
                    || "live_photo".equals(surfaceWrap.mName)) {
                if (previewConfig != null) {
                    previewConfig.removeTarget(surfaceWrap.mSurface);
                }

                if (captureConfig != null) {
                    captureConfig.removeTarget(surfaceWrap.mSurface);
                }

                // Only "service_host_" surfaces leave the list; "live_photo" stays listed and can
                // be attached again later.
                if(surfaceWrap.mName.startsWith("service_host_")){
                    // remove surface which is obtained from host mode
                    getSurfaceListManager().removeSurface(surfaceWrap);
                }
            }
        }
    }

    @Override
    public void cleanUpAllSurface(CaptureRequestBuilder previewConfig, CaptureRequestBuilder captureConfig,
                        Object previewSurfaceHolder, boolean clearPreviewSurface) {
        // The order matters: targets are removed from the builders first, the list is cleared
        // after that, and queued surfaces are released last.
        removePreviewSurface(previewConfig, captureConfig, previewSurfaceHolder, clearPreviewSurface);
        removeCaptureSurface(captureConfig);
        // The preview callback reader is retired but the registered callback is kept, so an update
        // with a size can recreate it.
        removeImageReaderForPreview(previewConfig, captureConfig);

        // all config params have finished remove target, so clean up surface list now
        cleanUpSurfaceList();
        // Releases surfaces queued earlier, such as a preview surface from a non-SurfaceHolder
        // holder.
        releaseUselessSurfaceObject();
    }

    @Override
    public SurfaceWrap getPreviewSurface(){
        return getSurfaceListManager().getPreviewSurface();
    }

    @Override
    public SurfaceWrap getOriginPreviewSurface(){
        return mOriginPreviewSurface;
    }

    @Override
    public void setOriginPreviewSurface(SurfaceWrap surface){
        mOriginPreviewSurface = surface;
    }

    @Override
    public void releaseUselessSurfaceObject(){
        getSurfaceListManager().releaseUselessSurfaceObject();
    }

    @Override
    public void cleanUpSurfaceList() {
        // Example: a list of [preview, normal_capture, preview_callback] ends as [preview].
        Log.d(TAG, "cleanUpSurfaceList, delete all surfaces: "
                + StringUtil.getSurfacesInfo(getSurfaceListManager().getSurfaceList()));

        SurfaceWrap previewSurface = getSurfaceListManager().getPreviewSurface();
        // The preview surface is read before the clear, since the clear would lose it.
        getSurfaceListManager().clearSurfaceList();

        // keep previewSurface in surface list
        if (previewSurface != null) {
            getSurfaceListManager().addSurface(previewSurface);
        }
    }

    @Override
    public ImageReader getCaptureImageReader(){
        return mImageReaderForCapture;
    }

    @Override
    public ImageReader getPreviewImageReader(){
        return mImageReaderForPreview;
    }

    /**
     * Not cached, so a manager swapped inside the callback takes effect at once.
     */
    private SurfaceListManager getSurfaceListManager(){
        return mSurfaceBusinessCallback.getSurfaceListManager();
    }

    @Override
    public void applyTargetForSurface(SurfaceWrap surfaceWrap, CaptureRequestBuilder previewConfig, CaptureRequestBuilder captureConfig){
        // surface type: 1 = preview, 2 = capture, 3 = preview and capture
        if (1 == surfaceWrap.mSurfaceType
                || 3 == surfaceWrap.mSurfaceType) {
            if (previewConfig != null) {
                Log.d(TAG, "applyTargets to preview request, name: "
                        + surfaceWrap.mName + " type: " + surfaceWrap.mSurfaceType
                        + " id:" + surfaceWrap.mId + " surface:" + surfaceWrap.mSurface);
                previewConfig.addTarget(surfaceWrap);
            }else{
                // A missing builder is only logged; the surface is then not targeted for that
                // request.
                Log.d(TAG, "previewBuilder is null");
            }
        }

        if (2 == surfaceWrap.mSurfaceType
                || 3 == surfaceWrap.mSurfaceType) {
            if (captureConfig != null) {
                Log.d(TAG, "applyTargets to capture request, name: "
                        + surfaceWrap.mName + " type: " + surfaceWrap.mSurfaceType
                        + " id:" + surfaceWrap.mId + " surface:" + surfaceWrap.mSurface);
                captureConfig.addTarget(surfaceWrap);
            }else{
                Log.d(TAG, "captureBuilder is null");
            }
        }
    }
}
