// Stand-in for the Polyv live SDK class PolyvEmoListAdapter (not served by any registry): the emoji panel adapter; the SDK's face images are not carried, so the panel is empty.
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.commonui.adapter.PolyvBaseRecyclerViewAdapter;
import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder;
import com.easefun.polyv.commonui.utils.PolyvFaceManager;

import java.util.ArrayList;
import java.util.List;

public class PolyvEmoListAdapter extends PolyvBaseRecyclerViewAdapter {

    /** Face tokens such as "[微笑]". */
    private final List<String> emoLists = new ArrayList<>();

    public PolyvEmoListAdapter(RecyclerView recyclerView) {
    }

    public List<String> getEmoLists() {
        return emoLists;
    }

    @Override
    public int getItemCount() {
        return emoLists.size();
    }

    @NonNull
    @Override
    public ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter>(new ImageView(parent.getContext()), this);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter> holder, int position) {
        ((ImageView) holder.itemView).setImageResource(PolyvFaceManager.getInstance().getFaceId(emoLists.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), holder);
                }
            }
        });
    }

    /** Equal spacing between the cells of a grid, optionally also along its edges. */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
