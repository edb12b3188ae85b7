package modemapping;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.commonui.ModeCommonIntroduceView;
import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Function picked by kind: 2 gives a view as an ImageView (null when it is not one), 3 gives the layout manager of
 * a RecyclerView or the item view of a view holder.
 */
public final class ViewMapperFunction implements Function {
    private static final String TAG = "ViewMapperFunction";

    /**
     * The kind of function.
     */
    public final int kind;

    /**
     * Creates the function.
     *
     * @param kind the kind of function
     */
    public ViewMapperFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        // Kind 1 has no case and logs.
        switch (kind) {
            case 2:
                return ModeCommonIntroduceView.asImageView(value);
            case 3:
                // Checked first because any value that is not a RecyclerView is cast to a view
                // holder; anything else throws ClassCastException.
                if (value instanceof RecyclerView) {
                    // This is null when the RecyclerView has no layout manager set.
                    return ((RecyclerView) value).getLayoutManager();
                }
                return ((RecyclerView.ViewHolder) value).itemView;
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                return null;
        }
    }
}
