// Small working replacement for Umeng share's media.UMMin, which no registry serves: a WeChat mini
// program card; the URL is the web page shown where mini programs are not supported, and it is what
// ShareAction hands on.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {

    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
