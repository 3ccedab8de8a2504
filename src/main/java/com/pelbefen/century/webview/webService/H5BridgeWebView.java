/*
 * Subclass of BridgeWebView that adds no behavior; its three constructors pass their arguments
 * unchanged to the matching BridgeWebView constructors.
 */
package com.pelbefen.century.webview.webService;

import android.content.Context;
import android.util.AttributeSet;

import com.pelbefen.century.webview.BridgeWebView;

public class H5BridgeWebView extends BridgeWebView {

    /**
     * Android layout inflation calls this two-argument form when the view is declared in XML.
     */
    public H5BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public H5BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public H5BridgeWebView(Context context) {
        super(context);
    }
}
