// Stand-in for the Polyv live SDK class PolyvGongGaoEvent (not served by any registry): a room notice (GONGGAO); no fields are read.
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvGongGaoEvent {
}
