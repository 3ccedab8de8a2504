// Small working replacement for Umeng share's media.UMVideo, which no registry serves: a video link
// to share.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {

    public UMVideo(String url) {
        super(url);
    }
}
