/*
 * Wraps a swipe-to-refresh container holding a load-more list, and routes both gestures to one
 * listener. Every constructor ends in init, which inflates the layout through the view helper and
 * then wires the pull and load-more callbacks. The child views are looked up by id on each access
 * rather than kept in fields. autoRefresh starts a refresh after a delay, and onRefreshComplete
 * clears both the refresh spinner and the load-more state.
 */
package com.pelbefen.century.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelbefen.century.R;
import com.pelbefen.century.helper.ViewHelper;
import com.pelbefen.century.widget.LoadMoreRecycleView;

public class GoogleStyleRefreshRecycleView extends FrameLayout {

    private ViewHelper mHelper;
    private OnRefreshListener mListener;

    public GoogleStyleRefreshRecycleView(Context context) {
        this(context, null);
    }

    public GoogleStyleRefreshRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleStyleRefreshRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHelper = new ViewHelper(this, getContext());
        mHelper.inflateView(this, R.layout.google_style_refresh, true);

        SwipeRefreshLayout refreshView = getRefreshLayout();
        refreshView.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);
        // The listener field is read only when a callback fires, so setRefreshListener may be
        // called after construction and a null listener simply ignores the gesture.
        refreshView.setOnRefreshListener(() -> {
            if (mListener != null) {
                mListener.onRefreshBegin();
            }
        });

        LoadMoreRecycleView recycleView = getListLayout();
        recycleView.setLoadMoreListener(() -> {
            if (mListener != null) {
                mListener.onLoadMoreBegin();
            }
        });
    }

    public LoadMoreRecycleView getListLayout() {
        return mHelper.getView(R.id.recycleView);
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mHelper.getView(R.id.pull_to_refresh);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    /**
     * postDelayed takes the delay in milliseconds. Unlike a user pull, this path turns the spinner
     * on itself before calling onRefreshBegin, so the caller must still end it with
     * onRefreshComplete.
     */
    public void autoRefresh(int delayTime) {
        getRefreshLayout().postDelayed(() -> {
            getRefreshLayout().setRefreshing(true);
            if (mListener != null) {
                mListener.onRefreshBegin();
            }
        }, delayTime);
    }

    public void setEnableRefresh(boolean pullRefresh, boolean loadMore) {
        getRefreshLayout().setEnabled(pullRefresh);
        getListLayout().setEnableLoadMore(loadMore);
    }

    /**
     * 刷新结束，清除刷新图标
     */
    public void onRefreshComplete() {
        // Both states are reset together, so one call ends either a pull refresh or a page load.
        getRefreshLayout().setRefreshing(false);
        getListLayout().onLoaderMoreComplete();
    }

}
