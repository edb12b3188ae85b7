/*
 * Turns a face rectangle given in UI coordinates into a single camera metering area and sends it
 * to the device as the face auto-exposure area. setFaceRect builds or clears the area list. apply
 * pushes that list only after queryCapability has run, because that call enables support whatever
 * the device.
 */
package com.huawei.camera.model.parameter;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to calculate and set Face AE.
 */
public class FaceAeParameter extends AbstractParameter<List<Area>> implements DeviceOperation {
    private CoordinateCalculator mCoordinateCalculator;

    /**
     * False until queryCapability runs, and while it is false apply sends nothing.
     */
    private boolean mIsFaceAeSupported = false;

    /**
     * Constructor function.
     * 
     * @param context
     *            The Camera context set.
     * @param coordinateCalculator
     *            Coordinate Calculator class.
     */
    public FaceAeParameter(CameraContext context, CoordinateCalculator coordinateCalculator) {
        super(context);
        mCoordinateCalculator = coordinateCalculator;
    }

    @Override
    public void apply(ICamera device) {
        if (mIsFaceAeSupported) {
            device.setFaceAeArea(mValue);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        mIsFaceAeSupported = true;
    }

    /**
     * Set Face AE area.
     * 
     * @param rect
     *            Coordinate in UI.
     */
    public void setFaceRect(RectF rect) {
        // A null rect drops the list, so the next apply passes null as the face AE area.
        if (rect == null) {
            mValue = null;
        } else {
            if (mValue == null) {
                mValue = new ArrayList<Area>();
            }
            mValue.clear();
            // The list object is reused and refilled with exactly one area of weight 1.
            Area newArea = new Area(new Rect(), 1);
            rectToFaceAeArea(rect, newArea.rect);
            mValue.add(newArea);
        }
    }

    /**
     * Uses the rect's center and size truncated to int. RectF(100.7, 200.2, 300.9, 400.8) gives
     * center (200, 300) and size 200 by 200, and the calculator writes the mapped area into rect.
     */
    private void rectToFaceAeArea(RectF rectF, Rect rect) {
        int x = (int) rectF.centerX();
        int y = (int) rectF.centerY();
        mCoordinateCalculator.calculateTapArea(x, y, 1.0F,
                (int) rectF.width(), (int) rectF.height(), rect);
    }

}
