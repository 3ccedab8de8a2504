// Stand-in for the Polyv live SDK class PolyvBaseRecyclerViewAdapter (not served by any registry): a list adapter whose rows report clicks to an OnItemClickListener.
package com.easefun.polyv.commonui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder;

public abstract class PolyvBaseRecyclerViewAdapter extends RecyclerView.Adapter<ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter>> {

    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ClickableViewHolder<Object, PolyvBaseRecyclerViewAdapter> holder);
    }
}
