/*
 * Helpers for treasure box labels: one builds a centered text view in the treasure box text color,
 * and the other searches the children of a view's grandparent for a TextView.
 */
package ui.treasurebox;

import com.huawei.camera.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.utils.AppUtil;

public final class TextViewUtil {
    public static final int ZERO_VALUE;

    static {
        ZERO_VALUE = 0;
    }

    public static FunctionalTextView createTextView(Context context) {
        FunctionalTextView functionalTextView = new FunctionalTextView(context);
        // The size passed is the pixel value AppUtil returns for 4 dp.
        functionalTextView.setTextSize(AppUtil.dpToPixel(4));
        functionalTextView.setTextColor(context.getColor(R.color.treasure_box_text));
        functionalTextView.setGravity(Gravity.CENTER);
        return functionalTextView;
    }

    // Returns the last TextView among the children of the view's grandparent.
    public static TextView findTextView(View view) {
        TextView textView = null;
        // Throws NullPointerException if the view has no parent; returns null if the grandparent
        // is not a ViewGroup.
        if (view.getParent().getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent().getParent();
            // Scans every child without stopping, so a later TextView replaces an earlier one; the
            // result stays null if there is none.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof TextView) {
                    textView = (TextView) viewGroup.getChildAt(i);
                }
            }
        }
        return textView;
    }
}
