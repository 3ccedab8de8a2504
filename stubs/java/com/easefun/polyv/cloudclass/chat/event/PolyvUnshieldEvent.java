// Stand-in for the Polyv live SDK class PolyvUnshieldEvent (not served by any registry): a user was unshielded (UNSHIELD); no fields are read.
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvUnshieldEvent {
}
