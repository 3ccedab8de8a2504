// Small working replacement for Umeng share's bean.SHARE_MEDIA, which no registry serves: the share
// targets the project names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    MORE
}
