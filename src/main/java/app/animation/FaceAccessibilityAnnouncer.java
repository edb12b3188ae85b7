/*
 * Turns each frame's face-detection result into spoken accessibility announcements. onFaceDetected
 * chooses a branch by face count: for one face, its position in a 3x3 grid over the preview,
 * adjusted for orientation; for two or three, which side the focused face is on; for four or five,
 * a count; for more than five, a single count after ten frames. Every text passes through
 * announceVoice, which drops a repeat of the last text and posts UI-thread work. announce and
 * reannounceVoice speak through the indicator view. setFaceIndicator must be called before
 * onFaceDetected does anything, and register must be paired with unregister.
 */
package app.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityManager;

import com.huawei.camera2.api.internal.ResultDispatchRunnable;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import androidx.activity.JobById;

import java.util.Locale;
import java.util.Map;

public final class FaceAccessibilityAnnouncer {
    private Context context;
    /**
     * Side ("left", "right" or "center") written as a side effect by the build*Message helpers. It
     * is compared with lastDirection to decide whether to speak.
     */
    private String direction;
    private FaceOverlayView indicator;
    /**
     * Face count saved the last time end-of-frame state was reset. It is read during the next
     * frame to pick the shorter "same count as before" strings.
     */
    private int lastFaceCount;
    /**
     * With lastFaceY, the centre of the last single face that was spoken. Both are (0,0) after
     * reset.
     */
    private int lastFaceX = 0;
    private int lastFaceY = 0;
    /**
     * Throttles the two-or-three-face branch to one evaluation per 2000 ms, unless the count
     * changes.
     */
    private long lastAnnounceTime = 0;
    private String lastDirection;
    /**
     * Last text accepted by announceVoice. It is used to drop duplicates and is what
     * reannounceVoice speaks.
     */
    private String lastVoiceText;
    private PlatformService platformService;
    /**
     * When the detected count equals this value, each message picks its alternate string.
     */
    private int expectedFaceCount;
    private boolean hasAnnounced = false;
    /**
     * Frames counted since the last end-of-frame reset. The ten-frame announcement fires only when
     * this is exactly 10.
     */
    private int stableFrameCount;
    /**
     * Handled as 0, 90, 180 or 270. Any other value takes the default grid mapping and skips the
     * two-or-three-face side detection.
     */
    private int orientation;
    private boolean screenReadMode;
    /**
     * A single instance, so unregister removes the same listener that register added.
     */
    private final TouchExplorationListener touchListener = new TouchExplorationListener(this);

    public FaceAccessibilityAnnouncer(Context context, PlatformService service) {
        this.context = context;
        this.platformService = service;
    }

    /**
     * Picks a plural count string, formatted with count, or its alternate when expectedFaceCount
     * matches. It also sets direction to "center". If count equals lastFaceCount, it returns a
     * short non-count string instead. Example: expected 3, count 2, lastFaceCount 0 gives the
     * first plural formatted with 2. Locale.ENGLISH keeps the digits ASCII.
     */
    private String buildCenterMessage(int count) {
        String message = expectedFaceCount != count ?
            String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755009, count), count) :
            String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755012, expectedFaceCount), expectedFaceCount);
        direction = "center";
        if (lastFaceCount == count) {
            message = expectedFaceCount != count ?
                LocalizeUtil.getLocalizeString(context.getString(2131886238)) :
                LocalizeUtil.getLocalizeString(context.getString(2131886247));
        }
        return message;
    }

    /**
     * Same selection as buildCenterMessage, with the left-side strings, and it sets direction to
     * "left".
     */
    private String buildLeftMessage(int count) {
        String message = expectedFaceCount != count ?
            String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755010, count), count) :
            String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755013, expectedFaceCount), expectedFaceCount);
        direction = "left";
        if (lastFaceCount == count) {
            message = expectedFaceCount != count ?
                LocalizeUtil.getLocalizeString(context.getString(2131886239)) :
                LocalizeUtil.getLocalizeString(context.getString(2131886248));
        }
        return message;
    }

    /**
     * Same selection as buildCenterMessage, with the right-side strings, and it sets direction to
     * "right".
     */
    private String buildRightMessage(int count) {
        String message = expectedFaceCount != count ?
            String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755011, count), count) :
            String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755014, expectedFaceCount), expectedFaceCount);
        direction = "right";
        if (lastFaceCount == count) {
            message = expectedFaceCount != count ?
                LocalizeUtil.getLocalizeString(context.getString(2131886240)) :
                LocalizeUtil.getLocalizeString(context.getString(2131886249));
        }
        return message;
    }

    /**
     * Logs only while screen-read mode is on.
     */
    private void logDebug(String message) {
        if (screenReadMode) {
            Log.info("i", message);
        }
    }

    /**
     * Reads the screen-read state once here. After that, touchListener keeps screenReadMode
     * current.
     */
    final void register() {
        screenReadMode = AppUtil.isInScreenReadMode();
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        if (accessibilityManager != null) {
            accessibilityManager.addTouchExplorationStateChangeListener(touchListener);
        }
    }

    /**
     * Clears the reference position, the last spoken text and the last count, so the next
     * announcement is not dropped as a duplicate. stableFrameCount, hasAnnounced, lastDirection
     * and lastAnnounceTime are left unchanged.
     */
    public final void reset() {
        lastFaceX = 0;
        lastFaceY = 0;
        lastVoiceText = null;
        lastFaceCount = 0;
    }

    final void unregister() {
        AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
        if (accessibilityManager != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchListener);
        }
    }

    public final void setExpectedCount(int count) {
        expectedFaceCount = count;
    }

    public final void setFaceIndicator(FaceOverlayView indicator) {
        this.indicator = indicator;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Called once per detection frame with the rects keyed by id. focusRect is read only in the
     * two-or-three-face branch, and there it must be non-null. context must be an Activity because
     * it is cast for runOnUiThread.
     */
    public final void onFaceDetected(Map<Integer, Rect> rects, Rect focusRect, int currentCount, boolean enabled) {
        // An early return here skips the frame counter as well.
        if (rects == null || context == null || indicator == null) return;
        int faceCount = rects.size();
        if (faceCount < 0) return;
        stableFrameCount++;
        logDebug("Face rects size = " + faceCount + ", current lop face number = " + stableFrameCount);

        // Fires only on exactly the tenth frame, and only if the count matches currentCount.
        // hasAnnounced is set even for five or fewer faces, so this block runs once per reset.
        if (stableFrameCount == 10 && faceCount == currentCount && !hasAnnounced) {
            if (faceCount > 5) {
                String message = LocalizeUtil.getLocalizeString(context.getString(2131886174), faceCount);
                ActivityUtil.runOnUiThread((Activity) context, new ResultDispatchRunnable(1, this, message));
                logDebug(" announceForTalkBack " + message);
            }
            hasAnnounced = true;
        }

        // With one entry, the loop leaves faceRect set to that single face.
        if (faceCount == 1) {
            Rect faceRect = null;
            for (Map.Entry<Integer, Rect> entry : rects.entrySet()) {
                faceRect = entry.getValue();
            }
            if (faceRect == null) {
                logDebug("face rect is null");
            } else {
                int screenWidth = AppUtil.getScreenWidth();
                ResolutionService resolutionService = platformService.getService(ResolutionService.class);
                String resolution = resolutionService.getCurrentResolution();
                // Expects a "WxH" resolution. Anything else, or null, produces no announcement.
                if (resolution != null && resolution.contains("x")) {
                    String width = resolution.substring(0, resolution.indexOf("x"));
                    String height = resolution.substring(resolution.indexOf("x") + 1);
                    // Scales the screen width by the width/height ratio. Example: "1920x1080" with
                    // screenWidth 1080 gives 1080 * 1.777… = 1920.
                    int previewHeight = (int) (screenWidth * (SecurityUtil.parseDouble(width) / SecurityUtil.parseDouble(height)));
                    logDebug("FaceLocation face rect : " + faceRect + ", screenWidth = " + screenWidth + ", previewHeight = " + previewHeight);
                    logDebug("FaceLocation left = " + faceRect.left + ", top = " + faceRect.top + ", right = " + faceRect.right + ", bottom = " + faceRect.bottom);

                    // Thirds of each axis form the grid. For a screen width of 1080 and a preview
                    // height of 1920, the x bounds are 360 and 720 and the y bounds are 640 and
                    // 1280.
                    int boundary3_1 = screenWidth / 3;
                    int boundary3_2 = (screenWidth * 2) / 3;
                    int boundary4_1 = previewHeight / 3;
                    int boundary4_2 = (previewHeight * 2) / 3;
                    logDebug("FaceLocation x0 = " + boundary3_1 + ", x1 = " + boundary3_2 + ", y0 = " + boundary4_1 + ", y1 = " + boundary4_2);

                    int faceCenterX = (faceRect.right + faceRect.left) / 2;
                    int faceCenterY = (faceRect.bottom + faceRect.top) / 2;
                    logDebug("FaceLocation faceCenterX = " + faceCenterX + ", faceCenterY = " + faceCenterY);

                    // Speaks only after the face moves at least screenWidth/16 on either axis (67
                    // px at 1080) from the last spoken centre. After reset, that distance is
                    // measured from (0,0).
                    if (Math.abs(lastFaceX - faceCenterX) >= screenWidth / 16 || Math.abs(lastFaceY - faceCenterY) >= screenWidth / 16) {
                        String hPos;
                        // Rotation remaps the labels. At 90 the x thirds read top/bottom, and at
                        // 180 left and right swap.
                        switch (orientation) {
                            case 90:
                                if (faceCenterX < boundary3_1) { hPos = "top"; break; }
                                if (faceCenterX > boundary3_2) { hPos = "bottom"; break; }
                                hPos = "center"; break;
                            case 180:
                                if (faceCenterX < boundary3_1) { hPos = "right"; break; }
                                if (faceCenterX > boundary3_2) { hPos = "left"; break; }
                                hPos = "center"; break;
                            case 270:
                                if (faceCenterX < boundary3_1) { hPos = "bottom"; break; }
                                if (faceCenterX > boundary3_2) { hPos = "top"; break; }
                                hPos = "center"; break;
                            default:
                                if (faceCenterX < boundary3_1) { hPos = "left"; break; }
                                if (faceCenterX > boundary3_2) { hPos = "right"; break; }
                                hPos = "center"; break;
                        }
                        String vPos;
                        // The y thirds get the matching remap. At 90 they read right/left, and at
                        // 180 top and bottom swap.
                        switch (orientation) {
                            case 90:
                                if (faceCenterY < boundary4_1) { vPos = "right"; break; }
                                if (faceCenterY > boundary4_2) { vPos = "left"; break; }
                                vPos = "center"; break;
                            case 180:
                                if (faceCenterY < boundary4_1) { vPos = "bottom"; break; }
                                if (faceCenterY > boundary4_2) { vPos = "top"; break; }
                                vPos = "center"; break;
                            case 270:
                                if (faceCenterY < boundary4_1) { vPos = "left"; break; }
                                if (faceCenterY > boundary4_2) { vPos = "right"; break; }
                                vPos = "center"; break;
                            default:
                                if (faceCenterY < boundary4_1) { vPos = "top"; break; }
                                if (faceCenterY > boundary4_2) { vPos = "bottom"; break; }
                                vPos = "center"; break;
                        }

                        String voiceText;
                        // Each region accepts either order, because rotation can move a label to
                        // the other axis. Example: orientation 0 with centre (200, 700) gives
                        // "left"/"center", which is the left-centre text.
                        if ((hPos.equals("left") && vPos.equals("top")) || (hPos.equals("top") && vPos.equals("left"))) {
                            // Each region has three strings. The first is chosen when
                            // expectedFaceCount is not 1, the second when it is 1, and the third
                            // overrides both when the previous count was also 1.
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886223)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886331));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886224));
                            }
                        } else if ((hPos.equals("left") && vPos.equals("bottom")) || (hPos.equals("bottom") && vPos.equals("left"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886219)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886329));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886220));
                            }
                        } else if ((hPos.equals("left") && vPos.equals("center")) || (hPos.equals("center") && vPos.equals("left"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886221)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886330));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886222));
                            }
                        } else if ((hPos.equals("right") && vPos.equals("top")) || (hPos.equals("top") && vPos.equals("right"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886229)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886334));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886230));
                            }
                        } else if ((hPos.equals("right") && vPos.equals("bottom")) || (hPos.equals("bottom") && vPos.equals("right"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886225)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886332));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886226));
                            }
                        } else if ((hPos.equals("right") && vPos.equals("center")) || (hPos.equals("center") && vPos.equals("right"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886227)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886333));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886228));
                            }
                        } else if ((hPos.equals("center") && vPos.equals("top")) || (hPos.equals("top") && vPos.equals("center"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886217)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886328));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886218));
                            }
                        } else if ((hPos.equals("center") && vPos.equals("bottom")) || (hPos.equals("bottom") && vPos.equals("center"))) {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886214)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886327));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886215));
                            }
                        } else {
                            voiceText = expectedFaceCount != 1 ?
                                LocalizeUtil.getLocalizeString(context.getString(2131886213)) :
                                LocalizeUtil.getLocalizeString(context.getString(2131886326));
                            if (lastFaceCount == 1) {
                                voiceText = LocalizeUtil.getLocalizeString(context.getString(2131886216));
                            }
                        }

                        // The reference point moves only when text is actually spoken, so a
                        // dropped duplicate keeps the old point for the next distance check.
                        if (announceVoice(voiceText)) {
                            lastFaceX = faceCenterX;
                            lastFaceY = faceCenterY;
                        }
                    }
                }
            }
        } else if (faceCount > 3 && faceCount <= 5) {
            String voiceText = expectedFaceCount != faceCount ?
                String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755008, faceCount), faceCount) :
                String.format(Locale.ENGLISH, context.getResources().getQuantityString(2131755023, expectedFaceCount), expectedFaceCount);
            announceVoice(voiceText);
        } else if (faceCount == 2 || faceCount == 3) {
            // Example: at count 2, a frame 1500 ms after the last one is skipped unless the count
            // has changed to 3.
            long now = System.currentTimeMillis();
            if (now - lastAnnounceTime > 2000 || faceCount != lastFaceCount) {
                lastAnnounceTime = now;
                String voiceText = null;
                // In landscape-style orientations (0 and 180) faces are ordered by left edge. In
                // 90 and 270 they are ordered by top edge. Any other orientation leaves voiceText
                // null and direction unchanged.
                switch (orientation) {
                    case 0:
                    case 180:
                        int minLeft = 0;
                        int maxLeft = 0;
                        for (Map.Entry<Integer, Rect> entry : rects.entrySet()) {
                            Rect r = entry.getValue();
                            // A value of 0 also means "not yet set" for the minimum.
                            if (minLeft == 0 || r.left < minLeft) {
                                minLeft = r.left;
                            }
                            if (r.left > maxLeft) {
                                maxLeft = r.left;
                            }
                        }
                        // The focused face is identified by matching its edge against the
                        // extremes. At 180 the sides swap. A focus edge that matches neither
                        // extreme reads as centre.
                        if (focusRect.left == minLeft) {
                            int count = rects.size();
                            if (orientation == 180) {
                                voiceText = buildRightMessage(count);
                            } else {
                                voiceText = buildLeftMessage(count);
                            }
                        } else if (focusRect.left == maxLeft) {
                            int count = rects.size();
                            if (orientation == 180) {
                                voiceText = buildLeftMessage(count);
                            } else {
                                voiceText = buildRightMessage(count);
                            }
                        } else {
                            int count = rects.size();
                            voiceText = buildCenterMessage(count);
                        }
                        break;
                    case 90:
                    case 270:
                        int minTop = 0;
                        int maxTop = 0;
                        for (Map.Entry<Integer, Rect> entry : rects.entrySet()) {
                            Rect r = entry.getValue();
                            if (minTop == 0 || r.top < minTop) {
                                minTop = r.top;
                            }
                            if (r.top > maxTop) {
                                maxTop = r.top;
                            }
                        }
                        // Same test on top edges. At 90 the smallest top reads as right, and at
                        // 270 it reads as left.
                        if (focusRect.top == minTop) {
                            int count = rects.size();
                            if (orientation == 90) {
                                voiceText = buildRightMessage(count);
                            } else {
                                voiceText = buildLeftMessage(count);
                            }
                        } else if (focusRect.top == maxTop) {
                            int count = rects.size();
                            if (orientation == 90) {
                                voiceText = buildLeftMessage(count);
                            } else {
                                voiceText = buildRightMessage(count);
                            }
                        } else {
                            int count = rects.size();
                            voiceText = buildCenterMessage(count);
                        }
                        break;
                }
                // Speaks only when the side or the count differs from before. A repeated side at
                // the same count stays silent even after the 2000 ms throttle has passed.
                if (lastDirection == null || !lastDirection.equals(direction) || faceCount != lastFaceCount) {
                    lastDirection = direction;
                    announceVoice(voiceText);
                }
            }
        }

        logDebug("currentFaceCount = " + currentCount + ", isIndicatorShown = " + enabled);
        // When enabled is true and there are no faces, or the count is steady across currentCount
        // and the last frame, the counters are kept. Otherwise they reset on this frame. When
        // enabled is false the reset runs on every frame, so stableFrameCount never passes 1.
        if (faceCount == 0 || (faceCount == currentCount && faceCount == lastFaceCount)) {
            if (enabled) return;
        }
        // Updated only after the branches above, so during this frame they saw the previous count.
        lastFaceCount = faceCount;
        hasAnnounced = false;
        stableFrameCount = 0;
        logDebug(" isHasAnnouncedForTalkBack " + hasAnnounced);
    }

    /**
     * Returns false, and does nothing, when the text equals the last one. Returns true after
     * storing the text and posting a UI-thread job.
     */
    private boolean announceVoice(String voiceText) {
        if (lastVoiceText != null && lastVoiceText.equals(voiceText)) {
            return false;
        }
        lastVoiceText = voiceText;
        logDebug("voiceString = " + voiceText);
        // lastVoiceText is stored before this post, and reannounceVoice speaks that field.
        ActivityUtil.runOnUiThread((Activity) context, new JobById(this, 5));
        return true;
    }

    /**
     * Static setter through which TouchExplorationListener updates the mode.
     */
    public static void setScreenReadMode(FaceAccessibilityAnnouncer announcer, boolean mode) {
        announcer.screenReadMode = mode;
    }

    /**
     * Speaks the given text through the indicator view, which setFaceIndicator must have set.
     */
    public static void announce(FaceAccessibilityAnnouncer announcer, String text) {
        announcer.indicator.announceForAccessibility(text);
    }

    /**
     * Repeats the stored last text. After reset that field is null.
     */
    public static void reannounceVoice(FaceAccessibilityAnnouncer announcer) {
        announcer.indicator.announceForAccessibility(announcer.lastVoiceText);
    }
}
