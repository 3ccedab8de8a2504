/*
 * A RecyclerView that tracks its own touch slop, active pointer and touch-down point to decide
 * when to take a move gesture from its children. On a move it starts a scroll only when travel
 * along a scrollable axis passes the slop and that axis dominates, or when both axes can scroll.
 * Otherwise the children keep the touch. Item animations and layout transitions are turned off at
 * construction.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class BetterRecycleView extends RecyclerView {

    private static final int INVALID_POINTER = -1;

    private int mTouchSlop;
    private int mScrollPointerId = INVALID_POINTER;

    private int mInitialTouchX;
    private int mInitialTouchY;

    public BetterRecycleView(Context context) {
        this(context, null);
    }

    public BetterRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Starts at the default slop; setScrollingTouchSlop replaces it when the paging slop is
        // requested.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setItemAnimator(null);
        setLayoutTransition(null);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // Keeps this class's slop in step with the one chosen for the parent; any other constant
        // leaves the current value unchanged.
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = e.getPointerId(0);
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over the gesture, and its position becomes the new starting
                // point.
                mScrollPointerId = e.getPointerId(actionIndex);
                mInitialTouchX = (int) (e.getX(actionIndex) + 0.5f);
                mInitialTouchY = (int) (e.getY(actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mScrollPointerId);
                if (index < 0) {
                    // If the tracked pointer is no longer in the event, nothing is intercepted.
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    boolean startScroll = false;
                    boolean canScrollHorizontal = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertical = getLayoutManager().canScrollVertically();

                    // Example with a slop of 8 on a vertical-only list: dx 20 and dy 5 fails both
                    // tests, so the child keeps the horizontal swipe, while dy 20 and dx 5 starts
                    // the scroll.
                    if (canScrollHorizontal && Math.abs(dx) > mTouchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertical)) {
                        startScroll = true;
                    }
                    if (canScrollVertical && Math.abs(dy) > mTouchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontal)) {
                        startScroll = true;
                    }
                    // Even when the slop test passes, the parent's own check must also agree
                    // before the event is taken.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                // When the list is already dragging, the move goes to the parent's handling
                // unchanged.
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                return super.onInterceptTouchEvent(e);
        }
        return super.onInterceptTouchEvent(e);
    }
}
