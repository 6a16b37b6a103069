/*
 * Carries the uid, name, token and ext of the logged-in player as public fields with accessors.
 * toString leaves the token out, so logging the object does not print it.
 */
package com.mellarel.sdk.base.model;

/**
 * The logged-in user handed to the game.
 */
public class RCUserInfo {

    public String uid;
    public String username;
    public String token;
    public String ext;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * ext can be set but has no getter; it is read through the field.
     */
    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "RCUserInfo{uid='" + uid + '\''
                + ", username='" + username + '\''
                + ", ext='" + ext + '\''
                + '}';
    }
}
