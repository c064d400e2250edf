/*
 * A push platform and token pair, both plain nullable Strings with no checks in their setters.
 */
package com.zalsavo.faar.protocol;

public class UserPushDetail {
    private String platform;
    private String token;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
