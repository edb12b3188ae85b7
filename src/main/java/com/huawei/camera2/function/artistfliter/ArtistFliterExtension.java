/*
 * Adds an artistic style filter to a camera mode, with one style transfer restyling the live
 * preview and a second one restyling each captured JPEG. On attach, the surface callback swaps the
 * camera's preview surface for the preview transfer's input surface, and the effect menu lists
 * fourteen effects. Choosing an effect loads the matching style into both transfers and persists
 * its index. Captured JPEGs go through the JPEG process callback, which pauses the repeating
 * preview request, shows a saving bar, styles and re-encodes the image, updates the thumbnail and
 * resumes preview. The preview transfer lives from surface creation to detach; the capture
 * transfer is kept until destroy.
 */
package com.huawei.camera2.function.artistfliter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.beltevik.sdk.R;
import com.beltevik.sdk.ext.styletransfer.Style;
import com.beltevik.sdk.ext.styletransfer.StyleID;
import com.beltevik.sdk.ext.styletransfer.StyleTransfer;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.service.ArtistFilterService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.JpegProcessService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.mode.artistfliter.ArtistFliterPreviewFlowImpl;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.platform.DefaultArtistFilterService;
import com.huawei.camera2.commonui.SavingBar;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.content.Context;

public class ArtistFliterExtension extends FunctionBase implements StyleTransfer.RenderListener {
    private static final String TAG = "OSGI_NCAM_" + ArtistFliterExtension.class.getSimpleName();
    /**
     * Preview style transfer; it renders into the camera's original preview surface. It is created
     * lazily in the surface callback and released in detach, so each new attach that creates a
     * surface builds a fresh one.
     */
    protected StyleTransfer mStyleTrans = null;
    /**
     * Still-image style transfer used by applyStyleForBmp; unlike the preview transfer it survives
     * detach and is released only in destroy.
     */
    protected StyleTransfer styleTrans_Capture = null;
    /**
     * Style currently active on the preview transfer, kept so it can be unloaded when the style
     * changes or on detach.
     */
    protected Style curStyle = null;
    protected StyleID currentStyleID = null;
    /**
     * Style object loaded into the capture transfer for the current effect; each transfer loads
     * its own Style, so this differs from curStyle.
     */
    protected Style curCptureStyle = null;
    private boolean mIsSwitchStyling = false;
    /**
     * Starts open; closed only while a still image is being styled so destroy can wait for that
     * call before releasing the capture transfer.
     */
    private ConditionVariable mWaitApplyStyle = new ConditionVariable(true);
    private Activity mActivity = null;
    private boolean isSecureCamera = false;
    private boolean isInit = false;
    private boolean bNeedResumePreview = true;
    /**
     * Input surface of the preview transfer handed back to the camera; it is returned again on
     * later surface requests while the transfer exists.
     */
    private Surface tempPreviewSurface = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    private int currentEffectMode;
    /**
     * Latest device orientation in degrees from the orientation event; used only to pick the
     * mirroring axis for the front camera.
     */
    private int morientation;

    /**
     * Menu entries; the third argument is the value reported by the menu and used as the index
     * into g_SupportStyleID, so entry and style must stay in the same order.
     */
    private static final List<ArtistFliterEffectMenu.ArtistFliterEffect> ARTISTFLITER_EFFECT_SUPPORT_ARRAYS = Arrays.asList(
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_brie, R.string.artfliter_effects_brie, 0),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_dawson, R.string.artfliter_effects_dawson, 1),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_degeneres, R.string.artfliter_effects_degeneres, 2),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_delevingne, R.string.artfliter_effects_delevingne, 3),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_miller, R.string.artfliter_effects_miller, 4),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_oswalt, R.string.artfliter_effects_oswalt, 5),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_ck, R.string.artfliter_effects_ck, 6),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_glover, R.string.artfliter_effects_glover,7),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_stewart, R.string.artfliter_effects_stewart, 8),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_stiller, R.string.artfliter_effects_stiller, 9),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_ansari, R.string.artfliter_effects_ansari, 10),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_bourdain, R.string.artfliter_effects_bourdain, 11),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_boyega, R.string.artfliter_effects_boyega, 12),
            new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effects_upton, R.string.artfliter_effects_upton, 13));

    private ArtistFliterEffectMenu lytEffectMenu;
    private View lytShowEffectMenu;
    private JpegProcessService jpegProcessService;
    private JpegProcessService.JpegProcessCallback jpegProcessCallback;
    private FocusService focusService;
    protected SavingBar savingBar;
    private ImageView btnShowEffectMenu;
    private ArtistFilterService mArtistFilterService;

    public ArtistFliterExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init( cameraEnvironment);
        // Read from the camera environment's launch bundle; defaults to false when the key is
        // absent.
        isSecureCamera = cameraEnvironment.get(Bundle.class).getBoolean("is-secure-camera", false);
        mArtistFilterService = platformService.getService(ArtistFilterService.class);
    }
    @Override
    public void destroy() {
        super.destroy();
        if (styleTrans_Capture != null) {
            // Waits up to 7000 ms for an applyStyle call in progress on another thread, so the
            // transfer is not released while it is still styling.
            mWaitApplyStyle.block(7*1000);
            styleTrans_Capture.release();
            styleTrans_Capture = null;
        }
    }
    @Override
    public void preAttach(Mode currentMode) {
        super.preAttach(currentMode);
        // Set on every attach, because detach clears the callback; without this a later attach
        // would get an unstyled preview surface.
        cameraService.setCreateSurfaceCallback(mCreateSurfaceCallback);

        if (isInit) {
            return;
        }
        //function level, do it once
        isInit = true;
        // Assumes the function is created with an Activity as its context; the activity is needed
        // to post saving bar changes to the UI thread.
        mActivity = (Activity)context;

        if (platformService != null) {
            focusService = platformService.getService(FocusService.class);
        }

        tipConfiguration = initTipConfiguration();

        lytEffectMenu = (ArtistFliterEffectMenu) LayoutInflater.from(context).inflate(R.layout.layout_artistfliter_effect_menu,null);
        lytShowEffectMenu = LayoutInflater.from(context).inflate(R.layout.layout_show_effect_menu, null);

        // Registered with the JPEG service on attach; the bytes returned from onJpegProcessed
        // replace the captured JPEG, while the path and orientation arguments are not used.
        jpegProcessCallback = new JpegProcessService.JpegProcessCallback() {
            @Override
            public byte[] onJpegProcessed(byte[] jpeg, String path, int orientation) {
                return dealJPGData(jpeg);
            }

            @Override
            public void onCaptureDataSaved(String filePath) {
                // The styled data is returned by onJpegProcessed; nothing is left to do once saved.
                Log.d(TAG, "onCaptureDataSaved");
            }
        };
        btnShowEffectMenu = (ImageView) lytShowEffectMenu.findViewById(R.id.btn_show_effect_menu);
        btnShowEffectMenu.setImageResource(R.drawable.ic_camera_artfliter);
        btnShowEffectMenu.setBackgroundResource(R.drawable.shape_circle_artist);
        btnShowEffectMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the menu animation are ignored so the button state and list
                // visibility cannot go out of step.
                if (lytEffectMenu.isInAnimation()) {
                    return;
                }
                if (lytEffectMenu.isListShown()) {
                    // The button is deactivated only if the list actually hid, keeping its
                    // activated state matched to what is on screen.
                    boolean isHide = lytEffectMenu.hideListView(true);
                    if (isHide) {
                        btnShowEffectMenu.setActivated(false);
                    }
                } else {
                    lytEffectMenu.showListView();
                    btnShowEffectMenu.setActivated(true);
                }
            }
        });

        if (platformService != null) {
            jpegProcessService = platformService.getService(JpegProcessService.class);
        }

        savingBar = (SavingBar)View.inflate(context, R.layout.saving_bar, null);
        savingBar.layoutCenterInParent(true);
        savingBar.init(bus);
    }

    @Override
    public void attach(Mode currentMode) {
        super.attach(currentMode);
        // Marks the function as attached so a capture that finishes while attached restarts the
        // repeating preview request.
        bNeedResumePreview = true;

        List<ArtistFliterEffectMenu.ArtistFliterEffect> shownEffects = new ArrayList<ArtistFliterEffectMenu.ArtistFliterEffect>();
        for (ArtistFliterEffectMenu.ArtistFliterEffect effect : ARTISTFLITER_EFFECT_SUPPORT_ARRAYS) {
            shownEffects.add(effect);
        }

        if (jpegProcessService != null) {
            jpegProcessService.addJpegProcessCallback(jpegProcessCallback);
        }
        // Restores the last effect chosen for this camera and entry type; with nothing stored, 0
        // selects the first entry.
        currentEffectMode = readEffectMode(0);
        lytEffectMenu.init(shownEffects, currentEffectMode, new ArtistFliterEffectMenu.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                currentEffectMode = value;
                setEffectMode();
                persistEffectMode();
            }
        });
        // The menu itself subscribes to the event bus to receive item selection events; detach
        // unregisters it.
        bus.register(lytEffectMenu);//To get select item events
        focusService.addStateCallback(hideArtMenuWhenTouchFocus);
        uiController.addPreviewTouchListener(hideArtFliterMenuOnSingleTapUp);
        btnShowEffectMenu.setActivated(true);
        lytEffectMenu.showListView();
        // Every capture then carries the current effect index under the key artistfiltereffect,
        // taken from currentEffectMode at capture time.
        currentMode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {

            @Override
            public int getRank() {
                return 100;
            }
            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                parameter.addParameter("artistfiltereffect",String.valueOf(currentEffectMode));
                promise.done();
            }
        });
     }

    @Override
    public void detach() {
        // Cleared first so a JPEG still being processed after detach does not restart the
        // repeating request.
        bNeedResumePreview = false;
        bus.unregister(lytEffectMenu);
        focusService.removeStateCallback(hideArtMenuWhenTouchFocus);
        uiController.removePreviewTouchListener(hideArtFliterMenuOnSingleTapUp);

        if (jpegProcessService != null) {
            jpegProcessService.removeJpegProcessCallback(jpegProcessCallback);
        }

        // The active preview style is unloaded before the transfer is released; both are cleared
        // so the next surface request builds a new transfer.
        if (mStyleTrans != null && curStyle != null) {
            mStyleTrans.unloadStyle(curStyle);
            curStyle = null;
        }
        if (mStyleTrans != null) {
            mStyleTrans.release();
            mStyleTrans = null;
        }

        // Stops later surface requests from being rerouted through a released transfer.
        cameraService.setCreateSurfaceCallback(null);

        super.detach();
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder();
        builder.tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    public List<UiElement> getUiElements() {
        return Arrays.asList(
                new UiElementImpl(0, Location.EFFECT_BAR,
                        lytShowEffectMenu, null, lytEffectMenu));
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics info) {
        // Offered only when the style transfer SDK reports support and the DM configuration check
        // is false.
        return (FyuseSdkUtils.isStyleTransferSupported() && !CustomConfigurationUtil.isDMSupported());
    }

    @Override
    public void onResultAvailable(@Nullable Object inputTag, @Nullable ByteBuffer outputBuffer, int width, int height, long timestamp) {
    }

    @Override
    public void onExecuted(long timestamp, boolean hasInputTagProcessed, boolean inputTagBeenDropped) {
    }

    @Override
    public void onReady() {
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        morientation = event.getOrientationChanged();
    }
    /**
     * Runs for every captured JPEG. Preview repeating requests are blocked and stopped while the
     * still image is styled, then unblocked and restarted only if still attached. If styling fails
     * or throws, the unmodified JPEG is returned; a null input returns an empty array without
     * touching the preview.
     */
    private byte[] dealJPGData(byte[] data) {
        if (data == null) {
            byte[] result = new byte[0];
            return result;
        }
        setBlockRepeatingRequest(true);
        cameraService.stopRepeating();
        showSavingBar();
        Bitmap bmpExt = null;
        try {
            final ExifInterface exifInterface = readExif(data);
            // The decoded bitmap keeps the sensor orientation; rotation is applied after styling,
            // using the EXIF tag read above.
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, null);
            bmpExt = applyStyleForBmp(bmp);
            // on an apply style error the original data is kept
            if (bmpExt != null) {
                Integer exifOrientation = exifInterface.getTagIntValue(ExifInterface.TAG_ORIENTATION);
                if (exifOrientation != null) {
                    Matrix rotation = new Matrix();
                    // EXIF orientation value 6, for example, gives a 90 degree rotation, so a W x
                    // H styled bitmap becomes H x W before re-encoding.
                    rotation.postRotate(ExifInterface.getRotationForOrientationValue(exifOrientation.shortValue()));
                    bmpExt = Bitmap.createBitmap(bmpExt, 0, 0, bmpExt.getWidth(), bmpExt.getHeight(), rotation, true);
                }
                data = writeExif(exifInterface, bmpExt);
            }
        } catch (Exception e) {
            Log.e(TAG, "artfliter process got an exception", e);
        }
        // The thumbnail is updated only when styling produced a bitmap, so a failed style leaves
        // the thumbnail to the normal path.
        if (bmpExt != null) {
            // Thumbnail
            Bitmap bMap = BitmapUtil.makeSquareBitmap(bmpExt, true);
            ThumbnailService thumbnailService = platformService.getService(ThumbnailService.class);
            thumbnailService.updateThumbnail(bMap);
        }

        // Unblocked before setRepeatingRequest because a blocked preview flow would ignore the
        // restart.
        setBlockRepeatingRequest(false);
        if (bNeedResumePreview) {
            setRepeatingRequest();
        }
        // Runs on every path after the saving bar was shown, including when styling threw, so the
        // full-screen view does not stay up.
        hideSavingBar();
        return data;
    }

    /**
     * A read failure is logged and an empty ExifInterface is returned, so writeExif then emits the
     * styled JPEG with whatever tags were parsed. The embedded thumbnail is dropped because it
     * would still show the unstyled image.
     */
    private ExifInterface readExif(byte[] data) {
        ExifInterface exifInterface = new ExifInterface();
        try {
            exifInterface.readExif(data);
            exifInterface.removeCompressedThumbnail();
        } catch (Exception e) {
            Log.e(TAG, "readExif got a exception", e);
        }
        return exifInterface;
    }

    private byte[] writeExif(ExifInterface exifInterface, Bitmap cashedBitmap){
        long now=System.currentTimeMillis();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 90 JPEG; this stream holds the pixels only and the EXIF block is spliced in
        // next.
        cashedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        byte[] data = os.toByteArray();
        FileUtil.closeSilently(os);
        Log.v(TAG,"compress jpeg cost:"+(System.currentTimeMillis()-now));
        os = new ByteArrayOutputStream();
        try {
            // The styled bitmap has already been rotated to the EXIF orientation. Orientation is
            // reset to 1 so viewers do not rotate the pixels a second time.
            exifInterface.setTagValue(ExifInterface.TAG_ORIENTATION, (short) 1);
            // Writes the saved tags into a second stream around the freshly compressed JPEG.
            exifInterface.writeExif(data, os);
        } catch (Exception e) {
            Log.e(TAG, "writeExif got a exception", e);
            FileUtil.closeSilently(os);
            // If writing EXIF fails, the compressed JPEG without EXIF is returned.
            return data;
        }
        // If writing EXIF fails, the styled JPEG is returned without EXIF.
        data = os.toByteArray();
        FileUtil.closeSilently(os);
        return data;
    }

    //-----------about ArtistFilter-----------------------------
    /**
     * Creates the style transfers on first use and hands the style transfer's input surface
     * to the camera in place of the preview surface.
     */
    private CameraService.CreateSurfaceCallback mCreateSurfaceCallback = new CameraService.CreateSurfaceCallback() {
        // False keeps surface creation in this function instead of the service host.
        @Override
        public boolean useServiceHost() {
            return false;
        }

        @Override
        public Surface onCreatePreviewSurface(Surface previewSurface, Size optionalPreviewSize, Map<Integer, Surface> map) {
            Log.d(TAG, "create preview surface, " + mStyleTrans + ", previewSurface = " + previewSurface);
            // A transfer is built only once per attach and only for a non-null surface; in every
            // other case the previously created input surface is returned.
            if (mStyleTrans == null && previewSurface != null) {
                try {
                    mStyleTrans = new StyleTransfer(previewSurface, 720, 720, 400, 400,
                            ArtistFliterExtension.this);
                } catch (StyleTransfer.StyleError e) { //If we cannot create the style, we cannot continue this flow
                    Log.e(TAG, "create style transfer error.");
                    return null;
                }
                // The capture transfer is created once and reused across attaches; it is sized to
                // the SDK's realtime input size.
                if (styleTrans_Capture == null) {
                    styleTrans_Capture = new StyleTransfer(StyleTransfer.getRealtimeInputSize().width, StyleTransfer.getRealtimeInputSize().height, null);
                }
                // The capture transfer is capped at 10 fps while the preview one runs at 17.
                styleTrans_Capture.setMaximumFPS(10);

                //Always rotate clockwise 90 degrees at present
                Matrix mTrans = new Matrix();
                mTrans.postRotate(90);

                // Front camera output is mirrored after the 90 degree rotation: with orientation 0
                // or 180 across the x axis, with 90 or 270 across the y axis.
                if (isFrontCamera()) {
                    if (morientation == 0 || morientation == 180) {
                        mTrans.postScale(-1, 1);
                    } else {
                        mTrans.postScale(1, -1);
                    }
                }

                mStyleTrans.setOutputTransform(mTrans);

                com.beltevik.sdk.common.ext.Size inputSize = mStyleTrans.getInputSize();
                // Re-applies the input size the transfer reports after the output transform has
                // been set.
                mStyleTrans.updateInputSize(new com.beltevik.sdk.common.ext.Size(inputSize.width, inputSize.height));
                mStyleTrans.setMaximumFPS(17);

                int effectModeSaved = readEffectMode(0);
                // Loads the persisted style before the first frames arrive, so preview starts in
                // the user's last effect.
                switchStyle(effectModeSaved);
                // switchStyle does not clear mStyleTrans; the check protects the input surface
                // request.
                if (mStyleTrans != null) {
                    tempPreviewSurface = mStyleTrans.getInputSurface(720,720);
                }
                Log.d(TAG, "create preview surface complete, tempPreviewSurface = " + tempPreviewSurface);
            }
            return tempPreviewSurface;
        }
    };

    /**
     * Styles in the order of the effect menu entries.
     */
    public StyleID[] g_SupportStyleID = {
            StyleID.S121,
            StyleID.DAWSON,
            StyleID.COMPOSITION,
            StyleID.DELEVINGNE,
            StyleID.MILOS09,
            StyleID.S125,
            StyleID.HEISENBERG,
            StyleID.GLOVER,
            StyleID.MONONOKE,
            StyleID.GETTURBAN,
            StyleID.TYSON,
            StyleID.CURLY_HAIR,
            StyleID.BOYEGA,
            StyleID.LONE_WOLF};

    @edu.umd.cs.findbugs.annotations.SuppressWarnings({"RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE", "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE"})
    private void switchStyle(int styleIndex) {
        if (mStyleTrans == null || styleIndex < 0) {
            return;
        }
        setSwitchStyling(true);
        if (g_SupportStyleID == null) {
            Log.i(TAG, "switchStyle() g_SupportStyleID == null");
            return;
        }
        currentStyleID = g_SupportStyleID[styleIndex];

        try {
            Style newstyle = mStyleTrans.loadStyle(currentStyleID);
            // Kept before the capture transfer loads the new style, because curCptureStyle is
            // overwritten next.
            Style prevCaptureStyle = curCptureStyle;
            if (styleTrans_Capture != null) {
                curCptureStyle = styleTrans_Capture.loadStyle(currentStyleID);
            }
            if (newstyle != null && mStyleTrans != null) {
                mStyleTrans.setActiveStyle(newstyle);
                if (curStyle != null && newstyle != curStyle) {
                    mStyleTrans.unloadStyle(curStyle);     //release
                    if (styleTrans_Capture != null && prevCaptureStyle != null && prevCaptureStyle != curCptureStyle) {
                        // The capture transfer loaded its own style object, held in
                        // curCptureStyle. Here it is handed its own previous Style.
                        styleTrans_Capture.unloadStyle(prevCaptureStyle);
                    }
                }
                curStyle = newstyle;
            }
        } catch (StyleTransfer.StyleError ex) {
            Log.e(TAG, "artfliter SwitchStyle got an exception", ex);
        } finally {
            setSwitchStyling(false);
        }
    }

    /**
     * Synchronized with getSwitchStyling because the flag is read from the back-press path while a
     * switch may run elsewhere; each change is also reported to the artist filter service as start
     * or stop.
     */
    private synchronized void setSwitchStyling(boolean isSwitchStyling) {
        mIsSwitchStyling = isSwitchStyling;
        if (mArtistFilterService != null) {
            if(isSwitchStyling){
                ((DefaultArtistFilterService)mArtistFilterService).onSwitchStyleStart();
            }
            else{
                ((DefaultArtistFilterService)mArtistFilterService).onSwitchStyleStop();
            }
        }
    }

    private synchronized boolean getSwitchStyling() {
        return mIsSwitchStyling;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are consumed while a style is loading, so the mode cannot be left
        // mid-switch.
        if (getSwitchStyling()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no capture transfer or the SDK raises a style error, which tells
     * dealJPGData to keep the original JPEG. The condition variable is reopened on both paths.
     */
    private Bitmap applyStyleForBmp(Bitmap bmp) {
        if (styleTrans_Capture == null) {
            return null;
        }
        mWaitApplyStyle.close();
        try {
            bmp = styleTrans_Capture.applyStyle(bmp, curCptureStyle);
        } catch (StyleTransfer.StyleError e) {
            mWaitApplyStyle.open();
            return null;
        }
        mWaitApplyStyle.open();

        return bmp;
    }

    private boolean isFrontCamera() {
        //get camera id
        int cameraId = functionConfiguration.supportedCamera;
        // A supported camera id of 1 is treated as the front camera, which drives output
        // mirroring.
        return 1 == cameraId;
    }

    private FocusService.FocusStateCallback hideArtMenuWhenTouchFocus = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point point, boolean on) {
            // The menu hides only when focusing starts with on set; the button is deactivated only
            // if it really hid.
            if (on) {
                boolean isHide = lytEffectMenu.hideListView(true);
                if (isHide) {
                    btnShowEffectMenu.setActivated(false);
                }
            }
        }

        @Override
        public boolean onFocused(boolean success, boolean on) {
            // False leaves focus handling to the other callbacks.
            return false;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onUnLocked() {
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {
        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnter) {
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
        }
    };

    private View.OnTouchListener hideArtFliterMenuOnSingleTapUp = new View.OnTouchListener() {
        private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                boolean isHide = lytEffectMenu.hideListView(true);
                if (isHide) {
                    btnShowEffectMenu.setActivated(false);
                }
                return super.onSingleTapUp(e);
            }
        };
        // Gesture callbacks are delivered on the main looper through the shared handler.
        private GestureDetector gestureDetector = new GestureDetector(context == null ? null : context.getApplicationContext(), gestureListener, handler);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so preview touches still reach the other listeners such as tap to
            // focus.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    private void setBlockRepeatingRequest(boolean isBlock) {
        // No-op when no mode or preview flow is attached, as happens around detach.
        if (mode == null || mode.getPreviewFlow() == null) {
            return;
        }

        mode.getPreviewFlow().blockSetRepeatingRequest(isBlock);
    }

    private void setRepeatingRequest() {
        // Restarting the preview is supported only by the artist filter preview flow; other flows
        // are left unchanged.
        if (mode == null || !(mode.getPreviewFlow() instanceof ArtistFliterPreviewFlowImpl)) {
            return;
        }
        ((ArtistFliterPreviewFlowImpl)mode.getPreviewFlow()).setRepeating();
    }

    private void showSavingBar() {
        // Posted to the activity's UI thread, so it can be called from whatever thread runs JPEG
        // processing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    uiController.showFullScreenView(mFullScreenView);
                }
            }
        });
    }

    private void hideSavingBar() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uiController != null) {
                    uiController.hideFullScreenView();
                }
            }
        });
    }

    private FullScreenView mFullScreenView = new FullScreenView() {
        @Override
        public View getView() {
            return savingBar;
        }

        @Override
        public boolean hasPreview() {
            // True keeps the preview visible behind the saving bar.
            return true;
        }

        // No capture while the saving bar is shown.
        @Override
        public boolean isEnableCapture() {
            return false;
        }

        @Override
        public boolean canAcceptEvent() {
            // Touch events are not accepted while styling runs.
            return false;
        }

        @Override
        public boolean isHideOnPause() {
            return false;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        @Override
        public boolean onBackPressed() {
            // Back presses are consumed so saving cannot be left halfway.
            return true;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            // The main UI areas are hidden while the bar is shown.
            List<FullScreenView.MainUiAears> hideAreaList = new ArrayList<>();
            hideAreaList.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
            return hideAreaList;
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }
    };

    //////////////persist data   on awhile/////
    private  int readEffectMode(int defaultMode) {
            // The key is scoped by camera id and entry type, so front and back cameras keep
            // separate choices; with nothing stored the default is written back as a string and
            // parsed, for example 0 becomes index 0.
            String value = PreferencesUtil.readString("persist_on_awhile",
                         "artistfliter_effect", functionConfiguration.supportedCamera,
                         functionConfiguration.supportedEntryType,String.valueOf(defaultMode));
            int result =Integer.parseInt(value);
            return result;
        }

    private void persistEffectMode() {
        // Writes the same scoped key readEffectMode reads, storing the index as a decimal string.
        PreferencesUtil.writeString("persist_on_awhile",
                "artistfliter_effect", functionConfiguration.supportedCamera,
                functionConfiguration.supportedEntryType, String.valueOf(currentEffectMode));
    }

    private void setEffectMode() {
        // Styles switch only while a mode is attached; without one the choice is still persisted
        // by the caller.
        if (mode != null) {
            switchStyle(currentEffectMode);
        }
    }
}
