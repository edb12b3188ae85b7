/*
 * Computes and draws a metaball effect: a circle that, as it is dragged toward a drag edge, merges
 * with that edge through a concave neck and a rounded side strip. init builds the single MetaBall
 * holder and must run before onUpdate and drawMetaBall, which both return early until it has run;
 * clear only turns that gate off. Each onUpdate optionally translates a view, then recomputes the
 * centre, the effective radius, the neck path and the side rectangle in that order. drawMetaBall
 * paints whichever of the three shapes are present. The coef sign set by setEdge mirrors all
 * geometry for the left or right edge.
 */
package com.huawei.camera2.utils;

import com.huawei.camera.R;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings(value = {"SIC_INNER_SHOULD_BE_STATIC", "ICAST_IDIV_CAST_TO_DOUBLE"})
public class MetaBallUtil {
    public static final int DRAGEDGE_LEFT = 0;
    public static final int DRAGEDGE_RIGHT = 1;
    private static final String TAG = "MetaBallUtil";
    private static final float COEF = 1.75f;
    private static final int RIGHT_ANGLE = 90;
    private static final int STRAIGHT_ANGLE = 180;
    private static final int THRESHOLD = 50;
    private static final float DEVIDE_TO_HALF = 2.0f;
    private static final int HALF_RECT = 150;
    private static final int DRAG_LEFT_COEF = -1;
    private static final int DRAG_RIGHT_COEF = 1;
    // Direction sign, +1 for the right edge and -1 for the left; multiplying a horizontal offset
    // by it lets one formula serve both edges.
    private int coef = DRAG_RIGHT_COEF;
    private MetaBall metaBall = null;
    private int initXpos;
    private int initYpos;
    private boolean isInitSuccess = false;
    // Translation applied to the view on the previous onUpdate, so the next call shifts the touch
    // point by only the change in translation.
    private int lastMoveX;
    private int lastMoveY;

    // Mutable geometry shared by all update methods; one instance, replaced on each init.
    private class MetaBall {
        private int centerX;
        private int centerY;
        private int radius;
        /**
         * Radius actually drawn and used for the neck, derived in updateCircleRealRadius from
         * radius and the distance to the edge.
         */
        private int realRadius;
        private int contactCircleRadius = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.drlight_shadow_circle_width));
        /** for show/hide */
        private int rectUpY = 0;
        /**
         * Together with rectUpY, the vertical bounds of the neck's contact circles; each built
         * neck path overwrites them, and updateSideRegion uses them to clamp the side rectangle.
         */
        private int rectDownY = 0;
        /** for adjust */
        private int edge;
        private float rx;
        private float ry;
        private int sideWidth;
        private int sideHeight;
        /** for contacts */
        private boolean isDrawCircle = true;
        /**
         * Null when the circle is too far from the edge or already past it; otherwise set by
         * updateMixRegionWithEdge.
         */
        private Path edgeMixRegion;
        /**
         * Null whenever gap in updateSideRegion is negative.
         */
        private RectF sideRegion;

        MetaBall(int centerX, int centerY, int radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.realRadius = radius;
        }

        public void setSideWidth(int sideWidthNew) {
            this.sideWidth = sideWidthNew;
        }

        public void setSideHeight(int sideHeightNew) {
            this.sideHeight = sideHeightNew;
        }
    }

    public void init(int startX, int startY, int radius, int sideWidth, int sideHeight) {
        this.metaBall = new MetaBall(startX, startY, radius);
        this.metaBall.setSideWidth(sideWidth);
        this.metaBall.setSideHeight(sideHeight);
        // Both corner radii come from sideWidth, so the strip's ends are rounded by half its
        // width; setSideWidth keeps them in step.
        this.metaBall.rx = sideWidth / DEVIDE_TO_HALF;
        this.metaBall.ry = sideWidth / DEVIDE_TO_HALF;
        // Initial contact bounds are centred on half a dimension resource, e.g. a 300 px dimension
        // and sideHeight 100 give 100 and 200; they hold until the first neck path replaces them.
        this.metaBall.rectUpY = (int) (AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.filter_mode_item_width)) / DEVIDE_TO_HALF - sideHeight / 2);
        this.metaBall.rectDownY = (int) (AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.filter_mode_item_width)) / DEVIDE_TO_HALF + sideHeight / 2);
        this.initXpos = startX;
        this.initYpos = startY;
        // init always resets to the right edge, so setEdge must be called afterwards for a
        // left-edge drag.
        this.coef = DRAG_RIGHT_COEF;
        this.isInitSuccess = true;
    }

    public void initStartPosition(int startX, int startY) {
        Log.debug(TAG, " startX " + startX + ", startY " + startY);
        this.initXpos = startX;
        this.initYpos = startY;
    }

    /**
    * update method,based on the edge of the center-disappear-edge of the circle
    * @param point the current event location point of x,y
    * @param location the location of the view in the window
    * @param radius the real-time radius of the circle
    * @param view the view to be moved, may be null
    */
    public void onUpdate(Point point, Point location, int radius, View view) {
        // Before init, metaBall is null and every step below would fail.
        if (!this.isInitSuccess) {
            return;
        }
        int x = point.x;
        int y = point.y;
        int winx = location.x;
        int winy = location.y;
        StringBuilder builder = new StringBuilder();
        builder.append("print x:").append(x)
                .append(" , y:").append(y)
                .append(" winx:").append(winx)
                .append(" winy:").append(winy)
                .append(" radius:").append(radius)
                .append(" edge:").append(this.metaBall.edge)
                .append(" initXpos ").append(this.initXpos)
                .append(" initYpos ").append(this.initYpos);
        Log.debug(TAG, builder.toString());
        // With a view, it is moved by the window offset from the start position, and x and y are
        // shifted back by the change in translation since the last call; e.g. lastMoveX 0 and
        // moveX 20 take x from 120 to 100.
        if (view != null) {
            int orgX = this.initXpos;
            int orgY = this.initYpos;
            int moveX = winx - orgX;
            view.setTranslationX(moveX);
            x += (this.lastMoveX - moveX);
            int moveY = winy - orgY;
            view.setTranslationY(moveY);
            y += (this.lastMoveY - moveY);

            builder = new StringBuilder();
            builder.append("orgX:").append(orgX)
                    .append(" orgY:").append(orgY)
                    .append(" moveX:").append(moveX)
                    .append(" moveY:").append(moveY)
                    .append(" currX:").append(x)
                    .append(" currY:").append(y);
            Log.debug(TAG, builder.toString());

            Log.debug(TAG, "left:" + view.getLeft()
                    + " , right:" + view.getRight()
                    + " top:" + view.getTop()
                    + " bottom:" + view.getBottom());
            // Stored only after use, because the lines above need the previous value.
            this.lastMoveX = moveX;
            this.lastMoveY = moveY;
        }
        // Order matters: the real radius feeds the neck path, and the neck path's upY and downY
        // clamp the side rectangle.
        updateCirclesPosition(x, y, radius);
        updateCircleRealRadius(winx);
        updateMixRegionWithEdge(x, winx);
        updateSideRegion(x, y, winx);
    }

    /**
     * Set circle radius
     * @param radius  circle radius
     */
    public void setCircleRadius(int radius) {
        // Guards calls made before init; clear does not null metaBall, so setters still apply
        // after it.
        if (this.metaBall == null) {
            return;
        }
        this.metaBall.radius = radius;
    }

    /**
     * To specify the edge location of the metaball appear
     * @param dragEdge drag edge
     */
    public void setEdgePosition(int dragEdge) {
        if (this.metaBall == null) {
            return;
        }
        // This is the edge's coordinate in window space, not a DRAGEDGE constant; setEdge chooses
        // the side.
        this.metaBall.edge = dragEdge;
    }

    public void setSideWidth(int sideWidth) {
        if (this.metaBall == null) {
            return;
        }
        this.metaBall.setSideWidth(sideWidth);
        this.metaBall.rx = sideWidth / DEVIDE_TO_HALF;
        this.metaBall.ry = sideWidth / DEVIDE_TO_HALF;
    }

    public void setSideHeight(int sideHeight) {
        if (this.metaBall == null) {
            return;
        }
        this.metaBall.setSideHeight(sideHeight);
    }

    public void clear() {
        // Only disables updates and drawing; the MetaBall and its last geometry stay, so
        // isPressInDrawRegion still answers.
        this.isInitSuccess = false;
    }

    /**
     *    _____
     *   |     |
     *   |     |
     *  /       \
     *  |       |
     *   |_____|
     */
    private void updateMixRegionWithEdge(int x, int winx) {
        if (this.metaBall == null) {
            return;
        }
        int edge = this.metaBall.edge;
        int ox = this.metaBall.centerX;
        int oy = this.metaBall.centerY;
        int oradius = this.metaBall.realRadius;
        int sradius = this.metaBall.contactCircleRadius;

        // Converts the edge into the same frame as x: edge minus winx is its offset from the
        // current window position.
        int edgePosition = edge - winx + x;
        int edgeDistance = (edgePosition - this.metaBall.centerX) * this.coef;
        // Beyond oradius + 2 * sradius the contact circles, which must touch both the ball and the
        // edge, cannot fit; the second test drops the path once the centre has passed the edge.
        if (edgeDistance >= oradius + 2 * sradius) {
            this.metaBall.edgeMixRegion = null;
            return;
        } else if ((this.metaBall.centerX - edgePosition) * this.coef > 0) {
            this.metaBall.edgeMixRegion = null;
            return;
        }

        // Contact circles are centred one sradius inside the edge, so each touches the edge line.
        // Example with coef 1: centreX 100, edgePosition 160, oradius 50, sradius 10 give midCx
        // 150, diameter 60² − 50² = 1100, and upY/downY about oy ∓ 33.
        int midCx = edgePosition - this.coef * sradius;
        //squared half distance between the two intersection points
        int diameter = (sradius + oradius) * (sradius + oradius) - (ox - midCx) * (ox - midCx);
        //the Y-axis coordinates of the two intersecting
        int upY = (int) (oy - Math.sqrt(diameter));
        int downY = (int) (oy + Math.sqrt(diameter));
        Log.debug(TAG, "midX:" + midCx
                + " diameter:" + diameter
                + " upY:" + upY
                + " downY:" + downY);
        RectF orect = new RectF(ox - oradius, oy - oradius, ox + oradius, oy + oradius);
        // ang is the angle at the ball centre between the two contact centres, from cos = 1 −
        // 2·dy²/R² with R = sradius + oradius; angb is acos(dy/R), the contact centre's angle from
        // the vertical; both are in degrees for arcTo. In the example ang ≈ 67° and angb ≈ 56°.
        float ang = (float) Math.acos(1.0f - diameter * 2.0f / ((sradius + oradius) * (sradius + oradius))) * STRAIGHT_ANGLE / (float) Math.PI;
        float angb = (float) Math.acos(Math.sqrt(diameter) / (sradius + oradius)) * STRAIGHT_ANGLE / (float) Math.PI;
        RectF srectUp = new RectF(midCx - sradius, upY - sradius, midCx + sradius, upY + sradius);
        RectF srectDown = new RectF(midCx - sradius, downY - sradius, midCx + sradius, downY + sradius);
        Log.debug(TAG, Log.Domain.MISC, "anglea:" + ang + " angleb:" + angb);
        Path path = new Path();
        // RIGHT_ANGLE * (1 − coef) is 0° for coef 1 and 180° for −1, and coef flips the sweep
        // direction, mirroring the path: upper contact arc to its touch point, the ball's arc
        // facing the edge, then the lower contact arc back to the edge.
        path.moveTo(edgePosition, upY);//start point
        path.arcTo(srectUp, RIGHT_ANGLE * (1 - this.coef), this.coef * (RIGHT_ANGLE + angb));
        path.arcTo(orect, RIGHT_ANGLE * (1 - this.coef) - this.coef * (ang / 2), this.coef * ang);
        path.arcTo(srectDown, -RIGHT_ANGLE - this.coef * angb, this.coef * (RIGHT_ANGLE + angb));
        // These replace the init bounds and clamp the side rectangle in the next step.
        this.metaBall.rectUpY = upY;
        this.metaBall.rectDownY = downY;
        this.metaBall.edgeMixRegion = path;
    }

    private void updateSideRegion(int x, int y, int winx) {
        if (this.metaBall == null) {
            return;
        }
        int sideWidth = this.metaBall.sideWidth;
        int edge = this.metaBall.edge;
        int sradius = this.metaBall.contactCircleRadius;
        //match the circle of the drag edge.
        int width = (int) Math.sqrt((sradius + this.metaBall.radius) * (sradius + this.metaBall.radius) - sradius * sradius) + sradius;
        // width is the horizontal reach from the ball's touch point through one contact radius;
        // gap is what remains of it past the edge. Example: sradius 10 and radius 50 give width 59
        // + 10 = 69; an edge 40 px away on the drag side leaves gap 29, extending each end by
        // (int) (29 × 1.75) = 50.
        int gap = width - this.coef * (edge - winx);
        int sideStart = x + (edge - winx);
        Log.debug(TAG, "gapTh:" + width + " gap:" + gap);
        // A negative gap means the edge is too far, so no strip is kept; for the left edge the
        // strip ends at the edge instead of starting there.
        if (this.coef == DRAG_RIGHT_COEF && gap >= 0) {
            sideStart = sideStart;
        } else if (this.coef == DRAG_LEFT_COEF && gap >= 0) {
            sideStart = sideStart - sideWidth;
        } else {
            this.metaBall.sideRegion = null;
            return;
        }
        Log.debug(TAG, "sideStart:" + sideStart);
        RectF rectf = new RectF();
        rectf.left = sideStart;
        rectf.right = sideStart + sideWidth;
        rectf.top = y - ((int) this.metaBall.ry + sradius + (int) (gap * COEF));
        // The top is kept between y − sideHeight/2 and rectUpY − ry; max is applied last, so if
        // the two bounds conflict the half-height limit wins. The bottom is clamped symmetrically.
        rectf.top = max(min(rectf.top, this.metaBall.rectUpY - (int) this.metaBall.ry), y - this.metaBall.sideHeight / 2);
        rectf.bottom = y + (sradius + (int) this.metaBall.ry + (int) (gap * COEF));
        rectf.bottom = min(max(rectf.bottom, this.metaBall.rectDownY + (int) this.metaBall.ry), y + this.metaBall.sideHeight / 2);
        Log.debug(TAG, "side up:" + rectf.top + " side down:" + rectf.bottom);
        this.metaBall.sideRegion = rectf;
    }

    private float min(float a, float b) {
        return a > b ? b : a;
    }

    private float max(float a, float b) {
        return a > b ? a : b;
    }

    private int min(int a, int b) {
        return a > b ? b : a;
    }

    private int max(int a, int b) {
        return a > b ? a : b;
    }

    private void updateCirclesPosition(int x, int y, int radius) {
        if (this.metaBall == null) {
            return;
        }
        this.metaBall.centerX = x;
        this.metaBall.centerY = y;
        this.metaBall.radius = radius;
    }

    /**
     * here is an example, give the parameter as 3,be brutal force understand.
     *     localWinX-edge       localWinX
     *             |               |
     *             -----------------
     *            | 1 1 1 1 1 1 1 1 |1 0 0
     *            |                 |     0
     * screenWidth     screenWidth  |3 3
     * -winx+edge        -winx      ---
     */
    private void updateCircleRealRadius(int localWinX) {
        if (this.metaBall == null) {
            return;
        }
        int edge = this.metaBall.edge;
        int sideWidth = this.metaBall.sideWidth;
        // gap2 is the signed distance from the window position to the edge in the drag direction.
        // Example with radius 150 and sideWidth 100: gap2 200 keeps 150, gap2 80 gives 80, and
        // anything up to 50, negatives included, gives 50.
        int gap2 = this.coef * (edge - localWinX);
        Log.debug(TAG, "gap2:" + gap2);
        //big circle
        if (gap2 > this.metaBall.radius) {
            this.metaBall.realRadius = this.metaBall.radius;
            //[sidewidth/2,screenWidth / 2]
        } else if (gap2 > sideWidth / 2 && gap2 <= this.metaBall.radius) {
            this.metaBall.realRadius = gap2;
        } else {
            this.metaBall.realRadius = sideWidth / 2;
        }
        Log.debug(TAG, new StringBuilder("realRadius:").append(this.metaBall.realRadius).toString());
        // gap3 equals −gap2, so the circle is drawn while gap2 > −sideWidth/2, that is until the
        // window is more than half a strip width past the edge.
        int gap3 = this.coef * (localWinX - edge);

        //big circle
        this.metaBall.isDrawCircle = gap3 < sideWidth / 2;
    }

    private boolean isInCircle(int x, int y) {
        // Checks only a fixed 0–300 box in local coordinates; the circle's centre and radius are
        // not consulted.
        if (x < 0 || x > HALF_RECT * 2) {
            return false;
        }
        if (y < 0 || y > HALF_RECT * 2) {
            return false;
        }
        return true;
    }

    public void drawMetaBall(Canvas canvas, Paint paint) {
        if (!this.isInitSuccess) {
            return;
        }
        if (canvas == null) {
            return;
        }
        if (paint == null) {
            return;
        }
        // The circle is drawn first, then the neck and the strip with LIGHTEN, which keeps the
        // lighter value per channel where they overlap. The LIGHTEN xfermode stays set on the
        // caller's paint after return.
        MetaBall metaBall = this.metaBall;
        Log.debug(TAG, "paint alpha:" + paint.getAlpha());
        if (metaBall.isDrawCircle) {
            canvas.drawCircle(metaBall.centerX, metaBall.centerY, metaBall.realRadius, paint);
            Log.debug(TAG, new StringBuilder("drawCircle:").append(metaBall.centerX).append(",").append(metaBall.centerY).append(",").append(metaBall.realRadius).toString());
        }
        if (metaBall.edgeMixRegion != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            canvas.drawPath(metaBall.edgeMixRegion, paint);
            Log.debug(TAG, "drawPath:");
        }
        if (metaBall.sideRegion != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            canvas.drawRoundRect(metaBall.sideRegion, metaBall.rx, metaBall.ry, paint);
            Log.debug(TAG, "drawRoundRect:");
        }
    }

    public void setEdge(int dragEdge) {
        // Unknown values only log, and coef keeps its previous sign.
        if (dragEdge == DRAGEDGE_LEFT) {
            this.coef = DRAG_LEFT_COEF;
        } else if (dragEdge == DRAGEDGE_RIGHT) {
            this.coef = DRAG_RIGHT_COEF;
        } else {
            Log.error(TAG, "wrong dragEdge = " + dragEdge);
        }
    }

    public boolean isPressInDrawRegion(int x, int y) {
        if (this.metaBall == null) {
            return false;
        }
        Log.debug(TAG, "isPressInDrawRegion press location = " + x + ", " + y);
        // While the circle is drawn, the box test decides on its own, even if a strip also exists.
        if (this.metaBall.isDrawCircle) {
            return isInCircle(x, y);
        }
        if (this.metaBall.sideRegion != null) {
            Log.debug(TAG, "left: " + this.metaBall.sideRegion.left + " right: " + this.metaBall.sideRegion.right);
            // The strip's bounds are widened by THRESHOLD, 50 px, on every side.
            if (x >= (this.metaBall.sideRegion.left - THRESHOLD) && x <= (this.metaBall.sideRegion.right + THRESHOLD)) {
                if (y >= (this.metaBall.sideRegion.top - THRESHOLD) && y <= (this.metaBall.sideRegion.bottom + THRESHOLD)) {
                    Log.debug(TAG, "isPressInDrawRegion: in side.");
                    return true;
                }
            }
        }
        Log.debug(TAG, "isPressInDrawRegion: false.");
        return false;
    }
}
