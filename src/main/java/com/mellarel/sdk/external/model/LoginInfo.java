/*
 * Serializable data holder for four login values, three strings and a long time, exposed both as
 * public fields and through matching getters and setters.
 */
package com.mellarel.sdk.external.model;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    /**
     * Fixed, so Java serialization does not derive the id from the class shape and copies
     * serialized earlier keep loading after compatible edits.
     */
    public static final long serialVersionUID = 1L;

    public String u;

    public String p;

    public String subId;

    public long time;
    
    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
