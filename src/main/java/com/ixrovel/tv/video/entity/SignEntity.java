/*
 * Serializable response holder with a numeric code, a message and a data part carrying the sign
 * status.
 */
package com.ixrovel.tv.video.entity;

import java.io.Serializable;

public class SignEntity implements Serializable {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable{

        public String sign_status;
    }
}
