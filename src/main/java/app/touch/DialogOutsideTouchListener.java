/*
 * Passes touches outside a dialog's content area to the dialog, turning a lift outside into
 * ACTION_OUTSIDE, and leaves touches inside to normal handling.
 */
package app.touch;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(value = RestrictTo.Scope.LIBRARY_GROUP)
public final class DialogOutsideTouchListener implements View.OnTouchListener {
    @NonNull

    private final Dialog dialog;

    private final int left;
    private final int top;
    public DialogOutsideTouchListener(@NonNull final Dialog dialog ,@NonNull final Rect padding){
        this.dialog=dialog;
        this.top=padding.top;
        this.left= padding.left;
        final Context context=dialog.getContext();
        final ViewConfiguration viewConfiguration =ViewConfiguration.get(context);
        // The touch slop is queried but not used.
        viewConfiguration.getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(@NonNull final View v,@NonNull final MotionEvent event){
        final View contentView=v.findViewById(android.R.id.content);
        // Bounds are rebuilt on each touch from the content view's current layout, shifted by the
        // left and top padding; right and bottom padding are not stored. Example: padding left 16,
        // content left 0, width 300 covers x 16 to 316.
        final int left=this.left + contentView.getLeft();
        final int right=left+contentView.getWidth();
        final int top = this.top+contentView.getTop();
        final int bottom = top+contentView.getHeight();
        final RectF rectF =new RectF(left,top,right, bottom);
        if (rectF.contains(event.getX(),event.getY())){
            return false;
        }else {
            // Changes go to a copy so the caller's event stays as it was; actions other than
            // ACTION_UP pass through unchanged.
            final MotionEvent eventCopy=MotionEvent.obtain(event);
            if (event.getAction()==MotionEvent.ACTION_UP){
                eventCopy.setAction(MotionEvent.ACTION_OUTSIDE);
            }
            v.performClick();
            return this.dialog.onTouchEvent(eventCopy);
        }
    }
}
