// Stand-in for the Polyv live SDK class PolyvMarqueeTextView (not served by any registry): the notice marquee; it does not animate, it reports how long one roll of its text takes.
package com.easefun.polyv.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PolyvMarqueeTextView extends TextView {

    /** Time one character takes to roll past, in ms. */
    private static final int ROLL_MS_PER_CHAR = 200;

    /** Delay before the first roll starts, in ms. */
    private final int scrollFirstDelay = 1000;
    private OnGetRollDurationListener onGetRollDurationListener;

    public PolyvMarqueeTextView(Context context) {
        super(context);
    }

    public PolyvMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getScrollFirstDelay() {
        return scrollFirstDelay;
    }

    public void setOnGetRollDurationListener(OnGetRollDurationListener listener) {
        this.onGetRollDurationListener = listener;
    }

    /** Starts rolling the current text and reports the duration of one roll. */
    public void startScroll() {
        if (onGetRollDurationListener != null) {
            onGetRollDurationListener.onFirstGetRollDuration(getText().length() * ROLL_MS_PER_CHAR);
        }
    }

    /** Nothing rolls in the stand-in, so there is nothing to stop. */
    public void stopScroll() {
    }

    public interface OnGetRollDurationListener {
        void onFirstGetRollDuration(int rollDuration);
    }
}
