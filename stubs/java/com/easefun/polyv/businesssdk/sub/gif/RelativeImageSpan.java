// Stand-in for the Polyv live SDK class RelativeImageSpan (not served by any registry): an ImageSpan with the given vertical alignment.
package com.easefun.polyv.businesssdk.sub.gif;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class RelativeImageSpan extends ImageSpan {

    public RelativeImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
