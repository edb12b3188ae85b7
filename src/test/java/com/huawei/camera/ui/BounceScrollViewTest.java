package com.huawei.camera.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The scroll view that drags its child by hand at either end of its scroll.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35, shadows = BounceScrollViewTest.ShadowCamera1AppUtil.class)
public class BounceScrollViewTest {
    /** The view's bounce interpolator: its resource id is of an older build and names none in this one. */
    @Implements(com.huawei.camera.util.AppUtil.class)
    public static class ShadowCamera1AppUtil {
        @Implementation
        protected static Interpolator getInterpolator(int resId) {
            return new LinearInterpolator();
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aNewDragAtTheTopStartsFromItsOwnFirstMove() {
        BounceScrollView scroll = new BounceScrollView(RuntimeEnvironment.getApplication(), null);
        View child = new View(RuntimeEnvironment.getApplication());
        child.setMinimumHeight(300);
        scroll.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        scroll.onFinishInflate();
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);

        // a drag in the middle of the scroll, which moves the child not, then a release
        scroll.scrollTo(0, 50);
        touch(scroll, MotionEvent.ACTION_DOWN, 500);
        touch(scroll, MotionEvent.ACTION_MOVE, 498);
        touch(scroll, MotionEvent.ACTION_UP, 498);

        // a new drag at the top: its first move only records where the finger is
        scroll.scrollTo(0, 0);
        touch(scroll, MotionEvent.ACTION_DOWN, 100);
        touch(scroll, MotionEvent.ACTION_MOVE, 102);

        assertEquals(0, child.getTop());
    }
}
