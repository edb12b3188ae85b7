/*
 * Shows a tripod stabilizer icon in the camera tip area and keeps it in step with a stabilizer
 * status. That status comes from TripodStabilizerService callbacks and from preview capture
 * results. Capture results count only at UI zoom 15 or more, on a tele preview camera, without
 * tele tracking; the first such result arms stopTripodStabilizer, which a lower zoom, tele
 * tracking or a confirmed restore-default dialog then fire. Status changes update shared flags and
 * pass view work to the main thread. Clicks and stops write tripodEisTouchInfo into the preview
 * flow, and every capture carries a tripodStabilizer on/off parameter.
 */
package com.huawei.camera2.function.tripodstabilizer;

import app.belmetra.CameraLogHelper;

import norrato.ForwardingRunnable;
import norrato.SwitchClickListener;

import app.ui.container.CameraContainer;

import tripod.TripodUiTypeCallback;
import tripod.VideoHdrOffRequest;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import app.shortcut.AltProductUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.TeleTrackService;
import com.huawei.camera2.api.platform.service.TripodStabilizerService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;
import com.huawei.camera2.utils.StringUtil;

import mivovia.material.HwCameraAdapterWrap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import unnamed.DispatchRunnable;

/**
 * {@link TripodStabilizerFunction} to control tripod stabilizer.
 */
public final class TripodStabilizerFunction extends FunctionBase {
    /** UI Type to different tip margins map. */
    private static final Map<UiType, Integer> UI_TYPE_MARGIN_RES_MAP =
            Collections.unmodifiableMap(new HashMap<UiType, Integer>() {
                {
                    // Only TAH_FULL and LAND_PAD get their own dimension resource. For any other
                    // UI type, updateTripodLayout falls back to a default resource.
                    put(UiType.TAH_FULL, 2131167400);
                    put(UiType.LAND_PAD, 2131167403);
                }
            });
    private static final String TAG = "TripodStabilizerFunction";
    /**
     * Tag passed with each tripod toast shown by updateTripodView.
     */
    private static final String HW_LOG_TAG = "tripod_stabilizer_toast";

    /**
     * Find tripod margin when uitype is altfold
     */
    private static final int ALT_FOLD_TOP_MARGIN = AppUtil.dpToPixel(84);
    /**
     * Side margins used only for ALT_FOLD: the large one in right-to-left layouts, the small one
     * otherwise. Both are converted from dp once, when the class loads.
     */
    private static final int SMALL_SIDE_MARGIN = AppUtil.dpToPixel(22);
    private static final int LARGE_SIDE_MARGIN = AppUtil.dpToPixel(729);

    private Bus bus;
    private TipsPlatformService tipsPlatformService;
    private OpticalZoomSwitchService opticalZoomSwitchService;
    private UserActionService userActionService;
    private TeleTrackService teleTrackService;
    private TripodStabilizerService tripodStabilizerService;
    /**
     * Set only when the service object also implements the status callback interface, otherwise
     * left as it was. It is used to push status 0, or a status read from a capture result, back
     * into the service; while it is null those pushes are skipped.
     */
    private TripodStabilizerService.TripodStabilizerStatusChangedCallback statusCallback;

    /** True while the tripod stabilizer status is not 0; the tripod view is shown only then. */
    private boolean tripodActive = false;

    /** True while the tripod stabilizer status is 2 or 3; reported as the "tripodStabilizer" capture parameter. */
    private boolean tripodOn = false;

    /** True while the tele track status is 1 or 4. */
    private boolean teleTracking = false;

    /**
     * Last orientation value other than -1. Values above 90 (or 90 to 180 in a right-to-left
     * layout) move the icon to the start edge.
     */
    private int orientation = 0;

    private RelativeLayout tripodView;
    private RotateImageView tripodImageView;

    /** Current tripod status. */
    private int tripodStatus = -1;

    /**
     * UI zoom value from OpticalZoomSwitchService. Below 15.0 it cancels the stabilizer and also
     * makes processCaptureResult ignore capture results.
     */
    private float zoomRatio;

    /**
     * Becomes true once a capture result has been forwarded as a status. stopTripodStabilizer does
     * nothing until then, and clears it again when it runs.
     */
    private boolean callbackNotified = false;
    private UiType uiType;
    private TripodUiTypeCallback uiTypeListener = new TripodUiTypeCallback(this);

    /**
     * Static entry point that sets visibility from tripodActive and picks the icon, description
     * and toast for the status. Status 2 uses a shadowed bitmap when ShadowUtil returns one, and
     * the plain resource otherwise. Status 3 and every other status share one icon, but only 2 and
     * 3 show a toast. Example: status 1 shows the default icon and no toast.
     */
    public static void updateTripodView(TripodStabilizerFunction tripodStabilizerFunction, int status) {
        tripodStabilizerFunction.tripodView.setVisibility(tripodStabilizerFunction.tripodActive ? View.VISIBLE : View.GONE);
        switch (status) {
            case 2:
                Bitmap shadowedDrawable = ShadowUtil.createShadowedBitmap(AppUtil.getDrawable(2131231859));
                if (shadowedDrawable != null) {
                    tripodStabilizerFunction.tripodImageView.setImageBitmap(shadowedDrawable);
                } else {
                    tripodStabilizerFunction.tripodImageView.setImageResource(2131231859);
                }

                tripodStabilizerFunction.tripodImageView.setContentDescription(tripodStabilizerFunction.env.getContext().getString(2131886369));
                tripodStabilizerFunction.tipsPlatformService.showToast(tripodStabilizerFunction.env.getContext().getString(2131888041), HW_LOG_TAG, 3000);
                break;
            case 3:
                tripodStabilizerFunction.tripodImageView.setImageResource(2131231858);
                tripodStabilizerFunction.tripodImageView.setContentDescription(tripodStabilizerFunction.env.getContext().getString(2131886368));
                tripodStabilizerFunction.tipsPlatformService.showToast(tripodStabilizerFunction.env.getContext().getString(2131888040), HW_LOG_TAG, 3000);
                break;
            default:
                tripodStabilizerFunction.tripodImageView.setImageResource(2131231858);
                tripodStabilizerFunction.tripodImageView.setContentDescription(tripodStabilizerFunction.env.getContext().getString(2131886368));
                break;
        }
    }

    /**
     * Tracks tripod stabilizer status changes and refreshes the tripod view on the main thread.
     */
    private TripodStabilizerService.TripodStabilizerStatusChangedCallback tripodStatusCallback =
            new TripodStabilizerService.TripodStabilizerStatusChangedCallback() {
                @Override
                public void onTripodStabilizerStatusChanged(int status) {
                    // tripodOn is refreshed on every call, even when the status repeats, so the
                    // capture parameter follows the latest report.
                    tripodOn = (status == 2) || (status == 3);
                    // Everything below runs only on a real change. Because tripodStatus starts at
                    // -1, the first report, even 0, always counts as a change.
                    if (tripodStatus != status) {
                        Log.debug(TAG, "tripod status change, from {} to {}", tripodStatus, status);
                        tripodStatus = status;
                        tripodActive = (status != 0);
                        // On becoming inactive, the touch info is reset to 0 and
                        // SharedSteps.capturePreviewFlow is called, the same pairing used wherever
                        // tripodEisTouchInfo is written.
                        if (!tripodActive) {
                            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.tripodEisTouchInfo, 0);
                            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
                        }
                        // Views are only touched on the main thread. The status is handed over
                        // there after the fields above are already updated.
                        HandlerThreadUtil.runOnMainThread(new ForwardingRunnable(status, 1,
                                TripodStabilizerFunction.this));
                    }
                }
            };

    private TeleTrackService.TrackStatusChangedCallback teleTrackCallback =
            new TeleTrackService.TrackStatusChangedCallback() {
                @Override
                public void onTrackingStatusChanged(int status) {
                    // Statuses 1 and 4 count as tracking. While tracking, capture results are
                    // ignored and an armed stabilizer is stopped.
                    teleTracking = status == 1 || status == 4;
                    if (teleTracking) {
                        stopTripodStabilizer();
                    }
                }
            };

    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object data) {
            // A null action or null data is ignored. Only a confirmed restore-default dialog stops
            // the stabilizer.
            if (action == null || data == null) {
                return;
            }
            if (action == UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG
                    && data instanceof UserActionService.DialogAction
                    && data.equals(UserActionService.DialogAction.CONFIRM)) {
                stopTripodStabilizer();
            }
        }
    };

    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            // Every completed preview capture is checked for a stabilizer status.
            processCaptureResult(TripodStabilizerFunction.this, result);
        }
    };

    /**
     * Acts only when armed by a capture result. It writes touch info 2 to the preview flow and
     * calls SharedSteps.capturePreviewFlow. It then reports status 0 through statusCallback when
     * that is set. A second call before the next qualifying capture result returns early.
     */
    private void stopTripodStabilizer() {
        Log.debug(TAG, "stopTripodStabilizer");
        if (!callbackNotified) {
            return;
        }
        callbackNotified = false;
        env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.tripodEisTouchInfo, 2);
        androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        if (statusCallback != null) {
            statusCallback.onTripodStabilizerStatusChanged(0);
        }
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface functionEnvironment) {
        super.attach(functionEnvironment);
        Log.debug(TAG, "attach");
        // Reset so that a capture taken before any status report is tagged off.
        tripodOn = false;
        tipsPlatformService = env.getPlatformService().getService(TipsPlatformService.class);
        opticalZoomSwitchService = env.getPlatformService().getService(OpticalZoomSwitchService.class);

        userActionService = env.getPlatformService().getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(userActionCallback);
        }

        teleTrackService = env.getPlatformService().getService(TeleTrackService.class);
        if (teleTrackService != null) {
            teleTrackService.addTeleTrackStatusChangedCallback(teleTrackCallback);
        }

        tripodStabilizerService = env.getPlatformService().getService(TripodStabilizerService.class);
        if (tripodStabilizerService instanceof TripodStabilizerService.TripodStabilizerStatusChangedCallback) {
            statusCallback = (TripodStabilizerService.TripodStabilizerStatusChangedCallback) tripodStabilizerService;
        }
        tripodStabilizerService.addTripodStabilizerStatusChangedCallback(tripodStatusCallback);

        // The view is built before the bus registration below. Sticky orientation events are
        // delivered on registration, and onOrientationChanged returns early while tripodImageView
        // is null.
        initTripodView();
        bus = env.getBus();
        bus.register(this);
        // From here on, every completed capture feeds processCaptureResult.
        env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
        addTripodParameterHandler();
    }

    @Override
    public void detach(boolean release) {
        Log.debug(TAG, "detach");
        // Removes the view and reports status 0 to the service. It then drops the user action,
        // tele track and status callbacks, the bus subscription and the capture callback.
        env.getUiService().removeViewIn(tripodView, Location.TIP_AREA);
        if (statusCallback != null) {
            statusCallback.onTripodStabilizerStatusChanged(0);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(userActionCallback);
        }
        if (teleTrackService != null) {
            teleTrackService.removeTeleTrackStatusChangedCallback(teleTrackCallback);
        }
        if (tripodStabilizerService != null) {
            tripodStabilizerService.removeTripodStabilizerStatusChangedCallback(tripodStatusCallback);
        }
        bus.unregister(this);
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        // Cleared so the flag does not carry over into the next attach.
        tripodOn = false;
        super.detach(release);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.TRIPOD_STABILIZER_FUNCTION;
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        // Needs an Activity context, a back camera and the main entry; any other context makes the
        // function unavailable.
        if (!(functionEnvironmentInterface.getContext() instanceof Activity)) {
            return false;
        }
        return !functionEnvironmentInterface.isFrontCamera() && functionEnvironmentInterface.isEntryMain();
    }

    private void initTripodView() {
        Log.debug(TAG, "initTripodView");
        // The layout is inflated only once per instance and reused on later attaches. If it is not
        // a RelativeLayout, tripodView stays null and setup stops.
        if (tripodView == null) {
            View view = View.inflate(env.getContext(), 2131558814, null);
            if (view instanceof RelativeLayout) {
                tripodView = (RelativeLayout) view;
            }
        }
        if (tripodView == null) {
            Log.info(TAG, "initTripodView fail");
            return;
        }
        tripodImageView = tripodView.findViewById(R.id.tripod_stabilizer);
        tripodImageView.setOnClickListener(new SwitchClickListener(this, 1));
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, 8));
        UiServiceInterface uiService = env.getUiService();
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeListener);
        }
    }

    /**
     * add view.
     */
    private void addTripodViewToUi() {
        // The view is always added, but it starts hidden while the stabilizer is inactive, so
        // later status changes only toggle its visibility.
        env.getUiService().addViewIn(tripodView, Location.TIP_AREA);
        if (!tripodActive) {
            Log.debug(TAG, "hide tripod view");
            tripodView.setVisibility(View.GONE);
        }
    }

    private void onTripodClick() {
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("tripod click, current status:"), tripodStatus, TAG);
        // Each click maps the status to touch info: status 1 sends 1 and status 2 sends 2. Any
        // other status, including the initial -1, is ignored.
        if (tripodStatus == 1) {
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.tripodEisTouchInfo, 1);
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        } else if (tripodStatus == 2) {
            env.getMode().getPreviewFlow().setParameter(CaptureMetadataKeys.tripodEisTouchInfo, 2);
            androidx.constraintlayout.widget.SharedSteps.capturePreviewFlow(env, null);
        } else {
            Log.debug(TAG, "tripod status {}, not response", tripodStatus);
        }
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged zoomRatioChanged) {
        if (opticalZoomSwitchService == null) {
            Log.warn(TAG, "opticalZoomSwitchService is null");
            return;
        }
        // Being sticky, this also receives the last zoom event when the bus registers. The raw
        // ratio is converted to a UI value first. Example: a UI value of 10.0 compares below 15.0
        // and stops the stabilizer, while 15.0 or more leaves it running.
        zoomRatio = opticalZoomSwitchService.getUiValue(zoomRatioChanged.getRatio());
        if (Float.compare(zoomRatio, 15.0F) < 0) {
            stopTripodStabilizer();
        } else {
            Log.pass();
        }
    }

    private void addTripodParameterHandler() {
        // At rank 100, each capture gets tripodStabilizer set to on or off from tripodOn at that
        // moment. The promise completes at once, so this handler never holds up the capture.
        env.getMode().getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 100;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                captureParameter.addParameter("tripodStabilizer", tripodOn ? "on" : "off");
                promise.done();
            }
        });
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        if (orientationChanged == null) {
            return;
        }
        int newOrientation = orientationChanged.getOrientationChanged();
        // Orientation -1, and any event that arrives before the view exists, is ignored. Otherwise
        // the value is stored and the layout is recomputed.
        if (newOrientation == -1) {
            return;
        }
        if (tripodImageView == null) {
            return;
        }
        IntLog.debugInt("ori ", newOrientation, TAG);
        orientation = newOrientation;
        updateTripodLayout();
    }

    public void updateTripodLayout() {
        // Layout params of any type other than RelativeLayout.LayoutParams leave the layout
        // untouched.
        ViewGroup.LayoutParams layoutParams = tripodImageView.getLayoutParams();
        if ((layoutParams instanceof RelativeLayout.LayoutParams)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            Context context = env.getContext();
            // The UI type is read fresh from the UI service, overwriting any value stored by
            // onUiTypeChanged.
            uiType = env.getUiService().getUiType();
            int misMargin = AppUtil.getDimensionPixelSize(UI_TYPE_MARGIN_RES_MAP.getOrDefault(uiType,
                    2131167402));
            // TAH_FULL pins the icon to the top end. Its top margin is the fixed preview
            // placeholder height minus the bottom navigation height and two dimension resources.
            if (uiType == UiType.TAH_FULL) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                int bottomNaviLandHeight = BaseUiModel.from(context).getFixedPreviewPlaceHolderRect().get().height()
                        - CameraContainer.getBottomNaviHeight(context)
                        - AppUtil.getDimensionPixelSize(2131165615)
                        - AppUtil.getDimensionPixelSize(2131167514);
                params.topMargin = bottomNaviLandHeight;
                params.setMarginEnd(misMargin);
            } else {
                // LAND_PAD uses the tab bar top as its top margin. Other types replace it with the
                // 4:3 preview valid-area margin plus a dimension resource. ALT_FOLD replaces that
                // again with half the main view height minus 84dp.
                Rect tabBarRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(context);
                int previewTopPadding = tabBarRect.top;
                if (uiType != UiType.LAND_PAD) {
                    previewTopPadding = DevkitUiUtil.getValidAreaMarginIn4To3Preview(context)
                            + AppUtil.getDimensionPixelSize(2131167415);
                }
                if (uiType == UiType.ALT_FOLD) {
                    previewTopPadding = AltProductUtil.getHalfMainViewHeight(context) - ALT_FOLD_TOP_MARGIN;
                    // ALT_FOLD also takes its fixed side margin instead of the mapped resource.
                    misMargin = AppUtil.isLayoutDirectionRtl() ?
                            LARGE_SIDE_MARGIN : SMALL_SIDE_MARGIN;
                }
                params.topMargin = previewTopPadding;
                // Both horizontal anchors are cleared first, so only one of them ends up set.
                params.removeRule(RelativeLayout.ALIGN_PARENT_START);
                params.removeRule(RelativeLayout.ALIGN_PARENT_END);
                // Example in a left-to-right layout: orientation 180 is above 90, so the icon goes
                // to the start edge, while 90 or 0 puts it at the end. In a right-to-left layout
                // only 90 to 180 counts. ALT_FOLD always uses the end edge.
                boolean landOrientation = AppUtil.isLayoutDirectionRtl() ?
                        orientation >= 90 && orientation <= 180 : orientation > 90;
                if (landOrientation && uiType != UiType.ALT_FOLD) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_START);
                    params.setMarginStart(misMargin);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                    params.setMarginEnd(misMargin);
                }
            }
            // The params are set back on the view so that it applies the changed rules and
            // margins.
            tripodImageView.setLayoutParams(params);
        }
    }

    /**
     * Turns a capture result into a stabilizer status. It first decides whether the preview
     * physical camera is a tele camera. A null id, or no configured tele id, counts as not tele.
     */
    static void processCaptureResult(TripodStabilizerFunction tripodStabilizerFunction, TotalCaptureResult captureResult) {
        Byte phyId = CameraUtil.getPreviewCameraPhysicalId(captureResult);
        boolean isPreviewTeleCam = false;
        if (phyId == null) {
            Log.error(TAG, "processPhysicalId id is null");
        } else {
            String firstTeleId = HwCameraAdapterWrap.getCameraAbility().getFirstTeleId();
            String secondTeleId = HwCameraAdapterWrap.getCameraAbility().getSecondTeleId();
            // Example: with first id "4" and no second id, physical id 4 is tele. With a second id
            // "5" added, physical id 4 no longer is.
            if (!StringUtil.isEmptyString(firstTeleId) || !StringUtil.isEmptyString(secondTeleId)) {
                boolean isFirstTeleCam = !StringUtil.isEmptyString(firstTeleId) && phyId.equals(Byte.valueOf(firstTeleId));
                isPreviewTeleCam = !StringUtil.isEmptyString(secondTeleId) && phyId.equals(Byte.valueOf(secondTeleId));
                // The first tele camera is only taken into account when no second tele id is configured.
                if (StringUtil.isEmptyString(secondTeleId)) {
                    isPreviewTeleCam = isFirstTeleCam || isPreviewTeleCam;
                }
            } else {
                Log.error(TAG, "tele id is wrong");
            }

        }
        // Results are dropped below UI zoom 15.0, off the tele camera, or while tele tracking, and
        // callbackNotified keeps its value.
        if (Float.compare(tripodStabilizerFunction.zoomRatio, 15.0F) < 0 || !isPreviewTeleCam
                || tripodStabilizerFunction.teleTracking) {
            return;
        }
        try {
            // The first element of the current touch EIS info array is taken as the status and
            // passed to the service. The capture is then marked as notified, which arms
            // stopTripodStabilizer.
            int[] mCurrentTouchEisInfo = captureResult.get(CaptureResultKeys.currentTouchEisInfo);
            if (tripodStabilizerFunction.statusCallback != null) {
                tripodStabilizerFunction.statusCallback.onTripodStabilizerStatusChanged(mCurrentTouchEisInfo[0]);
            }
            if (!tripodStabilizerFunction.callbackNotified) {
                tripodStabilizerFunction.callbackNotified = true;
            }
            return ;
        } catch (IllegalArgumentException illegalArgumentException) {
            // Failures are swallowed without changing callbackNotified. They are logged only while
            // smart follow debugging is on.
            if (!CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                return;
            }
            CameraLogHelper.logException(illegalArgumentException, new StringBuilder("IllegalArgumentException! "), TAG);
        } catch (Exception exception) {
            if (!CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
                return;
            }
            CameraLogHelper.logException(exception, new StringBuilder("Exception! "), TAG);
        }
    }

    /**
     * Static entry point that forwards to the private instance method of the given function.
     */
    public static void addTripodViewToUi(TripodStabilizerFunction tripodStabilizerFunction) {
        tripodStabilizerFunction.addTripodViewToUi();
    }

    /**
     * Stores the new UI type and recomputes the layout at once.
     */
    public static void onUiTypeChanged(TripodStabilizerFunction tripodStabilizerFunction, UiType uiType) {
        tripodStabilizerFunction.uiType = uiType;
        tripodStabilizerFunction.updateTripodLayout();
    }

    /**
     * Static entry point that forwards a click to the given function's private handler.
     */
    public static void onTripodClick(TripodStabilizerFunction tripodStabilizerFunction) {
        tripodStabilizerFunction.onTripodClick();
    }

}
