/*
 * Works out where the audio status icon sits on the preview for the current mode, split-screen
 * status and mirroring. A fixed table maps each "mode|status|mirror" key to one of seven IconPos
 * slots. updateFixedPositions turns each slot into a rect from the preview size, the tab bar
 * bottom and dp margins, passed through LandscapeUtil.getLayoutRect. getCurrentRect and
 * getCurrentPos need setStatusService and setModeName to have run first. updateOrientation sets
 * the mirrored flag, and updatePositionInPip moves only the PIP slot. The rects are cached, so
 * updateFixedPositions must run again after the preview size or bottom inset changes.
 */
package com.huawei.camera2.function.ixdezo.audio;

import tripod.VideoHdrOffRequest;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

import java.util.HashMap;

/**
 * position of audio status icon
 */
public final class AudioViewPosModel {

    private static final String TAG = "AudioViewPosModel";

    private static final int ICON_SIZE = AppUtil.dpToPixel(24);

    private static final int EDGE_MARGIN = AppUtil.dpToPixel(24);

    private static final int PIP_MARGIN = AppUtil.dpToPixel(8);

    /**
     * Bottom of the tab bar bounds, used as the top offset of the TOP slots; only
     * updateBottomInset refreshes it.
     */
    private int bottomInset;

    /**
     * Maps buildKey strings to IconPos; it is filled once in the constructor and not changed
     * afterwards.
     */
    private HashMap specialPositions;

    /**
     * Maps each IconPos to its layout RectF; updateFixedPositions rebuilds the whole map, while
     * updatePositionInPip replaces only the PIP entry.
     */
    private HashMap iconRects;

    private IxdeZoStatusService statusService;

    private Size previewSize;

    private Context context;

    private boolean mirrored;

    private String modeName;

    /**
     * Positions of different icons
     */
    enum IconPos {
        PIP,
        RIGHT_TOP,
        RIGHT_MID,
        RIGHT_BTM,
        LEFT_TOP,
        LEFT_MID,
        LEFT_BTM
    }

 
    public AudioViewPosModel(@NonNull Context context, @NonNull Size previewSize) {
        this.context = context;
        this.previewSize = previewSize;
        bottomInset = ((Rect) VideoHdrOffRequest.getTabBarRectBounds(context)).bottom;

        // Some combinations are absent, such as WBIxdeZoPicInPicMode or WBIxdeZoPicInPicSwapMode
        // with SWAP; for those getCurrentRect returns an empty rect and getCurrentPos returns
        // null.
        HashMap hashMap = new HashMap(30);

        IxdeZoStatusService.SplitScreenStatus status = IxdeZoStatusService.SplitScreenStatus.NORMAL;
        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode", status,
                    false), IconPos.RIGHT_BTM);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                    status, true), IconPos.LEFT_BTM);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                    IxdeZoStatusService.SplitScreenStatus.SWAP, false), IconPos.RIGHT_TOP);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
                    IxdeZoStatusService.SplitScreenStatus.SWAP, true), IconPos.LEFT_TOP);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                    IxdeZoStatusService.SplitScreenStatus.NORMAL, false), IconPos.RIGHT_MID);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                    IxdeZoStatusService.SplitScreenStatus.NORMAL, true), IconPos.LEFT_MID);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                    IxdeZoStatusService.SplitScreenStatus.SWAP, false), IconPos.RIGHT_TOP);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
                    IxdeZoStatusService.SplitScreenStatus.SWAP, true), IconPos.LEFT_TOP);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
                    IxdeZoStatusService.SplitScreenStatus.NORMAL, false), IconPos.RIGHT_TOP);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
                    IxdeZoStatusService.SplitScreenStatus.NORMAL, true), IconPos.LEFT_TOP);

        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
                    IxdeZoStatusService.SplitScreenStatus.NORMAL, false), IconPos.PIP);

        // PIP is used for both mirror values, so orientation changes do not move the icon in this
        // mode.
        hashMap.put(buildKey("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
                    IxdeZoStatusService.SplitScreenStatus.NORMAL, true), IconPos.PIP);

        Log.debug(TAG, "initPositionsInSpecialScene: " + hashMap);
        specialPositions = hashMap;
        // The rects are built during construction, so getCurrentRect has data before any update
        // call.
        updateFixedPositions();
    }

    /**
     * Key form is "mode|status|mirror", e.g. "...WBIxdeZoMode|SWAP|true".
     */
    private static String buildKey(String modeName, IxdeZoStatusService.SplitScreenStatus status,
            boolean mirror) {
        return modeName + "|" + status + "|" + mirror;
    }

    /**
     * get current position
     * @return current RectF
     */
    public final RectF getCurrentRect() {
        if (statusService == null) {
            Log.error(TAG, "getPosition param is null");
            return new RectF();
        }

        IxdeZoStatusService.SplitScreenStatus status =
            statusService.getSplitScreenStatus(modeName);

        String key = buildKey(modeName, status, mirrored);
        // An unmapped key returns a new empty RectF with all edges at zero, not null.
        if (!specialPositions.containsKey(key)) {
            Log.error(TAG, "getCurrentPos: invalid key");
            return new RectF();
        }
        IconPos pos = (IconPos) specialPositions.get(key);
        RectF rect = (RectF) iconRects.get(pos);

        Log.debug(TAG, "getCurrentPos: " + pos + ", " + rect);
        return rect;
    }

 
    public final IconPos getCurrentPos() {
        // Unlike getCurrentRect, this returns null when the service is missing or the key is
        // unmapped.
        if (statusService == null) {
            Log.error(TAG, "getPosition type param is null");
            return null;
        }

        IxdeZoStatusService.SplitScreenStatus status =
            statusService.getSplitScreenStatus(modeName);
        String key = buildKey(modeName, status, mirrored);
        if (!specialPositions.containsKey(key)) {
            Log.error(TAG, "getCurrentPos: invalid key");
            return null;
        }

        IconPos pos = (IconPos) specialPositions.get(key);
        Log.debug(TAG, "getCurrentPos: " + pos + ", " + pos);
        return pos;
    }

  
    public final void setStatusService(IxdeZoStatusService service) {
        statusService = service;
    }

    public final boolean updateOrientation(int orientation) {
        int angle = orientation;
        // Example: an orientation of 90 becomes 180 when the main view is rotated, and 180 counts
        // as mirrored in both layout directions.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            // compensate for the main view being rotated 90 degrees anticlockwise
            angle = ((angle + 90) % 360);
        }
        boolean flag;
        if (AppUtil.isLayoutDirectionRtl()) {
            // Mirrored angles are 90 and 180 under right-to-left and 270 and 180 otherwise; every
            // other angle, including 0, gives false.
            flag = (angle == 90 || angle == 180);
        } else {
            flag = (angle == 270 || angle == 180);
        }

        // Returns true only when the flag changes, so repeating the same orientation reports
        // false.
        if (mirrored == flag) {
            return false;
        }
        mirrored = flag;
        return true;
    }

  
    public final void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public final void setPreviewSize(Size size) {
        // Null is ignored, and the cached rects keep using the old size until updateFixedPositions
        // runs.
        if (size == null) {
            return;
        }
        previewSize = size;
    }

    /**
     * update all position
     */
    public final void updateFixedPositions() {
        // width is the left x of the right column and height is the top y of the top row; mid and
        // midRight are the top y of the middle and bottom rows. Example with a 1080 by 2340
        // preview and 72 px for both constants: width 936, mid 1152, midRight 1332.
        int width = this.previewSize.getWidth() - EDGE_MARGIN - ICON_SIZE;
        int height = bottomInset + EDGE_MARGIN;
        int mid = this.previewSize.getWidth() + EDGE_MARGIN;
        int midRight = this.previewSize.getHeight() - this.previewSize.getWidth() + EDGE_MARGIN;
        HashMap hashMap = new HashMap(30);

        hashMap.put(IconPos.LEFT_TOP, LandscapeUtil.getLayoutRect(
            new RectF(EDGE_MARGIN, height, EDGE_MARGIN + ICON_SIZE, height + ICON_SIZE), this.previewSize));

        hashMap.put(IconPos.LEFT_MID, LandscapeUtil.getLayoutRect(
            new RectF(EDGE_MARGIN, mid, EDGE_MARGIN + ICON_SIZE, ICON_SIZE + mid), this.previewSize));

        hashMap.put(IconPos.LEFT_BTM, LandscapeUtil.getLayoutRect(
            new RectF(EDGE_MARGIN, midRight, EDGE_MARGIN + ICON_SIZE, ICON_SIZE + midRight), this.previewSize));

        hashMap.put(IconPos.RIGHT_TOP, LandscapeUtil.getLayoutRect(
            new RectF(width, height, ICON_SIZE + width, ICON_SIZE + height), this.previewSize));

        hashMap.put(IconPos.RIGHT_MID, LandscapeUtil.getLayoutRect(
            new RectF(width, mid, ICON_SIZE + width, ICON_SIZE + mid), this.previewSize));

        hashMap.put(IconPos.RIGHT_BTM, LandscapeUtil.getLayoutRect(
            new RectF(width, midRight, ICON_SIZE + width, ICON_SIZE + midRight), this.previewSize));

        // PIP starts at the origin until updatePositionInPip replaces it.
        hashMap.put(IconPos.PIP, LandscapeUtil.getLayoutRect(
            new RectF(0.0f, 0.0f, ICON_SIZE, ICON_SIZE), this.previewSize));

        this.iconRects = hashMap;
        Log.debug(TAG, "updateAllFixedPositions " + this.iconRects);
    }

    public final void updatePositionInPip(RectF pipRect) {
        int margin = PIP_MARGIN;
        // Under right-to-left the left edge is measured back from the pip's right edge. Example:
        // preview width 1080, pipRect.right 500 and a 24 px margin give 1080 - (500 - 24) = 604.
        // Otherwise the left edge is pipRect.left plus the margin.
        float left = AppUtil.isLayoutDirectionRtl() ? (this.previewSize.getWidth() - (pipRect.right - margin)) : (pipRect.left + margin);
        float top = pipRect.top + margin;
        RectF rect = new RectF(left, top, ICON_SIZE + left, ICON_SIZE + top);
        RectF rectLayout = LandscapeUtil.getLayoutRect(rect, this.previewSize);
        Log.debug(TAG, "updatePositionInPip " + rect + " -> " + rectLayout);
        // Only the PIP entry changes here, and a later updateFixedPositions call puts it back at
        // the origin.
        this.iconRects.put(IconPos.PIP, rectLayout);
    }

 
    public final void updateBottomInset() {
        // Only the inset is reread; the rects keep the old value until updateFixedPositions runs.
        bottomInset = ((Rect) VideoHdrOffRequest.getTabBarRectBounds(context)).bottom;
    }
}
