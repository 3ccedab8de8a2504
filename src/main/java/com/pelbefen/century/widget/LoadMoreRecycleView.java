package com.pelbefen.century.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports when a downward scroll reaches its last rows. After each report it
 * stays quiet until onLoaderMoreComplete, and it reports nothing while load-more is disabled
 * (the default).
 */
public class LoadMoreRecycleView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore;

    private final EndlessRecyclerOnScrollListener mScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            // Quiet until the load in progress completes.
            setIsLoading(true);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        }
    };

    public LoadMoreRecycleView(Context context) {
        this(context, null);
    }

    public LoadMoreRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(mScrollListener);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        mScrollListener.setIsLoading(!enable);
    }

    /**
     * Ends the load in progress; the next scroll to the end reports again if load-more is enabled.
     */
    public void onLoaderMoreComplete() {
        mScrollListener.setIsLoading(!mEnableLoadMore);
    }
}
