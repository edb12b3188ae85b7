package com.huawei.camera.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.model.parameter.Face;

import java.util.ArrayList;
import java.util.List;

/**
 * This provides some UI utility methods.
 * 
 */
public class UIUtil {

    private static final String TAG = "CAMERA3_" + UIUtil.class.getSimpleName();

    /**
     * Calculate the rect of an image.
     * 
     * @param iv The ImageView instance which displays the image.
     * @param dest The image rect.
     */
    public static void calculateImageRect(ImageView iv, Rect dest) {
        iv.getGlobalVisibleRect(dest);
        if (iv.getDrawable() != null) {
            int height = iv.getDrawable().getMinimumHeight();
            int width = iv.getDrawable().getMinimumWidth();
            // Centres a box the size of the drawable's minimum size inside the visible rect. For
            // example, a rect 100 wide with a drawable 60 wide gives left += 20 and right = left +
            // 60. If the view is not visible at all, the rect is left as getGlobalVisibleRect set
            // it.
            dest.left += (dest.width() - width) / 2;
            dest.top += (dest.height() - height) / 2;
            dest.right = dest.left + width;
            dest.bottom = dest.top + height;
        }
    }

    /**
     * Draw a line to indicate that in panorama capture mode.
     * 
     * @param canvas The canvas
     * @param beginPoint Begin point
     * @param endPoint End point
     */
    public static void drawLinesInPanoramaMode(Canvas canvas, Point beginPoint, Point endPoint) {
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint();
        int colorValue = AppUtil.getColor(R.color.text_color_white);
        paint.setColor(colorValue);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x, endPoint.y, paint);
    }

    /**
     * Cut the specified rect so that it will not extend the origin rect.
     * 
     * @param orginRect The origin rect
     * @param cropRect the rect to be cropped
     */
    public static void cropRect(RectF orginRect, RectF cropRect) {
        // First, a crop larger than the origin on an axis is clamped to the origin on that axis.
        // Next, the crop is shifted back inside without resizing. For example, origin 0..100 with
        // crop 90..120 is offset by -20 to give 70..100.
        if (cropRect.width() > orginRect.width()) {
            cropRect.left = orginRect.left;
            cropRect.right = orginRect.right;
        }
        if (cropRect.height() > orginRect.height()) {
            cropRect.top = orginRect.top;
            cropRect.bottom = orginRect.bottom;
        }
        float offSetX = 0;
        float offSetY = 0;
        if (cropRect.left < orginRect.left) {
            offSetX = orginRect.left - cropRect.left;
        }
        // The right check runs after the left check and wins if both apply. This cannot happen
        // once the width has been clamped above.
        if (cropRect.right > orginRect.right) {
            offSetX = orginRect.right - cropRect.right;
        }
        if (cropRect.top < orginRect.top) {
            offSetY = orginRect.top - cropRect.top;
        }
        if (cropRect.bottom > orginRect.bottom) {
            offSetY = orginRect.bottom - cropRect.bottom;
        }
        cropRect.offset(offSetX, offSetY);
    }

    /**
     * Find the specified face, if no specific face found the biggest one will be returned.
     * 
     * @param faceId The specified face id
     * @param facesDatas Received faces info
     * @return Focusing face.
     */
    public static Face findFocusingFace(int faceId, Face[] facesDatas) {
        Face biggestFaceInfo = null;
        int biggestFaceArea = 0;

        // A face whose id matches wins immediately, even if a larger face was seen before it.
        // Without a match the largest face is returned. The result is null for an empty array or
        // when every area is 0 or less, and a null array throws.
        for (int index = 0; index < facesDatas.length; index++) {
            Face faceInfo = facesDatas[index];
            if (faceId == faceInfo.id) {
                biggestFaceInfo = faceInfo;
                break;
            }
            int currentFaceArea = faceInfo.getFaceArea();
            if (currentFaceArea > biggestFaceArea) {
                biggestFaceArea = currentFaceArea;
                biggestFaceInfo = faceInfo;
            }
        }
        return biggestFaceInfo;
    }

    /**
     * Construct a translate animation.
     * 
     * @param fromX Animation starts X
     * @param ToX Animation ends X
     * @param fromY Animation starts Y
     * @param ToY Animation ends Y
     * @param duration The time length of this animation.
     * @param interType Interpolator type of this animation
     * @return Translate animation object.
     */
    public static android.view.animation.TranslateAnimation translateAnimation(float fromX, float ToX, float fromY,
            float ToY, long duration, int interType) {
        android.view.animation.TranslateAnimation translateAnimation =
                new android.view.animation.TranslateAnimation(fromX, ToX, fromY, ToY);
        translateAnimation.setDuration(duration);
        // An interType of -1 means no interpolator is set, so the animation's default is used.
        if (interType != -1) {
            translateAnimation.setInterpolator(AppUtil.getInterpolator(interType));
        }
        return translateAnimation;
    }

    /**
     * Construct a alpha animation.
     * 
     * @param start Animation starts alpha
     * @param end Animation ends alpha
     * @param duration The time length of this animation.
     * @param interType Interpolator type of this animation
     * @return Alpha animation object.
     */
    public static AlphaAnimation alphaAnimation(float start, float end, long duration, int interType) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(duration);
        // As in translateAnimation, -1 leaves the default interpolator.
        if (interType != -1) {
            alphaAnimation.setInterpolator(AppUtil.getInterpolator(interType));
        }
        return alphaAnimation;
    }

    /**
     * Construct a scale animation.
     * 
     * @param fromX Animation start scale; > 1 means enlarge, < 1 means shrink
     * @param ToX Animation ends scale
     * @param fromY Animation starts Y scale
     * @param ToY Animation ends Y scale
     * @param duration The time length of this animation.
     * @param needDecelerate whether to use the decelerate interpolator
     * @return Scale animation object.
     */
    public static ScaleAnimation scaleAnimation(float fromX, float ToX,
            float fromY, float ToY, long duration, boolean needDecelerate) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, ToX, fromY, ToY);
        scaleAnimation.setDuration(duration);
        if (needDecelerate) {
            scaleAnimation.setInterpolator(AppUtil.getInterpolator(R.interpolator.decelerate_interpolator));
        }
        return scaleAnimation;
    }

    /**
     * Capture mode menu item fade in animation.
     * 
     * @param view The item view.
     * @param realIndex real index of this item.
     */
    public static void captureModeMenuItemsFadeIn(View view, int realIndex, int menuCloum) {
        captureModeMenuItemsAnimation(view, realIndex, menuCloum, true);
    }

    /**
     * Capture mode menu item fade out animation.
     * 
     * @param view The item view.
     * @param realIndex real index of this item.
     */
    public static void captureModeMenuItemsFadeOut(View view, int realIndex, int menuCloum) {
        captureModeMenuItemsAnimation(view, realIndex, menuCloum, false);
    }

    /**
     * Offsets are given in dp and converted to pixels. Two-column menus shift the edge items
     * further sideways (31dp) than other layouts (18dp). moreCloum is always passed as 3 here.
     */
    private static void captureModeMenuItemsAnimation(View view, int realIndex, int menuCloum, boolean isFadeIn) {
        int xTrans = AppUtil.dpToPixel(138);
        int yTrans = AppUtil.dpToPixel(128);
        int xMove;
        if (menuCloum == 2) {
            xMove = AppUtil.dpToPixel(31);
        } else {
            xMove = AppUtil.dpToPixel(18);
        }
        if (isFadeIn) {
            menuFadeIn(view, realIndex, menuCloum, 3, xTrans, yTrans, 0, xMove, 500, 367);
        } else {
            menuFadeOut(view, realIndex, menuCloum, 3, xTrans, yTrans, xMove, 500, 500);
        }
    }

    private static void menuFadeIn(final View view, int realIndex, int menuCloum, int moreCloum, int xTrans,
            int yTrans, int ToY, int xMove, final int transDuration, final int alphaDuration) {
        int fromX = 0;
        int ToX = 0;
        // Only the first and last columns move horizontally. The middle columns keep fromX and ToX
        // at 0.
        if (realIndex % menuCloum == 0) {
            fromX = xMove - xTrans;
            ToX = xMove;
        } else if (realIndex % menuCloum == menuCloum - 1) {
            fromX = xTrans - xMove;
            ToX = -xMove;
        }
        // In right-to-left layouts the horizontal motion is mirrored.
        if (AppUtil.isLayoutDirectionRTL()) {
            fromX = -fromX;
            ToX = -ToX;
        }
        int line = realIndex / menuCloum;
        // With a two-column more-menu, row 1 is pushed to row 2 for the vertical offset.
        if (moreCloum == 2 && line == 1) {
            line++;
        }
        // Items start lower by one yTrans per row and rise to ToY. For example, realIndex 4 with 3
        // columns is row 1, so it starts 128dp down.
        int fromY = line * yTrans;
        AnimationSet animationSet = new AnimationSet(false);
        // add scale animation to the more menu item at index 4 when initialize
        if (moreCloum == 3 && menuCloum == 3 && realIndex == 4) {
            ScaleAnimation scaleAnimation = scaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, transDuration, true);
            animationSet.addAnimation(scaleAnimation);
        }
        android.view.animation.TranslateAnimation translateAnimation = translateAnimation(fromX, ToX, fromY, ToY,
                transDuration, R.interpolator.decelerate_interpolator);
        AlphaAnimation alphaAnimation = alphaAnimation(0, 1, alphaDuration, -1);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The animation is cleared when it ends so the view is left in its final
                // untransformed state.
                view.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animationSet);
    }

    private static void menuFadeOut(final View view, int realIndex, int menuCloum, int moreCloum, int xTrans,
            int yTrans, int xMove, final int transDuration, final int alphaDuration) {
        int ToX = 0;
        int fromX = 0;
        // This mirrors menuFadeIn: edge items move from their shifted position back out, and the
        // item drops by its row offset. No listener is set here, so the animation is not cleared.
        if (realIndex % menuCloum == 0) {
            ToX = xMove - xTrans;
            fromX = xMove;
        } else if (realIndex % menuCloum == menuCloum - 1) {
            ToX = xTrans - xMove;
            fromX = -xMove;
        }
        if (AppUtil.isLayoutDirectionRTL()) {
            fromX = -fromX;
            ToX = -ToX;
        }
        int line = realIndex / menuCloum;
        if (moreCloum == 2 && line == 1) {
            line++;
        }
        int ToY = line * yTrans;
        android.view.animation.TranslateAnimation translateAnimation = translateAnimation(fromX, ToX, 0, ToY,
                transDuration, -1);
        AlphaAnimation alphaAnimation = alphaAnimation(1, 0, alphaDuration, -1);
        AnimationSet animationSet = new AnimationSet(false);
        // add scale animation to the more menu item at index 4 when disappear
        if (moreCloum == 3 && menuCloum == 3 && realIndex == 4) {
            ScaleAnimation scaleAnimation = scaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, transDuration, true);
            animationSet.addAnimation(scaleAnimation);
        }
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        view.startAnimation(animationSet);
    }

    /**
     * Get the transition animation while page changes, current version is
     * default animation.
     * 
     * @param isFadeIn Fading in or out.
     * @return Animation controller.
     */

    public static LayoutAnimationController getLayoutAnimationController(boolean isFadeIn) {
        AlphaAnimation alphaAnimation;
        android.view.animation.TranslateAnimation translateAnimation;
        if (isFadeIn) {
            alphaAnimation = alphaAnimation(0, 1, 500, R.interpolator.decelerate_interpolator);
            translateAnimation = translateAnimation(0, 0, AppUtil.dpToPixel(44), 0, 500,
                    R.interpolator.decelerate_interpolator);
        } else {
            alphaAnimation = alphaAnimation(1, 0, 500, R.interpolator.decelerate_interpolator);
            translateAnimation = translateAnimation(0, 0, 0, AppUtil.dpToPixel(44), 500,
                    R.interpolator.decelerate_interpolator);

        }
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        LayoutAnimationController lac = new LayoutAnimationController(animationSet);
        // Fading in animates children in order; fading out animates them in reverse, each delayed
        // by 0.035 of the animation duration.
        if (isFadeIn) {
            lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        } else {
            lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }
        lac.setDelay(0.035f);
        return lac;
    }

    /**
     * Get the animation of light painting mode while page changes.
     * 
     * @param isFadeIn Fading in or out.
     * @param view View object.
     * @return Animation controller.
     */
    public static LayoutAnimationController getLightPaintingLayoutAnimation(boolean isFadeIn, final View view) {
        AlphaAnimation alphaAnimation;
        android.view.animation.TranslateAnimation translateAnimation;
        ScaleAnimation scaleAnimation;
        if (isFadeIn) {
            alphaAnimation = alphaAnimation(0, 1, 360, R.interpolator.decelerate_interpolator);
            translateAnimation = translateAnimation(AppUtil.dpToPixel(67), 0, AppUtil.dpToPixel(292), 0, 360,
                    R.interpolator.decelerate_interpolator);
            scaleAnimation = scaleAnimation(0.7f, 1.0f, 0.7f, 1.0f, 360, true);
        } else {
            alphaAnimation = alphaAnimation(1, 0, 300, R.interpolator.decelerate_interpolator);
            translateAnimation =
                    translateAnimation(0, AppUtil.dpToPixel(67), 0, AppUtil.dpToPixel(292), 300,
                            R.interpolator.decelerate_interpolator);
            scaleAnimation = scaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, 300, true);
        }
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        };
        // The listener that hides the view is attached only when fading out.
        if (!isFadeIn) {
            animationSet.setAnimationListener(listener);
        }
        LayoutAnimationController lac = new LayoutAnimationController(animationSet);
        if (isFadeIn) {
            lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        } else {
            lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
        }
        lac.setDelay(0.03f);
        return lac;
    }

    /**
     * fly in animation of more menu items, the view will become visible at the last one
     * 
     * @param subviews all subviews in onScreenItems
     * @param listener animation listener
     * @return the total time of this animation
     */
    public static int moreMenuFlyInAnimation(List<View> subviews, Animation.AnimationListener listener) {
        int duration = 0;
        if (subviews == null || subviews.size() == 0) {
            return duration;
        }

        final int totalItemAnimDuration = 400;
        final int baseAnimDuration = 33;
        final int alphaAnimDuration = 33;

        // only show item on the screen
        int[] itemPosition = new int[2];
        List<View> onScreenItems = new ArrayList<View>();
        for (int i = 0; i < subviews.size(); i++) {
            View tmpItemView = subviews.get(i);
            tmpItemView.getLocationOnScreen(itemPosition);
            Size screenSize = AppUtil.getScreenPixel();
            // startY is the distance from the item's top to the screen bottom. Items at or below
            // the bottom edge are shown at once without animation.
            int startY = screenSize.mHeight - itemPosition[1];// Y position in default orientation
            if (startY > 0) { // add more menu item to animate
                onScreenItems.add(tmpItemView);
            } else { // visible more item without animation
                tmpItemView.setVisibility(View.VISIBLE);
            }
        }
        if (onScreenItems.size() < 1) { // no one screen more item need be animated
            duration = 0;
            Log.d(TAG, "More menu fly in duration = 0, onScreenItems size is 0");
        } else {
            // alpha animation end time + total items animation time
            duration =
                    totalItemAnimDuration + alphaAnimDuration + (onScreenItems.size() - 1) * baseAnimDuration;
            if (listener != null) {
                // use onAnimationStart and onAnimationEnd of this listener as the start and end of the
                // animation
                final Animation.AnimationListener finalListener = listener;
                final int finalDuration = duration;
                // The listener start and end are faked with posts on the first item rather than
                // tied to a real animation, so they fire after duration ms even if the items
                // change.
                onScreenItems.get(0).post(new Runnable() {

                    @Override
                    public void run() {
                        finalListener.onAnimationStart(null);
                    }
                });
                onScreenItems.get(0).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finalListener.onAnimationEnd(null);
                    }
                }, finalDuration);
            }
            // animate items in onScreenItems, the first one is the last animated
            for (int i = onScreenItems.size() - 1; i >= 0; i--) {
                final View item = onScreenItems.get(i);
                item.getLocationOnScreen(itemPosition);
                final Size screenSize = AppUtil.getScreenPixel();
                final int startY = screenSize.mHeight - itemPosition[1];// Y position in default orientation
                // Item i starts i*33 ms late and lasts shorter by the same amount, so every item
                // finishes together at the total duration.
                final int startOffset = i * baseAnimDuration;
                final long itemDuration = totalItemAnimDuration + alphaAnimDuration
                        + (onScreenItems.size() - 1 - i) * baseAnimDuration;
                item.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final Animation alphaAnimation = alphaAnimation(0, 1, itemDuration,
                                R.interpolator.decelerate_interpolator);
                        // horizontal direction do not add the size of the displayed content
                        Log.d(TAG, String.format("More menu fly in: startY = %d, startOffset = %d, duration = %d",
                                startY, startOffset, itemDuration));
                        final Animation animation = translateAnimation(screenSize.mWidth / 2.0f, 0, startY, 0,
                                itemDuration, R.interpolator.decelerate_interpolator);

                        final ScaleAnimation scaleAnimation = scaleAnimation(0f, 1f, 0f, 1f, itemDuration, true);

                        final AnimationSet animationSet = new AnimationSet(false);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.addAnimation(scaleAnimation);
                        animationSet.addAnimation(animation);
                        item.setAnimation(animationSet);
                        // The item is made visible only when its own delayed start runs. Until
                        // then it keeps whatever visibility it had.
                        item.setVisibility(View.VISIBLE);
                    }
                }, startOffset);
            }
            Log.d(TAG, "More menu fly in duration = " + duration);
        }

        return duration;
    }

    /**
     * fly out animation of more menu items, the view will become invisible as the first one starts the
     * animation
     * 
     * @param subviews all subviews in onScreenItems
     * @param listener animation listener
     * @return the total time of this animation
     */
    public static int moreMenuFlyOutAnimation(List<View> subviews, Animation.AnimationListener listener) {
        int duration = 0;
        if (subviews == null || subviews.size() == 0) {
            return duration;
        }

        final int totalItemAnimDuration = 200;
        final int baseAnimDuration = 33;
        final int alphaAnimDuration = 33;

        // alpha animation end time + total items animation time
        duration = totalItemAnimDuration + alphaAnimDuration + (subviews.size() - 1) * baseAnimDuration;
        if (listener != null) {
            // use onAnimationStart and onAnimationEnd of this listener as the start and end of the
            // animation
            final Animation.AnimationListener finalListener = listener;
            final int finalDuration = duration;
            subviews.get(0).post(new Runnable() {

                @Override
                public void run() {
                    finalListener.onAnimationStart(null);
                }
            });
            subviews.get(0).postDelayed(new Runnable() {

                @Override
                public void run() {
                    finalListener.onAnimationEnd(null);
                }
            }, finalDuration);
        }
        // animate items in subviews, the last one is the last animated
        for (int i = subviews.size() - 1; i >= 0; i--) {
            final View item = subviews.get(i);
            int[] itemPosition = new int[2];
            item.getLocationOnScreen(itemPosition);
            final Size screenSize = AppUtil.getScreenPixel();
            final int endY = screenSize.mHeight - itemPosition[1];// Y position in default orientation
            // The last item starts first. Item i waits (n-1-i)*33 ms and lasts 233+i*33 ms, so all
            // items end together at the total duration.
            final int startOffset = (subviews.size() - 1 - i) * baseAnimDuration;
            final long itemDuration = totalItemAnimDuration + alphaAnimDuration + i * baseAnimDuration;
            item.postDelayed(new Runnable() {

                @Override
                public void run() {
                    final Animation alphaAnimation = alphaAnimation(1, 0, itemDuration,
                            R.interpolator.decelerate_interpolator);
                    // horizontal direction do not add the size of the displayed content
                    Log.d(TAG, String.format("More menu fly out: endY = %d, startOffset = %d, duration = %d",
                            endY, startOffset, itemDuration));
                    final Animation animation = translateAnimation(0, screenSize.mWidth / 2.0f, 0, endY, itemDuration,
                            R.interpolator.decelerate_interpolator);
                    final ScaleAnimation scaleAnimation = scaleAnimation(1f, 0f, 1f, 0f, itemDuration, true);

                    final AnimationSet animationSet = new AnimationSet(false);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(animation);
                    item.setAnimation(animationSet);
                    // The item is set invisible as its animation is attached. The animation is
                    // still drawn, and the view stays hidden once it ends.
                    item.setVisibility(View.INVISIBLE);
                }
            }, startOffset);
        }
        Log.d(TAG, "More menu fly out duration = " + duration);
        return duration;
    }
}
