// Stand-in for the Polyv live SDK class PolyvTextImageLoader (not served by any registry): turns a chat message into its display span (face images are not carried, so the text stays as it is).
package com.easefun.polyv.commonui.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

public final class PolyvTextImageLoader {

    private PolyvTextImageLoader() {
    }

    /** @return the display objects of the message; index 0 is the span. */
    public static CharSequence[] messageToSpan(CharSequence message, int faceSize, boolean isGif, Context context) {
        return new CharSequence[]{new SpannableStringBuilder(message == null ? "" : message)};
    }
}
