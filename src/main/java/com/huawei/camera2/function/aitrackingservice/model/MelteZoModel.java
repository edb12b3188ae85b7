/*
 * Holds one tracked object's box in sensor coordinates (id, origin, size and type) and maps it
 * into preview pixels. sensorToPreview builds the available field-of-view rect and the track rect,
 * then normalize shifts, scales and rotates the box into the preview. edgeRectTele then clamps the
 * result inside a 25 px margin while keeping at least 240 px per side. Preview sizes come from
 * Utils, so they follow its current ratio and rotation.
 */
package com.huawei.camera2.function.aitrackingservice.model;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreviewMarginCalculator;

public class MelteZoModel {
    private static final String TAG = "MelteZoModel";
    /**
     * Smallest width and height, in preview pixels, that a clamped rect keeps when it is pushed in
     * from an edge.
     */
    private static final int RECT_MIN_WIDTH = 240;
    private static final int RECT_MIN_HEIGHT = 240;
    private static final int EDGE_WIDTH = 25;
    private int id;
    private int leftX;
    private int leftY;
    private int width;
    private int height;
    private int type;

    public MelteZoModel(int id, int x, int y, int w, int h) {
        this.id = id;
        this.leftX = x;
        this.leftY = y;
        this.width = w;
        this.height = h;
    }

    /**
     * Clamps the left and right sides like edgeRectTele, but limits the bottom to the small
     * preview height plus the top margin for a 4:3 ratio, and the top to the tab bar's bottom.
     */
    private Rect edgeRect(Rect rawRect, Context context) {
        Rect resultRect = new Rect(rawRect);
        if (rawRect.left <= EDGE_WIDTH) {
            resultRect.left = EDGE_WIDTH;
            if (rawRect.right - EDGE_WIDTH < RECT_MIN_WIDTH) {
                resultRect.right = RECT_MIN_WIDTH + EDGE_WIDTH;
            }
        }
        if (rawRect.right >= Utils.getPreviewWidth() - EDGE_WIDTH) {
            resultRect.right = ((int) Utils.getPreviewWidth() - EDGE_WIDTH);
            if (resultRect.right - rawRect.left < RECT_MIN_WIDTH) {
                resultRect.left = resultRect.right - RECT_MIN_WIDTH;
            }
        }
        if (rawRect.bottom >= AppUtil.getCurrentSmallPreviewHeight()
            + PreviewMarginCalculator.calculateMarginTop(context, 1.3333334F) ) {
            resultRect.bottom = AppUtil.getCurrentSmallPreviewHeight()
                + PreviewMarginCalculator.calculateMarginTop(context, 1.3333334F);
        }

        Log.info(TAG, "tabbar rect " + BaseUiModel.from(context).getTabBarRect().get().bottom);
        if ((BaseUiModel.from(context)).getTabBarRect().get() != null
            && rawRect.top <= BaseUiModel.from(context).getTabBarRect().get().bottom) {
            resultRect.top = BaseUiModel.from(context).getTabBarRect().get().bottom;
        }

        return resultRect;
    }

    /**
     * Each test reads rawRect, not the partly clamped result. Example with a preview width of
     * 1080: a raw left of 10 and right of 200 gives left 25, and because 200-25=175 is under 240,
     * right becomes 265. A raw right of 1060 (at least 1055) gives right 1055, and if 1055 minus
     * the raw left is under 240, left becomes 815. Top and bottom follow the same rule against the
     * preview height.
     */
    private Rect edgeRectTele(Rect rawRect, Context context) {
        Rect resultRect = new Rect(rawRect);
        if (rawRect.left <= EDGE_WIDTH) {
            resultRect.left = EDGE_WIDTH;
            if (rawRect.right - EDGE_WIDTH < RECT_MIN_WIDTH) {
                resultRect.right = RECT_MIN_WIDTH + EDGE_WIDTH;
            }
        }
        if (rawRect.right >= Utils.getPreviewWidth() - EDGE_WIDTH) {
            resultRect.right = ((int) Utils.getPreviewWidth() - EDGE_WIDTH);
            if (resultRect.right - rawRect.left < RECT_MIN_WIDTH) {
                resultRect.left = resultRect.right - RECT_MIN_WIDTH;
            }
        }
        if (rawRect.top <= EDGE_WIDTH) {
            resultRect.top = EDGE_WIDTH;
            if (rawRect.bottom - EDGE_WIDTH < RECT_MIN_HEIGHT) {
                resultRect.bottom = RECT_MIN_HEIGHT + EDGE_WIDTH;
            }
        }
        if (rawRect.bottom >= Utils.getPreviewHeight() - EDGE_WIDTH) {
            resultRect.bottom = ((int) Utils.getPreviewHeight() - EDGE_WIDTH);
            if (resultRect.bottom - rawRect.top < RECT_MIN_HEIGHT) {
                resultRect.top = resultRect.bottom - RECT_MIN_HEIGHT;
            }
        }

        return resultRect;
    }

    /**
     * Subtracts the available rect's origin from the track rect and scales by the
     * preview-to-sensor ratios. Sensor x becomes preview y, and sensor y is flipped to become
     * preview x. Example: available 4000x3000 and preview 1080x1920, so hRatio=1920/4000=0.48 and
     * vRatio=1080/3000=0.36. A track of (1000,500)-(2000,1500) gives preTop=480, preBottom=960,
     * preLeft=1080-180=900 and preRight=1080-540=540.
     */
    private Rect normalize(RectF avaliableRect, RectF trackRect) {
        RectF normalizedAvaliableRect = new RectF(0, 0, avaliableRect.width(), avaliableRect.height());
        RectF normalizedTrackRect = new RectF(trackRect.left - avaliableRect.left, trackRect.top - avaliableRect.top,
            trackRect.right - avaliableRect.left, trackRect.bottom - avaliableRect.top);

        // width and height are swapped: the sensor frame is rotated relative to the preview
        RectF previewRect = new RectF( 0,0, Utils.getPreviewHeight(), Utils.getPreviewWidth());

        float left = normalizedTrackRect.left - normalizedAvaliableRect.left;
        float top = normalizedTrackRect.top - normalizedAvaliableRect.top;

        float hRatio = previewRect.width() / normalizedAvaliableRect.width();
        float vRatio = previewRect.height() / normalizedAvaliableRect.height();

        int preLeft = (int) (previewRect.height() - top * vRatio);
        int preTop = (int) (left * hRatio);

        float right = normalizedTrackRect.right - normalizedAvaliableRect.left;
        float bottom = normalizedTrackRect.bottom - normalizedAvaliableRect.top;

        int preRight = (int) (previewRect.height() - bottom * vRatio);
        int preBottom = (int) (right * hRatio);

        // The flip reverses the order, so preRight is the smaller x; passing it as left keeps left
        // below right, for example Rect(540,480,900,960).
        Rect filterRect = new Rect(preRight, preTop, preLeft, preBottom);
        return filterRect;
    }

    public int getHeight() {
        return this.height;
    }

    public int getId() {
        return this.id;
    }

    public int getLeftX() {
        return this.leftX;
    }

    public int getLeftY() {
        return this.leftY;
    }

    public int getType() {
        return this.type;
    }

    public int getWidth() {
        return this.width;
    }

    public Rect sensorToPreview(@NonNull FovModel fov, Context context) {
        // An empty field of view returns an empty rect, since normalize divides by its width and
        // height.
        if (fov.getWidth() == 0 || fov.getHeight() == 0) {
            return new Rect(0, 0, 0, 0);
        }
        RectF rawAvailable = new RectF(fov.getX(), fov.getY(), fov.getX() + fov.getWidth(), fov.getY() + fov.getHeight());
        RectF rawTrack = new RectF(leftX, leftY, leftX + width, leftY + height);
        Rect rawRect = normalize(rawAvailable, rawTrack);
        Rect finalRect;
        // Without a context the rect is returned unclamped.
        if(context == null) {
            Log.error(TAG, "context is null");
            return rawRect;
        }

        finalRect = edgeRectTele(rawRect, context);
        return finalRect;
    }

    public void setHeight(int h) {
        this.height = h;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeftX(int x) {
        this.leftX = x;
    }

    public void setLeftY(int y) {
        this.leftY = y;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int w) {
        this.width = w;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TrackObject{id=");
        stringBuilder.append(this.id);
        stringBuilder.append(", x=");
        stringBuilder.append(this.leftX);
        stringBuilder.append(", y=");
        stringBuilder.append(this.leftY);
        stringBuilder.append(", w=");
        stringBuilder.append(this.width);
        stringBuilder.append(", z=");
        stringBuilder.append(this.height);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
