// Stand-in for the Polyv live SDK class GifImageSpan (not served by any registry): an ImageSpan holding a (GIF) drawable.
package com.easefun.polyv.businesssdk.sub.gif;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class GifImageSpan extends ImageSpan {

    public GifImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }
}
