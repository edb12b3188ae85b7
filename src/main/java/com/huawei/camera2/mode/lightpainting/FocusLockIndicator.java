/*
 * Draws a tinted lock or unlock icon at a focus point as an overlay view, with alpha and scale
 * driven by a loaded animator set. Public calls may come from any thread. They only swap the
 * drawable or post numbered messages to a handler on the main looper, so visibility, position and
 * animation changes run there in the order they were sent. The flag
 * needSetVisibilityGoneWhenCancel links the two paths: the unlock path and a plain hide set it, so
 * the view goes GONE when the animation ends. The lock path clears it, so the icon stays shown.
 */
package com.huawei.camera2.mode.lightpainting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

public class FocusLockIndicator extends View {
    private static final String TAG = "OSGI_NCAM_" + FocusLockIndicator.class.getSimpleName();

    /**
     * The drawable currently drawn, either lockedDrawable or unLockedDrawable. While it is null,
     * onDraw draws nothing.
     */
    private Drawable mFocusDrawable;

    /**
     * A negative mFocusX or mFocusY makes getLockRect use the view's center on that axis.
     */
    private int mFocusX;

    private int mFocusY;

    /**
     * The bounds from the last draw. It stays null until a drawable has been drawn, and
     * touchInBounds reports false until then.
     */
    private Rect mFocusRect;

    /**
     * Drawing opacity from 0 to 1, scaled to 0..255 in onDraw. The view starts fully transparent.
     */
    private float mFocusAlpha = 0.0f;

    private float mFocusScale = 1.0f;

    private Drawable lockedDrawable;

    private Drawable unLockedDrawable;

    private MainHandler mHandler;
    /**
     * The intrinsic width of the locked icon. getLockRect uses it as the unit by which the scale
     * grows or shrinks the icon rect.
     */
    private final int mFocusAreaWidth;

    private final AnimatorSet mTouchFocusedAnimation;

    public FocusLockIndicator(Context context) {
      super(context);
      // Every message for this view is handled on the main looper, whichever thread sends it.
      mHandler = new MainHandler(context.getMainLooper());

      this.lockedDrawable = context.getDrawable(2130838718);
      this.unLockedDrawable = context.getDrawable(2130838720);
      // set color follow theme color.
      this.lockedDrawable.setTint(UIUtil.getProductThemeColor());
      this.unLockedDrawable.setTint(UIUtil.getProductThemeColor());
      this.mFocusAreaWidth = lockedDrawable.getIntrinsicWidth();

      this.mTouchFocusedAnimation = AppUtil.getAnimatorSetWithInterpolate(
              2131099654, 2131034152);

      initFocusedAnimation();

      // The view starts hidden and only becomes visible through the start (1) or lock (5)
      // messages.
      this.setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      if (this.mFocusDrawable != null) {
        mFocusRect = getLockRect(mFocusScale);
        mFocusDrawable.setBounds(mFocusRect);
        mFocusDrawable.setAlpha((int) (mFocusAlpha * 255));
        mFocusDrawable.draw(canvas);
      }
      super.onDraw(canvas);
    }
    
    /**
     * Centers a rect of the current drawable's intrinsic size on the focus point, then adds (scale
     * - 1) * mFocusAreaWidth / 2 to each side. With mFocusAreaWidth 100 and scale 2.0, adds is 50,
     * so a 100x100 rect becomes 200x200. Scale 1.0 adds nothing, and a scale below 1 gives a
     * negative adds that shrinks the rect.
     */
    private Rect getLockRect(float scale) {
        int focusX = mFocusX;
        int focusY = mFocusY;

        if (focusX < 0) {
          focusX = getWidth() / 2;
        }
        if (focusY < 0) {
          focusY = getHeight() / 2;
        }

        final int width = mFocusDrawable.getIntrinsicWidth();
        final int height = mFocusDrawable.getIntrinsicHeight();
        Rect rect = new Rect(focusX - width / 2, focusY - height / 2, focusX + width / 2, focusY
                + height / 2);

        // Enlarge or shrink the rect according to the scale
        final int adds = (int) (( scale - 1) * mFocusAreaWidth / 2.0f);
        if (adds != 0) {
            rect = new Rect(rect.left - adds, rect.top - adds, rect.right + adds, rect.bottom
                    + adds);
        }
        return rect;
    }

    /**
     * Animated unlock feedback: the view is hidden again once the animation ends. Messages queue
     * in the order position (3), cancel (2), start (1), so the animation restarts at the new
     * point.
     */
    public void showUnlock(Point centerPoint) {
        mFocusDrawable = unLockedDrawable;
        needSetVisibilityGoneWhenCancel = true;
        setFocusPosOnUIThread(centerPoint);
        startAnimation();
    }

    /**
     * Hides the icon at once on the main thread, stops any animation and resets alpha to 0 and
     * scale to 1.
     */
    public void hideImmediately() {
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Shows the locked icon steadily at full opacity and normal scale, with no animation, and
     * keeps it visible.
     */
    public void showLock(Point cePoint) {
        mFocusDrawable = lockedDrawable;
        setFocusPosOnUIThread(cePoint);
        mHandler.sendEmptyMessage(5);
    }

    private void startAnimation() {
      // Drops any start still queued and asks for a running animation to be cancelled, so only the
      // start posted next takes effect.
      cancelAnimation();
      
      Message message = Message.obtain();
      message.what = 1;
      mHandler.sendMessage(message);
    }
    
    
    
    private void cancelAnimation() {
      mHandler.removeMessages(1);
      mHandler.sendEmptyMessage(2);
    }
    
    private void initFocusedAnimation() {
      this.mTouchFocusedAnimation.setTarget(this);
      // The listener ends every run by calling disappear(). That includes runs stopped by
      // cancel(), since cancelling a started animator also calls onAnimationEnd.
      this.mTouchFocusedAnimation.addListener(new AnimatorListenerAdapter() {
          /**
           * when animator setting duration off, the animation is paused and
           * resumed by resumeRunnable after 1.5s, and then disappears.
           */
          private Runnable resumeRunnable = new Runnable() {
              @Override
              public void run() {
                  mTouchFocusedAnimation.resume();
              }
          };

          @Override
          public void onAnimationStart(Animator animation) {
              if (Util.getAnimatorDurationScale() < 0.01f) {
                  mTouchFocusedAnimation.pause();
                  mHandler.postDelayed(resumeRunnable, 1500);
              }
          }

          @Override
          public void onAnimationEnd(Animator animation) {
              Log.d(TAG, "mTouchFocusedAnimation onAnimationEnd");
              // Removes a pending resume so that a delayed resume cannot act on a later run of the
              // same animator set.
              mHandler.removeCallbacks(resumeRunnable);
              disappear();
          }

      });
    }

    /**
     * Makes the icon transparent. It also hides the view, but only when the current path asked for
     * that.
     */
    private void disappear() {
        setFocusAlpha(0f);
        if(needSetVisibilityGoneWhenCancel){
          mHandler.sendEmptyMessage(6);
        }
    }

    /**
     * True after the unlock path, a hide or a cancel of a running animation, so that disappear()
     * then posts the GONE message (6). The lock message clears it before cancelling, so that
     * path's animation end leaves the view visible.
     */
    private boolean needSetVisibilityGoneWhenCancel;

    public void setFocusScale(float scale) {
        // Changes smaller than 1e-7 are ignored, so repeated equal values do not redraw.
        if (Math.abs(mFocusScale - scale) < 0.0000001) {
            return;
        }
        mFocusScale = scale;
        postInvalidate();
    }

    public void setFocusAlpha(float alpha) {
        if (Math.abs(mFocusAlpha - alpha) < 0.0000001) {
            return;
        }
        mFocusAlpha = alpha;
        postInvalidate();
    }

    public void setFocusPos(final int x, final int y) {
        mFocusX = x;
        mFocusY = y;
        postInvalidate();
    }

    /**
     * A null point means the view's center, read from the width and height at call time. Both are
     * 0 before layout. The coordinates travel in arg1 and arg2 and are applied on the main thread
     * by message 3.
     */
    public void setFocusPosOnUIThread(final Point centerPoint) {
      Point realPoint = centerPoint;
      if(centerPoint == null){
        realPoint = new Point(FocusLockIndicator.this.getWidth() / 2,FocusLockIndicator.this.getHeight() / 2);
      }
      Message msg = Message.obtain();
      msg.what = 3;
      msg.arg1 = realPoint.x;
      msg.arg2 = realPoint.y;
      mHandler.sendMessage(msg);
    }

    private class MainHandler extends Handler {
      public MainHandler(Looper looper) {
          super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
          switch (msg.what) {
          case 1:
            if (mTouchFocusedAnimation != null) {
              // Removes a queued GONE from an earlier run, so it cannot hide the animation that
              // starts now.
              removeMessages(6);
              FocusLockIndicator.this.setVisibility(View.VISIBLE);
              mTouchFocusedAnimation.start();
            }
            break;
          case 2:
            if (mTouchFocusedAnimation != null
                  && mTouchFocusedAnimation.isRunning()) {
                needSetVisibilityGoneWhenCancel = true;
                mTouchFocusedAnimation.cancel();
            }
            break;
          case 3:
              setFocusPos(msg.arg1, msg.arg2);
              break;
          case 4:
            if (mTouchFocusedAnimation != null) {
            	FocusLockIndicator.this.setVisibility(View.GONE);

              needSetVisibilityGoneWhenCancel = true;
              mTouchFocusedAnimation.cancel();
              setFocusAlpha(0.0f);
              setFocusScale(1.0f);
            }
            break;
          case 5:
            if (mTouchFocusedAnimation != null) {
            	FocusLockIndicator.this.setVisibility(View.VISIBLE);

              // The flag is cleared before cancel() so that the resulting onAnimationEnd does not
              // hide the view. Alpha is set to 1 after the cancel, because disappear() has just
              // set it to 0.
              needSetVisibilityGoneWhenCancel = false;
              mTouchFocusedAnimation.cancel();
              setFocusAlpha(1.0f);
              setFocusScale(1.0f);
            }
            break;
          case 6:
          	FocusLockIndicator.this.setVisibility(View.GONE);
            break;
          default:
            break;
          }
      }
    }

    /**
     * Tests against the icon rect at scale 2.0, a wider hit area than the drawn icon. With
     * mFocusAreaWidth 100, each side grows by 50 px.
     */
    public boolean touchInBounds(int x, int y) {
        if(mFocusRect == null){
            return false;
        }
        Rect largeRange = getLockRect(2.0f);
        return largeRange.contains(x, y);
    }
}
