package unnamed;

import android.graphics.Bitmap;
import android.os.ConditionVariable;

import com.huawei.secure.android.common.util.LogsUtil;

/**
 * Background tasks run on a worker thread.
 */
public final class TaskHelper {
    private TaskHelper() {
    }

    /**
     * One runnable for several tasks, chosen by its type: 2 reopens post storage and opens the
     * waiting caller's condition; 20 frees the bitmaps of a removed watermark sticker.
     */
    public static final class DestroyTask implements Runnable {
        private static final String TAG = "WM_DestroyTask";

        private final Object target;
        private final int type;

        /**
         * Creates the task.
         *
         * @param target what the task works on (a ConditionVariable for 2, a WmTextStickerView for 20)
         * @param type the task
         */
        public DestroyTask(Object target, int type) {
            this.target = target;
            this.type = type;
        }

        @Override
        public void run() {
            // Type 2 returns early. Every other type is taken as the sticker task, so target must
            // then be a WmTextStickerView or the cast throws.
            if (type == 2) {
                PostStorageHelper.reopenPostCamera((ConditionVariable) target);
                return;
            }
            WmTextStickerView stickerView = (WmTextStickerView) target;
            // Locked so a draw in progress finishes before its bitmaps are recycled.
            synchronized (stickerView) {
                if (stickerView.components != null) {
                    for (StickerComponent component : stickerView.components) {
                        if (component instanceof BitmapComponent) {
                            recycle(((BitmapComponent) component).bitmap);
                        }
                    }
                    // Cleared only after recycling, so no component is left holding a recycled
                    // bitmap.
                    stickerView.components.clear();
                }
                recycle(stickerView.canvasBitmap);
                // Nulled so a later draw or a second destroy does not use the recycled canvas
                // bitmap.
                stickerView.canvasBitmap = null;
            }
            LogsUtil.d(TAG, "destroy end");
        }

        private static void recycle(Bitmap bitmap) {
            // Null and already recycled bitmaps are skipped, so a repeated run on one view
            // recycles nothing twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
