/*
 * Adds a portrait light-effect picker to the camera effect bar and writes the chosen level into
 * extension capture-request keys. getUiElements builds the toggle and scroll bar once, taking the
 * options from initData, which reads the characteristics stored by onCameraOpened. When the scroll
 * bar value changes, the listener stores the level in mCurrent3DModeValue, writes it to the
 * preview and capture flows, and updates the name label, the focus circle and the structured-light
 * mode. While attached, a preview capture callback checks each frame's faces and face-check array,
 * shows guidance tips, and sets the valid-scene key to 1 only when one well-placed face is found.
 * detach undoes what attach registered and resets the scene and tip state. Most view work is
 * posted to the main thread, while mSceneValue, mCurrentTipType and mIsActive are shared between
 * the frame callback and the UI callbacks.
 */
package com.huawei.camera2.function.fairlight;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BeautyMeCommandService;
import com.huawei.camera2.api.platform.service.OverHotService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.HwCaptureCallback;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.Moveable;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Fair mode
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class FairLightExtension extends FunctionBase {
    private static final String TAG = "FairLightExtension";
    /**
     * Preference key that preAttach reads for the saved level; also the reporting key used for
     * settings changes and completed captures.
     */
    private static final String KEY_FAIR_MODE = "fair_light_value";
    /**
     * Extras string that fold and unfold scroll bar actions must carry before the name label is
     * shifted.
     */
    private static final String FAIR_PORTRAIT_MODE = "beauty_extension_photo";

    /**
     * Set from PreviewLayoutSizeChanged bus events and added to the face center's y, so that point
     * and the focus view's point are compared in the same coordinate space.
     */
    protected int mPreviewMarginTop; // Measured top of preview.

    private SilentCameraCharacteristics mCharacteristics;
    /**
     * Maps face bounds from driver coordinates to UI coordinates; taken from the environment in
     * init.
     */
    private Coordinate mCoordinateCalculator;

    private ScrollBarToggle mScrollBarToggle;

    /**
     * Level strings the scroll bar offers; initData replaces these defaults with the list the
     * camera reports. The first entry is the reset value used for overheating, for unknown values
     * and for hiding the name label.
     */
    private String[] mValues = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13" };
    /**
     * These three tables are indexed by numeric level, not by position in mValues, and sized 20
     * with slots 6, 11 and 17 to 19 left null, so a reported level that falls on a null slot is
     * dropped from the options.
     */
    private String[] mNames;
    private Drawable[] mSmallDrawables;
    private Drawable[] mBigDrawables;
    private FairLightScrollBar mFairLightScrollBar;

    private PortraitFocusView portraitFocusView;
    private TextView mFairLightText;

    /**
     * Options the scroll bar actually shows, rebuilt by initData; entries that lack a name or a
     * drawable are skipped, so this list can be shorter than mValues.
     */
    private List<FairLightOption> mOptions = new ArrayList<>();

    private TipsPlatformService mTipService;
    /**
     * Tip currently on screen, so each tip text is sent once instead of on every frame; -1 means
     * none shown, 0 means hidden after a valid face, and other values are the TIP_TYPE_*
     * constants.
     */
    private int mCurrentTipType;
    private static final int TIP_TYPE_DISTANCE = 1;
    private static final int TIP_TYPE_ANGLE = 3;
    /**
     * Consecutive frames with an empty face list that are tolerated before the no-face tip
     * appears; see handleFocusFaceIsNull.
     */
    private static final int MAX_FACE_COUNT_LOST_TOLERANCE = 10;
    private static final int TIP_TYPE_FAR = 2;
    private static final int TIP_TYPE_NO_LARGE_FACE = 4;
    private static final int TIP_TYPE_SINGLE = 5;
    /**
     * Counts consecutive empty-face frames; reset to 0 when faces reappear and on each attach.
     */
    private int mFaceLostFrameCount;
    /**
     * True from attach until the first scroll bar value change; that first change does not
     * vibrate, and later ones do.
     */
    private boolean isFirstEntered = true;
    protected UserActionService.ActionCallback mUserActionCallback;
    /**
     * Last valid-scene value written to the request keys (0 or 1); setFairLightScene writes again
     * only when the value differs, and detach resets it to 0.
     */
    private byte mSceneValue = 0;
    /**
     * Whether the toggle shows the active icon; written on the main thread by setIconDrawable and
     * read by setViewsDrawable to skip repeated updates.
     */
    private boolean mIsActive = false;
    /**
     * Level currently selected on the scroll bar; published through the user action callback and
     * used to decide whether the focus circle is shown.
     */
    private byte mCurrent3DModeValue = 0;
    private UserActionService mUserActionService;

    /**
     * Point objects allocated at the end of initData and reused on every frame; getFaceCenterPoint
     * writes into faceCenterPoint in place, so initData must have run first.
     */
    private Point circleCenterPoint;
    private Point faceCenterPoint;

    private BeautyMeCommandService mBeautyMeCommandService;
    private OverHotService mOverHotService = null;

    /**
     * Kept so detach can remove the same instance that attach added to the preview flow; null
     * while detached.
     */
    private HwCaptureCallback mPreviewCaptureCallback;

    /**
     * When the device reports overheating, the scroll bar is forced back to the first value and
     * update(false) is called; nothing is restored when the overheating ends.
     */
    private OverHotService.OverHotCallback mOverHotCallback = new OverHotService.OverHotCallback() {
        @Override
        public void onOverHotChanged(boolean isOverHot) {
            Log.d(TAG, "onOverHotChanged isOverHot= " + isOverHot);
            if (isOverHot && mFairLightScrollBar != null) {
                mFairLightScrollBar.setValue(mValues[0]);
                mFairLightScrollBar.update(false);
            }
        }
    };

    /**
     * Set in onCameraOpened. When true, the toggle icon follows the chosen level instead of the
     * detected scene, and the name label's colour and position are left unchanged.
     */
    private boolean mIsVideoBokehShapeSupported = false;
    /**
     * Latest value received with ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE. It is combined with the
     * light level to choose the structured-light mode and to decide whether face processing runs.
     */
    private byte mCurrentVideoBokehshapModeValue = 0;

    /**
     * Create an instance of the class.
     *
     * @param bundleContext Plugin context.
     * @param configuration The configuration, record the information of supportedCamera and supportedEntryType and so on
     */
    public FairLightExtension(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    /**
     * Parses the level as a byte, writes it to the capture and preview flows, then issues one
     * preview capture so the preview picks it up. Byte.valueOf throws NumberFormatException for
     * text that is not a number or is outside -128..127. With bokeh shape support the icon turns
     * active for any non-zero level, for example "3" gives active and "0" gives inactive. mode is
     * read once into a local, so all three calls use the same instance; with no mode attached,
     * only the icon is updated.
     */
    private void setFairLightLevel(String value) {
        Log.d(TAG, "setFairLig htLevel: " + value);
        if (mIsVideoBokehShapeSupported) {
            setViewsDrawable(Integer.parseInt(value) == 0 ? false : true);
        }

        Mode tmpMode = mode;
        if (tmpMode != null) {
            byte level = Byte.valueOf(value).byteValue();
            tmpMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_MODE, level);
            tmpMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_MODE, level);
            tmpMode.getPreviewFlow().capture(null);
        }
    }

    /**
     * True only when the front camera's characteristics report structured light and this function
     * is configured for camera 1, which isFrontCamera treats as front.
     */
    private boolean checkStructuredLightSupport() {
        return CameraUtil.isStructuredLightSupported(CameraUtil.getFrontCameraCharacteristics()) && isFrontCamera();
    }

    /**
     * Uses the parameters, not the fields it logs. Structured light is set to 1 when either value
     * is non-zero and to 0 only when both are zero; for example, level 0 with shape 2 gives 1.
     */
    private void updateStructuredLightMode(byte fairLightMode, byte videoBokehShapeMode) {
        Log.d(TAG, "updateStructuredLightMode mCurrent3DModeValue :" + mCurrent3DModeValue + "; mCurrentVideoBokehshapModeValue ="
                + mCurrentVideoBokehshapModeValue);
        if (fairLightMode == 0 && videoBokehShapeMode == 0) {
            setStructuredLightMode((byte) 0);
        } else {
            setStructuredLightMode((byte) 1);
        }
    }

    /**
     * Same write pattern as setFairLightLevel: capture flow, then preview flow, then one preview
     * capture. Does nothing when no mode is attached.
     */
    private void setStructuredLightMode(Byte value) {
        Log.d(TAG, "setStructuredLightMode:" + value);
        Mode tmpMode = mode;
        if (tmpMode != null) {
            tmpMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_STRUCTURED_LIGHT_CAPTURE_MODE, value);
            tmpMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_STRUCTURED_LIGHT_CAPTURE_MODE, value);
            tmpMode.getPreviewFlow().capture(null);
        }
    }

    /**
     * Called on every processed frame, with 1 for a usable single face and 0 otherwise. The icon
     * and focus-circle updates run on each call, but the request keys are rewritten and a preview
     * capture issued only when the value differs from mSceneValue, so steady frames send nothing.
     * With no mode attached, mSceneValue stays unchanged, so a later call tries again.
     */
    private void setFairLightScene(byte sceneValue) {
        if (!mIsVideoBokehShapeSupported) {
            setViewsDrawable(sceneValue == 1);
        }
        setPortraitFocus(sceneValue == 1);
        Mode tmpMode = mode;
        if (sceneValue != mSceneValue && tmpMode != null) {
            mSceneValue = sceneValue;
            Log.d(TAG, "setFairLightScene:" + mSceneValue);
            tmpMode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_VALID_SCENE, mSceneValue);
            tmpMode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FAIR_LIGHT_VALID_SCENE, mSceneValue);
            tmpMode.getPreviewFlow().capture(null);
        }
    }

    /**
     * Looks up the platform services and registers the scroll bar action listener.
     * mUserActionCallback is the UserActionService itself cast to ActionCallback, so the service
     * object must also implement that interface or the cast throws ClassCastException.
     */
    @Override
    public void init(CameraEnvironment env) {
        super.init(env);
        mCoordinateCalculator = env.get(Coordinate.class);
        if (platformService != null) {
            mTipService = platformService.getService(TipsPlatformService.class);
            mUserActionService = platformService.getService(UserActionService.class);
            mUserActionCallback = (UserActionService.ActionCallback) platformService
                    .getService(UserActionService.class);
            mBeautyMeCommandService = platformService
                    .getService(BeautyMeCommandService.class);
            mOverHotService = platformService
                    .getService(OverHotService.class);
        }

        if (mUserActionService != null) {
            mUserActionService.addActionCallback(scrollBarOnActionCallback);
        }

        // Shows the focus circle right away only when the stored level is already 4, 5 or 16, the
        // same levels updatePortraitFocusView uses.
        if (mCurrent3DModeValue == 4 || mCurrent3DModeValue == 5 || mCurrent3DModeValue == 16) {
            showPortraitFocusView();
        }
    }

    /**
     * Inflates the stub on first use; after inflation the stub is no longer in the hierarchy, so
     * later lookups return null and it is not inflated again. The focus view is then cached and
     * made visible. context must be an Activity, and because views are touched,
     * updatePortraitFocusView posts this to the UI thread.
     */
    private void showPortraitFocusView() {
        ViewStub portraitFocusViewLayoutView = ((Activity) context).findViewById(R.id.portrait_focus_layout_stub);
        if (portraitFocusViewLayoutView != null) {
            Log.d(TAG, "portraitFocusViewLayoutView inflate ...");
            portraitFocusViewLayoutView.inflate();
        }
        if (portraitFocusView == null) {
            portraitFocusView = (PortraitFocusView) ((Activity) context).findViewById(R.id.portraitFocusView);
        }
        if (portraitFocusView != null) {
            if (portraitFocusView.getVisibility() != View.VISIBLE) {
                portraitFocusView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Before attaching, registers for overheating and, on structured-light front cameras, restores
     * the structured-light mode from the saved light level and the saved bokeh shape, both
     * defaulting to "0". Byte.parseByte throws if a stored value is not a number in byte range.
     */
    @Override
    public void preAttach(Mode m) {
        super.preAttach(m);
        refreshConfigurationValue();
        if (mOverHotService != null) {
            mOverHotService.addCallback(mOverHotCallback);
        }

        if (checkStructuredLightSupport()) {
            String fairlightValue = PreferencesUtil.readString(functionConfiguration.persistType,
                    KEY_FAIR_MODE, functionConfiguration.supportedCamera,
                    functionConfiguration.supportedEntryType, "0");
            // The bokeh shape preference is read with a fixed persist type, camera 1 and entry
            // type 48, not with this function's configuration.
            String shapeValue = PreferencesUtil.readString("persist_on_awhile", "video_bokeh_shape",
                    1, 48, "0");
            Log.i(TAG, "preAttach fairlightValue = " + fairlightValue + ";  shapeValue = " + shapeValue);
            updateStructuredLightMode(Byte.parseByte(fairlightValue), Byte.parseByte(shapeValue));
        }
    }

    /**
     * Resets the state kept per attach, normalises the scroll bar value, registers on the bus for
     * layout events and hooks both the preview and the capture flow. The scroll bar goes back to
     * the first value when overheated, or when its current value is not found in mValues.
     */
    @Override
    public void attach(Mode m) {
        super.attach(m);
        isFirstEntered = true;

        if (mFairLightScrollBar != null) {
            if (mOverHotService.isOverHot()) {
                Log.i(TAG, "Fair light attach over hot true");
                mFairLightScrollBar.setValue(mValues[0]);
                mFairLightScrollBar.update(false);
            } else {
                Log.i(TAG, "Fair light attach over hot false ");
                // The check is a substring search in the joined text of the array, such as "[0, 1,
                // 2]", so the current value only has to occur somewhere in that text.
                if (!(Arrays.toString(mValues).contains(mFairLightScrollBar.getCurrentValue()))) {//if is not supported value
                    Log.d(TAG,"do attach,the current value :"+mFairLightScrollBar.getCurrentValue()+"is not supported");
                    mFairLightScrollBar.setValue(mValues[0]);//set value to the original value
                }
                mFairLightScrollBar.update(true);
            }
        }

        bus.register(this);
        // Each attach starts with no lost-face frames and no tip recorded, so the first failing
        // check always shows its tip text.
        mFaceLostFrameCount = 0;
        mCurrentTipType = -1;
        // Publishes the current level through the user action service; detach sends -1 for the
        // same action.
        if (mUserActionCallback != null) {
            // setValue: current value
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE,
                    mCurrent3DModeValue);
        }

        // Runs on every preview frame. Face processing is skipped while there is no scroll bar, or
        // while it sits at the first value with no bokeh shape effect, so tips and scene changes
        // happen only while an effect is chosen.
        mPreviewCaptureCallback = new HwCaptureCallback(getSourceType()) {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                           TotalCaptureResult totalCaptureResult) {

                if (mFairLightScrollBar == null
                        || mValues[0] == null
                        || (mValues[0].equals(mFairLightScrollBar.getCurrentValue()) && mCurrentVideoBokehshapModeValue == 0)) {
                    return;
                }
                processFaceResult(totalCaptureResult);
            }
        };
        m.getPreviewFlow().addCaptureCallback(mPreviewCaptureCallback);
        // After each capture finishes processing, the current level is added to the capture
        // parameters under "fairlight" and reported under KEY_FAIR_MODE.
        m.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter,
                                                  TotalCaptureResult totalCaptureResult) {
                super.onCaptureProcessCompleted(captureParameter, totalCaptureResult);
                Log.d(TAG, "onCaptureProcessCompleted");
                if (mFairLightScrollBar != null) {
                    captureParameter.addParameter("fairlight", mFairLightScrollBar.getCurrentValue());
                }

                ReporterWrap.atCapture(KEY_FAIR_MODE, captureParameter);
            }
        });

        // Posted to the toggle's view queue so it runs on the UI thread. With bokeh shape support
        // only the icon is set from the level, active when the level is non-zero; otherwise the
        // name label and icon are refreshed through showFairLightUI.
        if (mScrollBarToggle != null) {
            mScrollBarToggle.post(new Runnable() {
                @Override
                public void run() {
                    if (mIsVideoBokehShapeSupported) {
                        setIconDrawable(Integer.parseInt(mFairLightScrollBar.getCurrentValue()) == 0 ? false : true);
                        return;
                    }
                    showFairLightUI();
                }
            });
        }

        if (mBeautyMeCommandService != null) {
            mBeautyMeCommandService.addCallback(beautyMeCommandCallback);
        }
    }

    /**
     * Decides for each frame whether the scene is valid and which tip to show. The order matters:
     * an empty face list counts toward the lost-face tolerance, any faces reset the counter, the
     * case with only a bokeh effect just clears tips, and then the face-check array is tested for
     * count, distance, angle and placement before scene 1 is sent. Each failed test sends scene 0.
     * A null STATISTICS_FACES result changes nothing.
     */
    private void processFaceResult(CaptureResult result) {
        Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            return;
        }
        if (faces.length == 0) {
            // Only when the tolerance is reached do the no-face tip and scene 0 follow; shorter
            // gaps keep the previous scene and tip.
            boolean isFaceNull = handleFocusFaceIsNull();
            if (isFaceNull) {
                if (mCurrentTipType != TIP_TYPE_NO_LARGE_FACE) {
                    mCurrentTipType = TIP_TYPE_NO_LARGE_FACE;
                    mTipService.showTipText(pluginContext.getString(R.string.fair_light_undetected_characters));
                }
                setFairLightScene((byte) 0);
            }
            return;
        }

        if (mFaceLostFrameCount != 0) {
            mFaceLostFrameCount = 0;
        }

        if (mCurrent3DModeValue == 0 && mCurrentVideoBokehshapModeValue != 0) {
            // mCurrent3DModeValue == noLight && mCurrentVideoBokehshapModeValue is other effects, need hide tips text.
            if (mCurrentTipType != -1) {
                hideTips();
            }
            return;
        }

        // Frames without the face-check array are ignored, keeping the previous scene and tip.
        int[] receivedMessage = result.get((CaptureResultEx.HAUWEI_FAIR_LIGHT_VALID_FACE_CHECK));
        if (receivedMessage == null) {
            return;
        }
        // Element 10 is taken as the face count. The branch below needs both this count and the
        // face list to be exactly one.
        int faceCount = receivedMessage[10];

        if (faces.length == 1 && faceCount == 1) {
            // Element 5 feeds the distance check and element 0 the angle check. Distance is tested
            // first and returns early, so only one tip is sent per frame.
            boolean isAreaIsRight = checkFaceArea(receivedMessage[5]);
            if (!isAreaIsRight) {
                setFairLightScene((byte) 0);
                return;
            }

            boolean isAngleIsRight = checkFaceAngle(receivedMessage[0]);
            if (!isAngleIsRight) {
                setFairLightScene((byte) 0);
                return;
            }

            // Setting 0 instead of -1 marks tips as hidden after a valid face. 0 matches no
            // TIP_TYPE_* value, so the next failing check shows its tip, and the bokeh-only branch
            // above still calls hideTips.
            mCurrentTipType = 0;
            mTipService.hideTipText();

            // When the focus circle is visible, the face center must also lie near the circle
            // center; when it is hidden or missing, any face position passes.
            if (portraitFocusView != null) {
                if (portraitFocusView.getVisibility() == View.VISIBLE) {
                    circleCenterPoint = portraitFocusView.getFocusPoint();
                    getFaceCenterPoint(faces[0]);
                    boolean isSamePoint = checkTowPoint(circleCenterPoint,faceCenterPoint);

                    if (!isSamePoint) {
                        setFairLightScene((byte) 0);
                        return;
                    }
                }
            }
            setFairLightScene((byte) 1);

        } else {
            // Reached when the face list and the face count are not both exactly one, for example
            // two faces in the list, or one face listed while the array reports a different count.
            if (mCurrentTipType != TIP_TYPE_SINGLE) {
                mCurrentTipType = TIP_TYPE_SINGLE;
                mTipService.showTipText(pluginContext.getString(R.string.fair_light_single_person));
            }
            setFairLightScene((byte) 0);
        }
    }

    /**
     * Compares the straight-line pixel distance between the two points with 128dp converted to
     * pixels. For example, at 3 px per dp the limit is 384 px, so offsets of 300 and 200 px
     * (distance about 360.6) pass.
     */
    private boolean checkTowPoint(Point circle, Point face) {
        // The face center must lie within 128dp of the circle center.
        return AppUtil.dpToPixel(128) > Math.sqrt(((circle.x - face.x) * (circle.x - face.x)
                + (circle.y - face.y) * (circle.y - face.y)));
    }

    /**
     * Converts the face bounds to UI coordinates and stores the rectangle's center in
     * faceCenterPoint, adding mPreviewMarginTop to y. For example, bounds (100,200)-(300,500) with
     * a margin of 80 give (200, 430). It writes the shared field instead of returning a value, so
     * callers read faceCenterPoint afterwards.
     */
    private void getFaceCenterPoint(Face face) {
        Rect faceRect = mCoordinateCalculator.driverToUi(face.getBounds());
        faceCenterPoint.x = faceRect.centerX();
        faceCenterPoint.y = faceRect.centerY() + mPreviewMarginTop;
    }

    /**
     * Counts consecutive empty frames and returns true on the call where the count has already
     * reached 10, then restarts from 0. Tracing from 0: calls 1 to 10 raise the count to 10 and
     * return false, and call 11 returns true. If faces stay absent, the cycle repeats, so true
     * comes again every 11th empty frame.
     */
    private boolean handleFocusFaceIsNull() {
        boolean isNull = false;
        if (mFaceLostFrameCount == MAX_FACE_COUNT_LOST_TOLERANCE) {
            isNull = true;
            mFaceLostFrameCount = 0;
        } else if (mFaceLostFrameCount < MAX_FACE_COUNT_LOST_TOLERANCE) {
            mFaceLostFrameCount++;
        }
        return isNull;
    }

    /**
     * Area code 2 shows the fair_light_closer tip and code 1 the fair_light_further tip; both fail
     * the check, and any other code passes. The text is sent only when the tip type changes.
     */
    private boolean checkFaceArea(int area) {
        if (area == 2) {
            if (mCurrentTipType != TIP_TYPE_FAR) {
                mCurrentTipType = TIP_TYPE_FAR;
                mTipService.showTipText(pluginContext.getString(R.string.fair_light_closer));
            }
            return false;
        } else if (area == 1) {
            if (mCurrentTipType != TIP_TYPE_DISTANCE) {
                mCurrentTipType = TIP_TYPE_DISTANCE;
                mTipService.showTipText(pluginContext.getString(R.string.fair_light_further));
            }
            return false;
        }
        return true;
    }

    /**
     * Only angle code 3 fails, showing the fair_light_right tip once until another tip replaces
     * it; every other code passes.
     */
    private boolean checkFaceAngle(int angle) {
        if (angle == 3) {
            if (mCurrentTipType != TIP_TYPE_ANGLE) {
                mCurrentTipType = TIP_TYPE_ANGLE;
                mTipService.showTipText(pluginContext.getString(R.string.fair_light_right));
            }
            return false;
        }
        return true;
    }

    // Judge whether the function is available according to the parameter characteristics
    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // Null characteristics, a missing key, or any value other than 1 all make the function
        // unavailable.
        if (characteristics == null) {
            return false;
        }
        Byte type = characteristics.get(CameraCharacteristicsEx.HUAWEI_FAIR_LIGHT_SUPPORTED);
        return type != null && type == 1;
    }

    // Be invoked when the camera is opened.
    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Stored for initData, which builds the option list from these characteristics when
        // getUiElements first creates the scroll bar.
        mCharacteristics = characteristics;
        mIsVideoBokehShapeSupported = CameraUtil
                .isCameraPortraitVideoBokehShapeSupported(characteristics);
    }

    /**
     * Builds mValues, the name and drawable tables and mOptions from the supported-level list the
     * camera reports. It returns early when the characteristics or the list are missing; the
     * default mValues then stay, mOptions stays as it was, and the two Point fields stay
     * unallocated.
     */
    private void initData() {
        if (mCharacteristics == null) {
            return;
        }

        byte[] values = mCharacteristics.get(CameraCharacteristicsEx.HUAWEI_FAIR_LIGHT_VALUE_SUPPORTED);
        if (values == null) {
            return;
        }

        byte[] temp = values;
        Log.d(TAG, "onCameraOpened  temp=" + temp.length);
        // A trailing zero byte is dropped before decoding, so a terminated list decodes to the
        // same text as an unterminated one, such as "0,1,2".
        if (values[values.length - 1] == 0) {
            temp = new byte[values.length - 1];
            System.arraycopy(values, 0, temp, 0, temp.length);
        }
        String valuesText = null;
        try {
            valuesText = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "onCameraOpened UnsupportedEncodingException :" + e.getMessage());
            return;
        }
        // The reported text is a comma-separated list of numbers. It replaces the defaults whenever
        // it is present.
        String[] supportedFairLightValues = valuesText.split(",");
        if (supportedFairLightValues.length > 0) {
            mValues = supportedFairLightValues;
        }
        // The tables are rebuilt on each call; each slot's index is the numeric level it
        // describes.
        mNames = new String[20];

        mNames[0] = pluginContext.getResources().getString(R.string.fair_light_no_light);
        mNames[1] = pluginContext.getResources().getString(R.string.fair_light_soft_light);
        mNames[2] = pluginContext.getResources().getString(R.string.fair_light_butterfly_light);
        mNames[3] = pluginContext.getResources().getString(R.string.fair_light_split_light);
        mNames[4] = pluginContext.getResources().getString(R.string.fair_light_theatre_light);
        mNames[5] = pluginContext.getResources().getString(R.string.fair_light_classic_light);
        mNames[7] = pluginContext.getResources().getString(R.string.fair_light_sel_magic_hour);
        mNames[8] = pluginContext.getResources().getString(R.string.fair_light_sel_stained_glass);
        mNames[9] = pluginContext.getResources().getString(R.string.fair_light_sel_pop);
        mNames[10] = pluginContext.getResources().getString(R.string.fair_light_sel_folding_blinds);
        mNames[12] = pluginContext.getResources().getString(R.string.fair_light_sel_leafy_shade);
        mNames[13] = pluginContext.getResources().getString(R.string.fair_light_sel_midnight);
        mNames[14] = pluginContext.getResources().getString(R.string.fair_light_sel_overlay);
        mNames[15] = pluginContext.getResources().getString(R.string.fair_light_sel_photo_booth);
        mNames[16] = pluginContext.getResources().getString(R.string.fair_light_theatre_light);

        mBigDrawables = new Drawable[20];
        // Level 0 takes different big and small icons depending on bokeh shape support; other
        // levels use one set.
        mBigDrawables[0] = mIsVideoBokehShapeSupported ?
                UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_none_activated) :
                UIUtil.createPressedDrawable(pluginContext, R.drawable.fair_light_no_light_big);
        mBigDrawables[1] = UIUtil.createPressedDrawable(pluginContext, R.drawable.fair_light_soft_light_big);
        mBigDrawables[2] = UIUtil.createPressedDrawable(pluginContext, R.drawable.fair_light_butterfly_light_big);
        mBigDrawables[3] = UIUtil.createPressedDrawable(pluginContext, R.drawable.fair_light_split_light_big);
        mBigDrawables[4] = UIUtil.createPressedDrawable(pluginContext, R.drawable.fair_light__theatre_light_big);
        mBigDrawables[5] = UIUtil.createPressedDrawable(pluginContext, R.drawable.fair_light_classic_light_big);
        mBigDrawables[7] = UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_sunshine_activated);
        mBigDrawables[8] = UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_gorgeous_activated);
        mBigDrawables[9] = UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_pop_activated);
        mBigDrawables[10] = UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_window_activated);
        mBigDrawables[12] =
                UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_treeshade_activated);
        mBigDrawables[13] =
                UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_midnight_activated);
        mBigDrawables[14] = UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_scrawl_activated);
        mBigDrawables[15] = UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_studio_activated);
        mBigDrawables[16] =
                UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_theatre_activated);

        mSmallDrawables = new Drawable[20];
        mSmallDrawables[0] = mIsVideoBokehShapeSupported ?
                UIUtil.createPressedDrawable(pluginContext, R.drawable.camera_lighteffect_none_unactivated) :
                UIUtil.createPressedDrawable(pluginContext, R.drawable.bg_camera_fair_light_no_light_small);
        mSmallDrawables[1] = pluginContext.getResources().getDrawable(R.drawable.bg_camera_fair_light_soft_light_small);
        mSmallDrawables[2] = pluginContext.getResources().getDrawable(
                R.drawable.bg_camera_fair_light_butterfly_light_small);
        mSmallDrawables[3] = pluginContext.getResources()
                .getDrawable(R.drawable.bg_camera_fair_light_split_light_small);
        mSmallDrawables[4] = pluginContext.getResources().getDrawable(R.drawable.fair_light__theatre_light_small);
        mSmallDrawables[5] = pluginContext.getResources().getDrawable(
                R.drawable.bg_camera_fair_light_classic_light_small);
        mSmallDrawables[7] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_sunshine_unactivated);
        mSmallDrawables[8] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_gorgeous_unactivated);
        mSmallDrawables[9] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_pop_unactivated);
        mSmallDrawables[10] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_window_unactivated);
        mSmallDrawables[12] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_treeshade_unactivated);
        mSmallDrawables[13] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_midnight_unactivated);
        mSmallDrawables[14] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_scrawl_unactivated);
        mSmallDrawables[15] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_studio_unactivated);
        mSmallDrawables[16] =
            pluginContext.getResources().getDrawable(R.drawable.camera_lighteffect_theatre_unactivated);

        // Cleared first, so repeated calls do not duplicate options. Each value is parsed with
        // Integer.parseInt, which throws for text that is not a number. Values of 20 or more, or
        // values whose slot is empty, are logged and skipped; for example, a list "0,1,6,16"
        // yields options for 0, 1 and 16.
        mOptions.clear();
        for (int i = 0; i < mValues.length; i++) {
            int mValue = Integer.parseInt(mValues[i]);
            Log.i(TAG, "initData() read data mValue=" + mValue);
            String name = mValue < mNames.length ? mNames[mValue] : null;
            Drawable bigDrawable = mValue < mBigDrawables.length ? mBigDrawables[mValue] : null;
            Drawable smallDrawable = mValue < mSmallDrawables.length ? mSmallDrawables[mValue] : null;
            if (name == null || bigDrawable == null || smallDrawable == null) {
                Log.e(TAG, "read support value error .mValue :" + mValues[i]);
                continue;
            }
            mOptions.add(new FairLightOption(name, mValues[i], bigDrawable, smallDrawable));
        }

        circleCenterPoint = new Point();
        faceCenterPoint = new Point();
    }

    /**
     * Publishes -1, hides the tip and the name label, resets the scene and icon flags, leaves the
     * bus and the services, and removes the preview callback before calling super.detach.
     * Resetting mSceneValue to 0 means scene 1 is written again once a valid face appears after
     * the next attach.
     */
    @Override
    public void detach() {
        if (mUserActionCallback != null) {
            // -1 (0xFF) marks the function as detached
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE, (byte) -1);
        }
        mTipService.hideTipText();
        mSceneValue = 0;
        mIsActive = false;
        bus.unregister(this);
        hideFairlightUI();
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {

            @Override
            public void run() {
                if (portraitFocusView != null) {
                    setPortraitFocus(false);
                    portraitFocusView.setVisibility(View.GONE);
                }
            }
        });
        if (mBeautyMeCommandService != null) {
            mBeautyMeCommandService.removeCallback(beautyMeCommandCallback);
        }

        if (mOverHotService != null) {
            mOverHotService.removeCallback(mOverHotCallback);
        }
        // Removed only if attach registered one, then set to null so a second detach skips this
        // step.
        if (mPreviewCaptureCallback != null) {
            mode.getPreviewFlow().removeCaptureCallback(mPreviewCaptureCallback);
            mPreviewCaptureCallback = null;
        }

        super.detach();
    }

    /**
     * Source type given to the preview HwCaptureCallback; it is protected, so a subclass can
     * return a different value.
     */
    protected int getSourceType() {
        int sourceType = 0;
        return sourceType;
    }

    /**
     * Treats supportedCamera 1 as the front camera. The listener also uses it to pick the reported
     * value: 0 for front, 1 otherwise.
     */
    private boolean isFrontCamera() {
        return (1 == functionConfiguration.supportedCamera);
    }

    /**
     * Creates the toggle and the scroll bar once each and reuses them on later calls. initData
     * runs just before the scroll bar is built, so characteristics must already be stored or the
     * scroll bar gets an empty option list. Returns a single effect-bar element with the fixed
     * value 25.
     */
    @Override
    public List<UiElement> getUiElements() {
        if (mScrollBarToggle == null) {
            mScrollBarToggle = new ScrollBarToggle(context, bus,
                    pluginContext.getDrawable(R.drawable.ic_portrait_light_effect),
                    pluginContext.getDrawable(R.drawable.ic_portrait_light_effect_active),
                    platformService, functionConfiguration.name);
            if (mScrollBarToggle.getToggleImageView() != null) {
                mScrollBarToggle.getToggleImageView().setContentDescription(
                        context.getResources().getString(R.string.fair_light_icon_description));
            }
        }

        if (mFairLightScrollBar == null) {
            initData();
            mFairLightScrollBar = new FairLightScrollBar(context, mOptions, functionConfiguration);
            mFairLightScrollBar.setOnScrollBarChangeListener(new OnScrollBarChangedListener() {
                @Override
                public void onScrollBarValueChanged(String value, boolean isFromUser) {
                    // Handles every value change; isFromUser is not consulted. Order: store the
                    // level, update the focus circle and label, write the level to the camera,
                    // update structured light, report and publish the level, then vibrate unless
                    // this is the first change since attach. Byte.valueOf throws for values
                    // outside byte range.
                    mCurrent3DModeValue = Byte.valueOf(value);
                    updatePortraitFocusView(mCurrent3DModeValue);
                    updateShowingName(value);
                    setFairLightLevel(value);
                    if (checkStructuredLightSupport()) {
                        updateStructuredLightMode(mCurrent3DModeValue, mCurrentVideoBokehshapModeValue);
                    }
                    ReporterWrap.atSettingsChanged(KEY_FAIR_MODE, "fair_light_" + value,
                            (isFrontCamera() ? 0 : 1));
                    // set Value: current value
                    mUserActionCallback.onAction(UserActionService.UserAction.ACTION_FAIR_LIGHT_MODE_VALUE,
                            mCurrent3DModeValue);
                    if (!isFirstEntered) {
                        VibrateUtil.doBeautyVibrator();
                    }
                    isFirstEntered = false;
                }

                @Override
                public void onScrollBarShown(boolean isUpdateUi) {
                    // Keeps the toggle and name label in step with the scroll bar: when shown, the
                    // label appears for a known level; when hidden, it disappears only in the
                    // cases setTextViewDrawable allows.
                    mScrollBarToggle.onScrollBarShown(false);
                    setTextViewDrawable(true);
                }

                @Override
                public void onScrollBarHidden(boolean isUpdateUi) {
                    mScrollBarToggle.onScrollBarHidden(false);
                    setTextViewDrawable(false);
                }
            });
        }
        UiElement uiElement = new UiElementImpl(25, Location.EFFECT_BAR, mScrollBarToggle, null, mFairLightScrollBar);
        return Arrays.asList(uiElement);
    }

    /**
     * Levels 4, 5 and 16 show the focus circle through a task on the UI thread; any other level
     * unfocuses and hides a visible circle, and that hiding runs on the calling thread.
     */
    private void updatePortraitFocusView(Byte currentModeValue) {
        if (currentModeValue == 4 || currentModeValue == 5 || mCurrent3DModeValue == 16) {
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {

                @Override
                public void run() {
                    showPortraitFocusView();
                }
            });
        } else if (portraitFocusView != null && portraitFocusView.getVisibility() == View.VISIBLE) {
            setPortraitFocus(false);
            portraitFocusView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the name label on the main thread. Showing needs the scroll bar, the name
     * table and a current value found in mValues' text, and takes the name from mNames at
     * mCurrent3DModeValue. Hiding happens always with bokeh shape support, and otherwise only at
     * the first value, so the name of a chosen effect stays visible after the bar closes.
     */
    private void setTextViewDrawable(final boolean show) {
        if (mFairLightText == null) {
            mFairLightText = ((Activity) context).findViewById(R.id.fair_light_tips);
        }

        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (show) {
                    if (mFairLightText == null) {
                        return;
                    }

                    if (mFairLightText.getVisibility() != View.VISIBLE) {
                        if (mFairLightScrollBar != null && mNames != null
                                && Arrays.toString(mValues).contains(mFairLightScrollBar.getCurrentValue())) {
                            mFairLightText.setVisibility(View.VISIBLE);
                            mFairLightText.setText(mNames[mCurrent3DModeValue]);
                        }
                        if (mFairLightText instanceof Moveable.Refresher) {
                            ((Moveable.Refresher) mFairLightText).refresh();
                        }
                    }
                } else {
                    if (mFairLightText == null) {
                        return;
                    }

                    if (mFairLightText.getVisibility() == View.VISIBLE) {
                        if (mIsVideoBokehShapeSupported || (mFairLightScrollBar != null &&
                                mFairLightScrollBar.getCurrentValue().equals(mValues[0]))) {
                            mFairLightText.setVisibility(View.GONE);
                            if (mFairLightText instanceof Moveable.Refresher) {
                                ((Moveable.Refresher) mFairLightText).refresh();
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * On the main thread, sets the label text to the name of the option whose value matches; an
     * unknown value leaves the text unchanged. Tips are cleared when the first option is chosen
     * and no bokeh shape is active. A null value or an empty option list makes it return at once.
     */
    private void updateShowingName(final String value) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (value == null || CollectionUtil.isEmptyCollection(mOptions)) {
                    return;
                }

                if (mFairLightText == null) {
                    mFairLightText = ((Activity) context).findViewById(R.id.fair_light_tips);
                }

                if (value.equals(mOptions.get(0).value) && mCurrentVideoBokehshapModeValue == 0) {
                    hideTips();
                }
                for (FairLightOption option : mOptions) {
                    if (mFairLightText != null && value.equals(option.value) && option.name != null) {
                        Log.d(TAG, "updateShowingName: " + option.name);
                        mFairLightText.setText(option.name);
                    }
                }
            }
        });
    }

    /**
     * Does nothing before the toggle exists. On the main thread it moves the label's parent back
     * to translation 0, refreshes the name, sets the plain toggle icon, and shows the label in
     * white only for levels other than the first. The parent is cast to RelativeLayout, so the
     * layout must keep that parent type.
     */
    private void showFairLightUI() {
        if (mScrollBarToggle == null) {
            return;
        }

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mFairLightText == null) {
                    mFairLightText = ((Activity) context).findViewById(R.id.fair_light_tips);
                }

                if (mFairLightScrollBar == null || mFairLightText == null) {
                    return;
                }
                if (((RelativeLayout) mFairLightText.getParent()).getTranslationY() != 0) {
                    ((RelativeLayout) mFairLightText.getParent()).setTranslationY(0);
                }

                updateShowingName(mFairLightScrollBar.getCurrentValue());
                mScrollBarToggle.setIcon(pluginContext.getDrawable(R.drawable.ic_portrait_light_effect));
                if (mFairLightScrollBar.getCurrentValue().equals(mValues[0])) {
                    // hide the name for the default value
                    mFairLightText.setVisibility(View.GONE);
                } else {
                    mFairLightText.setVisibility(View.VISIBLE);
                    mFairLightText.setTextColor(pluginContext.getColor(R.color.white_button_text_color));

                }
                // Views that implement Moveable.Refresher are asked to refresh after their
                // visibility changes.
                if (mFairLightText instanceof Moveable.Refresher) {
                    ((Moveable.Refresher) mFairLightText).refresh();
                }
            }
        });
    }

    /**
     * Looks up the label on the calling thread but hides it on the main thread; a missing label is
     * ignored.
     */
    private void hideFairlightUI() {
        if (mFairLightText == null) {
            mFairLightText = ((Activity) context).findViewById(R.id.fair_light_tips);
        }

        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (mFairLightText != null) {
                    mFairLightText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Focuses or unfocuses the circle on the main thread; ignored when the view is missing or not
     * visible, so calls made before showPortraitFocusView have no effect.
     */
    private void setPortraitFocus(final boolean onFocus) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (portraitFocusView == null || portraitFocusView.getVisibility() != View.VISIBLE) {
                    return;
                }

                if (onFocus) {
                    portraitFocusView.focus();
                } else {
                    portraitFocusView.unfocus();
                }
            }
        });
    }

    /**
     * Switches the toggle icon between active and inactive, and without bokeh shape support also
     * the label colour. It skips when there is no toggle, when the state already matches
     * mIsActive, or while the toggle has not finished setting its first icon. mIsActive is only
     * updated later, inside the task that setIconDrawable posts.
     */
    private void setViewsDrawable(final boolean isActive) {
        if (mScrollBarToggle == null) {
            return;
        }
        if (mIsActive == isActive) {
            return;
        }
        if (!mScrollBarToggle.isInitSetIconCompleted()) {
            return;
        }

        Log.d(TAG, "setIconDrawable: isActive= " + isActive);
        if (mFairLightText == null) {
            mFairLightText = ((Activity) context).findViewById(R.id.fair_light_tips);
        }
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setIconDrawable(isActive);
                if (mIsVideoBokehShapeSupported) {
                    return;
                }
                if (isActive) {
                    mFairLightText.setTextColor(pluginContext.getColor(R.color.product_theme_color));
                } else {
                    mFairLightText.setTextColor(pluginContext.getColor(R.color.white_button_text_color));
                }
            }
        });
    }

    /**
     * Sets the active or plain icon and records the new state in mIsActive; both happen together
     * on the main thread, and neither happens when there is no toggle.
     */
    private void setIconDrawable(final boolean isActive) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (mScrollBarToggle != null) {
                    if (isActive) {
                        mScrollBarToggle.setIcon(pluginContext.getDrawable(R.drawable.ic_portrait_light_effect_active));
                    } else {
                        mScrollBarToggle.setIcon(pluginContext.getDrawable(R.drawable.ic_portrait_light_effect));
                    }
                    mIsActive = isActive;
                }
            }
        });
    }

    /**
     * Changes only the alpha, so the view stays VISIBLE and setPortraitFocus keeps acting on it
     * even when it is fully transparent.
     */
    private void setPortraitFocusViewAlpha(final float alpha) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (portraitFocusView != null) {
                    portraitFocusView.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * Moves the label's parent down by the toggle holder height plus the item bottom margin while
     * the scroll bar is unfolded, and back to 0 when folded; for example, 56 px and 8 px give a
     * shift of 64 px. Skipped entirely with bokeh shape support.
     */
    private void translationFairLightNameText(final boolean need) {
        if (mIsVideoBokehShapeSupported) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (mFairLightText == null || mFairLightText.getParent() == null) {
                    return;
                }
                if (need) {
                    int tranY = AppUtil.getDimensionPixelSize(R.dimen.effect_bar_toggle_holder_height)
                            + AppUtil.getDimensionPixelSize(R.dimen.effect_bar_item_margin_bottom);
                    ((RelativeLayout) mFairLightText.getParent()).setTranslationY(tranY);
                } else {
                    ((RelativeLayout) mFairLightText.getParent()).setTranslationY(0);
                }
            }
        });
    }

    /**
     * Registered in init. Fold and unfold actions carrying FAIR_PORTRAIT_MODE move the label;
     * bokeh shape actions with a Byte extra store the value, update structured light when
     * supported, and clear tips when the light level is at the first value and the shape is 0.
     */
    private UserActionService.ActionCallback scrollBarOnActionCallback =
        new UserActionService.ActionCallback() {
            @Override
            public void onAction(UserActionService.UserAction userAction, Object extras) {
                if (UserActionService.UserAction.ACTION_UNFOLD_SCROLL_BAR == userAction
                    && extras != null && extras instanceof String) {
                    if (FAIR_PORTRAIT_MODE.equals(extras)) {
                        translationFairLightNameText(true);
                    }
                } else if (UserActionService.UserAction.ACTION_FOLD_SCROLL_BAR == userAction
                    && extras != null && extras instanceof String) {
                    if (FAIR_PORTRAIT_MODE.equals(extras)) {
                        translationFairLightNameText(false);
                    }
                } else if (UserActionService.UserAction.ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE == userAction
                        && extras != null && extras instanceof Byte) {
                    mCurrentVideoBokehshapModeValue = (Byte) extras;
                    if (checkStructuredLightSupport()) {
                        updateStructuredLightMode(mCurrent3DModeValue, mCurrentVideoBokehshapModeValue);
                    }
                    if (mFairLightScrollBar != null && mValues[0].equals(mFairLightScrollBar.getCurrentValue())
                            && mCurrentVideoBokehshapModeValue == 0) {
                        hideTips();
                    }
                    if (mFairLightScrollBar != null) {
                        Log.i(TAG, "ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE extras = " + extras + ";   mCurrent3DModeValue"
                                + mCurrent3DModeValue + ";   getCurrentValue= "
                                + mFairLightScrollBar.getCurrentValue());
                    }
                }
            }
        };

    /**
     * Hides the tip text and resets mCurrentTipType to -1, so the next failing check shows its tip
     * again.
     */
    public void hideTips() {
        mTipService.hideTipText();
        mCurrentTipType = -1;
    }

    /**
     * "RegisterFace" makes the focus circle fully transparent and "None" restores full opacity;
     * other commands are ignored. Registered in attach and removed in detach.
     */
    private BeautyMeCommandService.BeautyMeCommandCallback beautyMeCommandCallback =
            new BeautyMeCommandService.BeautyMeCommandCallback() {
                @Override
                public void onBeautyMeCommandChanged(String beautyMeCommand) {
                    Log.i("TAG", "onBeautyMeCommandChanged command = " + beautyMeCommand);
                    if ("RegisterFace".equals(beautyMeCommand)) {
                        setPortraitFocusViewAlpha(0.0f);
                    } else if ("None".equals(beautyMeCommand)) {
                        setPortraitFocusViewAlpha(1.0f);
                    }
                }
            };

    /**
     * Bus handler, active between attach and detach; stores the preview's top margin for
     * getFaceCenterPoint and ignores null events.
     */
    @Subscribe
    public void onPreviewLayoutSizeChanged(GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        if (event == null) {
            return;
        }

        mPreviewMarginTop = event.getPreviewMarginTop();
    }

}
