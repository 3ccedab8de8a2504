// Stand-in for the Polyv live SDK class PolyvCornerBgTextView (not served by any registry): the chat connection status label.
package com.easefun.polyv.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PolyvCornerBgTextView extends TextView {

    public PolyvCornerBgTextView(Context context) {
        super(context);
    }

    public PolyvCornerBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvCornerBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
