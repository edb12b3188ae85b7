/*
 * Holds a captured picture's Uri together with details copied from a PendingProcessThumbnail, plus
 * the current user session id and the creation time. getUri returns the staged Uri once one is set
 * and the plain Uri otherwise, while getFinalPicUri always returns the plain one. Equality and
 * hashing use only uri, uriKey, savePath and stagedPictureUri, so two instances for the same
 * picture compare equal even when their other details differ.
 */
package com.huawei.camera2.storageservice;

import android.location.Location;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.utils.AppUtil;

import java.util.Locale;
import java.util.Objects;

/**
 * URI, return to modes and ui show
 */
public class StorageUri {
    /**
     * Starts false and changes only through setStagedCapture.
     */
    private boolean isStagedCapture = false;
    private Uri stagedPictureUri;
    private Uri uri;
    /**
     * Starts as an empty string and is set later through setUriKey; because it takes part in
     * equals and hashCode, changing it while the object sits in a hash-based collection changes
     * its hash.
     */
    private String uriKey;
    private String savePath;
    private final String fileName;
    private final long dateTaken;
    private boolean isBurstPhoto;
    private String burstPhotoTag;
    private String modeName;
    private String sessionId;
    private Location location;
    /**
     * Milliseconds since the epoch at construction.
     */
    private long createTime;
    private String isInDocRecog;

    /**
     * The location is copied so later changes to the pending object's Location do not affect this
     * one. createTime records construction time.
     */
    public StorageUri(@Nullable Uri tempUri, @NonNull PendingProcessThumbnail pending) {
        uri = tempUri;
        uriKey = "";
        savePath = pending.getSavePath();
        fileName = pending.getTitle();
        dateTaken = pending.getDataTaken();
        isBurstPhoto = pending.isBurst();
        burstPhotoTag = pending.getBurstPhotoTag();
        modeName = pending.getModeName();
        // Taken from AppUtil at construction rather than from the pending object.
        sessionId = AppUtil.getUserSessionId();
        if (pending.getLocation() != null) {
            location = new Location(pending.getLocation());
        }
        createTime = System.currentTimeMillis();
        isInDocRecog = pending.getIsInDocRecog();
    }

    public boolean isBurstPhoto() {
        return isBurstPhoto;
    }

    public String getBurstPhotoTag() {
        return burstPhotoTag;
    }

    public String getFileName() {
        return fileName;
    }

    public Uri getFinalPicUri() {
        return uri;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getIsInDocRecog() {
        return isInDocRecog;
    }

    public String getUriKey() {
        return uriKey;
    }

    public void setUriKey(String tempUriKey) {
        uriKey = tempUriKey;
    }

    /**
     * get staged uri if staged uri exist, else uri
     * @return uri
     */
    public Uri getUri() {
        return stagedPictureUri != null ? stagedPictureUri : uri;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isStagedCapture() {
        return isStagedCapture;
    }

    public String getModeName() {
        return modeName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setStagedCapture(boolean mStagedCapture) {
        this.isStagedCapture = mStagedCapture;
    }

    public void setStagedPictureUri(Uri staged) {
        this.stagedPictureUri = staged;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares.
        return Objects.hash(uri, uriKey, savePath, stagedPictureUri);
    }

    @SuppressWarnings("checkstyle:EqualsHashCode")
    @Override
    public boolean equals(Object obj) {
        // Any object that is not a StorageUri, including null, gives false.
        if (obj instanceof StorageUri) {
            StorageUri otherUri = (StorageUri) obj;
            // Compares the plain uri fields of both objects; null fields are allowed.
            return Objects.equals(uri, otherUri.uri) && Objects.equals(savePath, otherUri.getSavePath())
                    && Objects.equals(uriKey, otherUri.getUriKey())
                    && Objects.equals(otherUri.stagedPictureUri, stagedPictureUri);
        }
        return false;
    }

    @Override
    public String toString() {
        // Adds only the burst flag to the default identity string, giving text such as
        // "StorageUri@1a2b, isBurstPhot(true)".
        return super.toString() + ", " + String.format(Locale.ENGLISH, "isBurstPhot(%b)", isBurstPhoto);
    }
}
