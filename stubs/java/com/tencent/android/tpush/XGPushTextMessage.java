// Stand-in for XG push's XGPushTextMessage, which no registry serves: this replacement receives no
// pass-through messages, so none is ever delivered.
package com.tencent.android.tpush;

public class XGPushTextMessage {
}
