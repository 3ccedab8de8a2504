// Stand-in for the Polyv live SDK class PolyvChatQuote (not served by any registry): the message a chat message replies to.
package com.easefun.polyv.cloudclass.chat;

public class PolyvChatQuote {

    public String content;
    /** The quoted image, or null when the quote is text. */
    public Object image;
    /** Display objects made from content; not part of the JSON. */
    public transient Object[] objects;
}
