/*
 * Declares synchronous operations over MediaData and AlbumData lists, DataVersion values, cache
 * configuration and thumbnail renaming. Unlike IMediaLibraryService, none of its methods declares
 * RemoteException, although it extends IInterface.
 */
package com.huawei.media.medialibrary;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface IMediaLibrarySync extends IInterface {
    void clearData();

    int downloadAlbumMetadata(List<AlbumData> list);

    /**
     * downloadStart returns an int, while downloadFail and downloadSuccess return booleans; all
     * three take a DataVersion.
     */
    boolean downloadFail(DataVersion dataVersion);

    int downloadFileMetadata(List<MediaData> list);

    int downloadStart(DataVersion dataVersion);

    boolean downloadSuccess(DataVersion dataVersion);

    CacheConfig getCacheConfig();

    /**
     * Each list getter takes a single int argument. The set...Result methods take a list of the
     * same element type back and return an int.
     */
    List<AlbumData> getCreatedAlbums(int i);

    List<MediaData> getCreatedFiles(int i);

    DataVersion getDataVersion();

    List<AlbumData> getDeletedAlbums(int i);

    List<MediaData> getDeletedFiles(int i);

    List<MediaData> getEliminateLcd(int i);

    List<MediaData> getEliminateThumbnail(int i);

    List<MediaData> getLcdAbsentMediaData(int i);

    long getMediaLibraryVersion();

    List<AlbumData> getModifiedAlbums(int i);

    List<MediaData> getModifiedFiles(int i);

    List<MediaData> getThumbAbsentMediaData(int i);

    MediaData getThumbAndLcdPath(MediaData mediaData);

    List<AlbumData> getVerifyAlbums(int i);

    List<MediaData> getVerifyFiles(int i);

    boolean needUpload();

    int renameThumbnail(String str, String str2);

    int setCreatedAlbumsResult(List<AlbumData> list);

    int setCreatedFilesResult(List<MediaData> list);

    boolean setDataOpenState(boolean z, Bundle bundle);

    int setDeletedAlbumsResult(List<AlbumData> list);

    int setDeletedFilesResult(List<MediaData> list);

    int setEliminateLcd(List<MediaData> list);

    int setEliminateThumbnail(List<MediaData> list);

    int setLcdDownloaded(List<MediaData> list);

    int setModifiedAlbumsResult(List<AlbumData> list);

    int setModifiedFilesResult(List<MediaData> list);

    int setThumbDownloaded(List<MediaData> list);

    int startVerify();

    /**
     * uploadFail takes no argument, whereas uploadSuccess takes a DataVersion.
     */
    boolean uploadFail();

    boolean uploadSuccess(DataVersion dataVersion);

    int verifyFail();

    int verifySuccess();
}
