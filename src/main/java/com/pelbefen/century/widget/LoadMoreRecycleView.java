/*
 * Wraps every adapter set from outside in a HeaderAdapter that puts one LinearLayout row at
 * position 0, so header views live inside that layout and the caller's rows move down by one.
 * Load-more state lives in the scroll listener's loading flag. setEnableLoadMore and
 * onLoaderMoreComplete set it to the opposite of the enabled flag, and the listener sets it to
 * true before each report, so each report must be followed by a completion before the next one.
 */
package com.pelbefen.century.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that reports when a downward scroll reaches its last rows. After each report it
 * stays quiet until onLoaderMoreComplete, and it reports nothing while load-more is disabled
 * (the default). The adapter's rows follow one header row, which holds the views added with addHeaderView.
 */
public class LoadMoreRecycleView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableLoadMore;
    private LinearLayout mHeaderParent;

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
        // One shared container: the header row's holder always wraps this same view, so added
        // header views stay in place across rebinds and adapter changes.
        mHeaderParent = new LinearLayout(context);
        mHeaderParent.setOrientation(LinearLayout.VERTICAL);
        mHeaderParent.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ViewGroup getHeaderParent() {
        return mHeaderParent;
    }

    /**
     * A view that already has a parent is detached first, because a view can have only one parent.
     */
    public void addHeaderView(View header) {
        if (header.getParent() instanceof ViewGroup) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        mHeaderParent.addView(header);
        Adapter adapter = getAdapter();
        // An adapter that is not yet wrapped is wrapped through super.setAdapter, which skips this
        // class's override so it is not wrapped twice; an already wrapped adapter is only
        // refreshed so the header row is laid out again.
        if (adapter != null && !(adapter instanceof HeaderAdapter)) {
            super.setAdapter(new HeaderAdapter(adapter));
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The row count stays the same because the header row remains even when empty; the full
     * refresh lets that row be measured again.
     */
    public void removeHeaderView(View header) {
        mHeaderParent.removeView(header);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // After this call getAdapter returns the HeaderAdapter, not the caller's adapter; null
        // clears the list without wrapping.
        super.setAdapter(adapter != null ? new HeaderAdapter(adapter) : null);
    }

    /**
     * Shows the header row first (empty until a header view is added), then the wrapped adapter's rows.
     */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        /**
         * The header's view type; any inner type equal to Integer.MIN_VALUE would also be built as
         * the header row.
         */
        private static final int HEADER_TYPE = Integer.MIN_VALUE;
        private final Adapter<ViewHolder> mInner;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter<?> inner) {
            mInner = (Adapter<ViewHolder>) inner;
            // The inner adapter's positions are one lower than this adapter's, so each inner
            // change is sent on as a full refresh rather than shifting each range by one.
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Always 1, so the header row exists even when no header view has been added; it then
         * shows an empty LinearLayout.
         */
        private int headerCount() {
            return 1;
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + headerCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: position 0 is the header; position 3 asks the inner adapter for the type of
            // its position 2.
            return position < headerCount() ? HEADER_TYPE : mInner.getItemViewType(position - headerCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == HEADER_TYPE) {
                // The shared container may still be attached through a holder built earlier, so it
                // is detached before the new holder takes it.
                if (mHeaderParent.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mHeaderParent.getParent()).removeView(mHeaderParent);
                }
                // An anonymous subclass, because ViewHolder is abstract.
                return new ViewHolder(mHeaderParent) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The header row needs no binding; it shows whatever views the container holds.
            if (position >= headerCount()) {
                mInner.onBindViewHolder(holder, position - headerCount());
            }
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Disabling sets the loading flag so the scroll listener stays quiet. Enabling clears it at
     * once, even while a load is in progress.
     */
    public void setEnableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        mScrollListener.setIsLoading(!enable);
    }

    /**
     * Ends the load in progress; the next scroll to the end reports again if load-more is enabled.
     */
    public void onLoaderMoreComplete() {
        // While load-more is disabled the flag stays set, so finishing a load does not start
        // reports again.
        mScrollListener.setIsLoading(!mEnableLoadMore);
    }
}
