// Stand-in for the Polyv live SDK class PolyvLocalMessage (not served by any registry): a text message the user sends.
package com.easefun.polyv.cloudclass.chat;

public class PolyvLocalMessage extends PolyvBaseHolder {

    public String id;
    public String speakMessage;

    public PolyvLocalMessage(String speakMessage) {
        this.speakMessage = speakMessage;
    }
}
