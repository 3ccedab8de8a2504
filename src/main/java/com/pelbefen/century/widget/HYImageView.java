/*
 * Rounds the image's corners by clipping the canvas to a rounded rectangle the size of the view
 * before the superclass draws. setCornerRadius stores the radius and asks for a redraw, and onDraw
 * rebuilds the clip from the current width and height.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose corners can be rounded. The radius is 0 (square corners) until
 * setCornerRadius is called.
 */
public class HYImageView extends AppCompatImageView {

    private int cornerRadius;
    /**
     * Reused on every draw so onDraw creates no objects, and rebuilt each time, so a size change
     * needs no extra handling.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public HYImageView(Context context) {
        this(context, null);
    }

    public HYImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HYImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Radius in pixels.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less sets no clip, and the image draws like a plain ImageView.
        if (cornerRadius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
