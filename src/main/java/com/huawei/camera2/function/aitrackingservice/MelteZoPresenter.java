/*
 * Turns per-frame tracking metadata into tracking status, gimbal commands, zoom changes and
 * on-screen rects, and turns screen taps back into subject selections sent with the preview
 * request. onCaptureResult first accepts a crop region and its sensor timestamp, then parses the
 * object array, six ints per object, relative to that region; selectSubject and every toScreenRect
 * call rely on the last accepted region, so nothing is drawn or selected before one arrives. The
 * track type set by setTrackType decides how a frame's status is applied and which listeners hear
 * of it. Orientation and preview-size events arrive through the event bus and feed the gimbal
 * parameters and the landscape ratio.
 */
package com.huawei.camera2.function.aitrackingservice;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.gimbal.GimbalTrackingParam;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.smartassistant.SmartAssistantUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

import unnamed.CropRegion;
import unnamed.TrackingObject;
import unnamed.TrackViewBase;
import com.huawei.camera2.function.aitrackingservice.view.TrackingView;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

/**
 * Presenter class in MVP mode, controller of the model and view.
 *
 */
public final class MelteZoPresenter { // lint !e1703
    private static final String TAG = "MelteZoPresenter";

    /**
     * Ai tracking status .
     * <li>{@link #IDLE},
     * <li>{@link #TRACKING},
     * <li>{@link #TRACKING_WITH_NONE},
     */
    @SuppressWarnings("checkstyle:JavadocVariable")
    public enum TrackingStats {IDLE, TRACKING, TRACKING_WITH_NONE}

    /**
     * Tracking type .
     * <li>{@link #AI_TRACKING},
     * <li>{@link #TELE_TRACK},
     * <li>{@link #POTRAIT_TRACK},
     */
    @SuppressWarnings("checkstyle:JavadocVariable")
    public enum TrackType {
        AI_TRACKING, TELE_TRACK, POTRAIT_TRACK
    }

    /**
     * Overlap must exceed this fraction of the smaller rect's area for isSameRects to treat two
     * rects as one.
     */
    private static final float LIMIT_RATIO = 0.5f;

    /**
     * Returns the tracking status as its number: 0 idle, 1 tracking, 2 tracking with no target.
     *
     * @return the ordinal of the current {@link TrackingStats}
     */
    public int getStatus() {
        return trackingStatus.ordinal();
    }

    private Context context;
    /**
     * Type of the first object in the last TELE_TRACK frame whose type changed; starts at -1,
     * while resetLastType sets 0 instead.
     */
    private int lastType = -1;
    private TeleTrackService.TrackStatusChangedCallback trackStatusCallback;
    private Mode mode;

    // control view
    private CropRegion cropRegion;
    /**
     * Sensor timestamp of the frame whose crop region was last accepted; selectSubject sends it in
     * slot 4 of the selection.
     */
    private long sensorTimestamp;
    /**
     * Starts IDLE; for TELE_TRACK it changes only on frames where the first object's type changes,
     * and with no track type set it never changes.
     */
    private TrackingStats trackingStatus;
    /**
     * Screen area of the tracked object where a tap resets tracking; rebuilt empty on every parsed
     * frame.
     */
    private Region dismissRegion = new Region(0, 0, 0, 0);
    private TrackViewBase overlayController;
    private TrackType trackType;

    // control preview
    private float defaultZoomRatio = 1.0f;
    /**
     * Last ratio passed to setZoomRatio, 0 until then; copied into the gimbal params when they are
     * first created.
     */
    private float zoomRatio;
    private Size sensorSize;

    private GimbalCommandInterface gimbalCommand;
    private int orientation;
    /**
     * Created on the first frame that drives the gimbal and reused after; orientation events and
     * setZoomRatio keep its landscape flag and zoom current.
     */
    private GimbalTrackingParam gimbalParam;

    /**
     * Raw object metadata of the latest frame: six ints per object, the sixth being the type.
     */
    private int[] trackingObjects;

    private MelteZoTipController trackingListener;
    private TrackingTipService trackingTips;
    private TrackingView trackingView;

    /**
     * constructor, init members and read tracking capabilities of the back camera
     *
     * @param context         app context
     * @param mode            mode, used for control preview
     * @param gimbalCommand   api interface, running gimbal tracking
     * @param trackingTips    tips service of the tracking mode, changing tips view
     */
    public MelteZoPresenter(Context context, Mode mode, GimbalCommandInterface gimbalCommand,
            TrackingTipService trackingTips) {
        // Chains to the listener constructor with no listener, so only the tips service receives
        // notifications from this instance.
        this(context, mode, gimbalCommand, (MelteZoTipController) null);
        this.trackingTips = trackingTips;
    }

    /**
     * constructor, init members and read tracking capabilities of the back camera
     *
     * @param context         app context
     * @param mode            mode, used for control preview
     * @param gimbalCommand   api interface, running gimbal tracking
     * @param changeListener  MelteZoTipController class, changing tips view
     */
    public MelteZoPresenter(Context context, Mode mode, GimbalCommandInterface gimbalCommand,
            MelteZoTipController changeListener) {
        this.context = context;
        this.mode = mode;
        this.gimbalCommand = gimbalCommand;
        trackingListener = changeListener;
        trackingStatus = TrackingStats.IDLE;
        // Capabilities come from the back camera only; a missing zoom key keeps the 1.0 default
        // zoom ratio used when tracking starts.
        SilentCameraCharacteristics cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        Object zoom = cameraCharacteristics.get(CameraCapabilityKeys.trackingModeZoomRatio);
        if (zoom != null) {
            Log.debug(TAG, "zoom = " + zoom);
            defaultZoomRatio = (Float) zoom;
        }

        int[] size = cameraCharacteristics.get(CameraCapabilityKeys.trackingModeSensorSize);
        // Needs at least two ints, read as width then height; otherwise sensorSize stays null,
        // which skips the field-of-view update and the rect extension during gimbal tracking.
        if (size != null && size.length >= 2) {
            Log.debug(TAG, "sensorSize = " + Arrays.toString(size));
            sensorSize = new Size(size[0], size[1]);
        }
    }

    /**
     * Reads the six-int record starting at index: slot 4 and then slots 0 to 3 go to the
     * constructor and slot 5 becomes the type, so index + 5 must lie inside the array.
     */
    private static TrackingObject createTrackingObject(int[] trackingObjects, int index) {
        TrackingObject trackingObject =
                new TrackingObject(trackingObjects[index + 4], trackingObjects[index + 0],
                        trackingObjects[index + 1],
                        trackingObjects[index + 2],
                        trackingObjects[index + 3]);
        trackingObject.setType(trackingObjects[index + 5]);
        return trackingObject;
    }

    /**
     * get crop region from metadata
     *
     * @param result capture result
     * @return true if set crop region successfully, else false
     */
    private boolean updateCropRegion(@NonNull TotalCaptureResult result) {
        // A region is accepted only with at least four values and nonzero slots 2 and 3; otherwise
        // the old cropRegion and timestamp stay and the caller skips object parsing for this
        // frame.
        final int cropRegionValueNum = 4;
        int[] value = result.get(CaptureResultKeys.trackingCropRegion);
        if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
            Log.debug(TAG, "com.huawei.capture.metadata.trackingCropRegion = " +
                    Arrays.toString(value));
        }
        if (value != null && value.length >= cropRegionValueNum && value[2] != 0
                && value[3] != 0) {
            // Taken from the same result, so the stored region and timestamp always come from one
            // frame.
            sensorTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            cropRegion = new CropRegion(value[0], value[1], value[2],
                    value[3]);

            return true;
        }
        return false;
    }

    /**
     * do ai tracking, get object meta from capture result and control gimbal move
     *
     * @param result capture result
     */
    private void updateTrackingObjects(@NonNull TotalCaptureResult result) {
        trackingObjects = result.get(CaptureResultKeys.trackingObjectRecognition);
        if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
            Log.debug(TAG, "com.huawei.capture.metadata.trackingModeObjectRecognitiont = " +
                    Arrays.toString(trackingObjects));
        }
        // Parsing needs object data, a view to draw on and a crop region; with any of them missing
        // the frame changes nothing, not even the status.
        if (trackingObjects == null) {
            return;
        }
        if (overlayController == null && trackingView == null) {
            return;
        }
        if (cropRegion == null) {
            return;
        }

        final int objectDataLine = 6;
        final int typeIndex = 5;
        final int statusCheckNum = 5;
        ArrayList<Rect> originRectArrayList = new ArrayList<>();
        // Starts as the current status, so a frame with no deciding object keeps it.
        TrackingStats newStatus = trackingStatus;
        Region newDismissRegion = new Region(0, 0, 0, 0);
        // if the first values are all 0, the value at typeIndex decides the status, else keep last status
        if (trackingObjects.length >= statusCheckNum) {
            boolean hasStats = false;
            for (int i = 0; i < statusCheckNum; i++) {
                if (trackingObjects[i] != 0) {
                    hasStats = true;
                    break;
                }
            }
            // Example: an array starting 0,0,0,0,0,3 sets IDLE and one starting 0,0,0,0,0,4 sets
            // TRACKING_WITH_NONE; any other sixth value keeps the status.
            if (!hasStats) {
                if (trackingObjects[typeIndex] == 3) {
                    newStatus = TrackingStats.IDLE;
                } else if (trackingObjects[typeIndex] == 4) {
                    newStatus = TrackingStats.TRACKING_WITH_NONE;
                }
            }
        }
        // Margin added on the leading side before a large object's rect is widened to the crop
        // size.
        int borderDistance = 100;
        for (int i = 0; i < trackingObjects.length; i += objectDataLine) {
            // A record with zero in slot 2 or 3 ends the scan, so later records are ignored.
            if (trackingObjects[i + 2] == 0 || trackingObjects[i + 3] == 0) {
                break;
            }
            Rect objectRect;
            TrackingObject object = createTrackingObject(trackingObjects, i);
            objectRect = new Rect(object.getLeft(), object.getTop(),
                    object.getLeft() + object.getWidth(), object.getTop() + object.getHeight());
            // get tracking-status from captureResult
            if (object.getType() == 0) {
                // Type 0 still draws its rect, stops the gimbal and sets IDLE; later type-0 or
                // type-2 records can add more rects.
                originRectArrayList.add(object.toScreenRect(cropRegion, context));
                // tell gimbal stop running
                if (gimbalCommand != null) {
                    gimbalCommand.stopGimbalTracking();
                }
                newStatus = TrackingStats.IDLE;
            } else if (object.getType() == 2) {
                if (trackType == TrackType.TELE_TRACK) {
                    originRectArrayList.add(object.toScreenRect(cropRegion, context));
                }
                newStatus = TrackingStats.TRACKING_WITH_NONE;
            } else if (object.getType() == 1) {
                // Type 1 is the tracked subject: it drives the gimbal when a command interface is
                // set, replaces every rect collected so far with its own, and ends the scan, so
                // only the first type-1 record counts.
                if (gimbalCommand != null) {
                    if (gimbalParam == null) {
                        gimbalParam = new GimbalTrackingParam();
                        gimbalParam.setLandscape(orientation % 180 != 0);
                        gimbalParam.setFrontCamera(false);
                        gimbalParam.setZoomRatio(zoomRatio);
                    }
                    gimbalParam.setPreviewSize(sensorSize);
                    // The field of view is updated only with a positive sensor height and a
                    // physical camera id in the result; otherwise gimbalParam keeps its earlier
                    // value.
                    if (sensorSize != null && sensorSize.getHeight() > 0) {
                        Byte physicalId = CameraUtil.getPreviewCameraPhysicalId(result);
                        if (physicalId != null) {
                            float fovX = CameraUtilHelper
                                    .getCurrentFovX(physicalId.toString(),
                                            (float) sensorSize.getWidth() / sensorSize.getHeight());
                            gimbalParam.setFovX(fovX);
                        }
                    }
                    // Compares along the axis that matters for the orientation: width at 0 or 180,
                    // height at 90 or 270; an object smaller than the crop region is sent
                    // unchanged.
                    boolean needDoubleSideApproximation =
                            cropRegion != null && ((orientation % 180 == 0) ?
                                    (objectRect.width() < cropRegion.getWidth()) :
                                    (objectRect.height() < cropRegion.getHeight()));

                    if (!needDoubleSideApproximation) {
                        // A large object becomes a crop-sized rect anchored on one side. At 0,
                        // left 50 becomes max(50 - 100, 0) = 0 and right becomes 0 + crop width;
                        // at 90, bottom 950 with sensor height 1000 becomes min(1050, 1000) = 1000
                        // and top becomes 1000 - crop height; other orientation values leave the
                        // rect as is.
                        if (cropRegion != null && sensorSize != null) {
                            // extend the rect to the crop region size along the orientation
                            switch (orientation) {
                                case 0:
                                    objectRect.left = Math.max(objectRect.left - borderDistance, 0);
                                    objectRect.right = objectRect.left + cropRegion.getWidth();
                                    break;
                                case 90:
                                    objectRect.bottom = Math
                                            .min(objectRect.bottom + borderDistance,
                                                    sensorSize
                                                            .getHeight());
                                    objectRect.top = objectRect.bottom - cropRegion.getHeight();
                                    break;
                                case 180:
                                    objectRect.right = Math
                                            .min(objectRect.right + borderDistance,
                                                    sensorSize
                                                            .getWidth());
                                    objectRect.left = objectRect.right - cropRegion.getWidth();
                                    break;
                                case 270:
                                    objectRect.top = Math.max(objectRect.top - borderDistance, 0);
                                    objectRect.bottom = objectRect.top + cropRegion.getHeight();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Without a sensor size the gimbal receives an empty rect.
                            objectRect = new Rect();
                        }
                    }
                    gimbalCommand.runGimbalTracking(objectRect, gimbalParam);
                }

                // Computed even without a gimbal command, so a type-1 object is drawn either way.
                Rect screenRect = object.toScreenRect(cropRegion, context);
                originRectArrayList.clear();
                originRectArrayList.add(screenRect);

                // set dismiss region when tracking object exist
                if (trackingStatus == TrackingStats.TRACKING ||
                        trackingStatus == TrackingStats.TRACKING_WITH_NONE) {
                    // Set only when the status was already tracking, so on the frame that moves
                    // from IDLE to TRACKING the dismiss region stays empty.
                    newDismissRegion = new Region(screenRect.left, screenRect.top, screenRect.right,
                            screenRect.bottom);
                }
                newStatus = TrackingStats.TRACKING;
                // only one subject
                break;
            }
        }
        // Replaced on every parsed frame, so the dismiss region clears as soon as a frame has no
        // tracked subject.
        dismissRegion = newDismissRegion;
        // TELE_TRACK reacts only when the first record's type differs from lastType: it reports
        // the change, applies the frame status, notifies the pip state with new and previous
        // types, stores the new type, then shows the following state and passes the new type to
        // the status callback.
        if (trackType == TrackType.TELE_TRACK) {
            TrackingObject current = createTrackingObject(trackingObjects, 0);
            int currentType = current.getType();
            Log.debug(TAG, "current type: " + currentType + " lastType " + lastType);
            if (lastType != currentType) {
                SmartAssistantUtils.reportTracking(currentType, lastType);
                trackingStatus = newStatus;
                notifyPipState(currentType, lastType);
                lastType = currentType;

                showFollowing(trackingStatus == TrackingStats.TRACKING);
                if (trackStatusCallback != null) {
                    trackStatusCallback.onTrackingStatusChanged(lastType);
                }
            }
        }
        if (trackType == TrackType.AI_TRACKING) {
            if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                Log.debug(TAG,
                        "current status = " + trackingStatus + ", this frame status = " + newStatus);
            }
            // Zoom follows status edges only: IDLE to either tracking status zooms to the default
            // tracking ratio, a tracking status back to IDLE zooms to 1, and frames that stay in
            // one state send no zoom.
            if (trackingStatus == TrackingStats.IDLE &&
                    (newStatus == TrackingStats.TRACKING ||
                            newStatus == TrackingStats.TRACKING_WITH_NONE)) {
                // start tracking
                setZoomRatio(defaultZoomRatio);
                ReporterWrap.reportSelectSubject(null);
            }
            if ((trackingStatus == TrackingStats.TRACKING ||
                    trackingStatus == TrackingStats.TRACKING_WITH_NONE)
                    && newStatus == TrackingStats.IDLE) {
                // stop tracking
                setZoomRatio(1f);
                ReporterWrap.reportUnSelectSubject(null);
            }
            trackingStatus = newStatus;
            showFollowing(trackingStatus != TrackingStats.IDLE);
            notifyTrackingStats(trackingStatus);
        }
        // POTRAIT_TRACK only applies the frame status and following flag, with no zoom change or
        // listener call.
        if (trackType == TrackType.POTRAIT_TRACK) {
            Log.debug(TAG,
                    "current status = " + trackingStatus + ", this frame status = " + newStatus);
            trackingStatus = newStatus;
            showFollowing(trackingStatus != TrackingStats.IDLE);
        }
        // An empty list is still passed to the views; otherwise near-duplicate rects are dropped
        // before drawing.
        if (originRectArrayList.size() == 0) {
            showRects(originRectArrayList);
        } else {
            ArrayList<Rect> newRects = new ArrayList<>();
            boolean shouldNotAdd;
            // The first rect is always kept; each later rect is kept only if isSameRects is false
            // against every rect already kept, so the earlier rect of an overlapping pair wins.
            newRects.add(originRectArrayList.get(0));
            for (int i = 1; i < originRectArrayList.size(); i++) {
                shouldNotAdd = false;
                Rect aim = originRectArrayList.get(i);
                for (Rect rect : newRects) {
                    shouldNotAdd = isSameRects(aim, rect);
                    if (shouldNotAdd) {
                        break;
                    }
                }
                if (!shouldNotAdd) {
                    newRects.add(aim);
                }
            }
            if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                Log.debug(TAG, "originList = " + originRectArrayList);
                Log.debug(TAG, "newList = " + newRects);
            }
            showRects(newRects);
        }
    }

    /**
     * Intersects the rects and compares the overlap with LIMIT_RATIO of the smaller area. Example:
     * (0,0,100,100) and (50,0,150,100) each cover 10000 and overlap 50 x 100 = 5000, not greater
     * than 5000, so they differ; starting the second at 40 gives 6000, so they match. A null rect
     * counts as a match and is never drawn.
     */
    private boolean isSameRects(Rect originRect, Rect rect) {
        // a missing rect counts as the same
        if (originRect == null || rect == null) {
            return true;
        }
        int originSize = originRect.width() * originRect.height();
        int size = rect.width() * rect.height();
        int left = Math.max(originRect.left, rect.left);
        int top = Math.max(originRect.top, rect.top);
        int right = Math.min(originRect.right, rect.right);
        int bottom = Math.min(originRect.bottom, rect.bottom);
        boolean isSameRect = false;
        // only crossing rects whose overlap exceeds half of the smaller one are the same
        if (left < right && top < bottom) {
            int overlapSize = (right - left) * (bottom - top);
            Log.debug("MelteZoService_Util", "over lap size = " + overlapSize +
                    " size = " + Math.min(originSize, size) * LIMIT_RATIO);
            if (overlapSize > Math.min(originSize, size) * LIMIT_RATIO) {
                isSameRect = true;
            }
        }
        return isSameRect;
    }

    /**
     * when touch on screen select subject in AI Tracking;
     *
     * @param event          touch event
     */
    public final void handleTouchEvent(@NonNull MotionEvent event) {
        // Taps are mapped to screen coordinates first, the same space as the dismiss region built
        // from toScreenRect.
        Point screenPoint =
                LandscapeUtil.getScreenPoint((int) event.getX(), (int) event.getY());
        if (dismissRegion.contains(screenPoint.x, screenPoint.y)) {
            Log.debug(TAG, "dismissRegion = " + dismissRegion.getBounds());
            resetTrackingRegion();
        } else {
            selectSubject(screenPoint.x, screenPoint.y);
        }
    }

    /**
     * select subject in meta
     *
     * @param x float, x of tap location
     * @param y float, y of tap location
     */
    public final void selectSubject(float x, float y) {
        // Without an accepted crop region the tap cannot be mapped and is dropped.
        if (cropRegion == null) {
            return;
        }
        final int numberFour = 4;
        // The tap maps into crop coordinates with the axes swapped: slot 0 is crop left plus y
        // times crop width over preview width, slot 1 is crop top plus (preview height - x) times
        // crop height over preview height. Example: crop left 0, width 4000, preview width 1000
        // and y 250 give 0 + 250 x 4000 / 1000 = 1000. Slots 2 and 3 are 0 and slot 4 is the
        // stored sensor timestamp.
        long[] selectSubjectMetadata = new long[numberFour + 1];
        // total 5 parmeters
        selectSubjectMetadata[0] =
                (long) (
                        cropRegion.getLeft() + y * cropRegion
                                .getWidth() / SmartAssistantUtils.getPreviewWidth());
        selectSubjectMetadata[1] =
                (long) (
                        cropRegion.getTop() + (SmartAssistantUtils.getPreviewHeight() - x) *
                                cropRegion.getHeight() /
                                SmartAssistantUtils.getPreviewHeight());
        selectSubjectMetadata[2] = 0;
        selectSubjectMetadata[numberFour - 1] = 0;
        selectSubjectMetadata[numberFour] = sensorTimestamp;
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.trackingModeObjectRect,
                selectSubjectMetadata);
        mode.getPreviewFlow().capture(null);
        Log.debug(TAG, "user select" + Arrays.toString(selectSubjectMetadata));
    }

    /**
     * if capture result have crop region, update it, and update tracking objects.
     * ATTENTION: different areas are compared in this method, be careful.
     *
     * @param result           total capture result
     */
    public final void onCaptureResult(@NonNull TotalCaptureResult result) {
        // A result without a usable crop region skips object parsing and only tells the listeners
        // the current track type; an IllegalArgumentException while reading the result is logged
        // and the frame dropped.
        try {
            if (updateCropRegion(result)) {
                updateTrackingObjects(result);
            } else {
                notifyTrackType(trackType);
            }
        } catch (IllegalArgumentException e) {
            Log.debug(TAG, "can not get ");
        }
    }

    /**
     * reset gimbal to default stats
     */
    public final void resetTrackingRegion() {
        Log.debug(TAG, "dismissRegion");
        // Sends an all-zero selection in the same five-slot layout selectSubject uses, then issues
        // a capture; the local status changes only when later results report it.
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.trackingModeObjectRect,
                new long[]{0, 0, 0, 0, 0});
        mode.getPreviewFlow().capture(null);
    }

    /**
     * return whether it is now in tracking stats.
     *
     * @return true if in tracking stats, else false
     */
    public final boolean isTracking() {
        // TRACKING_WITH_NONE also counts as tracking.
        return trackingStatus != TrackingStats.IDLE;
    }

    /**
     * reset last tracking type to 0
     */
    public final void resetLastType() {
        // Uses 0 rather than the initial -1, so a later TELE_TRACK frame whose first type is 0 is
        // not seen as a change.
        lastType = 0;
    }

    /**
     * get current latest sensor orientation
     *
     * @return int, SENSOR_ORIENTATION
     */
    public final int getOrientation() {
        // Last value from an orientation event, 0 until one arrives.
        return orientation;
    }

    /**
     * get last tracking type
     *
     * @return int, last tracking type
     */
    public final int getLastType() {
        return lastType;
    }

    /**
     * set gimbal command
     *
     * @param command gimbal command
     */
    public final void setGimbalCommand(GimbalCommandInterface command) {
        gimbalCommand = command;
    }

    /**
     * get ai tracking zoom ratio
     *
     * @return zoom ratio last set
     */
    public final float getZoomRatio() {
        return zoomRatio;
    }

    /**
     * Regist callback while tracking status changed.
     *
     * @param callback StatusChangedCallback class, callback while tracking status changed
     */
    public final void setTrackStatusCallback(TeleTrackService.TrackStatusChangedCallback callback) {
        this.trackStatusCallback = callback;
    }

    /**
     * Set trackType
     *
     * @param type trackType
     */
    public final void setTrackType(TrackType type) {
        trackType = type;
    }

    /**
     * Callback from others.
     *
     * @param event GlobalChangeEvent.OrientationChanged
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Being sticky, the subscription also receives the latest orientation already posted. The
        // landscape flag comes from orientation modulo 180, so 90 and 270 are landscape; without
        // gimbalParam only the orientation is stored and applied when the params are created.
        Log.debug(TAG, "onOrientationChanged orientation: " + event.getOrientationChanged());
        orientation = event.getOrientationChanged();
        if (gimbalParam == null) {
            return;
        }
        gimbalParam.setLandscape(event.getOrientationChanged() % 180 != 0);
    }

    /**
     * Callback from others.
     *
     * @param event GlobalChangeEvent.PreviewLayoutSizeChanged
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // Preview layout changed
        if (null == event) {
            return;
        }
        Log.debug(TAG, "onPreviewLayoutSizeChanged: previewSize = " + event.getSize());
        // Stores height over width of the new layout; for example 1440 over 1080 gives about 1.33.
        SmartAssistantUtils
                .setLandscapeRatio(((float) event.getSize().getHeight()) / event.getSize().getWidth());
    }

    /**
     * Either this overlay or the tracking view must be set for frames to be parsed; when both are
     * set each receives the same rects and following state.
     */
    public final void setOverlayController(TrackViewBase overlayController) {
        this.overlayController = overlayController;
    }

    /**
     * Sets the tracking view of the tracking mode, which shows the tracked rects in place of an
     * overlay controller.
     *
     * @param trackingView the tracking view
     */
    public final void setTrackingView(TrackingView trackingView) {
        this.trackingView = trackingView;
    }

    /**
     * The listener and the tips service are each told when present; either may be null.
     */
    private void notifyPipState(int currentType, int previousType) {
        if (trackingListener != null) {
            trackingListener.onPipStateChanged(currentType, previousType);
        }
        if (trackingTips != null) {
            trackingTips.updateTeleTrackingTipsByStatus(currentType, previousType);
        }
    }

    private void notifyTrackingStats(TrackingStats stats) {
        if (trackingListener != null) {
            trackingListener.onTrackingStatsChanged(stats);
        }
        if (trackingTips != null) {
            trackingTips.updateTipsByStatus(stats);
        }
    }

    private void notifyTrackType(TrackType type) {
        if (trackingListener != null) {
            trackingListener.onTrackTypeChanged(type);
        }
        if (trackingTips != null) {
            trackingTips.handleTips(type);
        }
    }

    private void showFollowing(boolean isFollowing) {
        if (overlayController != null) {
            overlayController.setSmartFollowing(isFollowing);
        }
        if (trackingView != null) {
            trackingView.setTracking(isFollowing);
        }
    }

    private void showRects(ArrayList<Rect> rects) {
        if (overlayController != null) {
            overlayController.setRects(rects);
        }
        if (trackingView != null) {
            trackingView.updateDrawRects(rects);
        }
    }

    /**
     * Sets the ratio on both the preview and capture flows, updates the gimbal params if they
     * exist, stores it for gimbal params created later, then issues a preview capture.
     */
    public final void setZoomRatio(float ratio) {
        Log.info(TAG, "Ai tracking set zoom ratio : " + ratio);
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.zoomRatio, ratio);
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.zoomRatio, ratio);
        if (gimbalParam != null) {
            gimbalParam.setZoomRatio(ratio);
        }
        zoomRatio = ratio;
        mode.getPreviewFlow().capture(null);
    }
}
