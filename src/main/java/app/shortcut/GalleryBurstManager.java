/*
 * Keeps the camera's record of photos whose write the gallery must be told about, and reports to
 * the gallery content provider through ContentResolver.call. Single image ids live in mMediaIds
 * and are mirrored to preferences as a colon-joined string after each change, so readDeleteJpegIds
 * can restore them. Burst tags live in mBurstImageIds and decide whether a burst is reported or
 * its record dropped. notifyOverTimeWrite and notifyImageDeleted parse an id from a uri and call
 * notifyGalleryWrite, with mDeletedUris linking the two; one shared instance comes from
 * getInstance.
 */
package app.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import camera.filter.MonoCameraPredicate;

import com.huawei.camera.controller.LogUtil;
import com.huawei.camera.controller.hm.GiveUpDraftAction;
import com.huawei.camera2.storageservice.Storage;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import unnamed.MethodLogUtil;

/**
 * Gallery burst manager, responsible for message passing with gallery, giving some timeout protection.
 */
public final class GalleryBurstManager
{
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile GalleryBurstManager sInstance;
    public static final int ZERO = 0;
    /**
     * Pending image ids; copy-on-write lists let loops iterate a snapshot while entries change.
     */
    private CopyOnWriteArrayList<Integer> mMediaIds = new CopyOnWriteArrayList<>();
    /**
     * Runs the delayed burst follow-ups on the looper from HandlerThreadUtil.
     */
    private Handler mHandler = new Handler(HandlerThreadUtil.getLooper());
    /**
     * Uris already reported as overtime, kept so that a later delete notice is still sent for
     * them.
     */
    private CopyOnWriteArrayList<String> mDeletedUris = new CopyOnWriteArrayList<>();

    /**
     * Burst tags in the form IMG_ plus a suffix, added by addBurstImageId.
     */
    private CopyOnWriteArrayList<String> mBurstImageIds = new CopyOnWriteArrayList<>();

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads from each creating one.
     */
    public static GalleryBurstManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (GalleryBurstManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new GalleryBurstManager();
                }
                return sInstance;
            }
        }
        return sInstance;
    }

    /**
     * Writes each id followed by a colon, so [12, 34] is stored as "12:34:" and an empty list as
     * "".
     */
    private static void writeDeleteJpegIds(CopyOnWriteArrayList mediaIds)
    {
        StringBuilder uri = new StringBuilder();
        for (Object id : mediaIds)
        {
            uri.append(id);
            uri.append(":");
        }
        Log.info("l", "Write jpeg id:" + uri.toString());
        PreferencesUtil.writeDeleteJpegId(uri.toString());
    }

    /**
     * Removes the burst photo tag from the saved list and deletes its burst record.
     * @param manager the manager holding the burst photo tags
     * @param burstImageId burst photo tag
     */
    public static void removeBurstPhoto(GalleryBurstManager manager, String burstImageId)
    {
        // Skips an empty tag or an empty list; otherwise it drops the entries matched by the
        // predicate built from the tag and removes the tag's burst record from Storage.
        if (!StringUtil.isEmptyString(burstImageId) && manager.mBurstImageIds != null
                && manager.mBurstImageIds.size() > ZERO)
        {
            Log methodLog = MethodLogUtil.methodConcatenate("burstPhotoName=", burstImageId, "l");
            manager.mBurstImageIds.removeIf(new MonoCameraPredicate(burstImageId, 1));
            Storage.removeBurstRecord(burstImageId);
            methodLog.end();
        }
    }

    /**
     * Set the photo name ID of burst shooting.
     * @param burstImageId Filename ID.
     */
    public void addBurstImageId(String burstImageId)
    {
        if (StringUtil.isEmptyString(burstImageId))
        {
            Log.error("l", "burstImageId is empty.");
            return;
        }
        try
        {
            // Keeps only the text after the last "IMG_" and adds the prefix back, so
            // "BURST_IMG_0005" is stored as "IMG_0005", while a tag without the marker is stored
            // as "IMG_" plus the whole tag.
            String[] str = burstImageId.split("IMG_");
            List list = Arrays.asList(str);
            String id;
            if (list.size() > ZERO)
            {
                id = (String) list.get(list.size() - 1);
            }
            else
            {
                Log.error("l", "splitData data error.");
                return;
            }
            // Duplicates are ignored, so the list holds each tag at most once.
            if (!mBurstImageIds.contains("IMG_" + id))
            {
                mBurstImageIds.add("IMG_" + id);
                Log.info("l", "burstImageId = IMG_" + id);
            }
        }
        catch (PatternSyntaxException pse)
        {
            Log.error("l", "PatternSyntaxException.");
        }
        catch (IndexOutOfBoundsException iob)
        {
            Log.error("l", "IndexOutOfBoundsException.");
        }
    }

    /**
     * Takes the last "/" segment of the uri as the id, so a uri ending in "/57" gives 57; a null
     * uri gives 0.
     */
    private static int parseImageId(Uri uri)
    {
        if (uri == null)
        {
            return 0;
        }

        List<String> uriList = StringUtil.split(uri.toString(), "/");
        int imageId = 0;
        if (uriList.size() > 0)
        {
            imageId = SecurityUtil.parseInt(uriList.get(uriList.size() - 1));
        }
        return imageId;
    }

    /**
     * Save the image id saved by the camera.
     * @param imageId image id
     */
    public void addMediaId(int imageId)
    {
        // The id is added only once, but preferences are rewritten on every call.
        if (!mMediaIds.contains(imageId))
        {
            mMediaIds.add(imageId);
        }

        writeDeleteJpegIds(mMediaIds);
    }

    /**
     * Clear the pending photo ids and their saved copy.
     */
    public void clearMediaIds()
    {
        mMediaIds.clear();
        PreferencesUtil.writeDeleteJpegId("");
    }

    /**
     * Tells the gallery provider that the write of one image finished, or that it timed out when
     * isOverTime is set. Only for a deletion notice with a non-null result is the id dropped from
     * the pending list and the preferences rewritten. A null context does nothing.
     */
    public void notifyGalleryWrite(Context context, int imageId, boolean isOverTime, boolean isImageDeleted)
    {
        if (context == null)
        {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Bundle bundle = new Bundle();
        bundle.putString("packageName", "com.huawei.camera");
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(imageId);
        bundle.putIntegerArrayList("mediaList", ids);
        String action;
        if (isOverTime)
        {
            action = "writeFileOverTime";
        }
        else
        {
            action = "writeFileDone";
        }
        Log methodLog = Log.begin("l", "writeFileDone with uri media ID:" + imageId + " " + action);
        Bundle result = contentResolver.call(Uri.parse("content://com.huawei.gallery.provider.GalleryProviderForCamera"), action, null, bundle);
        // A null bundle from the provider is treated as a null result.
        Object writeResult = result == null ? null : result.get("result");
        Log.info("l", "writeFileDone " + writeResult);
        methodLog.end();

        if (isImageDeleted && writeResult != null && mMediaIds.contains(imageId))
        {
            mMediaIds.remove(Integer.valueOf(imageId));
            writeDeleteJpegIds(mMediaIds);
        }
    }

    /**
     * Notifies the gallery that the burst photos have been written.
     * @param burstPhotoTag Photo name
     * @param imageIdList   The ID of the photos in the aggregation, there will be multiple photos in an aggregation.
     * @param isOverTime    Whether time out.
     */
    public void notifyBurstToGallery(Context context, String burstPhotoTag, List imageIdList, boolean isOverTime)
    {
        // An empty id list or an empty tag sends nothing; imageIdList elements must be Strings,
        // since each one is cast before parsing.
        if (context == null || imageIdList.size() <= 0)
        {
            return;
        }
        if (StringUtil.isEmptyString(burstPhotoTag))
        {
            return;
        }
        // Only when burstPhotoTag is in the File Save list is it necessary to notify Gallery.
        boolean temp = false;
        // A tag that isn't in mBurstImageIds isn't reported to the gallery; its burst record is
        // removed at once instead.
        if (!StringUtil.isEmptyString(burstPhotoTag) && mBurstImageIds != null && mBurstImageIds.size() > ZERO)
        {
            for (String burstImageId : mBurstImageIds)
            {
                if (burstImageId.equals(burstPhotoTag))
                {
                    temp = true;
                    break;
                }
            }
        }

        if (temp) {
            Log.debug("l", "sendBurstMessageToGallery");
            ContentResolver contentResolver = context.getContentResolver();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", "com.huawei.camera");
            ArrayList<Integer> burstIdList = new ArrayList<>();
            for (Object imageId : imageIdList)
            {
                burstIdList.add(SecurityUtil.parseInt((String) imageId));
            }
            bundle.putIntegerArrayList("burstIdList", burstIdList);
            String action;

            if (isOverTime) {
                action = "writeBurstFileOverTime";
            } else {
                action = "writeBurstFileDone";
            }
            Log methodLog = Log.begin("l", "sendBurstMessage call to gallery," + action);
            Bundle result = contentResolver.call(Uri.parse("content://com.huawei.gallery.provider.GalleryProviderForCamera"), action, null, bundle);
            methodLog.end();
            if (result != null) {
                Log.info("l", "sendBurstMessageToGallery result:" + result.get("result"));
            }
            Log.debug("l", "sendBurstMessageToGallery burstIdList = " + burstIdList.toString());

            if (mHandler != null) {
                // After reporting, a GiveUpDraftAction for this tag is posted to run 2000 ms
                // later.
                mHandler.postDelayed(new GiveUpDraftAction(12, this, burstPhotoTag), 2000);
            }
            LogUtil.concatenate("deleteBurstImages,burstPhotoTag = ", burstPhotoTag, "l");
        } else{
            Storage.removeBurstRecord(burstPhotoTag);
            Log.debug("l", "do not need to notify the gallery，delete burst records." + burstPhotoTag);
        }
    }

    /**
     * Read the saved photo ids and merge them into the pending ids.
     * @return imageIds
     */
    public List<Integer> readDeleteJpegIds()
    {
        // Splitting "12:34:" on ":" gives ["12", "34"] because trailing empty parts are dropped;
        // empty parts are skipped, and non-numeric ones are skipped with a log.
        String jpegId = PreferencesUtil.readDeleteJpegId();
        String[] ids = jpegId.split(":");
        CopyOnWriteArrayList<Integer> imageIds = new CopyOnWriteArrayList<>();
        for (String s : ids)
        {
            if (!StringUtil.isEmptyString(s))
            {
                try
                {
                    int id = Integer.parseInt(s);
                    imageIds.add(id);
                }
                catch (NumberFormatException e)
                {
                    Log.error("l", " int parse exception. ");
                }

            }
        }
        // Merges the saved ids into the current list, then rebuilds the list without duplicates in
        // first-seen order; preferences aren't rewritten here.
        mMediaIds.addAll(imageIds);
        List<Integer> list = mMediaIds.stream().distinct().collect(Collectors.toList());
        mMediaIds.clear();
        mMediaIds.addAll(list);
        return list;
    }

    /**
     * Notifies the gallery that the image write is done and drops it from the pending ids.
     * @param context Context
     * @param uri uri
     */
    public void notifyImageDeleted(Context context, Uri uri)
    {
        if (context == null || uri == null)
        {
            return;
        }
        int imageId = parseImageId(uri);
        // Notify only for pending ids or for uris already reported as overtime.
        if (getInstance().mMediaIds.contains(imageId) || mDeletedUris.contains(String.valueOf(uri)))
        {
            notifyGalleryWrite(context, imageId, false, true);
            androidx.activity.result.MessageLog.debugInt("deleteImage: imageId ", imageId, "l");
        }
    }

    /**
     * Notifies the gallery that writing the photo timed out and records its uri.
     * @param context Context
     * @param uri uri
     */
    public void notifyOverTimeWrite(Context context, Uri uri)
    {
        if (context == null || uri == null)
        {
            return;
        }
        int imageId = parseImageId(uri);
        // Only pending ids are reported; the uri is remembered so that notifyImageDeleted still
        // fires for it later.
        if (getInstance().mMediaIds.contains(imageId))
        {
            notifyGalleryWrite(context, imageId, true, false);
            mDeletedUris.add(String.valueOf(uri));
        }
    }

    public void removeMediaIds(ArrayList mediaIds)
    {
        // Elements must be Integers; ids that aren't pending are ignored, and the remaining list
        // is saved afterwards.
        if (mediaIds.size() == 0)
        {
            return;
        }
        Iterator iterator = mediaIds.iterator();

        while (iterator.hasNext())
        {
            int mediaId = (Integer) iterator.next();
            if (mMediaIds.contains(mediaId))
            {
                mMediaIds.remove(Integer.valueOf(mediaId));
            }
        }

        writeDeleteJpegIds(mMediaIds);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this manager.
     */
    public CopyOnWriteArrayList getBurstImageIds()
    {
        return mBurstImageIds;
    }
}
