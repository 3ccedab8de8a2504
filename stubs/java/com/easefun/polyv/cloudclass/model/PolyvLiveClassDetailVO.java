// Stand-in for the Polyv live SDK class PolyvLiveClassDetailVO (not served by any registry): a channel's detail; only its RTC type is read.
package com.easefun.polyv.cloudclass.model;

public class PolyvLiveClassDetailVO {

    public DataBean data = new DataBean();

    public static class DataBean {
        public String rtcType;
    }
}
