/*
 * Serializable response holder with a numeric code, a message and a data part holding two status
 * strings.
 */
package com.ixrovel.tv.video.entity;

import java.io.Serializable;

public class IpEntity implements Serializable {

    public int code;
    public String msg;
    public DataBean data;

    public static class DataBean implements Serializable {

        public String ipstatus;
        public String sstatus;
    }
}
