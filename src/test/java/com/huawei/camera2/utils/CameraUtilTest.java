/*
 * Calls CameraUtil's static helpers on fixed inputs: centre zoom crops of a 1000x750 sensor,
 * capture types, and an NV21 to NV12 conversion.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.huawei.camera2.storageservice.CaptureModeType;
import com.huawei.camera2.storageservice.CaptureResultMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Camera rules of a capture: the zoom crop region, the type of a captured picture and NV21 to NV12 frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraUtilTest {
    private static final Rect SENSOR = new Rect(0, 0, 1000, 750);

    @Test
    public void theZoomCropIsCentredAndRoundedDown() {
        // Zoom 2: centre (500, 375), half sizes 250 and 187.5, the latter floored to 187, so
        // 250..750 and 188..562. Zoom 3: a half width of 166.67 floors to 166, giving 334..666.
        assertEquals(new Rect(250, 188, 750, 562), CameraUtil.getCenterZoomRect(SENSOR, 2f, 10f, 1f));
        assertEquals(new Rect(334, 250, 666, 500), CameraUtil.getCenterZoomRect(SENSOR, 3f, 4f, 1f));
    }

    @Test
    public void theZoomCropIsRoundedUpWhenRoundingDownWouldPassTheMaximum() {
        // Flooring 166.67 would give a width of 332, and 1000/332 ≈ 3.01 passes the maximum 3, so
        // the half width rounds up to 167: 333..667.
        assertEquals(new Rect(333, 250, 667, 500), CameraUtil.getCenterZoomRect(SENSOR, 3f, 3f, 1f));
    }

    @Test
    public void noZoomRatioGivesTheWholeSensor() {
        assertEquals(SENSOR, CameraUtil.getCenterZoomRect(SENSOR, 0f, 10f, 1f));
    }

    @Test
    public void anHdrCaptureIsAJpegHdrOnlyWithAnHdrType() {
        assertEquals(CaptureModeType.TYPE_JPEG_HDR,
                CameraUtil.getCaptureModeType(null, CaptureResultMode.HDR_MODE, 1, "/a.jpg"));
        assertEquals(CaptureModeType.TYPE_NORMAL_HDR,
                CameraUtil.getCaptureModeType(null, CaptureResultMode.HDR_MODE, 0, "/a.jpg"));
        assertEquals(CaptureModeType.TYPE_NORMAL, CameraUtil.getCaptureModeType(null, null, 1, "/a.jpg"));
    }

    @Test
    public void nv12SwapsEachChromaPairAndKeepsTheLuma() {
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

        // Width 4, height 2: the first 8 bytes are luma; the 4 chroma bytes form the pairs 9,10
        // and 11,12, and each pair is swapped.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 10, 9, 12, 11}, CameraUtil.convertNV21ToNV12(nv21, 4, 2));
    }
}
