package camera.stream;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.utils.Log;

import surfaceinfo.SurfaceUtils;

import java.util.Comparator;

/**
 * Comparator picked by kind: 0 puts output configurations in a fixed order, by the width and then the height of
 * their surfaces (a configuration without a known size first); 1 orders view holders by their position in the layout.
 */
public final class SortComparator implements Comparator {
    private static final String TAG = "SortComparator";

    /**
     * The kind of comparator.
     */
    public final int kind;

    /**
     * Creates the comparator.
     *
     * @param kind the kind of comparator
     */
    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0:
                return compareSizes(sizeOf((OutputConfiguration) first), sizeOf((OutputConfiguration) second));
            case 1:
                return Integer.compare(((RecyclerView.ViewHolder) first).getLayoutPosition(),
                        ((RecyclerView.ViewHolder) second).getLayoutPosition());
            // An unknown kind treats all elements as equal, so a stable sort such as List.sort
            // leaves the order as given.
            default:
                Log.warn(TAG, "unknown comparator kind " + kind);
                return 0;
        }
    }

    private static Size sizeOf(OutputConfiguration configuration) {
        // A missing configuration or surface gives a null size, which compareSizes sorts first
        // instead of throwing.
        if (configuration == null || configuration.getSurface() == null) {
            return null;
        }
        return SurfaceUtils.getSurfaceSize(configuration.getSurface());
    }

    private static int compareSizes(Size first, Size second) {
        if (first == null || second == null) {
            // Null sizes sort first: null against null gives 0, null against a size gives -1.
            // Example: null, 1920x1080, 1280x720 sort as null, 1280x720, 1920x1080.
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        int byWidth = Integer.compare(first.getWidth(), second.getWidth());
        // Height only breaks width ties: 1920x1080 comes before 1920x1440.
        return byWidth != 0 ? byWidth : Integer.compare(first.getHeight(), second.getHeight());
    }
}
