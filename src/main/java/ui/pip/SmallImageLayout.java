/*
 * Tracks where the small picture-in-picture image sits and clamps it while it is dragged. The
 * constructor places it below the tab bar, one side margin in from the leading edge, and mirrors
 * it to the right side for right-to-left layouts. tryStartDrag hit-tests a press and remembers
 * where inside the image it landed. updateDragPosition then uses that offset to move the image,
 * keeping it on screen and no lower than axisYMin, which initAxisYMin can raise to the top of the
 * indicator or footer bar. leftBound and bottomBound hold the bottom-left corner that these steps
 * share, and currentCorners holds all four corners.
 */
package ui.pip;

import app.ui.container.FooterBarContainer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;
import android.view.View;

import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import tripod.VideoHdrOffRequest;

import java.util.Arrays;

/***
 * Positions of the small image are kept in normalized coordinates: the screen center is the origin,
 * both axes run from -1 to 1 and the y-axis points up.
 */
public final class SmallImageLayout {

    /**
     * Fixed pixel size of the small image, converted to normalized units in the constructor.
     */
    private static final Size SMALL_IMAGE_SIZE = new Size(AppUtil.dpToPixel(114), AppUtil.dpToPixel(152));
    private static final int bottomMargin = AppUtil.dpToPixel(16);
    private static final int sideMargin = AppUtil.dpToPixel(24);

    /**
     * Offsets of each corner from the bottom-left corner, as x,y pairs in the order top-right,
     * top-left, bottom-right, bottom-left.
     */
    private float[] baseCorners;
    private float normWidth;
    private float normHeight;

    /**
     * Same pair order as baseCorners, but in absolute normalized coordinates.
     */
    private float[] currentCorners;
    /**
     * leftBound and bottomBound are the image's bottom-left corner, read by the hit test and
     * rewritten after each move.
     */
    private float leftBound = 0.0f;
    private float bottomBound = 0.0f;

    /**
     * Offset of the press from the bottom-left corner, so the grabbed point stays under the finger
     * while dragging.
     */
    private float touchOffsetX = 0.0f;
    private float touchOffsetY = 0.0f;

    /***
     * Lowest y the bottom edge of the small image may be moved to.
     */
    private float axisYMin = -1.0f;
    private Size screenSize;

    public SmallImageLayout(Context context, Size size) {
        this.screenSize = size;
        // The screen spans 2 normalized units, so a 342 px wide image on a 1080 px screen gives
        // 342*2/1080 ≈ 0.633.
        normWidth = (float) (((double) SMALL_IMAGE_SIZE.getWidth()) * 2.0d / ((double) screenSize.getWidth()));
        normHeight = (float) (((double) SMALL_IMAGE_SIZE.getHeight()) * 2.0d / ((double) screenSize.getHeight()));
        baseCorners = new float[]{normWidth, normHeight, 0.0f, normHeight, normWidth, 0.0f, 0.0f, 0.0f};

        // Top edge in pixels from the screen top: the tab bar's bottom plus the bottom margin.
        int bottom = ((Rect) VideoHdrOffRequest.getTabBarRectBounds(context)).bottom + bottomMargin;
        // Pixel rows become normalized y with the axis flipped. corner1Y is the top edge, and
        // corner2Y is the lower edge, one image height further down.
        float corner1Y = (float) (((((double) screenSize.getHeight()) - ((double) bottom)) * 2.0d / ((double) screenSize.getHeight())) - 1.0d);
        float corner2Y = (float) (((((double) screenSize.getHeight()) - (((double) SMALL_IMAGE_SIZE.getHeight()) + ((double) bottom))) * 2.0d) / ((double) screenSize.getHeight()) - 1.0d);
        // leftX and rightX are the image's left and right edges, one side margin in from the
        // screen's left edge.
        float leftX = (float) ((((double) sideMargin) * 2.0d / ((double) screenSize.getWidth())) - 1.0d);
        float rightX = (float) (((((double) SMALL_IMAGE_SIZE.getWidth()) + ((double) sideMargin)) * 2.0d / ((double) screenSize.getWidth())) - 1.0d);

        // Right-to-left layouts mirror both edges about the center and swap them, so leftX stays
        // the smaller value.
        if (AppUtil.isLayoutDirectionRtl()) {
            float temp = leftX;
            leftX = -rightX;
            rightX = -temp;
        }
        currentCorners = new float[]{rightX, corner1Y, leftX, corner1Y, rightX, corner2Y, leftX, corner2Y};
        leftBound = leftX;
        bottomBound = corner2Y;
    }

    public final float[] getCurrentCorners() {
        // Returns a copy, so callers cannot change the stored corners.
        return Arrays.copyOf(currentCorners, currentCorners.length);
    }

    public final RectF getCurrentRect() {
        // Back to pixels: the first pair is the top-right corner and the last pair the
        // bottom-left, so x = (nx + 1) * width / 2 and y = (1 - ny) * height / 2.
        float corner1X = (float) ((((double) currentCorners[0]) + 1.0d) * ((double) screenSize.getWidth()) / 2.0d);
        float corner1Y = (float) ((1.0d - ((double) currentCorners[1])) * ((double) screenSize.getHeight()) / 2.0d);
        float corner2X = (float) (((((double) currentCorners[currentCorners.length - 2]) + 1.0d) * ((double) screenSize.getWidth())) / 2.0d);
        float corner2Y = (float) ((1.0d - ((double) currentCorners[currentCorners.length - 1])) * ((double) screenSize.getHeight()) / 2.0d);
        // The arguments are left, top, right, bottom.
        return new RectF(corner2X, corner1Y, corner1X, corner2Y);
    }

    public final boolean tryStartDrag(float x, float y) {
        float rdsOriginX = x;
        float rdsOriginY = y;
        Log.info("b", "downRatio(x,y) = (" + x + "," + y + ")");
        // The hit box is the bottom-left corner plus the normalized size, and points on its edges
        // count as inside.
        float rdsOriginRightX = leftBound + normWidth;
        float rdsOriginTopY = bottomBound + normHeight;
        if (rdsOriginX < leftBound || rdsOriginX > rdsOriginRightX || rdsOriginY < bottomBound || rdsOriginY > rdsOriginTopY) {
            return false;
        }
        touchOffsetX = rdsOriginX - leftBound;
        touchOffsetY = rdsOriginY - bottomBound;
        return true;
    }

    /**
     * Early returns leave axisYMin unchanged, at -1 (the screen bottom) unless it was set before.
     * Rotated main views and portrait pads skip the calculation.
     */
    public final void initAxisYMin(Context context) {
        int bottomHeight = 0;
        if (LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad()) {
            Log.debug("b", "initAxisYMin no need to init.");
            return;
        } else if (context == null) {
            Log.error("b", "initAxisYMin context is null.");
            return;
        } else {
            UiServiceInterface uiInterface = ActivityUtil.getUiService(context);
            if (uiInterface instanceof UiServiceImpl) {
                // The top of the indicator bar, in global pixels, is the preferred lower limit.
                View indicatorBarView = ((UiServiceImpl) uiInterface).getUiLayoutManager().getContainer(Location.INDICATOR_BAR).getView();
                if (indicatorBarView != null) {
                    Rect rte = new Rect();
                    indicatorBarView.getGlobalVisibleRect(rte);
                    bottomHeight = rte.top;
                }
            }
            // Falls back to the footer bar's top when the indicator bar gave nothing.
            if (bottomHeight == 0) {
                UiServiceInterface uiInterface2 = ActivityUtil.getUiService(context);
                if (uiInterface2 instanceof UiServiceImpl) {
                    FooterBarContainer footerBarContainer = null;
                    UiLayoutManager uiLayoutManager = ((UiServiceImpl) uiInterface2).getUiLayoutManager();
                    if (uiLayoutManager != null && (uiLayoutManager.getContainer(Location.FOOTER_BAR) instanceof FooterBarContainer)) {
                        footerBarContainer = (FooterBarContainer) uiLayoutManager.getContainer(Location.FOOTER_BAR);
                    }
                    if (footerBarContainer != null) {
                        FooterBar footerBar = footerBarContainer.getView() instanceof FooterBar ? (FooterBar) footerBarContainer.getView() : null;
                        if (footerBar != null) {
                            Rect rfb = new Rect();
                            footerBar.getGlobalVisibleRect(rfb);
                            bottomHeight = rfb.top;
                        }
                    }
                }
                if (bottomHeight == 0) {
                    Log.error("b", "initAxisYMin bottomHeight value is invalid.");
                    return;
                }
            }
            int screenHeight = AppUtil.getScreenHeight();
            if (screenHeight == 0) {
                Log.error("b", "initAxisYMin screenHeight value is invalid.");
                return;
            } else {
                // Pixel row to normalized y: a bar top at 2000 on a 2400 px screen gives 1 -
                // 2000*2/2400 ≈ -0.667. This uses the app's screen height, not the size given to
                // the constructor.
                axisYMin = (-(((float) bottomHeight) / ((float) screenHeight)) * 2.0f) + 1.0f;
            }
        }
    }

    /**
     * Called only once y is out of range, so any value not below axisYMin is treated as too high
     * and pinned at the top limit 1 - normHeight.
     */
    private float clampYRatio(float rdsOriginY) {
        if (rdsOriginY < axisYMin) {
            return axisYMin;
        }
        return 1.0f - normHeight;
    }

    public final void updateDragPosition(float x, float y) {
        float rdsOriginY;
        float rdsOriginX = x;
        float rdsOriginY2 = y;
        Log.info("b", "moveRatio(x,y) = (" + x + "," + y + ")");
        // Subtracting the touch offset turns the finger position into the new bottom-left corner.
        float offsetX = rdsOriginX - touchOffsetX;
        float offsetY = rdsOriginY2 - touchOffsetY;
        // The allowed ranges are x from -1 to 1 - normWidth and y from axisYMin to 1 - normHeight.
        // With normWidth 0.2 and an offset of 0.1, a touch at x = 0.95 gives 0.85, whose right
        // edge of 1.05 is past 1, so x becomes 0.8.
        boolean exceedXBounds = offsetX < -1.0f || offsetX + normWidth > 1.0f;
        boolean exceedYBounds = offsetY < axisYMin || offsetY + normHeight > 1.0f;
        if (exceedXBounds && exceedYBounds) {
            if (offsetX < -1.0f) {
                rdsOriginX = -1.0f;
            } else {
                rdsOriginX = 1.0f - normWidth;
            }
            rdsOriginY = clampYRatio(offsetY);
        } else if (exceedXBounds) {
            if (offsetX < -1.0f) {
                rdsOriginX = -1.0f;
            } else {
                rdsOriginX = 1.0f - normWidth;
            }
            rdsOriginY = offsetY;
        } else if (exceedYBounds) {
            rdsOriginX = offsetX;
            rdsOriginY = clampYRatio(offsetY);
        } else {
            rdsOriginX = offsetX;
            rdsOriginY = offsetY;
            Log.pass();
        }
        // Each corner is the new bottom-left corner plus its base offset, with even indices taking
        // x and odd ones y. The array starts at zero, so the additions give just origin plus
        // offset.
        float[] corners = new float[8];
        for (int i = 0; i < corners.length; i++) {
            if (MathUtil.isEven(i)) {
                corners[i] = corners[i] + rdsOriginX + baseCorners[i];
            } else {
                corners[i] = corners[i] + rdsOriginY + baseCorners[i];
            }
        }
        currentCorners = corners;
        Log.info("b", "curSmallImgPos=" + Arrays.toString(currentCorners));
        // Stored so the next press hit-tests the image at its new place.
        leftBound = rdsOriginX;
        bottomBound = rdsOriginY;
    }
}
