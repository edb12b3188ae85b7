/*
 * Checks the zoom steps that ClickSmoothZoomController.getTargetZoomArray returns for a click on
 * the zoom bar, and the delay it leaves in getWaitTime. The click helper can put a ZoomBean for
 * scene id 0 into the static ZoomCapabilityUtil map. It then passes the controller an anonymous
 * ZoomDataManager that answers only the min, max and current value. The After method takes scene 0
 * out of the map again, so no test inherits another's range. AppUtil gets the application as its
 * context before the controller is built.
 */
package com.huawei.camera2.function.zoom.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.function.zoom.ZoomBean;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.ui.render.zoom.ZoomDataManager;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A click on the zoom bar zooms in steps: velocity (100) times the distance in doublings over the sensor delay
 * (33.3 ms), eased in log2 space and ending on the target; a click across a lens switch waits out the rest of 100 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickSmoothZoomControllerTest {
    private ClickSmoothZoomController controller;

    @Before
    public void bindToTheApplication() {
        AppUtil.setContext(RuntimeEnvironment.getApplication());
        controller = new ClickSmoothZoomController(RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetThePhotoModesZoom() {
        // Without this removal one test's bean would stay in the static map, and the no-zoom-data
        // test would get steps.
        ZoomCapabilityUtil.getZoomMap().remove(0);
    }

    /** Clicks from one value to another; the photo mode (scene id 0) zooms from min to 10 when withZoom. */
    private List<Float> click(float min, float from, float to, boolean withZoom) {
        if (withZoom) {
            ZoomBean.ZoomBeanBuilder builder = new ZoomBean.ZoomBeanBuilder(ZoomType.LOSSY_AND_LOSSLESS, null);
            builder.setRange(new float[] {min, 10f});
            builder.setMids(new float[0]);
            builder.setShowingRatio(1f);
            ZoomCapabilityUtil.getZoomMap().put(0, new ZoomBean(builder));
        }
        // the zoom bar's values, all the controller reads of it (a ZoomBar needs anim ids the build can't pin)
        return controller.getTargetZoomArray(from, new ZoomDataManager(null) {
            @Override public float getMinValue() { return min; }
            @Override public float getMaxValue() { return 10f; }
            @Override public float getCurrentValue() { return to; }
        });
    }

    @Test
    public void zoomingInTakesVelocityTimesDoublingsOverTheDelayStepsEasedAndEndsOnTheTarget() {
        List<Float> steps = click(1f, 1f, 4f, true);

        // round(100 * 2 / 33.3) = 6; eased: the first step goes past 2^(2/6) = 1.26, a sixth of the way in log2
        assertEquals(6, steps.size());
        // Both bounds together show the easing: the first step lies past the even log2 step, yet
        // still below the second step.
        assertTrue(steps.get(0) > 1.26f && steps.get(0) < steps.get(1));
        // Zero tolerance: the last of the 6 steps must equal the target exactly, not merely come
        // near it.
        assertEquals(4f, steps.get(5), 0f);
        // Going from 1x to 4x crosses no lens switch, so nothing is left to wait.
        assertEquals(0L, controller.getWaitTime());
    }

    @Test
    public void zoomingOutRunsDownFromTheHigherValueToTheLower() {
        List<Float> steps = click(1f, 4f, 1f, true);

        assertEquals(6, steps.size());
        // Zooming out gives the same 6 steps, now each below the one before, from just under 4
        // down to 1.
        assertTrue(steps.get(0) < 4f && steps.get(0) > steps.get(1));
        assertEquals(1f, steps.get(5), 0f);
    }

    @Test
    public void crossingTheWideToMainSwitchWaitsTheRestOf100Ms() {
        // 0.6x to 4x: round(100 * 2.74 / 33.3) = 8 steps; the main camera's 1x lies between the first and second
        assertEquals(8, click(0.6f, 0.6f, 4f, true).size());
        // 67 ms is the rest of 100 ms after one step of 33 ms (in whole milliseconds), which is
        // taken before 1x is crossed.
        assertEquals(100L - 33L, controller.getWaitTime());
    }

    @Test
    public void aWholeMidIsDividedByTheShowingRatio() {
        ZoomBean.ZoomBeanBuilder builder = new ZoomBean.ZoomBeanBuilder(ZoomType.LOSSY_AND_LOSSLESS, null);
        builder.setRange(new float[] {1f, 10f});
        builder.setMids(new float[] {6f});
        builder.setShowingRatio(2f);

        // the quick choice of a 6x mid at a showing ratio of 2 reads 3x, as a fractional mid would be divided
        assertEquals(3f, new ZoomBean(builder).getMids()[0], 0f);
    }

    @Test
    public void withoutZoomDataForTheModeThereAreNoSteps() {
        // The result is an empty list, not null, when scene 0 has no ZoomBean.
        assertTrue(click(1f, 1f, 4f, false).isEmpty());
    }
}
