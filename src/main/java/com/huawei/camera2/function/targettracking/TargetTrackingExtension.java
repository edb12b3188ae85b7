/*
 * Tracks a subject the user tapped across preview frames with a native tracker, and steers
 * continuous autofocus onto it. Turning it on through set registers on the event bus, adds the
 * on-screen indicator, initialises native state, hooks focus and resolution callbacks, sets the
 * vendor tracking parameter and attaches post-capture handlers. Each preview frame goes to
 * syncNativeProcess, which passes the image buffer and the tap point in preview coordinates to
 * nativeProcessFrame. processResult then moves the indicator and, once the target has settled and
 * a user focus has unlocked, sends a new focus region. The tap state (startPoint, currentPoint,
 * isFocused) is guarded by the instance lock, because focus callbacks, frame handlers and
 * main-thread runnables all read or write it.
 */
package com.huawei.camera2.function.targettracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.Image;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.ImageUtils;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as both a plugin built with a context and configuration and a bare request helper that
 * TargetTrackingFunction drives through set; either way, set must run before frames arrive,
 * because it supplies the coordinate converter, services and indicator.
 */
public class TargetTrackingExtension extends FunctionBase implements FunctionInterface.RequestInterface
{
    protected static final String TAG = "OSGI_NCAM_" + TargetTrackingExtension.class.getSimpleName();

    /**
     * Bounds both sides in isValidRect: a tracker rect 10000 or more wide or high is treated as no
     * target.
     */
    private static final int MAX_HEIGHT       = 10000;
    /**
     * Assigned in set and converts between picture, preview, screen and driver coordinates; it is
     * null before the first set, which syncNativeProcess and processResult check before use.
     */
    private Coordinate coordinateCalculator;
    private FocusService focusService;

    private TargetTrackingIndicator targetTrackingIndicator;
    /**
     * Filled from the sticky PreviewSizeChanged event; while either stays zero, syncNativeProcess
     * skips every frame.
     */
    protected int previewWidth;
    protected int previewHeight;
    /**
     * Minimum size of the ic_tracking drawable, read in set; processResult centres a rect of this
     * size on the target's screen point.
     */
    private int targetIndicatorWidth;
    private int targetIndicatorHeight;
    /**
     * Recorded from the sticky PreviewLayoutSizeChanged event.
     */
    protected int previewLayoutWidth;
    protected int previewLayoutHeight;
    protected int previewMarginTop;

    /**
     * Set once this class has sent a tracking focus region, so resetFocus clears the CAF region
     * only when this class set one.
     */
    private boolean isFocusingTarget;         //是否在做目标追踪的自动对焦

    /**
     * Tap location in picture coordinates as reported by FocusService; currentPoint is the same
     * tap in preview coordinates and is what the native tracker receives. A null currentPoint
     * means no target is selected.
     */
    private Point startPoint;
    private Point currentPoint;
    /**
     * Top-left corners of recent large target moves, newest first and capped at four, used by
     * isNeedAutoFocus to wait until the target stops moving.
     */
    private LinkedList<Point> points = new LinkedList<>();
    /**
     * Screen rect of the last tracking focus request, the baseline for the next movement check;
     * set to null when the target is lost, so the next valid target refocuses at once.
     */
    private RectF focusRectF = new RectF();
    /**
     * Becomes true when a user-started focus unlocks and false on a new user tap; it gates both
     * showing the indicator and sending refocus requests.
     */
    private boolean isFocused = false;
    private boolean isFoucsFromUser = false;
    /**
     * Rank 10 preview handler: it runs the tracker on each preview frame and completes the promise
     * only after syncNativeProcess returns, so tracking work runs inside the preview flow.
     */
    private Mode.CaptureFlow.PostCaptureHandler postPreviewCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler()
    {
        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise)
        {
            syncNativeProcess(captureData.getImage());
            promise.done();
        }

        @Override
        public int getRank()
        {
            return 10;
        }
    };
    /**
     * Rank 50 still-capture handler: after every capture the tap, indicator and tracking focus are
     * cleared.
     */
    private Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler()
    {
        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise)
        {
            resetTracking();
            promise.done();
        }

        @Override
        public int getRank()
        {
            return 50;
        }
    };
    /**
     * After a resolution change, the saved tap, indicator and tracking focus are cleared; the
     * pre-change and first-preview hooks do nothing.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback()
    {
        @Override
        public void onPreChangeResolution(String newResolution, boolean success)
        {
        }

        @Override
        public void onPostChangeResolution(String newResolution, boolean success)
        {
            Log.info(TAG, "Current Resolution = " + newResolution);
            resetTracking();
        }

        @Override
        public void onRestartFirstPreviewArrived(boolean success)
        {
        }
    };

    /**
     * Set once a frame has reached the native tracker and cleared when tracking stops or is
     * switched on; stopTracking calls nativeStop only when it is set.
     */
    private boolean isNativeProcessing = false;                                                         // not in native process

    /**
     * Bridges focus events into tracking state: a user tap selects a new target, and the unlock
     * that follows that tap enables display and refocus. Entering separate metering clears
     * tracking.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback()
    {
        @Override
        public void onStart(Point point, boolean fromUser)
        {
            isFoucsFromUser = fromUser;
            // A tap is recorded only once the indicator exists, which is after set("on") has run.
            if (targetTrackingIndicator != null)
            {
                if (fromUser)
                {
                    synchronized (TargetTrackingExtension.this)
                    {
                        isFocused = false;
                        startPoint = point;
                        if (null == startPoint)
                        {
                            currentPoint = null;
                        }
                        else
                        {
                            // Converts the tap into preview coordinates, the space
                            // nativeProcessFrame expects for its x and y.
                            currentPoint = coordinateCalculator.pictureToPreview(startPoint);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled()
        {
        }

        @Override
        public void onUnLocked()
        {
            synchronized (TargetTrackingExtension.this)
            {
                // Only an unlock after a user-started focus marks the target focused; unlocks of
                // other focus runs leave isFocused as it is.
                if (isFoucsFromUser)
                {
                    isFocused = true;
                }
            }
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode)
        {
        }

        @Override
        public boolean onFocused(boolean success, boolean autoFocusLockEnabled)
        {
            return false;
        }

        @Override
        public void onEnterMeteringSeparate(boolean inMeteringSeperate)
        {
            resetTracking();
        }

        @Override
        public void onManualFocusDistanceChanged(float newValue)
        {
        }
    };
    private boolean hasBusRegistered = false;

    /**
     * Creates the request helper that TargetTrackingFunction drives through set; no plugin context
     * or configuration is held.
     */
    public TargetTrackingExtension()
    {
        super(null, null);
    }

    /**
     * Creates the plugin form that an activator registers for the modes of its configuration.
     *
     * @param context plugin context
     * @param configuration function configuration
     */
    public TargetTrackingExtension(Context context, FunctionConfiguration configuration)
    {
        super(context, configuration);
    }

    /**
     * Tells whether this plugin stands for modes that conflict with tracking.
     *
     * @return false here; the conflict variant returns true
     */
    public boolean isForConflict()
    {
        return false;
    }

    /**
     * nativeInit runs on each set("on") and nativeDestroy on set("off"); nativeStop runs only from
     * stopTracking after a frame was processed.
     */
    public native void nativeInit();

    public native void nativeDestroy();

    /**
     * Both callers pass previewHeight as the first size argument and previewWidth as the second.
     */
    public native void nativeStop(int srcWidth, int srcHeight);

    // 输入图像buffer、当前点击点坐标x,y以及预览尺寸,返回追踪目标信息
    public native TargetInfo nativeProcessFrame(ByteBuffer input, int x, int y, int width, int height);

    /**
     * Sends the region to continuous autofocus and marks it as set by tracking; nothing happens if
     * the region or focus service is missing.
     */
    private void autoFocusAndLock(RectRegion rect)
    {
        if (rect != null && focusService != null)
        {
            focusService.setCafRegion(rect, true);
            isFocusingTarget = true;
        }
    }

    /**
     * Stores the rect as the new movement baseline, rounds it to an integer Rect, maps it from UI
     * to driver coordinates, and sends it with weight 1000.
     */
    private void doAutoFocus(final RectF trackingRect)
    {
        focusRectF = trackingRect;
        Rect rect = new Rect();
        Util.rectF2Rect(trackingRect, rect);
        Rect focusRect = coordinateCalculator.uiToDriver(rect);
        Log.info(TAG, "screen rect: " + rect + " => focus region: " + focusRect);
        autoFocusAndLock(new RectRegion(focusRect.left, focusRect.top, focusRect.width(), focusRect.height(), 1000));
    }

    /**
     * A rect whose left edge is 0 counts as absent: an absent target never refocuses, and an
     * absent baseline always does. Otherwise a move of at most previewWidth/15 returns false; a
     * larger move is recorded, and true comes back only when Util.isPointsStable accepts the
     * recorded points.
     */
    private boolean isNeedAutoFocus(RectF lastRect, RectF targetRect)
    {
        if (targetRect == null || targetRect.left == 0L)
        {
            return false;
        }
        if (lastRect == null || lastRect.left == 0L)
        {
            return true;
        }
        // For example, previewWidth 1920 gives a threshold of about 128 pixels between the last
        // focus rect and the new one.
        float distance = previewWidth * 0.06666667F;
        if (MathUtil.distance(lastRect, targetRect) <= distance)
        {
            return false;
        }
        // Newest point first; the fifth point pushes out the oldest, so at most four are checked.
        points.addFirst(new Point((int) targetRect.left, (int) targetRect.top));
        if (points.size() > 4)
        {
            points.removeLast();
        }
        if (!Util.isPointsStable(points))
        {
            return false;
        }
        else
        {
            // Clearing the history means the next refocus needs a new run of large moves to be
            // recorded first.
            points.clear();
            return true;
        }
    }

    /**
     * Rejects null or empty rects, rects with left or top at or below 0, and any side of
     * MAX_HEIGHT or more; for example, (0, 50, 100, 150) fails because left is 0.
     */
    private boolean isValidRect(Rect rect)
    {
        boolean isValid = true;
        if (rect == null)
        {
            isValid = false;
        }
        else if (rect.isEmpty())
        {
            isValid = false;
        }
        else if (rect.left <= 0)
        {
            isValid = false;
        }
        else if (rect.top <= 0)
        {
            isValid = false;
        }
        else if (rect.height() >= MAX_HEIGHT)
        {
            isValid = false;
        }
        else if (rect.width() >= MAX_HEIGHT)
        {
            isValid = false;
        }

        return isValid;
    }

    /**
     * For an invalid rect, hides the indicator, drops the tracking focus region and clears the
     * baseline. For a valid rect, maps the rect's centre to the screen, updates the indicator,
     * posts a show, and may refocus on an indicator-sized rect around that point.
     */
    private void processResult(final Rect rect)
    {
        if (!isValidRect(rect))
        {
            Log.debug(TAG, "no target");
            if (targetTrackingIndicator != null)
            {
                Context context = targetTrackingIndicator.getContext();
                if (context instanceof Activity)
                {
                    Activity activity = (Activity) context;
                    // The hide is posted only when the indicator's context is an Activity.
                    activity.runOnUiThread(() -> targetTrackingIndicator.hide(false));
                }
            }
            resetFocus();
            focusRectF = null;
        }
        else
        {
            if (coordinateCalculator == null)
            {
                return;
            }
            Point center = new Point(rect.centerX(), rect.centerY());
            Point point = coordinateCalculator.pictureToScreen(center);
            Log.info(TAG, "transformToScreenCoordinate x: " + point.x + " y: " + point.y);
            if (targetTrackingIndicator != null)
            {
                // Called directly on the thread that handled the frame; only show and hide are
                // moved to the main thread.
                targetTrackingIndicator.onTargetDetection(point);
            }
            HandlerThreadUtil.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (TargetTrackingExtension.this)
                    {
                        // if rest all states, don't show tracking indicator
                        if (currentPoint != null && isFocused && targetTrackingIndicator != null)
                        {
                            targetTrackingIndicator.show(true);
                        }
                    }
                }
            });
            final RectF newRect;
            boolean focused;
            synchronized (TargetTrackingExtension.this)
            {
                // isFocused is read under the lock once, so this whole decision uses one
                // consistent value.
                focused = isFocused;
            }
            // Example: a screen point of (500, 800) with a 120 x 120 indicator gives (440, 740,
            // 560, 860); integer halving turns an odd width such as 121 into 60 on each side.
            newRect = new RectF(point.x - targetIndicatorWidth / 2, point.y - targetIndicatorHeight / 2,
                                point.x + targetIndicatorWidth / 2, point.y + targetIndicatorHeight / 2);
            // isNeedAutoFocus runs before focused is checked, so the movement history is updated
            // even when no refocus may be sent.
            if (isNeedAutoFocus(focusRectF, newRect) && focused)
            {
                doAutoFocus(newRect);
            }
        }
    }

    private void resetFocus()
    {
        if (isFocusingTarget)
        {
            if (focusService != null)
            {
                focusService.setCafRegion(null, true);
            }
            isFocusingTarget = false;
        }
    }

    /**
     * Clears the tap under the lock, posts an indicator hide and drops the tracking focus region;
     * isFocused and focusRectF keep their values.
     */
    private void resetTracking()
    {
        synchronized (TargetTrackingExtension.this)
        {
            currentPoint = null;
            startPoint = null;
        }
        HandlerThreadUtil.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (targetTrackingIndicator != null)
                {
                    targetTrackingIndicator.hide(true);
                }
            }
        });
        resetFocus();
    }

    /**
     * Writes the same mode byte into both preview and still requests, then issues a preview
     * capture on the preview flow.
     */
    private void setTargetTrackingFocusMode(byte targetTrackingExtensionMode, Mode mode)
    {
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_TARGET_TRACKING_MODE, targetTrackingExtensionMode);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_TARGET_TRACKING_MODE, targetTrackingExtensionMode);
        mode.getPreviewFlow().capture(null);
    }

    private void setTracking(boolean on, Mode mode)
    {
        if (on)
        {
            startTracking(mode);
        }
        else
        {
            stopTracking(mode);
        }
    }

    private void startTracking(Mode mode)
    {
        Log tLog = Log.begin(TAG, "startTracking");
        Log.debug(TAG, "previewWidth : " + previewWidth);
        Log.debug(TAG, "previewHeight : " + previewHeight);
        // Byte 0x01 switches the vendor tracking mode on; stopTracking writes 0x00.
        setTargetTrackingFocusMode((byte) 0x01, mode);
        mode.getPreviewFlow().addPostCaptureHandler(postPreviewCaptureHandler);
        mode.getCaptureFlow().addPostCaptureHandler(postCaptureHandler);
        tLog.end();
    }

    private void stopTracking(Mode mode)
    {
        Log tLog = Log.begin(TAG, "stopTracking");
        // The whole stop holds the instance lock, which syncNativeProcess also takes, so no frame
        // can reach the tracker between the reset and the native stop.
        synchronized (TargetTrackingExtension.this)
        {
            resetTracking();
            if (isNativeProcessing)
            {
                isNativeProcessing = false;
                this.syncNativeStop();
            }
            setTargetTrackingFocusMode((byte) 0x00, mode);
            mode.getPreviewFlow().removePostCaptureHandler(postPreviewCaptureHandler);
            mode.getCaptureFlow().removePostCaptureHandler(postCaptureHandler);
        }
        tLog.end();
    }

    private synchronized void syncNativeDestroy()
    {
        nativeDestroy();
    }

    /**
     * Guards and the native call run under the lock; processResult runs after the lock is
     * released, so the lock is not held while results are handled.
     */
    private void syncNativeProcess(Image image)
    {
        TargetInfo targetInfo = null;
        Rect rect = null;
        // native processing runs under the instance lock
        synchronized (TargetTrackingExtension.this)
        {
            // No frame is processed while there is no tap, no image, no coordinate converter, a
            // zero tap coordinate or a zero preview size.
            if (currentPoint == null || image == null)
            {
                return;
            }
            if (coordinateCalculator == null)
            {
                return;
            }
            Log.info(TAG, "transformToPreviewCoordinate x: " + currentPoint.x + " y: " + currentPoint.y);
            if (currentPoint.x == 0)
            {
                return;
            }
            if (currentPoint.y == 0)
            {
                return;
            }
            if (previewHeight == 0)
            {
                return;
            }
            if (previewWidth == 0)
            {
                return;
            }
            ByteBuffer localBuffer = ImageUtils.getBufferFromImage(image);
            // Sizes are passed as previewHeight and then previewWidth.
            targetInfo = nativeProcessFrame(localBuffer, currentPoint.x, currentPoint.y, previewHeight, previewWidth);
            isNativeProcessing = true;
            // The tracker returns x, y, width and height; for example, (100, 200, 50, 80) becomes
            // the rect (100, 200, 150, 280).
            rect = new Rect();
            rect.left = targetInfo.getTargetX();
            rect.top = targetInfo.getTargetY();
            rect.right = rect.left + targetInfo.getTargetWidth();
            rect.bottom = rect.top + targetInfo.getTargetHeight();
            Log.info(TAG, String.format(Locale.ENGLISH, "rect left=(%d), top=(%d), right=(%d), bottom=(%d)", rect.left, rect.top, rect.right,
                                        rect.bottom));
        }
        processResult(rect);
    }

    private synchronized void syncNativeStop()
    {
        nativeStop(previewHeight, previewWidth);
    }

    /**
     * Sticky, so the latest layout size is delivered as soon as set registers this object on the
     * bus.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged)
    {
        previewLayoutWidth = previewLayoutSizeChanged.getSize().getWidth();
        previewLayoutHeight = previewLayoutSizeChanged.getSize().getHeight();
        previewMarginTop = previewLayoutSizeChanged.getPreviewMarginTop();
        Log.info(TAG, String.format(Locale.ENGLISH, "previewlayoutwidth:(%d), previewlayoutheight(%d), previewMarginTop(%d)",
                                   previewLayoutWidth, previewLayoutHeight, previewMarginTop));
    }

    /**
     * Sticky like the layout event; after a size change the saved tap is converted to preview
     * coordinates again.
     */
    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged previewSizeChanged)
    {
        previewWidth = previewSizeChanged.getSize().getWidth();
        previewHeight = previewSizeChanged.getSize().getHeight();
        Log.debug(TAG, "previewWidth : " + previewWidth);
        Log.debug(TAG, "previewHeight : " + previewHeight);
        updateCurrentPointer();

    }

    /**
     * Refreshes the coordinate converter, services and indicator size on every call. It then
     * switches bus registration, indicator view, native state and callbacks on or off, and finally
     * starts or stops tracking; it always returns true.
     */
    @Override
    public boolean set(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface, @NonNull String value, boolean isLimited, boolean needStore,
                       boolean isUrgent)
    {
        coordinateCalculator = ActivityUtil.getCameraEnvironment(functionEnvironmentInterface.getContext()).get(Coordinate.class);
        ResolutionService resolutionService = functionEnvironmentInterface.getPlatformService().getService(ResolutionService.class);
        focusService = functionEnvironmentInterface.getPlatformService().getService(FocusService.class);
        //计算追踪对象指示圆圈尺寸
        Drawable focusDrawable = functionEnvironmentInterface.getContext().getDrawable(R.drawable.ic_tracking);
        // get image size
        targetIndicatorWidth = focusDrawable.getMinimumWidth();

        targetIndicatorHeight = focusDrawable.getMinimumHeight();

        // Any value other than "on" takes the off path.
        boolean on = "on".equals(value);
        if (on)
        {
            // The flag keeps repeated "on" or "off" calls from registering or unregistering on the
            // bus twice.
            if (!hasBusRegistered)
            {
                hasBusRegistered = true;
                functionEnvironmentInterface.getBus().register(this);
            }
            // The indicator is built once and reused, being re-added to the preview area on each
            // "on".
            if (targetTrackingIndicator == null)
            {
                targetTrackingIndicator = new TargetTrackingIndicator(functionEnvironmentInterface.getContext(), targetIndicatorWidth, targetIndicatorHeight);
            }
            functionEnvironmentInterface.getUiService().addViewIn(targetTrackingIndicator, Location.PREVIEW_AREA);
            nativeInit();
            if (null != focusService)
            {
                focusService.addStateCallback(focusStateCallback);
            }
            resolutionService.addResolutionCallback(resolutionCallback);
            synchronized (TargetTrackingExtension.this)
            {
                isNativeProcessing = false;
            }
        }
        else
        {
            if (hasBusRegistered)
            {
                hasBusRegistered = false;
                functionEnvironmentInterface.getBus().unregister(this);
            }
            functionEnvironmentInterface.getUiService().removeViewIn(targetTrackingIndicator, Location.PREVIEW_AREA);
            // On "off" the focus service is checked for null, as on the "on" path.
            if (null != focusService)
            {
                focusService.removeStateCallback(focusStateCallback);
            }
            resolutionService.removeResolutionCallback(resolutionCallback);
        }
        // Runs after the callbacks are added or removed, so the preview handlers are attached or
        // detached after them; on "off" native state is destroyed only after that.
        setTracking(on, functionEnvironmentInterface.getMode());
        if (!on)
        {
            syncNativeDestroy();
        }
        return true;
    }

    /**
     * Holds the instance lock while re-deriving currentPoint from startPoint; it does nothing
     * while no tap is recorded.
     */
    protected synchronized void updateCurrentPointer()
    {
        if (startPoint == null)
        {
            return;
        }

        currentPoint = coordinateCalculator.pictureToPreview(startPoint);
        Log.info(TAG, "updateCurrentPointer,currentTouchX=" + currentPoint.x + ",currentTouchY=" + currentPoint.y);
    }
}
