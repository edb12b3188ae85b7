/*
 * Gson target for a url object holding a uri and a list of urls; @Keep stops code shrinking from
 * removing the fields Gson sets by reflection.
 */
package com.huawei.aimagicskymusic.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * network download url model
 */
@Keep
public class UrlModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("uri")
    protected String uri;

    @SerializedName("url_list")
    protected List<String> urlList;

    public List<String> getUrlList() {
        return urlList;
    }
}
