// Stand-in for the Polyv live SDK class PolyvLoginRefuseEvent (not served by any registry): the login was refused (LOGIN_REFUSE); no fields are read.
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvLoginRefuseEvent {
}
