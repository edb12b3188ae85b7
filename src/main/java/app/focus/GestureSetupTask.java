/*
 * Creates the owner's GestureDetector from its application context and touch gesture handler, then
 * stores it in owner.gestureDetector.
 */
package app.focus;

import android.content.Context;
import android.view.GestureDetector;

final class GestureSetupTask implements Runnable
    {
        final FocusFunction owner;

        GestureSetupTask(FocusFunction owner)
        {
            this.owner = owner;
        }

        @Override
        public void run()
        {
            // A null owner context passes null to GestureDetector instead of failing here.
            Context ctx = owner.context == null
                    ? null
                    : owner.context.getApplicationContext();
            owner.gestureDetector = new GestureDetector(ctx, owner.touchGestureHandler);
        }
    }
