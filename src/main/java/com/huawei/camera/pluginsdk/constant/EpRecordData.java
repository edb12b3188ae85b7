/*
 * Data keys for recording: the output path, orientation and record type, plus callbacks run when
 * recording starts, stops, or output generation succeeds or fails, and one for GIFs that receives
 * a list of Bitmaps and a path.
 */
package com.huawei.camera.pluginsdk.constant;

import android.graphics.Bitmap;

import com.huawei.camera.pluginsdk.Data;

import java.util.List;

public class EpRecordData {
    /**
     * Plain Runnables carry no arguments; only CALLBACK_GIF_RESULT delivers data.
     */
    public static final Data.Key<Runnable> CALLBACK_RECORD_GENERATE_FAIL = new Data.Key<>("generate_fail_callback");
    public static final Data.Key<Runnable> CALLBACK_RECORD_GENERATE_SUCCESS = new Data.Key<>("generate_success_callback");
    public static final Data.Key<Runnable> CALLBACK_RECORD_STARTED = new Data.Key<>("start_callback");
    public static final Data.Key<OnGifResultCallback> CALLBACK_GIF_RESULT = new Data.Key<>("gif_result_callback");
    public static final Data.Key<Runnable> CALLBACK_RECORD_STOPPED = new Data.Key<>("stop_callback");
    /**
     * Same "orientation" string as the capture and image keys, so one Data holds one orientation.
     */
    public static final Data.Key<Integer> ORIENTATION = new Data.Key<>("orientation");
    public static final Data.Key<String> PATH = new Data.Key<>("save_path");
    public static final Data.Key<RecordType> RECORD_TYPE = new Data.Key<>("record_type");

    public enum RecordType {
        VIDEO,
        GIF
    }

    public interface OnGifResultCallback {
        void onGifResult(List<Bitmap> bitmaps, String path);
    }

    private EpRecordData() {
    }
}
