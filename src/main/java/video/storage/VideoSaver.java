/*
 * Prepares and finishes an mp4 recording file. createVideoPath picks the path and builds the media
 * metadata, then saveVideo either stores the file with a new thumbnail or deletes it. saveVideo
 * and deletePreparedFile both read the filePath and contentValues left by the latest
 * createVideoPath call, so that call has to come first.
 */
package video.storage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaNameUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.Util;

import java.util.Locale;
import java.util.Optional;

public final class VideoSaver
{
    private final Context context;
    private final Bus bus;
    private final PlatformService platformService;

    private String filePath;
    private ContentValues contentValues;

    public VideoSaver(@NonNull Activity currentActivity, Bus bus, PlatformService platformService)
    {
        // Only the application context is kept, not the activity itself.
        this.context = currentActivity.getApplicationContext();
        this.platformService = platformService;
        this.bus = bus;
    }

    public void deletePreparedFile()
    {
        Log log = Log.begin("a", "deletePreparedFile");
        // Deletes the media database row for the file, when a URI is found, and then deletes the
        // file itself.
        Optional<Uri> uri = FileUtil.getVideoUri(context, filePath);
        if (uri.isPresent())
        {
            DataBaseUtil.delete(context.getContentResolver(), uri.get(), null, null);
        }
        FileUtil.deleteFile(filePath);
        log.end();
    }

    public String createVideoPath()
    {
        long timeMillis = System.currentTimeMillis();
        String videoName = MediaNameUtil.createVideoName(timeMillis, 0);
        String videoPath;
        String capturePath = platformService.getService(StorageService.class).getCameraPreferStoragePath();
        // When Util.isSupportsMediaPath holds, an external path is rewritten for creating the
        // directory; for example, /storage/X/DCIM/ becomes /mnt/media_rw/X/DCIM/. The result is
        // mapped back below, so the caller gets /storage/X/DCIM/NAME.mp4.
        if (Util.isSupportsMediaPath() && FileUtil.isExternalStoragePath(capturePath))
        {
            capturePath = capturePath.replaceFirst("/storage/", "/mnt/media_rw/");
            Log.debug("a", "sdk api version less R, storage Path use media path");
        }
        // The name is appended directly, so the storage path is expected to end with a separator.
        videoPath = capturePath + videoName + ".mp4";
        if (FileUtil.makeAndCheckDirectory(capturePath))
        {
            if (videoPath.startsWith("/mnt/media_rw/"))
            {
                videoPath = videoPath.replaceFirst("/mnt/media_rw/", "/storage/");
            }
        }
        else
        {
            Log.error("a", String.format(Locale.ENGLISH, "writeFile directory is not available path : %s", capturePath));
            // A failed directory leaves filePath null, and the metadata below is still built with
            // that null path.
            videoPath = null;
        }
        this.filePath = videoPath;

        int viewWidgetSize = 10;
        contentValues = new ContentValues(viewWidgetSize);
        contentValues.put("_display_name", videoName + ".mp4");
        contentValues.put("datetaken", Long.valueOf(timeMillis));
        contentValues.put("title", videoName);
        // date_modified is in seconds while datetaken stays in milliseconds; for example, 5000 ms
        // gives 5.
        contentValues.put("date_modified", Long.valueOf(timeMillis / 1000));

        int orientation = RotationUtil.getStickerOrientationEvent(bus).getOrientationChanged();
        String currentResolution = platformService.getService(ResolutionService.class).getCurrentResolution();
        Size videoSize = SizeUtil.convertSizeStringToSize(currentResolution);
        if (videoSize != null)
        {
            // Orientation 0 or 180 swaps the order: a size with width 1920 and height 1080 is
            // stored as 1080x1920, and any other orientation gives 1920x1080.
            if ((orientation == 0) || (orientation == 180))
            {
                contentValues.put("resolution", String.valueOf(videoSize.getHeight()) + "x" + videoSize.getWidth());
            }
            else
            {
                contentValues.put("resolution", String.valueOf(videoSize.getWidth()) + "x" + videoSize.getHeight());
            }
        }

        contentValues.put("mime_type", MediaNameUtil.convertOutputFormatToMimeType(".mp4"));
        contentValues.put("_data", videoPath);
        GlobalChangeEvent.GpsLocationChanged locationEvent = bus.getStickyEvent(GlobalChangeEvent.GpsLocationChanged.class);
        // Coordinates are added only when a sticky location event exists and carries a location.
        if ((locationEvent != null) && (locationEvent.getLocation() != null))
        {
            contentValues.put("latitude", Double.valueOf(locationEvent.getLocation().getLatitude()));
            contentValues.put("longitude", Double.valueOf(locationEvent.getLocation().getLongitude()));
        }
        return videoPath;
    }

    public boolean saveVideo()
    {
        // Extracting a frame also checks that the file holds readable video. If it fails, the file
        // and its database row are removed and false is returned.
        Bitmap videoFrame = BitmapUtil.getVideoFrame(filePath, null);
        if (videoFrame != null)
        {
            platformService.getService(ThumbnailService.class).updateThumbnail(videoFrame);
            MediaSaveManager.instance().storeVideo((new SaveRequest.VideoSaveRequest())
                    .setPath(filePath).setValues(contentValues).setDuration(1L).setVideoUri(null));
            return true;
        }
        deletePreparedFile();
        return false;
    }
}
