/*
 * Turns per-frame face detection results into spoken TalkBack announcements, posted through the
 * face indicator view. announceForTalkBack is the entry point. It counts updates while the face
 * count holds steady and announces a large group once. It then routes by face count: one face gets
 * a screen-position reading, four or five get a plain count, and two or three get a reading of the
 * focused face's position. The string helpers build localized text, and readFaceText is the shared
 * exit that drops repeats and posts to the UI thread. lastFaceCount, smileRepeatCount and
 * orientation persist across calls, and setFaceIndicatorView must run before anything is spoken.
 */
package com.huawei.camera2.function.facedetection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * face detection read for Talk back
 *
 */
public class FaceDetectionReadHelper {
    private static final String TAG = FaceDetectionReadHelper.class.getSimpleName();
    /**
     * Set once the stable-count check in announceForTalkBack has run for the current count, and
     * cleared whenever announceForTalkBack starts a new stable period.
     */
    private boolean isHasAnnouncedForTalkBack = false;
    /**
     * Number of updates with an unchanged count before the more-than-five-faces message;
     * announceForTalkBack tests for equality, so it fires on exactly the tenth update.
     */
    private static final int MAX_STABLE_FACE_FRAMES = 10;
    /**
     * Minimum gap in milliseconds between focused-face readings for two or three faces; a change
     * in face count bypasses it.
     */
    private static final long FOCUS_FACE_READ_TIME_INTERVAL = 2000;
    private static final int TWO = 2;
    private static final int THREE = 3;
    /**
     * Divisor for the movement threshold in calculatorFaceLocation: a single face must move at
     * least screenWidth / 16 (67 px on a 1080 px wide screen) on at least one axis to be read
     * again.
     */
    private static final int SIXTEEN = 16;
    /**
     * Separator between width and height in the resolution string from ResolutionService, for
     * example 4000x3000.
     */
    private static final String RESOLUTION_SPLITE = "x";
    private static final String FACE_LOCATION_LEFT = "left";
    private static final String FACE_LOCATION_RIGHT = "right";
    private static final String FACE_LOCATION_TOP = "top";
    private static final String FACE_LOCATION_BOTTOM = "bottom";
    private static final String FACE_LOCATION_CENTER = "center";
    /**
     * Center of the single face whose position was last spoken, used to ignore small movements;
     * clearFaceData sets it back to 0.
     */
    private int lastFaceLocationX = 0;
    private int lastFaceLocationY = 0;

    /**
     * Face count from the previous update. It is written only at the end of announceForTalkBack,
     * so announceReadFaces and its helpers still see the earlier count; when that count equals the
     * current one, the shorter simplified strings are chosen.
     */
    private int lastFaceCount;

    /**
     * Last string handed to TalkBack by readFaceText, including counts and focus readings; an
     * identical string is not spoken twice in a row.
     */
    private String lastFaceLocation;
    /**
     * Focus label (left, right or center) of the last spoken focused-face reading, compared with
     * currentFocusFaceLocation, which the readLeft/Right/CenterFaceText helpers set while building
     * their text.
     */
    private String lastFocusFaceLocation;
    private String currentFocusFaceLocation;

    /**
     * Time of the last focused-face reading, for the two-second throttle.
     */
    private long focusFacesReadTimeMillis = 0;
    /**
     * Supplied through setSmileRepeatCount and compared with the face count to choose the smile
     * variants of the strings.
     */
    private int smileRepeatCount;

    private Context context;
    /**
     * Target of announceForAccessibility; announceForTalkBack does nothing while it is null.
     */
    private FaceIndicatorView indicator;
    private PlatformService platformService;
    /**
     * Orientation in degrees. Values 0, 90, 180 and 270 have their own mappings; any other value
     * uses the 0-degree mapping for a single face and gives a null focus text.
     */
    private int orientation;

    /**
     * Number of face updates received since the face count last changed or was announced.
     */
    private int currentLopFaceNumber;

    /**
     * Instantiate helper
     *
     * @param context        {@link Context}
     * @param platformService {@link PlatformService}
     */
    public FaceDetectionReadHelper(Context context, PlatformService platformService) {
        // The context is cast to Activity when announcements are posted, so it must be an
        // Activity.
        this.context = context;
        this.platformService = platformService;
    }

    /**
     * Announce face indicator messages about face detection
     *
     * @param curFaceCount The count of faces detected.
     * @param mRects       The rect list corresponding to faces detected.
     * @param focusRect    The focus rect.
     */
    private void announceReadFaces(int curFaceCount, Map<Integer, Rect> mRects, Rect focusRect) {
        // One face: spoken as a screen region such as left top or center, but only after enough
        // movement and when the text differs from the last one.
        if (curFaceCount == 1) {
            calculatorFaceLocation(mRects);
        } else if (curFaceCount > THREE && curFaceCount <= 5) {
            String voiceString;
            // The smile plural is used only when smileRepeatCount equals the face count: with 4
            // and 4 it is chosen, with 3 and 4 the ordinary count is spoken.
            if (smileRepeatCount == curFaceCount) {
                voiceString = String
                        .format(Locale.ENGLISH, context.getResources().getQuantityString(
                                R.plurals.accessibility_smile_face_number, smileRepeatCount), smileRepeatCount);
            } else {
                voiceString = String.format(Locale.ENGLISH,
                        context.getResources().getQuantityString(R.plurals.accessibility_face_number, curFaceCount),
                        curFaceCount);
            }
            readFaceText(voiceString);
        } else if (curFaceCount == TWO || curFaceCount == THREE) {
            // Two or three faces: the focused face's position is read at most once per two seconds
            // unless the count differs from the previous update. For example, with the same count,
            // readings at 0 ms and 1500 ms give only the first.
            long readtime = System.currentTimeMillis();
            if (readtime - focusFacesReadTimeMillis > FOCUS_FACE_READ_TIME_INTERVAL
                    || curFaceCount != lastFaceCount) {
                // The timestamp advances even when focusFacesLocationRead then suppresses the text
                // as unchanged.
                focusFacesReadTimeMillis = readtime;
                focusFacesLocationRead(curFaceCount, mRects, focusRect);
            }
        }
    }

    /**
     * Calculate face location and read it.
     *
     * @param mRects The face rect map.
     */
    private void calculatorFaceLocation(Map<Integer, Rect> mRects) {
        // Keeps the value of the last entry iterated; this caller passes exactly one face, so it
        // is that face's rect.
        Set<Entry<Integer, Rect>> set = mRects.entrySet();
        Rect faceRect = null;
        for (Entry<Integer, Rect> entry : set) {
            faceRect = entry.getValue();
        }
        if (faceRect == null) {
            Log.debug(TAG, "face rect is null");
            return;
        }
        // The preview height is derived from the screen width and the resolution's aspect ratio.
        // For "4000x3000" the ratio is 4000 / 3000 = 1.333, so a 1080 px wide screen gives
        // previewHeight 1440.
        int screenWidth = AppUtil.getScreenWidth();
        int previewHeight;
        String cropPictureSize = platformService.getService(ResolutionService.class).getCurrentResolution();
        if (cropPictureSize != null && cropPictureSize.contains(RESOLUTION_SPLITE)) {
            String pictureWidth = cropPictureSize.substring(0, cropPictureSize.indexOf(RESOLUTION_SPLITE));
            String pictureHeight = cropPictureSize.substring(cropPictureSize.indexOf(RESOLUTION_SPLITE) + 1);
            double proportion = SecurityUtil.parseDouble(pictureWidth) / SecurityUtil.parseDouble(pictureHeight);
            previewHeight = (int) (screenWidth * proportion);
        } else {
            // Without an x separator in the resolution no regions can be computed, so nothing is
            // spoken.
            return;
        }
        Log.debug(TAG, "FaceLocation face rect : " + faceRect + ", screenWidth = " + screenWidth
                + ", previewHeight = " + previewHeight);
        Log.debug(TAG, "FaceLocation left = " + faceRect.left + ", top = " + faceRect.top + ", right = "
                + faceRect.right + ", bottom = " + faceRect.bottom);
        // Each axis is split into thirds. With 1080 x 1440 the bounds are x0 360, x1 720, y0 480
        // and y1 960, so a face centered at (200, 1000) is left/bottom at 0 degrees.
        int x0 = screenWidth / 3;
        int x1 = screenWidth * 2 / 3;
        int y0 = previewHeight / 3;
        int y1 = previewHeight * 2 / 3;
        Log.debug(TAG, "FaceLocation x0 = " + x0 + ", x1 = " + x1 + ", y0 = " + y0 + ", y1 = " + y1);
        int faceCenterX = (faceRect.right + faceRect.left) / 2;
        int faceCenterY = (faceRect.bottom + faceRect.top) / 2;
        Log.debug(TAG, "FaceLocation faceCenterX = " + faceCenterX + ", faceCenterY = " + faceCenterY);
        // Both axes use screenWidth / 16 as the threshold. A center within it on both axes is
        // ignored, for example a move from (500, 700) to (540, 730) on a 1080 px screen, where the
        // threshold is 67.
        if (Math.abs(lastFaceLocationX - faceCenterX) < screenWidth / SIXTEEN
                && Math.abs(lastFaceLocationY - faceCenterY) < screenWidth / SIXTEEN) {
            return;
        }
        String calculatorFaceX = calculatorFaceX(x0, x1, faceCenterX);
        String calculatorFaceY = calculatorFaceY(y0, y1, faceCenterY);
        // The stored center moves only when new text was spoken, so a move that stays in the same
        // region keeps the old reference point.
        boolean faceLocationIsChanged = readFaceLocation(calculatorFaceX, calculatorFaceY);
        if (faceLocationIsChanged) {
            lastFaceLocationX = faceCenterX;
            lastFaceLocationY = faceCenterY;
        }
    }

    /**
     * Maps the face center's horizontal third to a label for the current orientation. At 90 and
     * 270 degrees the x axis becomes top/bottom, at 180 it is mirrored, and otherwise it is
     * left/center/right. A center exactly on x0 or x1 counts as center in every branch.
     */
    private String calculatorFaceX(int x0, int x1, int faceCenterX) {
        String locationX = FACE_LOCATION_LEFT;
        switch (orientation) {
        case 90:
            if (faceCenterX < x0) {
                locationX = FACE_LOCATION_TOP;
            } else if (faceCenterX > x1) {
                locationX = FACE_LOCATION_BOTTOM;
            } else {
                locationX = FACE_LOCATION_CENTER;
            }
            break;
        case 180:
            if (faceCenterX < x0) {
                locationX = FACE_LOCATION_RIGHT;
            } else if (faceCenterX > x1) {
                locationX = FACE_LOCATION_LEFT;
            } else {
                locationX = FACE_LOCATION_CENTER;
            }
            break;
        case 270:
            if (faceCenterX < x0) {
                locationX = FACE_LOCATION_BOTTOM;
            } else if (faceCenterX > x1) {
                locationX = FACE_LOCATION_TOP;
            } else {
                locationX = FACE_LOCATION_CENTER;
            }
            break;
        default:
            if (faceCenterX < x0) {
                locationX = FACE_LOCATION_LEFT;
            } else if (faceCenterX <= x1) {
                locationX = FACE_LOCATION_CENTER;
            } else {
                locationX = FACE_LOCATION_RIGHT;
            }
            break;
        }
        return locationX;
    }

    /**
     * Maps the vertical third the same way: at 90 degrees the upper third becomes right and the
     * lower third left, at 270 the reverse, at 180 top and bottom swap, and otherwise
     * top/center/bottom. With calculatorFaceX, a rotated device yields pairs such as (top, right),
     * which is why the string helpers accept both orders.
     */
    private String calculatorFaceY(int y0, int y1, int faceCenterY) {
        String locationY = FACE_LOCATION_LEFT;
        switch (orientation) {
        case 90:
            if (faceCenterY < y0) {
                locationY = FACE_LOCATION_RIGHT;
            } else if (faceCenterY > y1) {
                locationY = FACE_LOCATION_LEFT;
            } else {
                locationY = FACE_LOCATION_CENTER;
            }
            break;
        case 180:
            if (faceCenterY < y0) {
                locationY = FACE_LOCATION_BOTTOM;
            } else if (faceCenterY > y1) {
                locationY = FACE_LOCATION_TOP;
            } else {
                locationY = FACE_LOCATION_CENTER;
            }
            break;
        case 270:
            if (faceCenterY < y0) {
                locationY = FACE_LOCATION_LEFT;
            } else if (faceCenterY > y1) {
                locationY = FACE_LOCATION_RIGHT;
            } else {
                locationY = FACE_LOCATION_CENTER;
            }
            break;
        default:
            if (faceCenterY < y0) {
                locationY = FACE_LOCATION_TOP;
            } else if (faceCenterY <= y1) {
                locationY = FACE_LOCATION_CENTER;
            } else {
                locationY = FACE_LOCATION_BOTTOM;
            }
        }
        return locationY;
    }

    /**
     * Picks the text for a left-side pair in either axis order, otherwise delegating to
     * rightFaceLocation and then centerFaceLocation. Each case takes the smile text when
     * smileRepeatCount is 1, but the simplified text replaces either one when the previous update
     * also had one face.
     */
    private String leftFaceLocation(String locationX, String locationY) {
        String voiceString;
        if ((locationX.equals(FACE_LOCATION_LEFT) && locationY.equals(FACE_LOCATION_TOP))
                || (locationX.equals(FACE_LOCATION_TOP) && locationY.equals(FACE_LOCATION_LEFT))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_smile_face_left_top));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_left_top));
            }
            // lastFaceCount is 1 on every single-face update except the first after the count
            // changes to one or after clearFaceData, so only that first update gets the full text.
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_left_top_simplify));
            }
        } else if ((locationX.equals(FACE_LOCATION_LEFT) && locationY.equals(FACE_LOCATION_BOTTOM))
                || (locationX.equals(FACE_LOCATION_BOTTOM) && locationY.equals(FACE_LOCATION_LEFT))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_left_bottom));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_left_bottom));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_left_bottom_simplify));
            }
        } else if ((locationX.equals(FACE_LOCATION_LEFT) && locationY.equals(FACE_LOCATION_CENTER))
                || (locationX.equals(FACE_LOCATION_CENTER) && locationY.equals(FACE_LOCATION_LEFT))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_left_center));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_left_center));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_left_center_simplify));
            }
        } else {
            voiceString = rightFaceLocation(locationX, locationY);
        }
        return voiceString;
    }

    /**
     * Same selection for right-side pairs; anything that is neither left nor right falls through
     * to centerFaceLocation.
     */
    private String rightFaceLocation(String locationX, String locationY) {
        String voiceString;
        if ((locationX.equals(FACE_LOCATION_RIGHT) && locationY.equals(FACE_LOCATION_TOP))
                || (locationX.equals(FACE_LOCATION_TOP) && locationY.equals(FACE_LOCATION_RIGHT))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_right_top));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_right_top));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_right_top_simplify));
            }
        } else if ((locationX.equals(FACE_LOCATION_RIGHT) && locationY.equals(FACE_LOCATION_BOTTOM))
                || (locationX.equals(FACE_LOCATION_BOTTOM) && locationY.equals(FACE_LOCATION_RIGHT))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_right_bottom));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_right_bottom));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_right_bottom_simplify));
            }
        } else if ((locationX.equals(FACE_LOCATION_RIGHT) && locationY.equals(FACE_LOCATION_CENTER))
                || (locationX.equals(FACE_LOCATION_CENTER) && locationY.equals(FACE_LOCATION_RIGHT))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_right_center));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_right_center));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_right_center_simplify));
            }
        } else {
            voiceString = centerFaceLocation(locationX, locationY);
        }
        return voiceString;
    }

    /**
     * Handles the center column. The final branch covers center/center and any pair not matched
     * earlier, so every path returns a string.
     */
    private String centerFaceLocation(String locationX, String locationY) {
        String voiceString;
        if ((locationX.equals(FACE_LOCATION_CENTER) && locationY.equals(FACE_LOCATION_TOP))
                || (locationX.equals(FACE_LOCATION_TOP) && locationY.equals(FACE_LOCATION_CENTER))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_center_top));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_center_top));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_center_top_simplify));
            }
        } else if ((locationX.equals(FACE_LOCATION_CENTER) && locationY.equals(FACE_LOCATION_BOTTOM))
                || (locationX.equals(FACE_LOCATION_BOTTOM) && locationY.equals(FACE_LOCATION_CENTER))) {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_smile_face_center_bottom));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_center_bottom));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_center_bottom_simplify));
            }
        } else {
            if (smileRepeatCount == 1) {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_smile_face_center));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_face_center));
            }
            if (lastFaceCount == 1) {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_face_center_simplify));
            }
        }
        return voiceString;
    }

    /**
     * Chooses the edge to compare by orientation: left edges at 0 and 180 degrees, top edges at 90
     * and 270.
     */
    private void focusFacesLocationRead(int curFaceCount, Map<Integer, Rect> mRects, Rect focusRect) {
        String voiceString = null;
        switch (orientation) {
        case 0:
            voiceString = readFocusFaceLocationOrientation0(mRects, focusRect);
            break;
        case 90:
            voiceString = readFocusFaceLocationOrientation90(mRects, focusRect);
            break;
        case 180:
            voiceString = readFocusFaceLocationOrientation0(mRects, focusRect);
            break;
        case 270:
            voiceString = readFocusFaceLocationOrientation90(mRects, focusRect);
            break;
        default:
            voiceString = null;
            break;
        }
        // Speaks when the focus label or the face count changed, or when no label was spoken
        // before. The helpers set currentFocusFaceLocation while building the text, so this check
        // must come after them.
        if (lastFocusFaceLocation == null
                || !lastFocusFaceLocation.equals(currentFocusFaceLocation)
                || curFaceCount != lastFaceCount) {
            lastFocusFaceLocation = currentFocusFaceLocation;
            readFaceText(voiceString);
        }
    }

    /**
     * Finds the smallest and largest left edge among the faces and compares the focus rect's left
     * edge with them by exact equality. For lefts 100, 400 and 700, a focus left of 100 reads as
     * left, 700 as right and 400 as center. At 180 degrees left and right swap, and a focus edge
     * matching neither extreme reads as center.
     */
    private String readFocusFaceLocationOrientation0(Map<Integer, Rect> mRects, Rect focusRect) {
        String voiceString;
        Set<Entry<Integer, Rect>> set = mRects.entrySet();
        Rect faceRect = null;
        int smallLeft = 0;
        int maxLeft = 0;
        for (Entry<Integer, Rect> entry : set) {
            faceRect = entry.getValue();
            // smallLeft starts at 0 and is treated as unset, so the first face's left edge becomes
            // the initial minimum.
            if (smallLeft == 0 || faceRect.left < smallLeft) {
                smallLeft = faceRect.left;
            }
            if (faceRect.left > maxLeft) {
                maxLeft = faceRect.left;
            }
        }
        int focusViewLeft = focusRect.left;
        // The count passed to the text helpers is the map size, which matches curFaceCount in the
        // caller.
        int curFaceCount = mRects.size();
        if (focusViewLeft == smallLeft) {
            if (orientation == 180) {
                voiceString = readRightFaceText(curFaceCount);
            } else {
                voiceString = readLeftFaceText(curFaceCount);
            }
        } else if (focusViewLeft == maxLeft) {
            if (orientation == 180) {
                voiceString = readLeftFaceText(curFaceCount);
            } else {
                voiceString = readRightFaceText(curFaceCount);
            }
        } else {
            voiceString = readCenterFaceText(curFaceCount);
        }
        return voiceString;
    }

    /**
     * Same comparison on top edges. At 90 degrees the smallest top reads as right and the largest
     * as left, and at 270 the reverse; a top matching neither reads as center.
     */
    private String readFocusFaceLocationOrientation90(Map<Integer, Rect> mRects, Rect focusRect) {
        String voiceString;
        Set<Entry<Integer, Rect>> set = mRects.entrySet();
        Rect faceRect = null;
        int smallTop = 0;
        int maxTop = 0;
        for (Entry<Integer, Rect> entry : set) {
            faceRect = entry.getValue();
            if (smallTop == 0 || faceRect.top < smallTop) {
                smallTop = faceRect.top;
            }
            if (faceRect.top > maxTop) {
                maxTop = faceRect.top;
            }
        }
        int focusViewTop = focusRect.top;
        int curFaceCount = mRects.size();
        if (focusViewTop == smallTop) {
            if (orientation == 90) {
                voiceString = readRightFaceText(curFaceCount);
            } else {
                voiceString = readLeftFaceText(curFaceCount);
            }
        } else if (focusViewTop == maxTop) {
            if (orientation == 90) {
                voiceString = readLeftFaceText(curFaceCount);
            } else {
                voiceString = readRightFaceText(curFaceCount);
            }
        } else {
            voiceString = readCenterFaceText(curFaceCount);
        }
        return voiceString;
    }

    /**
     * Builds the focused-face-on-the-left text and records left for the change check in
     * focusFacesLocationRead. The plural with the count is used when the count just changed, and
     * the simplified string replaces it when lastFaceCount equals faceCount. For example, going
     * from 3 faces to 2 gives the plural with 2, and the next reading with 2 faces gives the
     * simplified text.
     */
    private String readLeftFaceText(int faceCount) {
        String voiceString;
        currentFocusFaceLocation = FACE_LOCATION_LEFT;
        // The smile variant applies when smileRepeatCount equals the face count.
        if (smileRepeatCount == faceCount) {
            voiceString = String
                    .format(Locale.ENGLISH, context.getResources().getQuantityString(
                            R.plurals.accessibility_focus_smile_face_left, smileRepeatCount), smileRepeatCount);
        } else {
            voiceString = String.format(Locale.ENGLISH,
                    context.getResources().getQuantityString(R.plurals.accessibility_focus_face_left, faceCount),
                    faceCount);
        }
        if (lastFaceCount == faceCount) {
            if (smileRepeatCount == faceCount) {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_focus_smile_face_left_simplify));
            } else {
                voiceString = LocalizeUtil
                        .getLocalizeString(context.getString(R.string.accessibility_focus_face_left_simplify));
            }
        }
        return voiceString;
    }

    /**
     * Right-hand counterpart of readLeftFaceText, with the same smile and simplified-text rules.
     */
    private String readRightFaceText(int faceCount) {
        String voiceString;
        currentFocusFaceLocation = FACE_LOCATION_RIGHT;
        if (smileRepeatCount == faceCount) {
            voiceString = String.format(Locale.ENGLISH,
                    context.getResources().getQuantityString(R.plurals.accessibility_focus_smile_face_right,
                            smileRepeatCount), smileRepeatCount);
        } else {
            voiceString = String.format(Locale.ENGLISH,
                    context.getResources().getQuantityString(R.plurals.accessibility_focus_face_right, faceCount),
                    faceCount);
        }
        if (lastFaceCount == faceCount) {
            if (smileRepeatCount == faceCount) {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_focus_smile_face_right_simplify));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_focus_face_right_simplify));
            }
        }
        return voiceString;
    }

    /**
     * Reached when the focus edge matches neither extreme face edge; records center and follows
     * the same text rules.
     */
    private String readCenterFaceText(int faceCount) {
        String voiceString;
        currentFocusFaceLocation = FACE_LOCATION_CENTER;
        if (smileRepeatCount == faceCount) {
            voiceString = String.format(Locale.ENGLISH,
                    context.getResources().getQuantityString(R.plurals.accessibility_focus_smile_face_center,
                            smileRepeatCount), smileRepeatCount);
        } else {
            voiceString = String.format(Locale.ENGLISH,
                    context.getResources().getQuantityString(R.plurals.accessibility_focus_face_center, faceCount),
                    faceCount);
        }
        if (lastFaceCount == faceCount) {
            if (smileRepeatCount == faceCount) {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_focus_smile_face_center_simplify));
            } else {
                voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_focus_face_center_simplify));
            }
        }
        return voiceString;
    }

    /**
     * Returns whether text was actually spoken; calculatorFaceLocation uses this to decide whether
     * to move its reference center.
     */
    private boolean readFaceLocation(String locationX, String locationY) {
        String voiceString = leftFaceLocation(locationX, locationY);
        return readFaceText(voiceString);
    }

    /**
     * Shared exit for every reading. A string equal to the last one spoken is dropped; otherwise
     * it is stored and announceForAccessibility is posted to the UI thread. Returns true only when
     * an announcement was posted.
     */
    private boolean readFaceText(String voiceString) {
        if (lastFaceLocation != null && lastFaceLocation.equals(voiceString)) {
            return false;
        }
        lastFaceLocation = voiceString;
        Log.debug(TAG, "voiceString = " + voiceString);
        ActivityUtil.runOnUiThread((Activity) context, () -> {
            indicator.announceForAccessibility(lastFaceLocation);
        });
        return true;
    }

    /**
     * Announce for accessibility.
     *
     * @param mRects                   The rect list corresponding to faces detected.
     * @param focusRect                The focus rect.
     * @param currentFaceCount         The current count of faces detected.
     * @param mFaceIndicatorViewVisible If the view for displaying face frame is visible.
     */
    public void announceForTalkBack(Map<Integer, Rect> mRects, Rect focusRect,
                                    int currentFaceCount, boolean mFaceIndicatorViewVisible) {
        // With no map, context or indicator view nothing is counted or spoken, so
        // setFaceIndicatorView must be called first.
        if (mRects == null || context == null || indicator == null) {
            return;
        }
        int curFaceCount = mRects.size();
        if (curFaceCount < 0) {
            return;
        }
        // Counts updates in the current stable period. The reset at the end restarts it at 0
        // unless the early return below skips that reset.
        currentLopFaceNumber++;
        Log.debug(TAG, "Face rects size = " + curFaceCount
                + ", current lop face number = " + currentLopFaceNumber);
        // Fires on exactly the tenth update of a stable period when the map size matches the
        // caller's currentFaceCount. Six faces held for ten updates give one detect-faces message
        // with 6; five or fewer only set the flag.
        if (currentLopFaceNumber == MAX_STABLE_FACE_FRAMES && curFaceCount == currentFaceCount
                && !isHasAnnouncedForTalkBack) {
            if (curFaceCount > 5) {
                String voiceString = LocalizeUtil.getLocalizeString(
                        context.getString(R.string.accessibility_detect_faces), curFaceCount);
                ActivityUtil.runOnUiThread((Activity) context, () -> {
                    indicator.announceForAccessibility(voiceString);
                });
                Log.debug(TAG, " announceForTalkBack " + voiceString);
            }
            isHasAnnouncedForTalkBack = true;
        }
        // Runs on every update and before lastFaceCount is overwritten, so the readers still
        // compare against the previous count.
        announceReadFaces(curFaceCount, mRects, focusRect);
        Log.debug(TAG, "currentFaceCount = " + currentFaceCount
                + ", isIndicatorShown = " + mFaceIndicatorViewVisible);
        // While the indicator is visible, zero faces, or a count equal to both the caller's and
        // the previous one, returns early. That keeps lastFaceCount, the flag and the update
        // counter, so the count toward ten keeps growing. Any other case, or a hidden indicator,
        // records the new count and starts a new stable period.
        if (curFaceCount == 0 || (curFaceCount == currentFaceCount && curFaceCount == lastFaceCount)) {
            if (mFaceIndicatorViewVisible) {
                return;
            }
        }
        lastFaceCount = curFaceCount;
        isHasAnnouncedForTalkBack = false;
        currentLopFaceNumber = 0;
        Log.debug(TAG, " isHasAnnouncedForTalkBack " + isHasAnnouncedForTalkBack);
    }

    /**
     * Clear old talkback status.
     */
    public void clearFaceData() {
        // Forgets the last spoken text, the single-face center and the face count, so the next
        // reading is spoken in full even if it repeats. The focus label, focus timestamp and
        // update counter keep their values.
        lastFaceLocationX = 0;
        lastFaceLocationY = 0;
        lastFaceLocation = null;
        lastFaceCount = 0;
    }

    /**
     * For accessibility read.
     *
     * @param faceIndicatorView FaceIndicatorView
     */
    public void setFaceIndicatorView(FaceIndicatorView faceIndicatorView) {
        this.indicator = faceIndicatorView;
    }

    /**
     * For accessibility read.
     *
     * @param orientation The current orientation in degrees.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Set smile repeat count.
     *
     * @param smileRepeatCount Smile repeat count.
     */
    public void setSmileRepeatCount(int smileRepeatCount) {
        this.smileRepeatCount = smileRepeatCount;
    }
}
