// Stand-in for the Polyv live SDK class PolyvEventHelper (not served by any registry): parses a socket event's JSON into its event class with Gson.
package com.easefun.polyv.cloudclass.chat.event;

import com.google.gson.Gson;

public final class PolyvEventHelper {

    public static final Gson gson = new Gson();

    private PolyvEventHelper() {
    }

    /** @return the parsed event, or null when message is empty or not valid JSON for the class. */
    public static <T> T getEventObject(Class<T> eventClass, String message, String event) {
        if (message == null || message.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(message, eventClass);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
