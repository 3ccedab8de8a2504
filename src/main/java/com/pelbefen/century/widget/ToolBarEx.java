/*
 * Builds the bar's whole view tree in code in the constructor and keeps the parts callers change
 * in final fields, so the setters only change visibility, listeners, text or tint on those
 * children. Three layers are stacked: the back icon pinned to the start, the title centred, and a
 * horizontal row pinned to the end holding the message button (icon plus red dot) and then the
 * share icon. The current tint lives in colorFilter, and setColorFilter applies it to every icon
 * and to the title.
 */
package com.pelbefen.century.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's title bar: a back button on the left, the title in the middle, and on the right an
 * action button (share) and a message button with an unread dot, both hidden until used. Icons
 * and title are white unless setColorFilter picks another colour. The back button finishes the
 * screen the way the back key does, or calls the ClickedBackListener instead when one is set.
 * The title can also come from android:title in the layout.
 */
public class ToolBarEx extends FrameLayout {

    /**
     * Once set, it takes over the back button completely: the toolbar then no longer calls
     * onBackPressed, so the listener must end the screen itself if that is wanted.
     */
    public interface ClickedBackListener {
        void clickedBack();
    }

    private final ImageView backView;
    private final TextView titleView;
    private final ImageView actionMenuView;
    private final FrameLayout messageLayout;
    private final View dotView;
    private ClickedBackListener clickedBackListener;
    /**
     * Only setColorFilter updates this value; setBackTint changes the back icon alone and leaves
     * it as it was.
     */
    private int colorFilter = Color.WHITE;

    public ToolBarEx(Context context) {
        this(context, null);
    }

    public ToolBarEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBarEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The one square side shared by every button and by the menu row: 44dp, for example 121px
        // at density 2.75.
        int size = dp(44);

        backView = new ImageView(context);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        // clickedBackListener is read at tap time, so a listener set after construction still
        // applies. With no listener and no Activity in the context chain, a tap does nothing.
        backView.setOnClickListener(v -> {
            if (clickedBackListener != null) {
                clickedBackListener.clickedBack();
            } else {
                Activity activity = findActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        addView(backView, new LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Side margins of one button width keep the centred single-line title clear of the back
        // icon at the start.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleParams.leftMargin = size;
        titleParams.rightMargin = size;
        addView(titleView, titleParams);

        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is wrap-content wide, so GONE buttons take no space and the row grows from zero
        // to one or two button widths.
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, size, Gravity.END | Gravity.CENTER_VERTICAL));

        messageLayout = new FrameLayout(context);
        messageLayout.setVisibility(GONE);
        ImageView messageView = new ImageView(context);
        messageView.setScaleType(ImageView.ScaleType.CENTER);
        messageView.setImageResource(android.R.drawable.ic_dialog_email);
        // messageView is kept in no field; setColorFilter reaches it as child 0 of messageLayout,
        // so it must stay the first child added.
        messageLayout.addView(messageView, new LayoutParams(size, size));
        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        dotView.setBackground(dot);
        dotView.setVisibility(GONE);
        // A 7dp dot in the top-end corner of the message icon, inset 10dp from both of those
        // edges.
        LayoutParams dotParams = new LayoutParams(dp(7), dp(7), Gravity.TOP | Gravity.END);
        dotParams.topMargin = dp(10);
        dotParams.rightMargin = dp(10);
        messageLayout.addView(dotView, dotParams);
        // Added before the share icon, so when both are shown the message button sits to its left.
        menuLayout.addView(messageLayout, new LinearLayout.LayoutParams(size, size));

        actionMenuView = new ImageView(context);
        actionMenuView.setScaleType(ImageView.ScaleType.CENTER);
        actionMenuView.setImageResource(android.R.drawable.ic_menu_share);
        actionMenuView.setVisibility(GONE);
        menuLayout.addView(actionMenuView, new LinearLayout.LayoutParams(size, size));

        // This must run last because it touches every icon and the title; at this point
        // colorFilter still holds its white default.
        setColorFilter(colorFilter);

        // Reads android:title from the layout. When no attrs are passed, getText returns null and
        // the title stays empty. The TypedArray is recycled as soon as the value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
        CharSequence title = a.getText(0);
        a.recycle();
        if (title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Converts dp to pixels and truncates: dp(7) at density 2.75 is 19.25, so 19px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Walks down through the base contexts until one is an Activity, because a view's context may
     * be a wrapper around the activity. Returns null when the chain ends first.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Size in sp.
     */
    public void setTitleSize(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public int getColorFilter() {
        return colorFilter;
    }

    /**
     * Colours the icons and the title.
     */
    public void setColorFilter(int color) {
        colorFilter = color;
        backView.setColorFilter(color);
        actionMenuView.setColorFilter(color);
        ((ImageView) messageLayout.getChildAt(0)).setColorFilter(color);
        titleView.setTextColor(color);
    }

    /**
     * Turns the back icon white, for bars drawn over a picture.
     */
    public void setBackTint() {
        backView.setColorFilter(Color.WHITE);
    }

    /**
     * Replaces the back icon.
     */
    public void setBackIconRes(int resId) {
        backView.setImageResource(resId);
    }

    /**
     * A disabled back view ignores taps, so neither the listener nor onBackPressed runs.
     */
    public void setBackEnable(boolean enable) {
        backView.setEnabled(enable);
    }

    public ImageView getBackView() {
        return backView;
    }

    public void setClickedBackListener(ClickedBackListener listener) {
        clickedBackListener = listener;
    }

    public void setActionMenuVisible(boolean visible) {
        actionMenuView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setActionMenuListener(View.OnClickListener listener) {
        actionMenuView.setOnClickListener(listener);
    }

    /**
     * Shows the message button, which calls the listener when tapped.
     */
    public void setMessageClickListener(View.OnClickListener listener) {
        // Each call shows the button; its red dot stays separate and is controlled only by
        // setDotVisible.
        messageLayout.setVisibility(VISIBLE);
        messageLayout.setOnClickListener(listener);
    }

    /**
     * visible takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setDotVisible(int visible) {
        // The dot's visibility is independent of messageLayout's, but the dot can only be seen
        // while the message button is shown.
        dotView.setVisibility(visible);
    }
}
