/*
 * Mirrors one entry of the server's music_list reply as Gson reads it; unlike Music, the play url
 * and the cover arrive as nested UrlModel objects.
 */
package com.huawei.aimagicskymusic.model;

import com.google.gson.annotations.SerializedName;

/**
 * network music info
 */
public class NetworkMusic {
    @SerializedName("title")
    String title;

    @SerializedName("duration")
    int duration;

    @SerializedName("play_url")
    UrlModel playUrl;

    /**
     * Read from the cover_thumb key, not cover_url.
     */
    @SerializedName("cover_thumb")
    UrlModel coverThumb;

    @SerializedName("author")
    String author;

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public UrlModel getPlayUrl() {
        return playUrl;
    }

    public UrlModel getCoverThumb() {
        return coverThumb;
    }

    public String getAuthor() {
        return author;
    }
}
