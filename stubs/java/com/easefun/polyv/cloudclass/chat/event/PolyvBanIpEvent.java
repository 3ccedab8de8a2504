// Stand-in for the Polyv live SDK class PolyvBanIpEvent (not served by any registry): a user's IP was banned (BANIP); no fields are read.
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvBanIpEvent {
}
