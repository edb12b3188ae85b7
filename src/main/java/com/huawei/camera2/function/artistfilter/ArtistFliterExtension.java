/*
 * Applies artistic style transfer to the camera preview and to captured photos, using a
 * style-transfer SDK. preAttach installs a surface callback and builds the effect menu, its toggle
 * button and the saving bar once. When the camera asks for a preview surface, the callback builds
 * a preview instance that draws styled frames onto the real surface, plus a capture instance, and
 * loads the persisted style. Picking an effect loads the matching StyleID into both instances and
 * stores the index. On capture, a pre-capture handler records the effect index and a saving bar is
 * shown. A post-capture handler then waits for the JPEG, styles the full-size bitmap with the
 * capture instance while the preview is paused, and writes it back with its EXIF.
 */
package com.huawei.camera2.function.artistfilter;

import com.huawei.camera.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Size;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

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
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.mode.artistfilter.ArtistFliterPreviewFlowImpl;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.platform.DefaultArtistFilterService;
import com.huawei.camera2.commonui.SavingBar;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FileOutputStream;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostPictureProcessNewCallback;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.exif.ExifInterface;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Also acts as the render listener of the preview instance, since onCreatePreviewSurface passes
 * this object to its constructor; all three render callbacks are empty.
 */
public class ArtistFliterExtension extends FunctionBase implements StyleTransfer.RenderListener
{
    private static final String TAG = "OSGI_NCAM_" + ArtistFliterExtension.class.getSimpleName();

    /**
     * Effect menu entries in display order, handed in full to the menu in attach. The index the
     * menu reports becomes currentEffectMode and is used directly as an index into
     * g_SupportStyleID, so the two arrays correspond by position; both hold 14 entries.
     */
    private static final List<ArtistFliterEffectMenu.ArtistFliterEffect> ARTISTFLITER_EFFECT_SUPPORT_ARRAYS
                                                    = Arrays.asList(new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_s121_ic,        R.string.artistfliter_effect_s121,        0),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_dawson_ic,      R.string.artistfliter_effect_dawson,       1),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_composition_ic, R.string.artistfliter_effect_composition,  2),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_delevigne_ic,   R.string.artistfliter_effect_delevigne,    3),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_milos09_ic,     R.string.artistfliter_effect_milos09,      4),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_s_125_ic,       R.string.artistfliter_effect_s_125,        5),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_s121_2_ic,      R.string.artistfliter_effect_s121_2,       6),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_glover_ic,      R.string.artistfliter_effect_glover,       7),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_mononoke_ic,    R.string.artistfliter_effect_mononoke,     8),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_getturban_ic,   R.string.artistfliter_effect_getturban,    9),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_Tyson_ic,       R.string.artistfliter_effect_Tyson,        10),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_curly_hair_ic,  R.string.artistfliter_effect_curly_hair,   11),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_boyega_ic,      R.string.artistfliter_effect_boyega,       12),
                                                                    new ArtistFliterEffectMenu.ArtistFliterEffect(R.drawable.artfliter_effect_lone_wolf_ic,   R.string.artistfliter_effect_lone_wolf,    13));
    /**
     * Preview instance, created in onCreatePreviewSurface. It reads camera frames from its input
     * surface and renders to the camera's preview surface. detach unloads its style and releases
     * it, so the next preview-surface request builds a new one.
     */
    protected StyleTransfer mStyleTrans = null;
    /**
     * Capture instance for full-size stills. It is created only while null and is not released in
     * detach. destroy releases it, but only after waiting on mWaitApplyStyle.
     */
    protected StyleTransfer styleTrans_Capture = null;
    /**
     * Style active on the preview instance; unloaded when switchStyle activates a different
     * object, and in detach.
     */
    protected Style curStyle = null;
    protected StyleID currentStyleID = null;
    /**
     * Style loaded into the capture instance for the same StyleID as curStyle; applyStyleForBmp
     * styles stills with it.
     */
    protected Style curCptureStyle = null;

    private ArtistFliterEffectMenu lytEffectMenu;
    private View lytShowEffectMenu;
    private ImageView btnShowEffectMenu;
    private FocusService focusService;
    /**
     * True while switchStyle runs. onBackPressed returns it, so back presses are consumed during a
     * switch; read and written only through the synchronized accessors.
     */
    private boolean mIsSwitchStyling = false;
    /**
     * Starts open, so destroy does not wait when no still is being styled; applyStyleForBmp closes
     * it for the length of one styling call.
     */
    private ConditionVariable mWaitApplyStyle = new ConditionVariable(true);
    protected SavingBar savingBar;
    private Activity mActivity = null;
    /**
     * Latest orientation from the orientation event. It is compared with 0 and 180 only when the
     * preview transform is built, so changes after that do not affect the current preview
     * instance.
     */
    private int morientation;
    private ArtistFilterService mArtistFilterService;
    private boolean isSecureCamera = false;
    /**
     * Makes the view and service setup in preAttach run once per object, even though preAttach
     * runs on every attach.
     */
    private boolean isInit = false;
    /**
     * True from attach to detach. After a capture is processed, preview repeating is restarted
     * only while this holds, so a capture that finishes after detach leaves the preview stopped.
     */
    private boolean bNeedResumePreview = true;
    /**
     * Input surface of the preview instance, handed to the camera in place of its own preview
     * surface. It stays set after detach, so the callback returns it again until a new instance
     * replaces it.
     */
    private Surface tempPreviewSurface = null;
    /**
     * Main-looper handler given to the gesture detector for the messages it posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked by both JPEG callbacks; once detach clears it, late results cancel their promise
     * instead of being styled.
     */
    private boolean mIsActive = false;
    // the value will be saved when it is changed
    private int currentEffectMode;

    /**
     * Index 0 is the default effect, because readEffectMode is always called with 0 as its
     * fallback.
     */
    public StyleID[] g_SupportStyleID = new StyleID[]{
            StyleID.S121, StyleID.DAWSON,StyleID.COMPOSITION, StyleID.DELEVINGNE, StyleID.MILOS09
            , StyleID.S125, StyleID.HEISENBERG, StyleID.GLOVER, StyleID.MONONOKE, StyleID.GETTURBAN
            , StyleID.TYSON, StyleID.CURLY_HAIR, StyleID.BOYEGA, StyleID.LONE_WOLF
    };

    /**
     * Folds the effect list when the user starts a focus, for example by touching the preview.
     * Every other focus callback is ignored, and onFocused returns false.
     */
    private FocusService.FocusStateCallback hideArtMenuWhenTouchFocus = new FocusService.FocusStateCallback()
    {
        @Override
        public void onCancelled()
        {

        }

        @Override
        public void onStart(Point point, boolean isFromUser)
        {
            if (isFromUser)
            {
                // hideListView reports whether it actually hid the list; the button is deactivated
                // only in that case, so button state follows the list.
                boolean isHide = lytEffectMenu.hideListView(true);
                if (isHide)
                {
                    btnShowEffectMenu.setActivated(false);
                }
            }
        }

        @Override
        public void onUnLocked()
        {

        }

        @Override
        public void onEnterMeteringSeparate(boolean isEnter)
        {

        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode)
        {

        }

        @Override
        public void onManualFocusDistanceChanged(float distance)
        {

        }

        @Override
        public boolean onFocused(boolean isSuccess, boolean isLocked)
        {
            return false;
        }
    };

    /**
     * Watches preview touches and folds the effect list on a single tap. onTouch returns false, so
     * the touch is not consumed and other preview touch listeners still receive it.
     */
    private View.OnTouchListener hideArtFliterMenuOnSingleTapUp = new View.OnTouchListener()
    {
        private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                boolean isHide = lytEffectMenu.hideListView(true);
                if (isHide)
                {
                    btnShowEffectMenu.setActivated(false);
                }
                return super.onSingleTapUp(e);
            }
        };

        // Evaluated when the outer object is constructed, after the superclass constructor has
        // run. If context is still null at that point, a null context is passed to the detector.
        private GestureDetector gestureDetector = new GestureDetector(
                ArtistFliterExtension.this.context == null ? null : ArtistFliterExtension.this.context.getApplicationContext(), gestureListener, handler);

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Only the start of a capture is handled here: it shows the saving bar. The bar is hidden
     * later, from the JPEG callbacks or from dealJPGPath.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureHandler = new CameraCaptureProcessCallback()
    {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType)
        {
            Log.d(TAG, "onCaptureProcessStarted");
            showSavingBar();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure)
        {
        }

        @Override
        public void onCapturePostProcessCompleted()
        {
        }

        @Override
        public void onCapturePostProcessCanceled()
        {
        }
    };

    public ArtistFliterExtension(Context context, FunctionConfiguration functionConfiguration)
    {
        super(context, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment)
    {
        super.init(environment);
        // The environment Bundle must be present here, since it is dereferenced without a check. A
        // missing "is-secure-camera" key reads as false.
        Bundle bundle = environment.get(Bundle.class);
        isSecureCamera = bundle.getBoolean("is-secure-camera", false);
        // setSwitchStyling notifies this service at the start and end of every style switch.
        mArtistFilterService =  platformService.getService(ArtistFilterService.class);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (styleTrans_Capture != null)
        {
            // Waits at most 7 s (7 * 1000 ms) for a running applyStyleForBmp to reopen the
            // condition. The release below happens whether or not the wait times out.
            mWaitApplyStyle.block(7 * 1000);
            styleTrans_Capture.release();
            styleTrans_Capture = null;
        }
    }

    @Override
    public void preAttach(Mode mode)
    {
        super.preAttach(mode);
        // Registered on every preAttach, because detach sets the callback back to null.
        cameraService.setCreateSurfaceCallback(mCreateSurfaceCallback);
        if (!isInit)
        {
            isInit = true;
            // The context must be an Activity; show/hideSavingBar use it to post work to the UI
            // thread.
            mActivity = (Activity) context;
            if (platformService != null)
            {
                focusService = platformService.getService(FocusService.class);
            }
            tipConfiguration = initTipConfiguration();
            lytEffectMenu = (ArtistFliterEffectMenu) LayoutInflater.from(context).inflate(R.layout.artistfilter_effect_menu, null);
            lytShowEffectMenu = LayoutInflater.from(context).inflate(R.layout.artistfilter_effect_show_menu, null);
            btnShowEffectMenu = (ImageView) lytShowEffectMenu.findViewById(R.id.btn_show_effect_menu);
            btnShowEffectMenu.setImageDrawable(AppUtil.getThemeContext().getDrawable(R.drawable.artfliter_selector_effect_menu_burron));
            btnShowEffectMenu.setBackgroundResource(R.drawable.btn_default_transparent_selector);
            // Clicks during the menu animation are ignored. Otherwise a click toggles the list,
            // and the button's activated state is changed to match.
            btnShowEffectMenu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!lytEffectMenu.isInAnimation())
                    {
                        if (lytEffectMenu.isListShown())
                        {
                            boolean isHide = lytEffectMenu.hideListView(true);
                            if (isHide)
                            {
                                btnShowEffectMenu.setActivated(false);
                            }
                        }
                        else
                        {
                            lytEffectMenu.showListView();
                            btnShowEffectMenu.setActivated(true);
                        }
                    }
                }
            });
            // Shown full-screen through mFullScreenView while a capture is processed; it receives
            // the event bus through init.
            savingBar = (SavingBar) View.inflate(context, R.layout.artistfilter_saving_bar, null);
            savingBar.layoutCenterInParent(true);
            savingBar.init(bus);
        }
    }

    @Override
    public void attach(Mode mode)
    {
        super.attach(mode);
        mIsActive = true;
        bNeedResumePreview = true;
        // Every supported effect is copied; none is filtered out.
        List<ArtistFliterEffectMenu.ArtistFliterEffect> shownEffects = new ArrayList<>();
        for (ArtistFliterEffectMenu.ArtistFliterEffect support : ARTISTFLITER_EFFECT_SUPPORT_ARRAYS)
        {
            shownEffects.add(support);
        }
        // Restores the stored index; with no stored value the fallback is 0. For example, a stored
        // "5" selects the sixth entry and, through switchStyle, g_SupportStyleID[5].
        currentEffectMode = readEffectMode(0);
        // On a change, the style is applied first and the index persisted afterwards.
        // setEffectMode does nothing while mode is null, but the new index is still stored.
        lytEffectMenu.init(shownEffects, currentEffectMode, new ArtistFliterEffectMenu.OnValueChangeListener()
        {
            @Override
            public void onValueChanged(int value)
            {
                currentEffectMode = value;
                setEffectMode();
                persistEffectMode();
            }
        });
        // The menu receives bus events only while attached; detach unregisters it.
        bus.register(lytEffectMenu);
        focusService.addStateCallback(hideArtMenuWhenTouchFocus);
        uiController.addPreviewTouchListener(hideArtFliterMenuOnSingleTapUp);
        // Each attach opens the list with the button activated, matching the visible list.
        btnShowEffectMenu.setActivated(true);
        lytEffectMenu.showListView();
        // for capture
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler()
        {
            @Override
            public int getRank()
            {
                return 100;
            }

            @Override
            public void handle(CaptureParameter captureParameter, Promise promise)
            {
                // Tags the capture with the current effect index as a string, then resolves the
                // promise at once so capture is not delayed.
                captureParameter.addParameter("artistfiltereffect", String.valueOf(currentEffectMode));
                promise.done();
            }
        });
        // The post-capture handler styles the JPEG; the process callback shows the saving bar as
        // capture starts.
        mode.getCaptureFlow().addPostCaptureHandler(processJpegListener);
        mode.getCaptureFlow().addCaptureProcessCallback(captureHandler);
    }

    @Override
    public void detach()
    {
        // Cleared first so JPEG callbacks arriving from now on cancel instead of styling.
        mIsActive = false;
        bNeedResumePreview = false;
        bus.unregister(lytEffectMenu);
        focusService.removeStateCallback(hideArtMenuWhenTouchFocus);
        uiController.removePreviewTouchListener(hideArtFliterMenuOnSingleTapUp);
        // The active style is unloaded before the instance is released; this preview instance is
        // dropped, while the capture instance is kept for the next attach.
        if (mStyleTrans != null && curStyle != null)
        {
            mStyleTrans.unloadStyle(curStyle);
            curStyle = null;
        }

        if (mStyleTrans != null)
        {
            mStyleTrans.release();
            mStyleTrans = null;
        }
        if (lytEffectMenu != null) {
            // The list is folded on detach, so attach always reopens it from the hidden state.
            lytEffectMenu.hideListView(false);
        }
        // Clears the surface callback so later preview surfaces bypass style transfer until the
        // next preAttach.
        cameraService.setCreateSurfaceCallback(null);
        super.detach();
    }

    @Override
    protected TipConfiguration initTipConfiguration()
    {
        TipConfigurationBuilder builder = getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    public List<UiElement> getUiElements()
    {
        // The single UI element in the effect bar: the toggle button, with the effect menu passed
        // as a further view.
        return Arrays.asList((UiElement) new UiElementImpl(
                27,
                Location.EFFECT_BAR,
                lytShowEffectMenu, null,
                lytEffectMenu));
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Available only when the SDK reports style transfer as supported and the DM configuration
        // check is false.
        return FyuseSdkUtils.isStyleTransferSupported()
                && !CustomConfigurationUtil.isDMSupported();
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event)
    {
        // Stored for the next build of the preview transform.
        morientation = event.getOrientationChanged();
    }

    /**
     * Returns the bytes the save should write in place of the captured ones. Null input yields an
     * empty array, and the preview is left untouched. If decoding or styling throws, the bytes
     * held at that moment are returned, and the preview is still unblocked and resumed.
     */
    private byte[] dealJPGData(byte[] data)
    {
        byte[] temp;
        if (data == null)
        {
            temp = new byte[0];
            return temp;
        }
        // Stops the preview while the full-size bitmap is styled, and blocks repeating requests so
        // the preview flow cannot restart it. Both are undone below. If decoding or styling fails,
        // the original bytes are returned early after the preview is unblocked and restarted.
        setBlockRepeatingRequest(true);
        cameraService.stopRepeating();
        Bitmap bmpExt = null;
        try
        {
            // EXIF is read from the original bytes first, because the bitmap re-encode below drops
            // it.
            ExifInterface exif = readExif(data);
            // A full-size decode, with no sampling options.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
            bmpExt = applyStyleForBmp(bitmap);
            if (bmpExt != null)
            {
                // The styled bitmap is rotated upright, re-encoded and the EXIF read from the
                // original is put back, with orientation reset to 1.
                bmpExt = rotateToExifOrientation(exif, bmpExt);
                data = writeExif(exif, bmpExt);
            } else {
                setBlockRepeatingRequest(false);
                if (bNeedResumePreview) {
                    setRepeatingRequest();
                }
                return data;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "artfliter process got an exception", e);
        }
        // The thumbnail is taken from the styled bitmap, squared by BitmapUtil, so it matches the
        // saved picture.
        if(bmpExt!=null) {
            Bitmap bMap = BitmapUtil.makeSquareBitmap(bmpExt, true);
            ThumbnailService thumbnailService = platformService.getService(ThumbnailService.class);
            thumbnailService.updateThumbnail(bMap);
        }
        setBlockRepeatingRequest(false);
        if (bNeedResumePreview) {
            setRepeatingRequest();
        }

        return data;
    }

    /**
     * Runs on mHandler's thread after the plain JPEG is saved, and rewrites that file with the
     * styled image. An empty path returns at once, without touching the preview or the saving bar.
     */
    private void dealJPGPath(String path)
    {
        if (path.isEmpty())
        {
            return;
        }

        // Same preview pause as in dealJPGData. If the styled bitmap is null, the early return
        // still unblocks, restarts the preview and hides the saving bar.
        setBlockRepeatingRequest(true);
        cameraService.stopRepeating();

        Bitmap bmpExt = null;
        try
        {
            Log.begin(TAG, "BitmapFactory.decodeFile " + path);
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            bmpExt = applyStyleForBmp(bitmap);

            if (bmpExt == null) {
                setBlockRepeatingRequest(false);
                if (bNeedResumePreview) {
                    setRepeatingRequest();
                }
                hideSavingBar();
                return;
            }
            Log.end(TAG, "BitmapFactory.decodeFile " + path);

            // Overwrites the file at path with the styled bitmap and the EXIF read from that same
            // file.
            boolean success = processExif(path, bmpExt);
            Log.d(TAG, "processExif success = " + success);
        }
        catch (Exception e)
        {
            Log.e(TAG, "artfliter process got an exception", e);
        }
        if(bmpExt!=null){
            Bitmap bMap = BitmapUtil.makeSquareBitmap(bmpExt, true);
            ThumbnailService thumbnailService = platformService.getService(ThumbnailService.class);
            thumbnailService.updateThumbnail(bMap);
        }
        setBlockRepeatingRequest(false);
        if (bNeedResumePreview) {
            setRepeatingRequest();
        }
        hideSavingBar();
    }

    /**
     * Reads EXIF from the file before the same path is opened for output. It returns false only
     * when that output cannot be opened; EXIF read or write errors are just logged, and the result
     * stays true.
     */
    private boolean processExif(String originJpeg, Bitmap processedBitmap)
    {
        boolean success = true;
        Log.begin(TAG, "processExif");
        ExifInterface exif = new ExifInterface();
        try
        {
            exif.readExif(originJpeg);
            // The embedded thumbnail shows the unstyled capture, so it is dropped before the EXIF
            // goes into the styled file.
            exif.removeCompressedThumbnail();
        }
        catch (IOException e)
        {
            Log.d(TAG, "readExif failed.\n" + e.getMessage());
        }
        OutputStream os;
        try
        {
            os = new FileOutputStream(originJpeg);
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "error while access " + originJpeg + "\n" + e.getMessage());
            success = false;
            Log.end(TAG, "processExif");
            return success;
        }

        try
        {
            processedBitmap = rotateToExifOrientation(exif, processedBitmap);
            // The pixels are already rotated upright, so orientation is set to 1 (normal) to stop
            // viewers from rotating them again.
            exif.setTagValue(ExifInterface.TAG_ORIENTATION, (short) 1);
            exif.writeExif(processedBitmap, os);
        }
        catch (IOException e)
        {
            Log.d(TAG, "wirteExif failed.\n" + e.getMessage());
        }
        // The stream is closed even when writeExif failed.
        FileUtil.closeSilently(os);
        Log.end(TAG, "processExif");
        return success;
    }

    /**
     * Styles a full-size picture with the capture style transfer; null when there is none or the
     * styling fails. Destroy waits on mWaitApplyStyle while this runs.
     */
    private Bitmap applyStyleForBmp(Bitmap bmp) {
        // With no capture instance, nothing is styled; every caller treats null as "keep the
        // original image".
        if (styleTrans_Capture == null) {
            return null;
        }
        // Closed for the duration of applyStyle and reopened on both the success and the
        // StyleError path, so destroy waits only while styling runs.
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

    private ExifInterface readExif(byte[] data)
    {
        ExifInterface exif = new ExifInterface();
        try
        {
            exif.readExif(data);
            exif.removeCompressedThumbnail();
        }
        catch (Exception e)
        {
            Log.e(TAG, "readExif got a exception", e);
        }
        return exif;
    }

    /**
     * A missing orientation tag returns the bitmap unchanged. Otherwise the bitmap is rotated by
     * the degrees the tag maps to; with 90, for example, a 4000x3000 bitmap comes back as
     * 3000x4000, filtered.
     */
    private Bitmap rotateToExifOrientation(ExifInterface exif, Bitmap bmp)
    {
        Integer orientation = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
        if (orientation == null)
        {
            return bmp;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(ExifInterface.getRotationForOrientationValue(orientation.shortValue()));
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotation, true);
    }

    /**
     * First encodes the bitmap as JPEG at quality 90 on a 0 to 100 scale, then writes the EXIF
     * into those fresh bytes through a second stream.
     */
    private byte[] writeExif(ExifInterface exif, Bitmap cashedBitmap)
    {
        long now = System.currentTimeMillis();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        cashedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        byte[] data = os.toByteArray();
        FileUtil.closeSilently(os);
        Log.v(TAG, "compress jpeg cost:" + (System.currentTimeMillis() - now));
        os = new ByteArrayOutputStream();
        try
        {
            // Orientation becomes 1 because the caller has already rotated the pixels upright.
            exif.setTagValue(ExifInterface.TAG_ORIENTATION, (short) 1);
            exif.writeExif(data, os);
        }
        catch (Exception e)
        {
            Log.e(TAG, "writeExif got a exception", e);
            FileUtil.closeSilently(os);
            return data;
        }
        // If writing the EXIF failed, the styled JPEG is returned without EXIF.
        data = os.toByteArray();
        FileUtil.closeSilently(os);
        return data;
    }

    private void setEffectMode()
    {
        // Does nothing while no mode is set; the preview-surface callback applies the stored index
        // later anyway.
        if (mode != null) {
            switchStyle(currentEffectMode);
        }
    }

    /**
     * Loads the style for the given index into both instances, activates it on the preview, and
     * unloads the previous objects once they are replaced. A negative index or a missing preview
     * instance returns with no effect. For example, index 1 loads g_SupportStyleID[1], DAWSON.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings({ "RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE", "RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE" })
    private void switchStyle(int styleIndex)
    {
        if ((mStyleTrans == null) || (styleIndex < 0))
        {
            return;
        }
        Style newstyle;
        // Marks the switch as running, which notifies the ArtistFilterService and makes back
        // presses be consumed; the finally block clears it once loading ends or throws.
        setSwitchStyling(true);
        if(g_SupportStyleID == null)
        {
            Log.i(TAG,"switchStyle() g_SupportStyleID == null");
            return;
        }
        // The index is used as is, so its position in g_SupportStyleID decides the style.
        currentStyleID = g_SupportStyleID[styleIndex];
        try
        {
            newstyle = mStyleTrans.loadStyle(currentStyleID);
            // The old capture style is kept so it can be unloaded after the new one has loaded.
            Style prevCaptureStyle = curCptureStyle;
            if (styleTrans_Capture != null)
            {
                curCptureStyle = styleTrans_Capture.loadStyle(currentStyleID);
            }
            if (newstyle != null && mStyleTrans != null)
            {
                mStyleTrans.setActiveStyle(newstyle);
                // Compared by identity: when loading the same ID returns the object already
                // active, nothing is unloaded. The previous capture style is unloaded only when
                // the preview style changed too.
                if (curStyle != null && newstyle != curStyle)
                {
                    mStyleTrans.unloadStyle(curStyle);
                    if (styleTrans_Capture != null && prevCaptureStyle != null && prevCaptureStyle != curCptureStyle)
                    {
                        // The capture instance unloads its own previous Style object.
                        styleTrans_Capture.unloadStyle(prevCaptureStyle);
                    }
                }
                curStyle = newstyle;
            }
        }
        catch (StyleTransfer.StyleError ex)
        {
            Log.e(TAG, "artfliter SwitchStyle got an exception", ex);
        }
        finally
        {
            setSwitchStyling(false);
        }
    }

    /**
     * The camera calls this when it builds the preview surface. The returned surface becomes the
     * camera's output target, so frames pass through the preview instance, which draws them onto
     * the real previewSurface.
     */
    private CameraService.CreateSurfaceCallback mCreateSurfaceCallback = new CameraService.CreateSurfaceCallback()
    {
        @Override
        public boolean useServiceHost()
        {
            return false;
        }

        @Override
        public Surface onCreatePreviewSurface(Surface previewSurface, Size previewSize, Map<Integer, Surface> map)
        {
            Log.d(TAG, "create preview surface, " + mStyleTrans + ", previewSurface = " + previewSurface);
            // Builds the instances only once per preview instance; later calls return the same
            // input surface.
            if ((mStyleTrans == null) && (previewSurface != null))
            {
                try
                {
                    mStyleTrans = new StyleTransfer(
                            previewSurface,
                            720, 720,
                            400, 400,
                            ArtistFliterExtension.this
                            );
                }
                catch (StyleTransfer.StyleError e)
                {
                    Log.e(TAG, "create style transfer error.");
                    // A null return when the preview instance cannot be built.
                    return null;
                }
                if (styleTrans_Capture == null)
                {
                    // Has no output surface and no listener, and is sized to the SDK's realtime
                    // input size. It is kept across detach, so it is built only on the first
                    // preview surface.
                    styleTrans_Capture = new StyleTransfer(StyleTransfer.getRealtimeInputSize().width,
                            StyleTransfer.getRealtimeInputSize().height,
                            null);
                }
                styleTrans_Capture.setMaximumFPS(10);
                Matrix mTrans = new Matrix();
                // Output is rotated 90 degrees. For the front camera it is also mirrored:
                // horizontally when morientation is 0 or 180, vertically otherwise.
                mTrans.postRotate(90);
                if (isFrontCamera())
                {
                    if (morientation == 0 || morientation == 180)
                    {
                        mTrans.postScale(-1, 1);
                    }
                    else
                    {
                        mTrans.postScale(1, -1);
                    }
                }
                mStyleTrans.setOutputTransform(mTrans);
                com.beltevik.sdk.common.ext.Size rt = mStyleTrans.getInputSize();
                mStyleTrans.updateInputSize(new com.beltevik.sdk.common.ext.Size(rt.width, rt.height));
                mStyleTrans.setMaximumFPS(17.0f);

                // Loads the stored style into the fresh instances; attach's menu listener fires
                // only on later changes, so this is the first load.
                int iIndex = readEffectMode(0);
                switchStyle(iIndex);
                if (mStyleTrans != null)
                {
                    // The camera writes its frames into this input surface.
                    tempPreviewSurface = mStyleTrans.getInputSurface(720, 720);
                }
                Log.d(TAG, "create preview surface complete, tempPreviewSurface = " + tempPreviewSurface);
            }
            return tempPreviewSurface;
        }
    };

    private boolean isFrontCamera()
    {
        // Compares the configured camera with the legacy Camera API's front-facing constant.
        return Camera.CameraInfo.CAMERA_FACING_FRONT == functionConfiguration.supportedCamera;
    }

    @Override
    public void onResultAvailable(@Nullable Object input, @Nullable ByteBuffer output, int outputWidth, int outputHeight, long timestamp)
    {
    }

    @Override
    public void onExecuted(long timestamp, boolean success, boolean dropped)
    {
    }

    @Override
    public void onReady()
    {
    }

    private void setBlockRepeatingRequest(boolean enable) {
        // While blocked, the preview flow will not issue its repeating request, so the stopped
        // preview stays stopped during styling.
        if(mode!=null && mode.getPreviewFlow()!=null){
            mode.getPreviewFlow().blockSetRepeatingRequest(enable);
        }
    }

    private void setRepeatingRequest() {
        // Repeating is restarted only when the preview flow is the artist filter implementation;
        // any other flow is left stopped here.
        if(mode!=null && mode.getPreviewFlow() instanceof ArtistFliterPreviewFlowImpl){
            ((ArtistFliterPreviewFlowImpl)(mode.getPreviewFlow())).setRepeating();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // True while a style switch runs, so the back press is consumed instead of leaving the
        // mode.
        return getSwitchStyling();
    }

    /**
     * Synchronized with getSwitchStyling, so onBackPressed sees the value written by whichever
     * thread runs switchStyle.
     */
    private synchronized void setSwitchStyling(boolean bSwitch) {
        mIsSwitchStyling = bSwitch;
        if(mArtistFilterService != null) {
            // The service must be a DefaultArtistFilterService, since it is cast without a check.
            if(bSwitch) {
                ((DefaultArtistFilterService)mArtistFilterService).onSwitchStyleStart();
            } else {
                ((DefaultArtistFilterService)mArtistFilterService).onSwitchStyleStop();
            }
        }
    }

    private synchronized boolean getSwitchStyling() {
        return mIsSwitchStyling;
    }

    /**
     * Background looper for dealJPGPath, so styling a saved file does not run on the thread that
     * delivers the saved-path callback.
     */
    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());

    private Mode.CaptureFlow.PostCaptureHandler processJpegListener = new Mode.CaptureFlow.PostCaptureHandler()
    {
        @Override
        public int getRank()
        {
            // After the photo's save (rank 32), which gives the capture its JPEG name and starts
            // the save this waits for.
            return 33;
        }

        @Override
        public void handle(CaptureData captureData, final Promise promise)
        {
            PostPictureProcessNewCallback.getInstance().open();
            // Waits, with a 10000 ms argument, for the JPEG named by this capture. Either
            // onJpegSavingData styles the bytes before they are written, or onJpegSavedPath styles
            // the file afterwards; only one of these styles each capture.
            PostPictureProcessNewCallback.getInstance().acquireJpeg(captureData.getJpegFileName(),
                    new PostPictureProcessNewCallback.ProcessNormalJpegListener() {
                // Set once the bytes callback has run, so a saved-path callback that follows only
                // hides the saving bar instead of styling the image a second time.
                boolean hasProcessedSavingData;
                @Override
                public void onJpegSavedPath(final String path, android.net.Uri uri) {
                    Log.begin(TAG, "onJpegSavedPath " + path);
                    // Closes the post-process callback on the first JPEG callback.
                    PostPictureProcessNewCallback.getInstance().close();

                    if (!mIsActive) {
                        hideSavingBar();
                        if (promise != null) {
                            promise.cancel();
                        }
                        Log.d(TAG, "onJpegSavedPath ignored, is not active");
                        Log.end(TAG, "onJpegSavedPath " + path);
                        return;
                    }

                    // The file is styled later on mHandler's thread, while the promise resolves
                    // right away, before that styling ends; dealJPGPath hides the bar when it
                    // finishes.
                    if (!hasProcessedSavingData) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dealJPGPath(path);
                            }
                        });
                        if (promise != null) {
                            promise.done();
                        }
                    } else {
                        hideSavingBar();
                    }

                    Log.end(TAG, "onJpegSavedPath " + path);
                }

                @Override
                public byte[] onJpegSavingData(byte[] data) {
                    Log.begin(TAG, "onJpegSavingData");
                    hasProcessedSavingData = true;
                    PostPictureProcessNewCallback.getInstance().close();
                    if (!mIsActive) {
                        hideSavingBar();
                        if (promise != null) {
                            promise.cancel();
                        }
                        Log.d(TAG, "onJpegSavingData ignored, is not active");
                        Log.end(TAG, "onJpegSavingData");
                        return data;
                    }
                    // The styled bytes are returned so that they, not the originals, are what gets
                    // saved.
                    byte[] tmpbytes = dealJPGData(data);
                    if (promise != null) {
                        promise.done();
                    }
                    Log.end(TAG, "onJpegSavingData");
                    return tmpbytes;
                }
            }, 10000);
        }
    };

    /**
     * Full-screen view for the saving bar over the preview. It hides the main UI area, accepts no
     * events, blocks capture and consumes back presses while shown.
     */
    private FullScreenView mFullScreenView = new FullScreenView()
    {
        @Override
        public View getView()
        {
            return savingBar;
        }

        @Override
        public boolean hasPreview()
        {
            return true;
        }

        @Override
        public boolean canAcceptEvent()
        {
            return false;
        }

        @Override
        public boolean isHideOnPause()
        {
            return false;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return false;
        }

        // No capture while the saving bar is shown.
        @Override
        public boolean isEnableCapture() {
            return false;
        }

        @Override
        public boolean onBackPressed()
        {
            return true;
        }

        @Override
        public List<MainUiAears> needHideAreas()
        {
            List<MainUiAears> hideAreaList = new ArrayList<>();
            hideAreaList.add(MainUiAears.MAIN_UI_AEARS);
            return hideAreaList;
        }

        @Override
        public void onVisibilityChanged(int visibility)
        {
        }
    };

    private void showSavingBar()
    {
        // Posted to the UI thread because capture callbacks can arrive on other threads.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                uiController.showFullScreenView(mFullScreenView);
            }
        });
    }

    private void hideSavingBar()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked because uiController may be null by the time this runnable runs.
                if (null != uiController)
                {
                    uiController.hideFullScreenView();
                }
            }
        });
    }

    private int readEffectMode(int defaultMode) {
        // The value is stored per camera and per entry type under "artistfliter_effect" in the
        // "persist_on_awhile" scope, and parsed by SecurityUtil. For example, a stored "3" gives
        // 3.
        String value = PreferencesUtil.readString(
                "persist_on_awhile",
                "artistfliter_effect",
                functionConfiguration.supportedCamera,
                functionConfiguration.supportedEntryType,
                String.valueOf(defaultMode));
        int result = SecurityUtil.parseInt(value);
        return result;
    }

    private void persistEffectMode() {
        // Same key and scope as readEffectMode, so the next attach or preview surface restores
        // this index.
        PreferencesUtil.writeString(
                "persist_on_awhile",
                "artistfliter_effect",
                functionConfiguration.supportedCamera,
                functionConfiguration.supportedEntryType,
                String.valueOf(currentEffectMode));
    }

}
