// Stand-in for the Polyv live SDK class PolyvSendLocalImgEvent (not served by any registry): a local picture the user sends.
package com.easefun.polyv.cloudclass.chat.send.img;

import com.easefun.polyv.cloudclass.chat.PolyvBaseHolder;

public class PolyvSendLocalImgEvent extends PolyvBaseHolder {

    /** Message id, set once the picture is sent. */
    public String id;
    private String imageFilePath;
    private int width;
    private int height;

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Resets the send state before the picture is sent again. */
    public void initSendStatus() {
        id = null;
    }
}
