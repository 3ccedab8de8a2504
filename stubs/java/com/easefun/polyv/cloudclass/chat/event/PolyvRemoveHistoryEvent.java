// Stand-in for the Polyv live SDK class PolyvRemoveHistoryEvent (not served by any registry): the chat history was cleared (REMOVE_HISTORY); no fields are read.
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvRemoveHistoryEvent {
}
