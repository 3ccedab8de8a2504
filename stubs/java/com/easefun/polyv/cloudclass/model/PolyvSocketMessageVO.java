// Stand-in for the Polyv live SDK class PolyvSocketMessageVO (not served by any registry): one socket message (its event name and JSON text) as posted on PolyvRxBus.
package com.easefun.polyv.cloudclass.model;

public class PolyvSocketMessageVO {

    private final String message;
    private final String event;

    public PolyvSocketMessageVO(String message, String event) {
        this.message = message;
        this.event = event;
    }

    public String getMessage() {
        return message;
    }

    public String getEvent() {
        return event;
    }
}
