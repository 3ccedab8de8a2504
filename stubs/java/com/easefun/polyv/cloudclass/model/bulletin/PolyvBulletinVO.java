// Stand-in for the Polyv live SDK class PolyvBulletinVO (not served by any registry): a bulletin (HTML content) from a BULLETIN socket message.
package com.easefun.polyv.cloudclass.model.bulletin;

public class PolyvBulletinVO {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
