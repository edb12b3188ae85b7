/*
 * Video-mode extension that shows the AI movie side borders only while the preview has one of the
 * accepted wide sizes. It registers on the bus in preAttach, and each sticky preview-layout-size
 * event decides whether it is enabled: an accepted size computes the side margin and posts a
 * full-screen-narrow event with it, while any other size disables it, hides the borders and posts
 * the event with a 0x0 size. Detach disables it, unregisters and hides the borders.
 */
package app.valtalio;

import android.app.Activity;
import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

import app.ui.CameraCapabilityKeys;

/**
 * Ai-Movie extension in video mode
 *
 */
public final class AiMovieVideoExtension extends ValtaLioBase
{
    /**
     * Accepted preview sizes written longer side first, matched against the string built in
     * onPreviewLayoutSizeChanged; which set applies depends on the product checks and whether the
     * main view is rotated.
     */
    private static final Set<String> defaultPreviewSizes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1680x720", "2560x1080", "1712x720")));

    private static final Set<String> tetonPreviewSizes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1680x720", "2512x1080", "1712x720")));

    private static final Set<String> infoldPreviewSizes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("1680x720", "2504x1080", "1712x720")));

    /**
     * enabled
     */
    boolean enabled = false;

    /**
     * previewWidth
     */
    int previewWidth;

    /**
     * previewHeight
     */
    int previewHeight;

    /**
     * marginWidth
     */
    int marginWidth;

    /**
     * orientation
     */
    int orientation = 0;

    /**
     * tipsService
     */
    private TipsPlatformService tipsService;

    /**
     * mainViewRotated
     */
    boolean mainViewRotated;

    /**
     * construct
     *
     * @param configuration FunctionConfiguration
     */
    public AiMovieVideoExtension(FunctionConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * applyBorderSize
     *
     * @param aiMovieCommon AiMovieVideoExtension
     */
    public static void applyBorderSize(AiMovieVideoExtension aiMovieCommon)
    {
        // Sizes both borders to marginWidth by previewHeight and shows them; the views come from
        // inflateBorders, which fills the fields on the UI thread, so that task must have run
        // first.
        ViewGroup.LayoutParams params = aiMovieCommon.leftBorderView.getLayoutParams();
        params.width = aiMovieCommon.marginWidth;
        params.height = aiMovieCommon.previewHeight;
        aiMovieCommon.leftBorderView.setLayoutParams(params);
        ViewGroup.LayoutParams rightParams = aiMovieCommon.rightBorderView.getLayoutParams();
        rightParams.width = aiMovieCommon.marginWidth;
        rightParams.height = aiMovieCommon.previewHeight;
        aiMovieCommon.rightBorderView.setLayoutParams(rightParams);
        aiMovieCommon.leftBorderView.setVisibility(View.VISIBLE);
        aiMovieCommon.rightBorderView.setVisibility(View.VISIBLE);
    }

    /**
     * update tip visibility
     */
    public static void updateTipVisibility(AiMovieVideoExtension aiMovieCommon)
    {
        if (aiMovieCommon.tipsService == null)
        {
            return;
        }
        int orientation = aiMovieCommon.orientation;
        // Orientation 90 or 270 hides the tip and any other value shows the rotate-to-landscape
        // text; on a full-display fold product the test is inverted, so orientation 0 hides it
        // there and shows it elsewhere.
        boolean isLandscape = orientation == 90 || orientation == 270;
        boolean isPortrait = isLandscape;
        if (ProductTypeUtil.isFoldProductWithFullDisp())
        {
            isPortrait = !isPortrait;
        }
        if (isPortrait)
        {
            aiMovieCommon.tipsService.hideTipText();
        }
        else
        {
            aiMovieCommon.tipsService.showTipText(aiMovieCommon.context.getResources().getString(R.string.aimovie_rotate_device_to_landscape));
        }
    }

    public static void hideTip(AiMovieVideoExtension movieCommon)
    {
        if (movieCommon.tipsService != null)
        {
            movieCommon.tipsService.hideTipText();
        }
    }

    /**
     * Queues two UI-thread tasks in order, a SwitchedActionTask with 7 then a DispatchRunnable
     * with 8; the first cast requires the context to be an Activity.
     */
    public static void refreshBorders(AiMovieVideoExtension movieCommon)
    {
        ((Activity) movieCommon.context).runOnUiThread(new SwitchedActionTask(movieCommon, 7));
        Context context = movieCommon.context;
        if (context instanceof Activity)
        {
            ((Activity) context).runOnUiThread(new DispatchRunnable(movieCommon, 8));
        }
    }

    @Override
    public final void attach(@NonNull Mode mode)
    {
        super.attach(mode);
    }

    @Override
    public final void detach()
    {
        // Clearing enabled stops orientation events from queuing the UI task; unregistering ends
        // both sticky subscriptions until the next preAttach registers again.
        Log.info("EnableMovieVideoExtension", "detach");
        enabled = false;
        bus.unregister(this);
        Context context = this.context;
        if (context instanceof Activity)
        {
            ((Activity) context).runOnUiThread(new SwitchRunnable(this, 8));
        }
        hideBorders();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment)
    {
        super.init(cameraEnvironment);
        Log.info("EnableMovieVideoExtension", "init ...");
        tipsService = platformService.getService(TipsPlatformService.class);
        inflateBorders();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics)
    {
        Integer supportMovie = characteristics.get(CameraCapabilityKeys.aiMovieModeSupported);
        return supportMovie != null && supportMovie != 0 && CustomConfigurationUtil.isAiMovieEnabled();
    }

    /**
     * onOrientationChanged
     *
     * @param orientationChanged OrientationChanged
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged)
    {
        // The orientation is stored even while disabled, so a later enable sees the latest value;
        // the task with 7 is posted only when enabled.
        orientation = orientationChanged.getOrientationChanged();
        if (enabled)
        {
            ((Activity) context).runOnUiThread(new SwitchedActionTask(this, 7));
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event)
    {
        Size size = event.getSize();
        if (size == null)
        {
            return;
        }
        mainViewRotated = LandscapeUtil.isMainViewRotate90Acw();
        if (previewHeight == size.getHeight() && previewWidth == size.getWidth())
        {
            Log.info("EnableMovieVideoExtension", "onPreviewLayoutSizeChanged method is ignored, Preview layout size does not change");
            return;
        }
        Log.info("EnableMovieVideoExtension", "onPreviewLayoutSizeChanged event.size = " + size + ", isBackForFrontCaptureState=" + AppUtil.isBackForFrontCaptureState());
        // A landscape-shaped layout, height below width, while AppUtil reports the back-for-front
        // capture state is ignored and leaves the stored size unchanged.
        if (size.getHeight() < size.getWidth() && AppUtil.isBackForFrontCaptureState())
        {
            Log.debug("EnableMovieVideoExtension", "onPreviewLayoutSizeChanged: ignore sticky event on second display!");
            return;
        }
        if (ProductTypeUtil.isBaliProduct())
        {
            return;
        }
        previewHeight = size.getHeight();
        previewWidth = size.getWidth();
        // A zero width or height returns after storing the size, leaving enabled as it was; a
        // repeat of that zero size is then skipped as unchanged.
        if (previewWidth * previewHeight == 0)
        {
            return;
        }
        Size minDstSize = event.getCurrentPreviewSize();
        int smalWH = minDstSize.getHeight();
        int bigWH = minDstSize.getWidth();
        // The three steps swap without a temporary so smalWH holds the longer side: height 1080
        // and width 2560 give smalWH 3640, bigWH 1080, then smalWH 2560.
        if (smalWH < bigWH)
        {
            smalWH += bigWH;
            bigWH = smalWH - bigWH;
            smalWH -= bigWH;
        }
        String sizeStr = "" + smalWH + "x" + bigWH;
        // With isInfoldAndWithLandscapeFrontCamera and a rotated main view, a size in
        // infoldPreviewSizes or tetonPreviewSizes passes; else isTetonProduct with a rotated view
        // checks tetonPreviewSizes, and every other case checks defaultPreviewSizes.
        if ((ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && mainViewRotated) ? !(infoldPreviewSizes.contains(sizeStr) || tetonPreviewSizes.contains(sizeStr))
                : ((ProductTypeUtil.isTetonProduct() && mainViewRotated) ? !tetonPreviewSizes.contains(sizeStr) : !defaultPreviewSizes.contains(sizeStr)))
        {
            enabled = false;
            Log.info("EnableMovieVideoExtension", "preview ratio is not 21:9");
            Mode mode = this.mode;
            // The task with 8 is queued only for a mode with no dynamic mode group and an Activity
            // context; the borders are hidden and the 0x0 event posted in every rejected case.
            if (mode != null && mode.getDynamicModeGroup() == null && context instanceof Activity)
            {
                ((Activity) context).runOnUiThread(new SwitchRunnable(this, 8));
            }
            hideBorders();
            Bus bus = this.bus;
            if (bus != null)
            {
                bus.post(new GlobalChangeEvent.FullScreenNarrowEvent(new Size(0, 0), 0));
            }
            return;
        }
        enabled = true;
        // Integer division splits the unused screen width evenly, e.g. screen width 2640 and
        // preview width 2560 give 40 on each side; a full-display fold product uses 0.
        marginWidth = (AppUtil.getScreenWidth() - previewWidth) / 2;
        if (ProductTypeUtil.isFoldProductWithFullDisp())
        {
            marginWidth = 0;
        }
        Log.info("EnableMovieVideoExtension", "size: " + new Size(previewWidth, previewHeight) + " marginWidth: " + marginWidth);
        bus.post(new GlobalChangeEvent.FullScreenNarrowEvent(new Size(previewWidth, previewHeight), marginWidth));
        HandlerThreadUtil.runOnMainThread(true, new ShowDispatchTask(this, 8));
    }

    @Override
    public void preAttach(@NonNull Mode mode)
    {
        // Registering comes before the base preAttach, and the stored size is reset to 0
        // afterwards so a later non-zero layout size is not skipped as unchanged.
        bus.register(this);
        super.preAttach(mode);
        previewWidth = 0;
        previewHeight = 0;
    }
}
