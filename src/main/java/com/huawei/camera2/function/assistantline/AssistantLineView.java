/*
 * Draws a camera composition overlay as an ImageView over the preview: grid lines rendered into a
 * bitmap the size of the preview, or a spiral drawable, chosen by the assistantLineFunction
 * string. The preview size arrives through sticky bus events (PreviewLayoutSizeChanged and
 * PortraitMovieEvent) and through onLayout. Each size change stores the width and height, then
 * calls updateView, which clears the old image and draws the new one. Portrait movie mode narrows
 * the view by a margin on each side and keeps the full width in oldPreviewLayoutWidth so it can be
 * restored. The clear and the draw are both queued on the main thread in that order.
 */
package com.huawei.camera2.function.assistantline;

import shared.util.log.helper.LogHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import org.greenrobot.eventbus.Subscribe;

public class AssistantLineView extends ImageView {
    private static final String TAG = LogHelper.createTag(AssistantLineView.class, LogHelper.createMessage("OSGI_NCAM_"));

    private static final int DEFAULT_LINE_WIDTH = 2;
    private static final int DEFAULT_COUNT = 3;
    /**
     * ARGB colour ints: half-transparent white for the lines and a fainter black for their shadow.
     */
    private static final int DEFAULT_COLOR = 0x80ffffff;
    private static final int SHADOW_COLOR = 0x40000000;
    private static final int SHADOW_RADIUS = 1;
    /**
     * Weight of the two outer bands against a middle weight of 1. Total weight is 3.32, so the
     * lines fall at 1.16/3.32 ≈ 34.9% and 2.16/3.32 ≈ 65.1% of each side.
     */
    private static final float PART_NOT_AVAERAGE_VALUE = 1.16F;

    private String assistantLineFunction = "off";

    /**
     * False until the first PreviewLayoutSizeChanged arrives; while it is false, onLayout does not
     * react to size changes.
     */
    private boolean initPreviewLayoutSize = false;
    private int previewLayoutWidth = 0;
    private int previewLayoutHeight = 0;
    /**
     * Full preview width and height, kept while previewLayoutWidth is narrowed by the portrait
     * movie margins.
     */
    private int oldPreviewLayoutWidth;
    private int oldPreviewLayoutHeight;
    /**
     * Non-zero only while portrait movie mode is on; size changes then go through
     * updatePortraitMovieView.
     */
    private int marginWidth;
    private Bus bus;
    private Bitmap bitmap;
    private Drawable leftRotateDrawable;
    private Context mContext;

    public AssistantLineView(@NonNull Context context, @NonNull Bus bus) {
        super(context);
        this.bus = bus;
        mContext = context;
        this.bus.register(this);
    }

    private void clearLinesAndImages(boolean isClearImage) {
        // Runs on the main thread; updateView queues its draw on the main thread behind it.
        HandlerThreadUtil.runOnMainThread(() -> {
            // After a clear the field still points at the recycled bitmap, so the isRecycled check
            // prevents recycling it a second time.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            setImageDrawable(null);
            setImageBitmap(null);
            if (isClearImage) {
                // Only release hides the view here; updateView passes false and sets visibility
                // itself for each value.
                setVisibility(View.INVISIBLE);
            }
        });
    }

    private void drawLeftCircle() {
        setImageDrawable(leftRotateDrawable);
    }

    private void drawLinesAccordingCount(boolean isEvenly) {
        int height = previewLayoutHeight;
        int width = previewLayoutWidth;
        // Sized to the current preview size; updateView returns early when either side is zero, so
        // zero sizes never get here.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DEFAULT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DEFAULT_LINE_WIDTH);
        paint.setShadowLayer(SHADOW_RADIUS, 0, 0, SHADOW_COLOR);
        Point start = new Point(), end = new Point();

        // The "golden" weights give wider outer bands; the even weights split each side into
        // thirds.
        float[] goldens = new float[]{PART_NOT_AVAERAGE_VALUE, 1, PART_NOT_AVAERAGE_VALUE};
        float[] nines = new float[]{1, 1, 1};
        float[] parts = goldens;
        if (isEvenly) {
            parts = nines;
        }

        // Runs for i = 1 and 2, giving two vertical and two horizontal lines, a 3x3 grid. Example
        // with width 1080 and even weights: x = 360, then 720. With golden weights: 1080*1.16/3.32
        // = 377.3, which becomes 377, and 1080*2.16/3.32 = 702.65, which becomes 702.
        for (int i = 1; i < DEFAULT_COUNT; i++) {
            // Draw vertical lines.
            float aloy = 0;
            // aloy is the sum of the first i weights, the share of the side that lies before line
            // i.
            for (int j = 0; j < i; j++) {
                aloy += parts[j];
            }
            // The int cast truncates rather than rounds.
            start.x = (int) (width * aloy / (parts[0] + parts[1] + parts[2]));
            start.y = 0;
            end.x = start.x;
            end.y = height;
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);

            // Draw horizontal lines.
            start.x = 0;
            // Uses the same weight sum as the vertical line, so rows and columns split in the same
            // proportions.
            start.y = (int) (height * aloy / (parts[0] + parts[1] + parts[2]));
            end.x = width;
            end.y = start.y;
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
        setImageBitmap(bitmap);
    }

    public void destroy() {
        // After this call the view stops receiving size and portrait movie events.
        bus.unregister(this);
    }

    private void drawNineGoldenPart() {
        drawLinesAccordingCount(false);
    }

    private void drawNinePart() {
        drawLinesAccordingCount(true);
    }

    private void drawRightCircle() {
        // Mirrors the left spiral horizontally to get the right one; updateView resets scaleX to 1
        // before every draw so the mirroring does not carry over.
        setScaleX(-1f);
        setImageDrawable(leftRotateDrawable);
    }

    protected boolean isInitPreviewLayoutSize() {
        return initPreviewLayoutSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // In wide sensor scenes, layout passes are ignored and the size comes only from the bus
        // events.
        if (isWideSensorScene()) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Uses the view's own laid-out size, and only after the first size event has set the flag.
        if ((previewLayoutHeight != height || previewLayoutWidth != width) && initPreviewLayoutSize) {
            updateViewWhenSizeChanged(width, height);
        }
    }

    /**
     * Portrait of movie mode
     */
    @Subscribe(sticky = true)
    public void onPortraitMovieModeSwitch(@NonNull GlobalChangeEvent.PortraitMovieEvent event) {
        if (event.isEnable()) {
            Log.info(TAG, LogHelper.createMessage("onPortraitMovieModeSwitch enable ").append(assistantLineFunction).toString());
            // The event size is stored as both the full and the current size;
            // updatePortraitMovieView then narrows the current width by the margin.
            marginWidth = event.getMarginWidth();
            oldPreviewLayoutHeight = event.getPreviewLayoutSize().getHeight();
            previewLayoutHeight = event.getPreviewLayoutSize().getHeight();
            oldPreviewLayoutWidth = event.getPreviewLayoutSize().getWidth();
            previewLayoutWidth = event.getPreviewLayoutSize().getWidth();
            Log.info(TAG, "onPortraitMovieModeSwitch -> updatePortraitMovieView");
            // Queued on the view so the layout params change runs on the UI thread.
            post(() -> updatePortraitMovieView());
        } else {
            LogHelper.logString(LogHelper.createMessage("onPortraitMovieModeSwitch disable "), assistantLineFunction, TAG);
            // Zero margin sends later size changes through a plain updateView instead of the
            // portrait narrowing.
            marginWidth = 0;
            post(() -> {
                ViewGroup.LayoutParams params = getLayoutParams();
                FrameLayout.LayoutParams layoutParams = null;
                if (params instanceof FrameLayout.LayoutParams) {
                    layoutParams = (FrameLayout.LayoutParams) params;
                }
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                }
                layoutParams.setMarginStart(0);
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                // Restores the full width and redraws here, because the layout change that follows
                // sees no size difference in onLayout.
                previewLayoutWidth = oldPreviewLayoutWidth;
                setLayoutParams(layoutParams);
                updateView();
            });
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        // Returns when the event is null; the size comes from event.getSize().
        if (event == null) {
            return;
        }
        int width = event.getSize().getWidth();
        int height = event.getSize().getHeight();
        // The first event always redraws, even at an unchanged size; later events redraw only when
        // the size differs.
        if (isNeedUpdateView(width, height)) {
            initPreviewLayoutSize = true;
            updateViewWhenSizeChanged(width, height);
        }
    }

    public void release() {
        clearLinesAndImages(true);
    }

    protected void setInitPreviewLayoutSize(boolean init) {
        initPreviewLayoutSize = init;
    }

    public void updateAssistantLineFunction(String function) {
        assistantLineFunction = function;
    }

    /**
     * Takes the given line function and redraws the lines for it.
     *
     * @param function the line function value, e.g. "nine_part" or "off"
     */
    public void updateView(String function) {
        updateAssistantLineFunction(function);
        updateView();
    }

    public void updatePortraitMovieView() {
        // Example: full width 1080 and margin 60 give a width of 960 starting 60 from the start
        // edge, centring the lines in the cropped area.
        previewLayoutWidth = oldPreviewLayoutWidth - marginWidth * 2;
        ViewGroup.LayoutParams params = getLayoutParams();
        FrameLayout.LayoutParams layoutParams = null;
        if (params instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) params;
        }
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        layoutParams.width = previewLayoutWidth;
        layoutParams.setMarginStart(marginWidth);
        setLayoutParams(layoutParams);
        updateView();
    }

    protected void updateView() {
        clearLinesAndImages(false);
        // Runs on the main thread after the clear, so the clear cannot remove what is drawn here.
        HandlerThreadUtil.runOnMainThread(() -> {
            // A zero width or height skips drawing, and createBitmap would reject a zero size. The
            // clear queued before this has already run, so the view is left empty.
            if (previewLayoutWidth * previewLayoutHeight == 0) {
                return;
            }
            setScaleX(1f);
            // Values with no case leave the image cleared and the visibility unchanged.
            switch (assistantLineFunction) {
                case "off":
                    setVisibility(View.GONE);
                    break;
                case "nine_golden_part":
                    setVisibility(View.VISIBLE);
                    drawNineGoldenPart();
                    break;
                case "left_circumgyratetion":
                    // Loaded once and shared by both spirals; the right spiral reuses it in
                    // mirrored form.
                    if (leftRotateDrawable == null) {
                        leftRotateDrawable = mContext.getResources().getDrawable(R.drawable.line_screw);
                    }
                    setVisibility(View.VISIBLE);
                    drawLeftCircle();
                    break;
                case "right_circumgyratetion":
                    if (leftRotateDrawable == null) {
                        leftRotateDrawable = mContext.getResources().getDrawable(R.drawable.line_screw);
                    }
                    setVisibility(View.VISIBLE);
                    drawRightCircle();
                    break;
                case "nine_part":
                    setVisibility(View.VISIBLE);
                    drawNinePart();
                    break;
                default:
                    break;

            }
        });
    }

    private boolean isNeedUpdateView(int width, int height) {
        // True before the first size event, or when either dimension differs from the stored size.
        return !initPreviewLayoutSize || previewLayoutHeight != height || previewLayoutWidth != width;
    }

    private boolean isWideSensorScene() {
        return CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported();
    }

    private void updateViewWhenSizeChanged(int width, int height) {
        oldPreviewLayoutWidth = width;
        previewLayoutWidth = width;
        oldPreviewLayoutHeight = height;
        previewLayoutHeight = height;
        // While a portrait movie margin is set, the new full width is narrowed again instead of
        // being drawn at full width.
        if (marginWidth == 0) {
            updateView();
        } else {
            Log.info(TAG, "onPreviewLayoutSizeChanged -> updatePortraitMovieView");
            updatePortraitMovieView();
        }
        LogHelper.logInt(LogHelper.createMessage("onPreviewLayoutSizeChanged ：").append(assistantLineFunction)
                .append(" width: ").append(previewLayoutWidth).append(", height: "), previewLayoutHeight, TAG);
    }
}
