/*
 * Recycles one thumbnail item's bitmap when run, skipping a null item, a missing bitmap or one
 * already recycled, so the work can be posted to another thread.
 */
package app.activity;

/**
 * recycle the no use Bitmap.<br>
 */
final class BitmapRecycleTask implements Runnable
{
    final FrontThumbnailController.ThumbnailItem item;

    BitmapRecycleTask(FrontThumbnailController.ThumbnailItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        if (item != null && item.bitmap != null && !item.bitmap.isRecycled()) {
            item.bitmap.recycle();
        }
    }
}
