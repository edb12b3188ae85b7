package com.huawei.camera2.arvector.response;

/**
 * Result of a token refresh: the HTTP status code of the token call and, on success, the access token.
 */
public class AccessTokenResponse extends BaseResponse {
    /**
     * Stays null unless set; the result code inherited from BaseResponse holds the HTTP status of
     * the token call.
     */
    private String token;

    /**
     * Gets the access token.
     *
     * @return the token, or null when the refresh failed
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the access token.
     *
     * @param token the token
     */
    public void setToken(String token) {
        this.token = token;
    }
}
