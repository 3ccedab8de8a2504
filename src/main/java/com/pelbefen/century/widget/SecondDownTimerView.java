/*
 * Supplies fixed styling for a countdown timer view. Each override returns a constant for the base
 * timer class to use, so this subclass keeps no state of its own. The shorter constructors chain
 * to the three-argument one, passing a null attribute set and a zero default style.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelbefen.century.widget.timer.BaseCountDownTimerView;

public class SecondDownTimerView extends BaseCountDownTimerView
{

    public SecondDownTimerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public SecondDownTimerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SecondDownTimerView(Context context)
    {
        this(context, null);
    }

    @Override
    protected int getTextSize()
    {
        return 36;
    }

    @Override
    protected String getTextColor()
    {
        return "FFFFFF";
    }

    @Override
    protected String getBackgroundColor()
    {
        // This value has eight hex digits, while the text and stroke colors have six; its last six
        // digits match the stroke color.
        return "FFF73F14";
    }

    @Override
    protected int getCornerRadius()
    {
        return 3;
    }

    @Override
    protected String getStrokeColor()
    {
        return "F73F14";
    }

}
