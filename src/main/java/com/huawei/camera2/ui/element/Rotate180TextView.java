/*
 * Text view that turns between 0 and 180 degrees as the device orientation changes, and sets its
 * maximum width and padding from the stored orientation and the preview's aspect. While the view
 * is attached, two inner listeners sit on the event bus and a UI type callback is registered. The
 * orientation listener writes orientationValue and the view rotation. The preview size listener
 * writes isFullResolution. Both post setOffset to the main thread, and setOffset combines those
 * fields with the offsets taken from XML or from setPaddingOffset. An optional Rotatable is also
 * given a 0 or 180 value after each orientation change.
 */
package com.huawei.camera2.ui.element;

import com.huawei.camera.R;
import res.AfFrameState;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shortcut.AltProductUtil;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class Rotate180TextView extends AntiColorTextView implements VisibleConflictable {
    private static final String TAG = "Rotate180TextView";
    /**
     * True when the last preview has a height-to-width ratio under 0.75; only then does setOffset
     * add the landscape padding.
     */
    private boolean isFullResolution;
    /**
     * Guards against registering the listeners twice if onAttachedToWindow runs again before a
     * detach.
     */
    private boolean isHasRegister = false;
    private boolean isNeedOffsetTextView;
    private boolean isRotateEnabled = true;
    private int offsetInLand;
    private int offsetInPort;
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();
    /**
     * Last accepted orientation in degrees; setOffset acts only on 0, 90, 180 or 270.
     */
    private int orientationValue;
    private PreviewSizeChangeListener previewSizeChangeListener = new PreviewSizeChangeListener();
    private Rotatable rotatable;
    private OnUiTypeChangedCallback uiTypeChangedCallback = (type, isAnchorUi) -> onUiTypeChanged(type, isAnchorUi);
    private VisibleConflictable visibleConflictableImpl = new VisibleConflictableImpl(this);

    public Rotate180TextView(Context context) {
        super(context);
    }

    /**
     * Handles a ui type change of the text view.
     */
    public void onUiTypeChanged(UiType type, boolean isAnchorUi) {
        // Only the full anchor layout resets the text to upright; any other type leaves the
        // current rotation as it is.
        if (type == UiType.TAH_FULL && isAnchorUi) {
            setRotation(0.0f);
        }
    }

    public Rotate180TextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Rotate180TextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public Rotate180TextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs) {
        // Indices 0, 1 and 2 of the styled array give the offset flag, the landscape offset and
        // the portrait offset. Unset attributes fall back to false and 0, and a false flag makes
        // setOffset do nothing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AfFrameState.portraitFocusView);
        this.offsetInLand = typedArray.getInteger(1, 0);
        this.offsetInPort = typedArray.getInteger(2, 0);
        this.isNeedOffsetTextView = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    private void setOffset() {
        Log.debug(TAG, "Preview size changed, and the tip text view may be modified.");
        // With the flag off, width and padding are left untouched.
        if (this.isNeedOffsetTextView) {
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder().append("Tip text view will be set maxwith and padding, the orientationValue="), this.orientationValue, TAG);
            int orientation = this.orientationValue;
            // Orientations 0 and 180 share the portrait width and clear the padding. Orientations
            // 90 and 270 use the shared dimension as the width and pad the right or the left side
            // by offsetInLand, but only for a full-resolution preview. For example, at 270 with
            // isFullResolution true and offsetInLand 40, the left padding becomes 40.
            if (orientation == 0) {
                setMaxWidth(this.offsetInPort);
                setPadding(0, 0, 0, 0);
            } else if (orientation != 90) {
                if (orientation != 180) {
                    if (orientation != 270) {
                        // Any value outside the four right angles leaves the view unchanged.
                        return;
                    }
                    setMaxWidth(AppUtil.getDimensionPixelSize(R.dimen.preview_pading_top_tip_duration));
                    setPadding(this.isFullResolution ? this.offsetInLand : 0, 0, 0, 0);
                    return;
                }
                setMaxWidth(this.offsetInPort);
                setPadding(0, 0, 0, 0);
            } else {
                setMaxWidth(AppUtil.getDimensionPixelSize(R.dimen.preview_pading_top_tip_duration));
                setPadding(0, 0, this.isFullResolution ? this.offsetInLand : 0, 0);
            }
        }
    }

    public void enableRotate(boolean enable) {
        this.isRotateEnabled = enable;
    }

    @Override // android.view.View
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens once per attach. The subscriptions are sticky, so the latest
        // orientation and preview size events can arrive as soon as they are registered.
        if (!this.isHasRegister) {
            busRegister(this.orientationChangeListener);
            busRegister(this.previewSizeChangeListener);
            this.isHasRegister = true;
            // The UI service may be absent for this context; in that case only the bus listeners
            // are added.
            UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
            if (uiService != null) {
                uiService.addUiTypeCallback(this.uiTypeChangedCallback);
            }
        }
    }

    @Override // android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        busUnregister(this.orientationChangeListener);
        busUnregister(this.previewSizeChangeListener);
        // Clearing the flag lets the next attach register again.
        this.isHasRegister = false;
        UiServiceInterface uiService = ActivityUtil.getUiService(getContext());
        if (uiService != null) {
            uiService.removeUiTypeCallback(this.uiTypeChangedCallback);
        }
    }

    public void setPaddingOffset(int offsetLand, int offsetPort, boolean isOffset) {
        this.offsetInLand = offsetLand;
        this.offsetInPort = offsetPort;
        this.isNeedOffsetTextView = isOffset;
        // Reapplied at once so the new values take effect without waiting for the next event.
        setOffset();
    }

    public void setRotatableListener(Rotatable rotatable2) {
        this.rotatable = rotatable2;
        // The new listener gets the stored orientation straight away, without animation, and
        // updateRotation updates it after later changes. The argument is dereferenced, so it must
        // not be null.
        rotatable2.setOrientation(this.orientationValue, false);
    }

    @Override // com.huawei.camera2.ui.element.VisibleConflictable
    public boolean setVisible(boolean visible, int tag) {
        return this.visibleConflictableImpl.setVisible(visible, tag);
    }

    public class OrientationChangeListener {
        /**
         * Applies the stored orientation to the text's width and padding; the entry of
         * SwitchRunnable.
         *
         * @param view the text view
         */
        static void applyOrientation(Rotate180TextView view) {
            view.setOffset();
        }

        /**
         * Maps the stored orientation to 0 or 180. When folded, only 0 stays 0; when unfolded,
         * only 180 gives 180. For example, 90 gives 180 when folded and 0 when unfolded.
         */
        private void updateRotation() {
            boolean isAltaFolded = AltProductUtil.isAltaFolded();
            int orientation = Rotate180TextView.this.orientationValue;
            // Only 0 or 180 degrees are passed on to the listener
            Rotate180TextView.this.rotatable.setOrientation((isAltaFolded ? orientation == 0 : orientation != 180) ? 0 : 180, false);
        }

        @Subscribe(sticky = true)
        public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            // -1 marks an unknown orientation and is ignored, as is every event while rotation is
            // disabled.
            if (Rotate180TextView.this.isRotateEnabled && event.getOrientationChanged() != -1) {
                Rotate180TextView.this.orientationValue = event.getOrientationChanged();
                // The view's current rotation, truncated to int, is the comparison base. This
                // class only ever sets it to 0 or 180, so an event of 90 or 270 is always treated
                // as a change.
                int orientationBefore = (int) Rotate180TextView.this.getRotation();
                // Width and padding are recomputed for every accepted event, even when the
                // rotation stays the same.
                HandlerThreadUtil.runOnMainThread(() -> Rotate180TextView.this.setOffset());
                if (Rotate180TextView.this.orientationValue != orientationBefore) {
                    float rotation = 0.0f;
                    if (AltProductUtil.isAltaFolded()) {
                        // When folded, every non-zero orientation is stored as 180, and the view
                        // turns to match.
                        Rotate180TextView.this.orientationValue = Rotate180TextView.this.orientationValue == 0 ? Rotate180TextView.this.orientationValue : 180;
                        Rotate180TextView rotateTextView = Rotate180TextView.this;
                        rotation = (float) rotateTextView.orientationValue;
                        rotateTextView.setRotation(rotation);
                    } else {
                        Rotate180TextView rotateTextView2 = Rotate180TextView.this;
                        // Unfolded, only an exact 180 turns the text; 90 and 270 keep it at 0.
                        if (rotateTextView2.orientationValue == 180) {
                            rotation = (float) Rotate180TextView.this.orientationValue;
                        }
                        rotateTextView2.setRotation(rotation);
                    }
                    // The Rotatable is updated only if one was set through setRotatableListener.
                    if (Rotate180TextView.this.rotatable != null) {
                        HandlerThreadUtil.runOnMainThread(() -> updateRotation());
                    }
                }
            }
        }
    }

    public class PreviewSizeChangeListener {
        @Subscribe(sticky = true)
        public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
            Size previewSize = event.getSize();
            // Height over width: a 1920x1080 size gives 1080/1920 = 0.5625 and counts as full
            // resolution, while 1440x1080 gives exactly 0.75 and does not.
            double ratio = (double) ((float) previewSize.getHeight()) / ((double) ((float) previewSize.getWidth()));
            Rotate180TextView rotate180TextView = Rotate180TextView.this;
            boolean fullResolution = true;
            if (ratio >= 0.75d) {
                fullResolution = false;
            }
            rotate180TextView.isFullResolution = fullResolution;
            // The flag is written on the event's thread, while setOffset runs on the main thread.
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public final void run() {
                    Rotate180TextView.this.setOffset();
                }
            });
        }
    }
}
