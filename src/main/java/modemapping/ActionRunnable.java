package modemapping;

import android.content.ContentResolver;
import android.content.Context;
import android.media.ImageReader;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.preview.surface.SurfaceListManagerImpl;
import app.ui.container.TreasureBoxArea;

import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.VideoFpsResShowTextView;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.GalleryInteractUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.pluginmarket.ui.activity.PluginListFragment;

import java.util.List;

/**
 * A posted task picked by id, run with two arguments: 1 deletes a video uri that was never stored, 3 removes
 * image readers from a surface list manager, 6 sets the size text of the fps/resolution view, 9 updates the
 * translation of the treasure box for a full-screen narrow event, 10 hides the gallery animator view, 11 shows an
 * error toast on a plugin list fragment.
 */
public final class ActionRunnable implements Runnable {
    private static final String TAG = "ActionRunnable";

    /**
     * The task id.
     */
    public final int id;

    /**
     * The first argument, usually the target.
     */
    public final Object first;

    /**
     * The second argument.
     */
    public final Object second;

    /**
     * Creates the task.
     *
     * @param id the task id
     * @param first the first argument
     * @param second the second argument
     */
    public ActionRunnable(int id, Object first, Object second) {
        this.id = id;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Each id casts its arguments to fixed types. A mismatched pair throws ClassCastException
        // on the thread that runs the task, not where the task was posted.
        switch (id) {
            case 1:
                DataBaseUtil.delete((ContentResolver) first, (Uri) second);
                return;
            case 3:
                // Erasure means the list's element type is not checked here; a wrong element type
                // fails only inside the callee.
                SurfaceListManagerImpl.doRemoveImageReaderList((SurfaceListManagerImpl) first,
                        (List<ImageReader>) second);
                return;
            case 6:
                VideoFpsResShowTextView.updateSizeTextText((VideoFpsResShowTextView) first, (String) second);
                return;
            case 9:
                TreasureBoxArea.updateTranslationZ((TreasureBoxArea) first,
                        (GlobalChangeEvent.FullScreenNarrowEvent) second);
                return;
            case 10:
                // The order is reversed here: the view is the first argument and the context the
                // second.
                GalleryInteractUtil.hideAnimatorViewNow((Context) second, (View) first);
                return;
            case 11:
                PluginListFragment fragment = (PluginListFragment) first;
                // The fragment may be detached by the time the task runs; then no toast is shown.
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), (String) second, Toast.LENGTH_SHORT).show();
                }
                return;
            // Ids 2, 4, 5, 7 and 8, and any other id, fall through to here and only log.
            default:
                Log.warn(TAG, "no action for id " + id);
        }
    }
}
