/*
 * Draws a level guide over the preview centre. It shows a circle, a solid line through it at
 * mAngle, solid reference segments on the horizontal or vertical axis outside the circle, and
 * dashed tilted extensions when the tilt is not level. init() subscribes to
 * ScreenOrientationParameter and release() unsubscribes. onOrientationChanged() sets mAngle and
 * redraws. Drawing happens only when MelbeLorParameter is exactly "on" and UiDisplayEventParameter
 * is not 1. Geometry comes from the preview layout size in CameraScreenNailParameter, not from
 * this view's size.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.DesignAssistantInterface;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.MelbeLorParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.MathUtil;
import com.huawei.camera.util.Util;

/**
 * To display horizon level when take photos.
 */
public class MelbeLorView extends ImageView
        implements DesignAssistantInterface, ScreenOrientationParameter.OrientationChangedListener {

    private static final String TAG = "CAMERA3_" + MelbeLorView.class.getSimpleName();

    private Context mContext;
    private CameraContext mCameraContext;
    private MelbeLorParameter mMelbeLorParameter;
    private ScreenOrientationParameter mScreenOrientationParameter;

    // Angle of the level line in degrees, the negated screen orientation
    private int mAngle;

    /**
     * Circle radius in pixels, read from resources in init().
     */
    private int mRadius;
    /**
     * Extra distance beyond the radius where the inner line ends and the dashed lines begin.
     */
    private int mDashedLineSpace;

    /**
     * Public Constructor.
     *
     * @param context the context.
     * @param attrs the attributes.
     */
    public MelbeLorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCameraContext = ((CameraActivity) context).getCameraContext();
        mScreenOrientationParameter = mCameraContext.getParameter(ScreenOrientationParameter.class);
        mMelbeLorParameter = mCameraContext.getParameter(MelbeLorParameter.class);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void init() {
        if (null != mScreenOrientationParameter) {
            mScreenOrientationParameter.setOrientationChangedListener(this);
        }

        mRadius = AppUtil.getDimensionPixelSize(R.dimen.design_assistant_horizon_radius);
        mDashedLineSpace =
                AppUtil.getDimensionPixelSize(R.dimen.design_assistant_horizon_dashed_line_space);
    }

    @Override
    public void release() {
        if (null != mScreenOrientationParameter) {
            mScreenOrientationParameter.setOrientationChangedListener(null);
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean needPreview) {
        if (parameter instanceof MelbeLorParameter) {
            invalidate();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        mAngle = -orientation;
        // Redraws are skipped only for "off". needDraw() also requires exactly "on".
        if (!"off".equals(mMelbeLorParameter.get())) {
            // For example, orientation 88 gives mAngle -88 and abs(-88 % 90) = 88 > 87, so it
            // counts as level and is snapped.
            if (isHorizontal()) {
                // snap to the nearest multiple of 90 degrees
                mAngle = MathUtil.roundFloatToInt(mAngle / 90.0f) * 90;
            }

            invalidate();
        }
    }

    /**
     * Later draws paint over earlier ones, so the circle and inner line sit on top of the
     * reference and dashed lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needDraw()) {

            drawRealLineOutOfCircle(canvas);

            drawDashedLine(canvas);

            drawCircle(canvas);

            drawRealLineInCircle(canvas);
        }
    }

    /**
     * Check need to draw Horizon Level.
     *
     * @return true means need draw Horizon Level.
     */
    private boolean needDraw() {
        if (!"on".equals(mMelbeLorParameter.get())) {
            return false;
        }

        Integer state = (mCameraContext.getParameter(UiDisplayEventParameter.class)).get();
        // State 1 suppresses the whole guide.
        if (1 == state) {
            return false;
        }
        return true;
    }

    private void drawRealLineOutOfCircle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // When level, the guide uses the line colour resource at full alpha. Otherwise it is white
        // at alpha 128.
        paint.setColor(isHorizontal() ? AppUtil.getColor(R.color.design_assistant_line_color)
                : Color.WHITE);
        paint.setStrokeWidth(Util.dpToPixel(1.0f, mContext));
        paint.setAlpha(isHorizontal() ? 255
                : 128);

        CameraScreenNailParameter parameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        int height = parameter.getPreviewLayoutHeight();
        int width = parameter.getPreviewLayoutWidth();

        Point points1 = new Point();
        Point points2 = new Point();
        Point points3 = new Point();
        Point points4 = new Point();

        // For a 1080 x 1440 preview with radius 100, the horizontal case draws (0,720)-(440,720)
        // and (640,720)-(1080,720), leaving a gap across the circle.
        if (isReferenceLineHorizontal()) {
            points1.x = 0;
            points1.y = height / 2;
            points2.x = width / 2 - mRadius;
            points2.y = height / 2;

            points3.x = width / 2 + mRadius;
            points3.y = height / 2;
            points4.x = width;
            points4.y = height / 2;
        } else {
            points1.x = width / 2;
            points1.y = 0;
            points2.x = width / 2;
            points2.y = height / 2 - mRadius;

            points3.x = width / 2;
            points3.y = height / 2 + mRadius;
            points4.x = width / 2;
            points4.y = height;
        }

        canvas.drawLine(points1.x, points1.y, points2.x, points2.y, paint);
        canvas.drawLine(points3.x, points3.y, points4.x, points4.y, paint);
    }

    private void drawDashedLine(Canvas canvas) {
        // Dashed extensions are drawn only when tilted, with dashes and gaps of 12 pixels each.
        if (!isHorizontal()) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(Util.dpToPixel(1.0f, mContext));
            paint.setPathEffect(
                    new DashPathEffect(new float[] { 12, 12, 12, 12 }, 1));

            CameraScreenNailParameter parameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
            int height = parameter.getPreviewLayoutHeight();
            int width = parameter.getPreviewLayoutWidth();

            Point points1 = new Point();
            Point points2 = new Point();
            Point points3 = new Point();
            Point points4 = new Point();

            // Each dashed line starts at radius plus spacing from the centre and extends by half
            // the preview diagonal minus the radius, which carries it past the edges at any angle.
            // For mAngle -30 on 1080 x 1440 with radius 100 and spacing 20, points1 is (437,780),
            // and the extension is 900 - 100 = 800, giving points2 at (-255,1180).
            points1.x = width / 2 - (int) ((mRadius + mDashedLineSpace) * Math.cos(
                    mAngle * Math.PI / 180));
            points1.y = height / 2 - (int) ((mRadius + mDashedLineSpace) * Math.sin(
                    mAngle * Math.PI / 180));

            points2.x = (int) (points1.x - (
                    Math.hypot(width, height) / 2.0 - mRadius) * Math.cos(
                    mAngle * Math.PI / 180));
            points2.y = (int) (points1.y - (
                    Math.hypot(width, height) / 2.0 - mRadius) * Math.sin(
                    mAngle * Math.PI / 180));

            points3.x = width / 2 + (int) ((mRadius + mDashedLineSpace) * Math.cos(
                    mAngle * Math.PI / 180));
            points3.y = height / 2 + (int) ((mRadius + mDashedLineSpace) * Math.sin(
                    mAngle * Math.PI / 180));

            points4.x = (int) (points3.x + (
                    Math.hypot(width, height) / 2.0 - mRadius) * Math.cos(
                    mAngle * Math.PI / 180));
            points4.y = (int) (points3.y + (
                    Math.hypot(width, height) / 2.0 - mRadius) * Math.sin(
                    mAngle * Math.PI / 180));

            canvas.drawLine(points1.x, points1.y, points2.x, points2.y, paint);
            canvas.drawLine(points3.x, points3.y, points4.x, points4.y, paint);
        }
    }

    private void drawCircle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(isHorizontal() ? AppUtil.getColor(R.color.design_assistant_line_color)
                : Color.WHITE);
        paint.setStrokeWidth(Util.dpToPixel(1.0f, mContext));

        CameraScreenNailParameter parameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        int height = parameter.getPreviewLayoutHeight();
        int width = parameter.getPreviewLayoutWidth();

        canvas.drawCircle(width / 2.0f, height / 2.0f, mRadius, paint);
    }

    private void drawRealLineInCircle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(isHorizontal() ? AppUtil.getColor(R.color.design_assistant_line_color)
                : Color.WHITE);
        paint.setStrokeWidth(Util.dpToPixel(1.0f, mContext));

        CameraScreenNailParameter parameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        int height = parameter.getPreviewLayoutHeight();
        int width = parameter.getPreviewLayoutWidth();

        Point points1 = new Point();
        Point points2 = new Point();

        // These end points use the same formula as the dashed starts, so the inner line meets the
        // dashed lines exactly.
        points1.x = width / 2 - (int) ((mRadius + mDashedLineSpace) * Math.cos(
                mAngle * Math.PI / 180));
        points1.y = height / 2 - (int) ((mRadius + mDashedLineSpace) * Math.sin(
                mAngle * Math.PI / 180));

        points2.x = width / 2 + (int) ((mRadius + mDashedLineSpace) * Math.cos(
                mAngle * Math.PI / 180));
        points2.y = height / 2 + (int) ((mRadius + mDashedLineSpace) * Math.sin(
                mAngle * Math.PI / 180));

        canvas.drawLine(points1.x, points1.y, points2.x, points2.y, paint);
    }

    private boolean isHorizontal() {
        // Java's % keeps the dividend's sign, hence abs. A remainder of 0 to 2 or 88 to 89 counts
        // as level. For example, -178 % 90 = -88 gives true, while -45 gives false.
        return ((Math.abs(mAngle % 90) < 3
                || Math.abs(mAngle % 90) > 87));
    }

    private boolean isReferenceLineHorizontal() {
        // |mAngle| / 90 is rounded half up, and an even quotient means a horizontal reference. For
        // example, -30 gives 0 (horizontal), while -45 and -100 give 1 (vertical).
        int multiple = (int) (Math.abs(mAngle) / 90.0 + 0.5);
        return ((multiple % 2) == 0);
    }
}
