package com.pelbefen.century.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView;
import com.pelbefen.century.widget.refresh.OnRefreshListener;

/**
 * Drives the paging of a GoogleStyleRefreshRecycleView. A pull (or autoRefresh) asks the listener
 * for page 1, a scroll to the end asks for the page after the last one loaded, PAGE_SIZE rows at a
 * time. The screen passes the reply's page count to onRefreshComplete (-1 for a failed request);
 * once the last page is in, load-more stops and, unless turned off, a "no more" line is drawn
 * under the last row.
 */
public class RefreshController {

    public interface OnAdapterRefreshListener {
        void onRefreshBegin();

        void onLoadMoreBegin(int pageNum, int pageSize);
    }

    public static final int PAGE_SIZE = 10;

    private final GoogleStyleRefreshRecycleView mRefreshView;
    private OnAdapterRefreshListener mListener;

    /**
     * The page asked for last, and the last page that arrived (0 before any).
     */
    private int currentPages = 1;
    private int loadedPages = 0;
    private boolean pullRefresh = true;
    private boolean noMore = false;
    private boolean needNoMoreTip = true;
    private boolean needBottomBlank = false;

    public RefreshController(GoogleStyleRefreshRecycleView refreshView) {
        mRefreshView = refreshView;
        mRefreshView.setRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefreshBegin() {
                initRefresh();
                if (mListener != null) {
                    mListener.onRefreshBegin();
                }
            }

            @Override
            public void onLoadMoreBegin() {
                pullRefresh = false;
                currentPages = loadedPages + 1;
                if (mListener != null) {
                    mListener.onLoadMoreBegin(currentPages, PAGE_SIZE);
                }
            }
        });
        mRefreshView.setEnableRefresh(true, true);
        mRefreshView.getListLayout().addItemDecoration(new EndDecoration());
    }

    public void setRefreshListener(OnAdapterRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Shows the refresh spinner and asks for page 1 after delayTime milliseconds.
     */
    public void autoRefresh(int delayTime) {
        mRefreshView.autoRefresh(delayTime);
    }

    /**
     * Starts over: the next reply is page 1 of a pull refresh, and load-more is enabled again.
     */
    public void initRefresh() {
        pullRefresh = true;
        currentPages = 1;
        loadedPages = 0;
        noMore = false;
        mRefreshView.getListLayout().setEnableLoadMore(true);
        mRefreshView.getListLayout().invalidateItemDecorations();
    }

    /**
     * pages is the page count of the reply; -1 means the request failed, and the next load-more
     * asks for the failed page again. For example, after page 3 of 3 noMore is true and load-more
     * stops.
     */
    public void onRefreshComplete(int pages) {
        mRefreshView.onRefreshComplete();
        if (pages >= 0) {
            loadedPages = currentPages;
            noMore = loadedPages >= pages;
        } else {
            currentPages = loadedPages;
        }
        mRefreshView.getListLayout().setEnableLoadMore(!noMore);
        mRefreshView.getListLayout().invalidateItemDecorations();
    }

    /**
     * True while the request in progress, or the last one, was for page 1.
     */
    public boolean isPullRefresh() {
        return pullRefresh;
    }

    public boolean getNoMore() {
        return noMore;
    }

    public int getCurrentPages() {
        return currentPages;
    }

    /**
     * Records the page a screen asks for itself, in place of the one given to onLoadMoreBegin.
     */
    public void setCurrentPages(int currentPages) {
        this.currentPages = currentPages;
    }

    /**
     * With true, a blank half the list's height follows the last row, so the last rows can be
     * scrolled up to the top.
     */
    public void setNeedBottomBlank(boolean needBottomBlank) {
        this.needBottomBlank = needBottomBlank;
        mRefreshView.getListLayout().invalidateItemDecorations();
    }

    public void setNeedNoMoreTip(boolean needNoMoreTip) {
        this.needNoMoreTip = needNoMoreTip;
        mRefreshView.getListLayout().invalidateItemDecorations();
    }

    /**
     * Space, and the "no more" line, under the last row of the list.
     */
    private class EndDecoration extends RecyclerView.ItemDecoration {
        private static final String NO_MORE_TEXT = "没有更多了";
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EndDecoration() {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private boolean showTip() {
            return needNoMoreTip && noMore;
        }

        private int tipHeight(RecyclerView parent) {
            return (int) (40 * parent.getResources().getDisplayMetrics().density);
        }

        private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            return position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            if (!isLast(view, parent, state)) {
                return;
            }
            if (showTip()) {
                outRect.bottom += tipHeight(parent);
            }
            if (needBottomBlank) {
                outRect.bottom += parent.getHeight() / 2;
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (!showTip()) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (isLast(child, parent, state)) {
                    paint.setTextSize(13 * parent.getResources().getDisplayMetrics().scaledDensity);
                    float centerY = child.getBottom() + tipHeight(parent) / 2f;
                    c.drawText(NO_MORE_TEXT, parent.getWidth() / 2f, centerY - (paint.ascent() + paint.descent()) / 2, paint);
                }
            }
        }
    }
}
