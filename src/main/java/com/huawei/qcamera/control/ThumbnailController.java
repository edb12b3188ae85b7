/*
 * Produces thumbnails off the main thread and hands them to registered listeners. loadThumbnail
 * runs a task that asks ThumbnailLoader for the last image through the stored ContentResolver.
 * decodeThumbnail runs a task that downsamples the given image bytes into a Bitmap. Both tasks
 * deliver their result in onPostExecute through notifyThumbnailUpdated, unless cancelled. The two
 * task fields let cancelPendingTasks and release stop work in flight, and release also drops the
 * resolver and the listeners.
 */
package com.huawei.qcamera.control;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import app.util2.ThumbnailLoader;

import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class ThumbnailController {
    private AsyncTask<Void, Void, ThumbnailLoader> decodeTask;
    private AsyncTask<Void, Void, ThumbnailLoader> loadTask;
    private ContentResolver contentResolver;
    /**
     * Holds ThumbnailUpdatedListener instances; addListener keeps out duplicates and release
     * empties it.
     */
    private ArrayList listeners = new ArrayList(10);

    public interface ThumbnailUpdatedListener {
        void onThumbnailUpdated(ThumbnailLoader thumbnailLoader);
    }

    private final class BitmapDecodeTask extends AsyncTask<Void, Void, ThumbnailLoader> {
        private byte[] data;

        BitmapDecodeTask(byte[] bytes) {
            this.data = bytes;
        }

        @Override
        protected ThumbnailLoader doInBackground(Void... args) {
            byte[] bytes = this.data;
            Bitmap bitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int outWidth = options.outWidth;
                boolean invalidBounds = outWidth == -1 || options.outHeight == -1;
                // Decoding is skipped when the bounds pass was cancelled or reported -1 for a
                // side, leaving the bitmap null.
                if (!options.mCancel && !invalidBounds) {
                    // Scale down so the decoded image has roughly 160000 pixels.
                    int ratio = (int) Math.ceil(Math.sqrt((double) outWidth * options.outHeight / 160000));
                    int sampleSize;
                    // Ratios up to 8 round up to a power of two, so 3 and 4 both become 4. Larger
                    // ratios round up to a multiple of 8, so 9 becomes 16.
                    if (ratio <= 8) {
                        sampleSize = 1;
                        while (sampleSize < ratio) {
                            sampleSize <<= 1;
                        }
                    } else {
                        sampleSize = 8 * ((ratio + 7) / 8);
                    }
                    options.inSampleSize = sampleSize;
                    Log.info("BitmapUtil", "sample size = {}", new Integer[]{Integer.valueOf(sampleSize)});
                    // The second pass decodes real pixels with the sample size from the bounds
                    // pass, in ARGB_8888.
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else {
                    bitmap = null;
                }
            } catch (OutOfMemoryError e) {
                Log.error("BitmapUtil", "Got oom exception ");
                bitmap = null;
            }
            return new ThumbnailLoader(bitmap, 0);
        }

        @Override
        protected void onPostExecute(ThumbnailLoader thumbnail) {
            // A cancelled task never notifies, so once decodeThumbnail replaces a task, only the
            // newest bytes reach listeners.
            if (!isCancelled()) {
                if (thumbnail != null) {
                    ThumbnailController.notifyThumbnailUpdated(ThumbnailController.this, thumbnail);
                }
            }
        }
    }

    private final class ThumbnailLoadTask extends AsyncTask<Void, Void, ThumbnailLoader> {
        ThumbnailLoadTask() {
        }

        @Override
        protected ThumbnailLoader doInBackground(Void... args) {
            // Reads contentResolver when the task runs on the background thread, not when the task
            // is created.
            return ThumbnailLoader.getLastImageThumbnail(ThumbnailController.this.contentResolver);
        }

        @Override
        protected void onPostExecute(ThumbnailLoader thumbnail) {
            if (!isCancelled()) {
                if (thumbnail != null) {
                    ThumbnailController.notifyThumbnailUpdated(ThumbnailController.this, thumbnail);
                }
            }
        }
    }

    public ThumbnailController(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    static void notifyThumbnailUpdated(ThumbnailController thumbnailController, ThumbnailLoader thumbnail) {
        Iterator it = thumbnailController.listeners.iterator();
        while (it.hasNext()) {
            ((ThumbnailUpdatedListener) it.next()).onThumbnailUpdated(thumbnail);
        }
    }

    public final void addListener(ThumbnailUpdatedListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void release() {
        cancelPendingTasks();
        this.contentResolver = null;
        this.listeners.clear();
    }

    public final void cancelPendingTasks() {
        // Each field is cleared only when its task was not already cancelled; a task cancelled
        // elsewhere stays referenced.
        if (this.loadTask != null && !this.loadTask.isCancelled()) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.decodeTask != null && !this.decodeTask.isCancelled()) {
            this.decodeTask.cancel(true);
            this.decodeTask = null;
        }
    }

    public final void loadThumbnail() {
        // Overwrites the field, so cancelPendingTasks reaches only the most recently started load
        // task.
        this.loadTask = new ThumbnailLoadTask();
        Void[] voidArr = new Void[0];
        this.loadTask.execute(voidArr);
    }

    public final void decodeThumbnail(byte[] data) {
        // Cancelling the previous decode, with interruption allowed, keeps its stale result from
        // reaching listeners after the new one.
        if (this.decodeTask != null) {
            this.decodeTask.cancel(true);
        }
        this.decodeTask = new BitmapDecodeTask(data);
        Void[] voidArr = new Void[0];
        this.decodeTask.execute(voidArr);
    }
}
