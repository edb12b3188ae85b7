package com.huawei.aimagicskymusic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * music list of server returns
 */
public class MusicList extends BaseResponse {
    // a list of music list
    @SerializedName("music_list")
    public List<NetworkMusic> list;
}
