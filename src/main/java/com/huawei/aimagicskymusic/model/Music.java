/*
 * Holds one track's metadata, filled by Gson from the annotated JSON keys and by DbManager from
 * table rows. Plain and network urls are kept in separate fields. equals treats two tracks as the
 * same when their network play urls match, or failing that, their play urls.
 */
package com.huawei.aimagicskymusic.model;

import com.google.gson.annotations.SerializedName;

/**
 * music info class
 */
public class Music {
    @SerializedName("title")
    String title;

    @SerializedName("duration")
    int duration;

    @SerializedName("play_url")
    String playUrl;

    @SerializedName("cover_url")
    String coverUrl;

    @SerializedName("author")
    String author;

    @SerializedName("network_play_url")
    String networkPlayUrl;

    @SerializedName("network_cover_url")
    String networkCoverUrl;

    /**
     * Serialized as music_state, and 0 unless set through the full constructor or setMusicState.
     */
    @SerializedName("music_state")
    private int musicState = 0;

    /**
     * Needed by DbManager, which builds an empty instance and then sets each field from a cursor.
     */
    public Music() {
        // the default constructor
    }

    public Music(String title, int duration, String playUrl, String coverUrl, String author,
            String networkPlayUrl, String networkCoverUrl, int musicState) {
        this.title = title;
        this.duration = duration;
        this.playUrl = playUrl;
        this.coverUrl = coverUrl;
        this.author = author;
        this.networkPlayUrl = networkPlayUrl;
        this.networkCoverUrl = networkCoverUrl;
        this.musicState = musicState;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getNetworkPlayUrl() {
        return networkPlayUrl;
    }

    public String getNetworkCoverUrl() {
        return networkCoverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMusicState() {
        return musicState;
    }

    public void setMusicState(int musicState) {
        this.musicState = musicState;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-Music argument, including null, is never equal.
        if (obj instanceof Music) {
            // Example: this has networkPlayUrl null and playUrl p, and the other has playUrl p, so
            // the first test is skipped and the second returns true; if both play urls are also
            // null the result is false.
            if (networkPlayUrl != null && networkPlayUrl.equals(((Music) obj).getNetworkPlayUrl())) {
                return true;
            } else if (playUrl != null && playUrl.equals(((Music) obj).getPlayUrl())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
