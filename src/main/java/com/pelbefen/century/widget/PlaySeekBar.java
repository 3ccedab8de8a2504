/*
 * Hides the stock thumb and, in onDraw, paints a filled rounded label with progressText centred at
 * the point on the track that matches the progress. The text does not follow the progress by
 * itself: callers must call setProgressText. A seek listener installed in the constructor passes
 * each of its three events unchanged to the listener set through
 * setMIndicatorSeekBarChangeListener.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The play progress bar. Its thumb is a rounded label that shows the progress text, for example
 * "02:05 / 10:00", and moves along with the progress. Changes and drags are passed on to the
 * OnIndicatorSeekBarChangeListener.
 */
public class PlaySeekBar extends AppCompatSeekBar {

    public interface OnIndicatorSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private OnIndicatorSeekBarChangeListener mIndicatorSeekBarChangeListener;
    /**
     * Starts empty, so until setProgressText is called the label is a small pill 12dp wide with no
     * text.
     */
    private String progressText = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF labelRect = new RectF();

    public PlaySeekBar(Context context) {
        this(context, null);
    }

    public PlaySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public PlaySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        // scaledDensity makes the text follow the user's font size setting, while density alone
        // sizes the padding and the label margins.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.parseColor("#F73F14"));
        // The label is drawn in onDraw, so the standard thumb is hidden.
        setThumb(new ColorDrawable(Color.TRANSPARENT));
        // 40dp of padding on each side leaves room for the half of the label that extends past
        // each end of the track.
        setPadding((int) (40 * density), getPaddingTop(), (int) (40 * density), getPaddingBottom());
        // The listener field is read on every event, so it may be null, or set or replaced at any
        // time after construction.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mIndicatorSeekBarChangeListener != null) {
                    mIndicatorSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mIndicatorSeekBarChangeListener != null) {
                    mIndicatorSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mIndicatorSeekBarChangeListener != null) {
                    mIndicatorSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setMIndicatorSeekBarChangeListener(OnIndicatorSeekBarChangeListener listener) {
        mIndicatorSeekBarChangeListener = listener;
    }

    /**
     * The text shown on the thumb.
     */
    public void setProgressText(String text) {
        progressText = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // The check on max keeps a max of 0 from dividing by zero and puts the label at the left
        // end. Example: progress 125 of max 600 on a 300px track gives a fraction of about 0.21,
        // so centerX is paddingLeft + 62.5.
        float fraction = max > 0 ? (float) getProgress() / max : 0f;
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + trackWidth * fraction;
        float centerY = getHeight() / 2f;
        // The label is the text width plus 6dp on each side and the text height plus 2dp above and
        // below. Using half the height as the corner radius makes both ends fully round.
        float halfWidth = textPaint.measureText(progressText) / 2 + 6 * getResources().getDisplayMetrics().density;
        float halfHeight = (textPaint.descent() - textPaint.ascent()) / 2 + 2 * getResources().getDisplayMetrics().density;
        labelRect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        canvas.drawRoundRect(labelRect, halfHeight, halfHeight, labelPaint);
        // Moving the baseline down by half of ascent plus descent centres the glyphs vertically on
        // centerY.
        canvas.drawText(progressText, centerX, centerY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
