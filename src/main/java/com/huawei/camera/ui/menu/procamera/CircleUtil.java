/*
 * Geometry shared by the arc menu. A circle centre and per-level radii are read from dimension
 * resources once, when the class loads. Helpers turn an item angle into a screen point, pick radii
 * and item sizes by level, and split a level's fan into equal slots. Angles here are degrees from
 * the top of the circle, positive to the right.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.FloatPoint;

public class CircleUtil {

    public static final double PI = 3.141592653589793;
    public static final double halfCircleDegree = 180.0;
    public static final float level1FanDegree = 60f;
    public static final float level0FanDegree = 70f;

    public static final double fCenterX = AppUtil.getDimensionPixelSize(R.dimen.pro_menu_center_x);
    public static final double fCenterY = AppUtil.getDimensionPixelSize(R.dimen.pro_menu_center_y);

    public static final double fRadiusLevel0Start = AppUtil
            .getDimensionPixelSize(R.dimen.pro_menu_level0_item_radius_start);
    public static final double fRadiusLevel0End = AppUtil
            .getDimensionPixelSize(R.dimen.pro_menu_level0_item_radius_end);

    public static final double fRadiusLevel1Start = AppUtil
            .getDimensionPixelSize(R.dimen.pro_menu_level1_item_radius_start);
    public static final double fRadiusLevel1End = AppUtil
            .getDimensionPixelSize(R.dimen.pro_menu_level1_item_radius_end);

    /**
     * The level-1 bar radius is the middle of the level-1 item band; the level-2 bar sits 20
     * pixels beyond that band's outer edge.
     */
    public static final double fRadiusLevel1Bar = (fRadiusLevel1Start + fRadiusLevel1End) / 2;
    public static final double fRadiusLevel2Bar = fRadiusLevel1End + 20;

    /**
     * Each level's item radius is the midpoint of its band, so a band from 200 to 300 gives 250.
     */
    public static final double fRadiusLevel0 = (fRadiusLevel0End - fRadiusLevel0Start) / 2
            + fRadiusLevel0Start;
    public static final double fRadiusLevel1 = (fRadiusLevel1End - fRadiusLevel1Start) / 2
            + fRadiusLevel1Start;

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;

    /**
     * Returns the x, y point at the angle on the level's item circle; levels other than 0 use the
     * level-1 radius. For angle 30 and radius 250 the point is (cx + 125, cy - 216.5); for -30 the
     * x offset becomes -125. Angle 0 is handled separately because the sign is found by dividing
     * by the absolute value.
     */
    public static double[] getPointByAngle(float angle, int level) {

        double center_radius;
        if (level == 0) {
            center_radius = fRadiusLevel0;
        } else {
            center_radius = fRadiusLevel1;
        }
        double[] ret = new double[2];
        if (angle == 0) {
            ret[0] = fCenterX;
            ret[1] = fCenterY - center_radius;
        } else {
            int sym = (int) (angle / Math.abs(angle));
            double x = sym * Math.sin(degree2Rad(Math.abs(angle))) * center_radius;
            double y = center_radius * Math.cos(degree2Rad(Math.abs(angle)));
            ret[0] = fCenterX + x;
            ret[1] = fCenterY - y;
        }
        return ret;
    }

    /**
     * Item view size in pixels for levels 0 and 1; any other level gives 0.
     */
    public static int getItemWidth(Context context, int level) {
        Resources res = context.getResources();
        int resourceID = 0;
        switch (level) {
        case LEVEL_0:
            resourceID = R.dimen.pro_menu_level0_item_view_width;
            break;
        case LEVEL_1:
            resourceID = R.dimen.pro_menu_level1_item_view_width;
            break;
        default:
            return 0;
        }
        return res.getDimensionPixelSize(resourceID);
    }

    /**
     * Radius of the highlight bar. Every level other than 1 gets the level-2 radius.
     */
    public static double getBarRadius(int level) {
        switch (level) {
        case LEVEL_1:
            return fRadiusLevel1Bar;
        case 2:
            return fRadiusLevel2Bar;
        default:
            return fRadiusLevel2Bar;
        }
    }

    public static FloatPoint getCenterPoint() {
        return new FloatPoint((float) fCenterX, (float) fCenterY);
    }

    /**
     * Translate degree angle to radian angel.
     * @param degree degree angel.
     * @return radian angel.
     */
    public static double degree2Rad(double degree) {
        return PI * degree / halfCircleDegree;
    }

    /**
     * Degrees per item: the fan is 70 degrees at level 0 and 60 otherwise, so 4 items at level 1
     * get 15 degrees each.
     */
    public static float getSingleItemAngleByCount(int count, int level) {
        if (level == LEVEL_0) {
            return level0FanDegree / count;
        } else if (level == LEVEL_1) {
            return level1FanDegree / count;
        } else {
            return level1FanDegree / count;
        }
    }
}
