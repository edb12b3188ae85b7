/*
 * Handles the result of the material picker. It resolves the picked image's file path, decodes a
 * downsampled bitmap, and cuts a circular thumbnail from the bitmap's central square. It then
 * writes the bitmap as a JPEG and the thumbnail as a PNG into the imported-materials directory.
 * init must supply the context and collaborators before a result arrives; release clears them, and
 * after that a successful result stops at the context check. Once both files are written, the JPEG
 * path is persisted and inserted into the favorites database, the material service is asked to
 * refresh, and the user-action callback fires.
 */
package com.huawei.camera2.processer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.MaterialDataService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.processer.database.DbManager;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImportedMaterialListener extends ActivityLifeCycleService.ActivityResultCallback {
    private static final String TAG = SaveImportedMaterialListener.class.getSimpleName();
    /**
     * Minimum width and height handed to BitmapUtil.decodeSampledBitmap when loading the picked
     * image.
     */
    private static final int MIN_SAMPLED_BITMAP_WIDTH = 720;
    private static final int MIN_SAMPLED_BITMAP_HEIGHT = 1280;
    private static final int SAMPLED_JPEG_QUALITY = 80;

    /**
     * The thumbnail is a 176x176 square whose circular content is 152 wide, leaving a (176 - 152)
     * / 2 = 12 px transparent margin on each side.
     */
    private static final int DST_THUMB_BITMAP_WIDTH = 176;
    private static final int DST_THUMB_BITMAP_CONTENT_WIDTH = 152;
    /**
     * Fill colour of the mask circle. It is fully opaque, so under SRC_IN the picture shows
     * through the whole circle.
     */
    private static final int COLOR = 0xff424242;

    private Context context;
    private PlatformService platformService;
    private UserActionService.ActionCallback userActionCallback;
    private IValuePersister persistValueWriter;
    private TipsPlatformService tipService;

    /**
     * Every collaborator used by onActivityResult is stored here, so this must run before a picker
     * result is delivered.
     */
    public void init(PlatformService service, Context context, IValuePersister persistValueWriter,
            UserActionService.ActionCallback callback, TipsPlatformService tipService) {
        this.context = context;
        this.platformService = service;
        this.persistValueWriter = persistValueWriter;
        this.userActionCallback = callback;
        this.tipService = tipService;
    }

    /**
     * Sends the refresh message only when the object returned for MaterialDataService also
     * implements MaterailDataCallback; otherwise nothing happens.
     */
    private void constructServiceCallBack() {
        Object serviceInstance = platformService.getService(MaterialDataService.class);
        if (serviceInstance instanceof MaterialDataService.MaterailDataCallback) {
            MaterialDataService.MaterailDataCallback materialDataCallback
                    = (MaterialDataService.MaterailDataCallback) serviceInstance;
            materialDataCallback.onNewMessageArrived("refreshImportedItems");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003: request code of the material picker
        if (requestCode != 1003) {
            return;
        }
        // Cancelled picks and results without an intent are ignored silently.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Log onActivityResultLog = Log.begin(TAG, "onActivityResult");
            if (this.context == null) {
                onActivityResultLog.end();
                return;
            } else {
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    Log.error(TAG, "imageUri is null");
                    return;
                }
                // Null when the content query gives no row, returns no cursor, or throws.
                String picturePath = getPath(this.context, imageUri);
                if (picturePath == null) {
                    Log.error(TAG, "No picturePath is returned from cursor object");
                    return;
                }
                Bitmap sampledBitmap = null;
                Bitmap thumbBitmap = null;
                try {
                    Log decodeSampledBitmapLog = Log.begin(TAG, "decodeSampledBitmap");
                    // Decoding and thumbnail drawing share this try block, so an OutOfMemoryError
                    // in either shows the format-error toast instead of crashing. A null decode
                    // result is treated the same way.
                    sampledBitmap = BitmapUtil.decodeSampledBitmap(picturePath, MIN_SAMPLED_BITMAP_WIDTH, MIN_SAMPLED_BITMAP_HEIGHT);
                    decodeSampledBitmapLog.end();
                    if (sampledBitmap == null) {
                        showFormatErrorToast();
                        return;
                    }
                    thumbBitmap = getMaterialThumbnail(sampledBitmap);
                } catch (OutOfMemoryError e) {
                    Log.error(TAG, "OutOfMemoryError while decode");
                    showFormatErrorToast();
                    return;
                }

                // Only the last path segment is kept, so two pictures with the same name from
                // different folders map to the same file in the imported directory.
                String newJpegFileName = (new File(picturePath.trim())).getName();
                // The JPEG is written first. If the thumbnail write then fails, the JPEG remains
                // on disk but is never persisted or added to the database.
                File newJpegFile = getJpegFile(this.context, newJpegFileName, sampledBitmap);
                if (newJpegFile == null) {
                    onActivityResultLog.end();
                    return;
                }
                File newThumbFile = getThumbFile(this.context, newJpegFileName, thumbBitmap);
                if (newThumbFile == null) {
                    onActivityResultLog.end();
                    return;
                }
                // The refresh message and the imported action are sent only after the path has
                // been persisted and inserted into the database.
                this.persistValueWriter.persistMaterial(newJpegFile.getPath());
                DbManager.getInstance(this.context).insertMaterialFavorite(newJpegFile.getPath());
                constructServiceCallBack();
                this.userActionCallback.onAction(UserActionService.UserAction.ACTION_COSPLAY_MATERIAL_IMPORTED, null);
                onActivityResultLog.end();
                return;
            }
        }
    }

    /**
     * Crops the largest centred square from the bitmap and scales it into a 152 px circle inside a
     * transparent 176 px square. For a 1280x720 input, left = 0.5 * 560 = 280, so the source rect
     * is (280, 0, 1000, 720), a 720x720 square drawn into (12, 12, 164, 164).
     */
    public Bitmap getMaterialThumbnail(@NonNull Bitmap sampledBitmap) {
        Log getMaterialThumbnailBuilder = Log.begin(TAG, "getMaterialThumbnail");
        Bitmap thumbBitmap = Bitmap.createBitmap(DST_THUMB_BITMAP_WIDTH,
                DST_THUMB_BITMAP_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbBitmap);
        Paint paint = new Paint();

        int left = 0;
        int top = 0;
        // When the width-height difference is odd, the half is truncated: for 721x720, left
        // becomes 0 and the source rect stays 721 wide, which is slightly stretched.
        if (sampledBitmap.getWidth() > sampledBitmap.getHeight()) {
            left = (int) (0.5f * (sampledBitmap.getWidth() - sampledBitmap.getHeight()));
        } else {
            top = (int) (0.5f * (sampledBitmap.getHeight() - sampledBitmap.getWidth()));
        }

        paint.setAntiAlias(true);
        // Clears every pixel to transparent, so after SRC_IN everything outside the circle remains
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(COLOR);
        //在canvas指定位置画出圆弧。
        canvas.drawCircle(DST_THUMB_BITMAP_WIDTH / 2f,
                DST_THUMB_BITMAP_WIDTH / 2f, DST_THUMB_BITMAP_CONTENT_WIDTH / 2f, paint);
        //设置Xfermode的模式，颜色适配方式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN, bitmap pixels survive only where the circle was painted. The destination
        // rect (12..164) matches the circle's 152 px diameter centred at 88, so the square crop
        // fills the circle exactly.
        canvas.drawBitmap(sampledBitmap,
                new Rect(left, top, sampledBitmap.getWidth() - left,
                        sampledBitmap.getHeight() - top),
                new Rect((DST_THUMB_BITMAP_WIDTH - DST_THUMB_BITMAP_CONTENT_WIDTH) / 2,
                        (DST_THUMB_BITMAP_WIDTH - DST_THUMB_BITMAP_CONTENT_WIDTH) / 2,
                        thumbBitmap.getWidth() - (DST_THUMB_BITMAP_WIDTH - DST_THUMB_BITMAP_CONTENT_WIDTH) / 2,
                        thumbBitmap.getHeight() - (DST_THUMB_BITMAP_WIDTH - DST_THUMB_BITMAP_CONTENT_WIDTH) / 2), paint);
        getMaterialThumbnailBuilder.end();
        return thumbBitmap;
    }

    /**
     * Returns null only on IOException. If the file already exists, createNewFile returns false,
     * which is only logged; FileOutputStream then truncates the file, so an earlier import with
     * the same name is overwritten.
     */
    private File getJpegFile(Context context, String fileName, Bitmap sampledBitmap) {
        File jpegFile = new File(LocalMaterialData.getImportedMaterialsDirectory(context), fileName);
        FileOutputStream jpegFileOutputStream = null;
        try {
            if (!jpegFile.createNewFile()) {
                Log.error(TAG, "getJpegFile createNewFile failed");
            }
            StringBuilder compressParam = new StringBuilder();
            compressParam.append(sampledBitmap.getWidth()).append("x").append(sampledBitmap.getHeight());
            Log compressBuilder = Log.begin(TAG, "sampledBitmap.compress " + compressParam.toString());
            jpegFileOutputStream = new FileOutputStream(jpegFile);
            // The file policy is applied to the path after the stream is opened and before any
            // image data is written.
            com.huawei.util.filepolicy.FilePolicyInfo policy = new com.huawei.util.filepolicy.FilePolicyInfo("SecurityLevel", "S3", 1);
            com.huawei.util.filepolicy.FilePolicyUtil.setFilePolicy(com.huawei.camera2.utils.AppUtil.getContext(), jpegFile.getPath(), policy);
            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, SAMPLED_JPEG_QUALITY, jpegFileOutputStream);
            compressBuilder.end();
        } catch (IOException e1) {
            Log.error(TAG, "IOException for jpegFile, the detail is: " + e1.getMessage());
            return null;
        } finally {
            try {
                if (jpegFileOutputStream != null) {
                    jpegFileOutputStream.close();
                }
            } catch (IOException e2) {
                Log.error(TAG, "Exeption when close jpegFileOutputStream in finally block, the detail is: " + e2.getMessage());
            }
        }
        return jpegFile;
    }

    private File getThumbFile(Context context, String fileName, Bitmap thumbBitmap) {
        // Appending ".thumbnail" to the JPEG's name ties each thumbnail to its material by file
        // name.
        File thumbFile = new File(LocalMaterialData.getImportedMaterialsDirectory(context), fileName + ".thumbnail");
        FileOutputStream thumbFileOutputStream = null;
        try {
            if (!thumbFile.createNewFile()) {
                Log.error(TAG, "getThumbFile createNewFile failed");
            }
            Log compressBuilder = Log.begin(TAG, "thumbBitmap.compress");
            thumbFileOutputStream = new FileOutputStream(thumbFile);
            com.huawei.util.filepolicy.FilePolicyInfo policy = new com.huawei.util.filepolicy.FilePolicyInfo("SecurityLevel", "S3", 1);
            com.huawei.util.filepolicy.FilePolicyUtil.setFilePolicy(com.huawei.camera2.utils.AppUtil.getContext(), thumbFile.getPath(), policy);
            // PNG is lossless, so Android ignores the quality argument. PNG also keeps the
            // transparent corners that JPEG would flatten.
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 0, thumbFileOutputStream);
            compressBuilder.end();
        } catch (IOException e1) {
            Log.error(TAG, "save thumbnail file failed " + thumbFile.getPath() + System.lineSeparator() + e1.getMessage());
            return null;
        } finally {
            try {
                if (thumbFileOutputStream != null) {
                    thumbFileOutputStream.close();
                }
            } catch (IOException e2) {
                Log.error(TAG, "Exeption when close thumbFileOutputStream in finally block, the detail is: " + e2.getMessage());
            }
        }
        return thumbFile;
    }

    /**
     * After this, onActivityResult returns early at its context check, and showFormatErrorToast
     * does nothing because tipService is null.
     */
    public void release() {
        this.context = null;
        this.platformService = null;
        this.persistValueWriter = null;
        this.userActionCallback = null;
        this.tipService = null;
    }

    /**
     * Reads the MediaStore DATA column from the first row returned for the Uri. The cursor is
     * closed in every case, and any exception is logged and yields null.
     */
    private String getPath(Context context, Uri imageUri) {
        String[] imgs = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String picturePath = null;
        try {
            cursor = context.getContentResolver().query(imageUri, imgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(imgs[0]);
                picturePath = cursor.getString(columnIndex);
                Log.debug(TAG, "Select picture: " + picturePath);
            }
        } catch (Exception e) {
            Log.error(TAG, "getPath got exception when get data from uri");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return picturePath;
    }

    /**
     * Skipped when no tip service is set, so a format error can pass without any message to the
     * user.
     */
    private void showFormatErrorToast() {
        if (tipService != null) {
            Log.warn(TAG, "show file format error toast");
            tipService.showToast(context.getString(R.string.toast_cosplay_import_file_format_error), 3000);
        }
    }
}
