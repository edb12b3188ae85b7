package com.huawei.camera2.arvector.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the OAuth2 client-credentials token answer ("access_token", "expires_in" in seconds), plus
 * the local time at which the token was requested, from which its expiry is computed.
 */
public class AccessTokenBean {
    @SerializedName("access_token")
    private String accessToken;

    /**
     * If the answer lacks this key, it stays 0, which gives the token a lifetime of zero seconds.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    /**
     * Transient, so Gson neither reads nor writes it; it is 0 until the caller sets it. Expiry is
     * this plus expiresIn seconds, e.g. 1,000,000 ms + 3600 s gives 4,600,000 ms.
     */
    private transient long lastRequestTimeStamp;

    /**
     * Gets the access token.
     *
     * @return the token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Sets the access token.
     *
     * @param accessToken the token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Gets the token's lifetime.
     *
     * @return lifetime in seconds
     */
    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * Sets the token's lifetime.
     *
     * @param expiresIn lifetime in seconds
     */
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Gets the time at which the token was requested.
     *
     * @return milliseconds since the epoch
     */
    public long getLastRequestTimeStamp() {
        return lastRequestTimeStamp;
    }

    /**
     * Sets the time at which the token was requested.
     *
     * @param lastRequestTimeStamp milliseconds since the epoch
     */
    public void setLastRequestTimeStamp(long lastRequestTimeStamp) {
        this.lastRequestTimeStamp = lastRequestTimeStamp;
    }
}
