// Stand-in for XG push's XGPushShowedResult, which no registry serves: this replacement shows no
// notifications, so none is ever delivered.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
