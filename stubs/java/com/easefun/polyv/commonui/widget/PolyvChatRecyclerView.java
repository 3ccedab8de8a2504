// Stand-in for the Polyv live SDK class PolyvChatRecyclerView (not served by any registry): the chat message list; follows new messages while the user is at the bottom.
package com.easefun.polyv.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PolyvChatRecyclerView extends RecyclerView {

    /** Whether the last item was visible after the last scroll. */
    private boolean atBottom = true;

    public PolyvChatRecyclerView(Context context) {
        super(context);
    }

    public PolyvChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvChatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Gives the list a vertical layout manager; stackFromEnd keeps a short list at the bottom. */
    public void initRecyclerView(RecyclerView recyclerView, Context context, boolean stackFromEnd) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(stackFromEnd);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /** Tracks whether the user is at the bottom of the list. */
    public void addOnScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                atBottom = !recyclerView.canScrollVertically(1);
            }
        });
    }

    /** After count new items were appended: scrolls to them when the user was at the bottom. */
    public void scrollToBottomOrShowMore(int count) {
        Adapter<?> adapter = getAdapter();
        if (atBottom && adapter != null && adapter.getItemCount() > 0) {
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }
}
