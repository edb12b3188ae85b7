/*
 * Draws a stroked rectangle over the camera preview for each detected face, coloured by that
 * face's focus state, and reports which face a touch point falls in. Face arrays from
 * onFaceDetection are posted to the UI thread. They are accepted only while the view is visible
 * and FaceIndicatorShowParameter allows showing, and then a redraw is scheduled with at most one
 * delayed message pending. onDraw builds the mapping from the coordinate calculator's matrix plus
 * the current orientation and keeps it in mMatrix, which isOnFace and mapRect reuse afterwards.
 * Capture start hides and clears the boxes, capture stop or finish shows the view again, and some
 * parameter changes clear it.
 */
package com.huawei.camera.ui.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.CoordinateCalculator;
import com.huawei.camera.model.parameter.Face;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.FaceIndicatorShowParameter;
import com.huawei.camera.ui.element.Rotatable;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.CollectionUtil;

/**
 * This class shows the face indicator when face detect. Its features including:
 * <ul>
 * <li>Show the style like a rectangle frame.</li>
 * <li>Set the indicator around the face in the preview.</li>
 * </ul>
 */
public class FaceIndicator extends View implements CaptureEventListener, Rotatable, UiElement {
    private static final String TAG = "CAMERA3_" + FaceIndicator.class.getSimpleName();

    /**
     * Colour for faces that are neither focusing nor focused.
     */
    private final int mColor;
    private final int mFocusingColor;
    private final int mFocusedColor;
    /**
     * Orientation in degrees; onDraw rotates the canvas by its negative.
     */
    private int mOrientation;
    private CameraContext mCameraContext = null;
    private Paint mPaint;
    /**
     * Rebuilt on each onDraw that has faces. Between draws it holds the last mapping, and before
     * the first such draw it is the identity.
     */
    private Matrix mMatrix;
    /**
     * Only stops redraws from being scheduled; new faces are still stored.
     */
    private boolean mPause;

    /**
     * Fetched on first use in getMatrix2Ui and then kept.
     */
    private CoordinateCalculator mCoordinateCalculator = null;

    /**
     * The constructor of FaceIndicator.
     * @param context the context what the indicator belongs to
     * @param attr the attributes of XML which for this type View
     */
    public FaceIndicator(Context context, AttributeSet attr) {
        super(context, attr);
        // The context must be a CameraActivity, and its camera context must implement
        // CameraListener, or these casts throw.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        Resources res = getResources();
        mColor = res.getColor(R.color.default_focus_indicator);
        mFocusingColor = res.getColor(R.color.default_focusing_indicator);
        mFocusedColor = res.getColor(R.color.default_focused_indicator);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(res.getDimension(R.dimen.focus_indicator_stroke_width));
        mMatrix = new Matrix();
        ((CameraListener)mCameraContext).addCaptureEventListener(this);
    }

    /**
     * Latest face array. Null means nothing is drawn, and each detection replaces it instead of
     * merging.
     */
    private Face[] mFaces;

    private static final int UPDATE_FACES = 1;
    /**
     * UPDATE_FACES only triggers a redraw; the faces themselves are read from mFaces at draw time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_FACES:
                    invalidate();
                    break;
            }
        }
    };

    private void updateFaces() {
        if (!mPause && mFaces != null) {
            if (!mHandler.hasMessages(UPDATE_FACES)) {
                // Throttles redraws: a new message is sent only when none is pending. Detections
                // at 0, 30 and 60 ms therefore give one redraw at about 100 ms, which shows the
                // array from 60 ms.
                mHandler.sendEmptyMessageDelayed(UPDATE_FACES, 100);
            }
        }
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        mOrientation = orientation;
        invalidate();
    }

    /**
     * Clear the current indicator.
     */
    public void clear() {
        // Posting keeps the reset on the UI thread; _clear itself runs at once.
        post(new Runnable() {
            @Override
            public void run() {
                _clear();
            }
        });
    }

    private void _clear() {
        // Removes any pending redraw so that a stale update cannot follow the clear.
        mHandler.removeMessages(UPDATE_FACES);
        mFaces = null;
        invalidate();
    }

    /**
     * Pause updating the face boxes.
     */
    public void pause() {
        // Does not remove an already queued redraw.
        mPause = true;
    }

    public void resume() {
        mPause = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFaces != null && mFaces.length > 0) {
            // Reset from the calculator on each draw, so the orientation rotation is never added
            // twice.
            mMatrix.set(getMatrix2Ui());
            canvas.save();
            canvas.rotate(-mOrientation);
            // The canvas turns by minus the orientation and the matrix by plus it. For multiples
            // of 90, for example 90, the two cancel, so each box lands on its face's UI position.
            mMatrix.postRotate(mOrientation);
            for (Face face : mFaces) {
                // Focusing is checked first, so a face that reports both states uses the focusing
                // colour.
                if (face.isFocusing()) {
                    mPaint.setColor(mFocusingColor);
                } else if (face.isFocused()) {
                    mPaint.setColor(mFocusedColor);
                } else {
                    mPaint.setColor(mColor);
                }
                // Maps a copy so that face.rect is left unchanged.
                RectF rect = new RectF(face.rect);
                mapRect(rect);
                canvas.drawRect(rect, mPaint);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    public void onCapturePrepare() {
    }

    private Matrix getMatrix2Ui() {
        if (null == mCoordinateCalculator) {
            mCoordinateCalculator = mCameraContext.getParameter(CoordinateCalculator.class);
        }
        return mCoordinateCalculator.getMatrix2Ui();
    }

    @Override
    public void onCaptureCanceled() {
    }

    public void showIndicator() {
        post(new Runnable() {
            @Override
            public void run() {
                // Only makes the view visible; stored faces are kept.
                setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideIndicator() {
        post(new Runnable() {
            @Override
            public void run() {
                // Clears before hiding, so stale boxes cannot reappear when the view is shown
                // again.
                _clear();
                setVisibility(View.GONE);
            }
        });
    }

    public void onFaceDetection(final Face[] faces) {
        post(new Runnable() {
            public void run() {
                _onFaceDetection(faces);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name; the assignment below writes the field
     * through this.
     */
    private void _onFaceDetection(Face[] mFaces) {
        // Detections that arrive while the view is hidden, or without a camera context, are
        // dropped.
        if (getVisibility() != View.VISIBLE || mCameraContext == null) {
            return;
        }
        FaceIndicatorShowParameter p = mCameraContext.getParameter(FaceIndicatorShowParameter.class);
        if (p == null || !p.needShow()) {
            return;
        }
        // Stored even while paused; pause only skips the scheduled redraw.
        this.mFaces = mFaces;
        updateFaces();
    }

    /**
     * Judge whether the touch point in the face.
     * @param x the x-coordinate of the touch point
     * @param y the y-coordinate of the touch point
     * @return the id of the face containing the touch point, or -1 if none
     */
    public int isOnFace(int x, int y) {
        int res = -1;
        // The field is read once, so the loop works on a single array even if mFaces is replaced
        // meanwhile.
        Face[] faces = mFaces;
        if (!CollectionUtil.isEmptyCollection(faces)) {
            for (Face face : faces) {
                RectF rectF = new RectF();
                rectF.set(face.rect);
                mapRect(rectF);
                // Checks against the mapping that onDraw last stored in mMatrix. The first
                // matching face in array order wins, and -1 is returned when there are no faces or
                // none match.
                if (rectF.contains(x, y)) {
                    res = face.id;
                    break;
                }
            }
        }
        return res;
    }

    public void mapRect(RectF rect) {
        // Changes the rectangle in place.
        mMatrix.mapRect(rect);
    }

    @Override
    public void onShow() {
        // Clears before showing, so boxes from an earlier session are not drawn.
        _clear();
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        // Hides through the activity with INVISIBLE, while hideIndicator uses GONE.
        _clear();
        ((CameraActivity) getContext()).setVisibility(this, View.INVISIBLE);
    }

    @Override
    public void onParameterChanged(Parameter oldValue, boolean isFromSetting) {
        // A camera switch makes the stored faces meaningless, so they are cleared.
        if (oldValue instanceof CameraIdParameter) {
            clear();
        }
        // Clears only when the reported FaceIndicatorShowParameter returns false from needShow().
        if (oldValue instanceof FaceIndicatorShowParameter && !((FaceIndicatorShowParameter) oldValue).needShow()) {
            clear();
        }
    }

    @Override
    public void onFakeDataReport(int showViewId, int hiddenViewId) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.camera.model.camera.CaptureEventListener#onCaptureStateChanged(com.huawei.camera
     * .model.capture.CaptureState)
     */
    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // do nothing
    }

    @Override
    public void onCaptureStart() {
        // Boxes are cleared and hidden for the whole capture.
        hideIndicator();
    }

    @Override
    public void onCaptureStop() {
        // Shows the view again; boxes return on the next accepted detection.
        showIndicator();
    }

    @Override
    public void onCaptureFinished() {
        showIndicator();
    }
}
