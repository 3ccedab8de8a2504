// Stand-in for the Polyv live SDK class PolyvCustomerMessageEvent (not served by any registry): a pushed customer message (CUSTOMER_MESSAGE); no fields are read.
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvCustomerMessageEvent {
}
