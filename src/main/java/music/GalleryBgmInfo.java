package music;

import android.net.Uri;
import android.util.Log;

/**
 * Every field starts as null or 0 until it is set. Loaded is false until setLoaded is called.
 */
public final class GalleryBgmInfo {

    private String title;
    private String artist;
    private long musicDuration;
    private Uri contentUri;
    private String album;
    private String displayName;
    private long dateModified;
    private boolean loaded = false;
    /**
     * get galleryBgm dateModified.
     *
     * @return long.
     */
    public long getDateModified() {
        return dateModified;
    }

    /**
     * get galleryBgm musicDuration.
     *
     * @return the value of musicDuration.
     */
    public long getMusicDuration() {
        return musicDuration;
    }

    /**
     * get galleryBgm title.
     *
     * @return the value of title.
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * get galleryBgm infoAlbum.
     *
     * @return the value of album.
     */
    public String getAlbum() {
        return this.album;
    }

    /**
     * get galleryBgm infoName.
     *
     * @return the value of displayName.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * get galleryBgm infoArtist.
     *
     * @return the value of artist.
     */
    public String getArtist() {
        return this.artist;
    }

    /**
     * get galleryBgm infoUriPath.
     *
     * @return the value of contentUri.
     */
    public Uri getContentUri() {
        return this.contentUri;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setMusicDuration(long infoDuration) {
        // Every call to this setter logs the value at debug level.
        Log.d("GalleryBgmLocalCache", "setMusicDuration: " + infoDuration);
        this.musicDuration = infoDuration;

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

}
