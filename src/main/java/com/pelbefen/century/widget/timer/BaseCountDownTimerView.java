package com.pelbefen.century.widget.timer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The face of a countdown: three boxes, hours : minutes : seconds, showing 00 : 00 : 00 (nothing
 * in the app starts a count yet). Subclasses fix the look: text size in pixels, corner radius in
 * dp, and colours as hex strings without '#' (six digits RGB or eight digits ARGB).
 */
public abstract class BaseCountDownTimerView extends LinearLayout {

    public BaseCountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                TextView colon = new TextView(context);
                colon.setText(":");
                colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
                colon.setTextColor(parse(getBackgroundColor()));
                colon.setPadding((int) (2 * density), 0, (int) (2 * density), 0);
                addView(colon);
            }
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            box.setTextColor(parse(getTextColor()));
            box.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(parse(getBackgroundColor()));
            background.setCornerRadius(getCornerRadius() * density);
            background.setStroke(Math.max(1, (int) density), parse(getStrokeColor()));
            box.setBackground(background);
            box.setText("00");
            addView(box);
        }
    }

    protected abstract int getTextSize();

    protected abstract String getTextColor();

    protected abstract String getBackgroundColor();

    protected abstract int getCornerRadius();

    protected abstract String getStrokeColor();

    private static int parse(String hex) {
        return Color.parseColor("#" + hex);
    }
}
