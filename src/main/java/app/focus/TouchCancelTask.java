/*
 * Ends any gesture in progress on the owner's detector by feeding it a synthetic cancel event,
 * then drops the detector. After this runs, owner.gestureDetector stays null until something
 * assigns it again, such as GestureSetupTask.
 */
package app.focus;

import android.os.SystemClock;
import android.view.MotionEvent;

final class TouchCancelTask implements Runnable
    {
        final FocusFunction owner;

        TouchCancelTask(FocusFunction owner)
        {
            this.owner = owner;
        }

        @Override
        public void run()
        {
            if (owner.gestureDetector != null)
            {
                // The down time and event time are both the current uptime, with position (0, 0)
                // and meta state 0.
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0);
                event.setAction(MotionEvent.ACTION_CANCEL);
                owner.gestureDetector.onTouchEvent(event);
                owner.gestureDetector = null;
                // The event is recycled only after the detector has handled it, which returns it
                // to the MotionEvent pool.
                event.recycle();
            }

        }
    }
