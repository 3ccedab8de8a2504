// Stand-in for the Polyv live SDK class ClickableViewHolder (not served by any registry): a view holder of a PolyvBaseRecyclerViewAdapter.
package com.easefun.polyv.commonui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.commonui.adapter.PolyvBaseRecyclerViewAdapter;

public class ClickableViewHolder<M, Q extends PolyvBaseRecyclerViewAdapter> extends RecyclerView.ViewHolder {

    protected final Q adapter;

    public ClickableViewHolder(View itemView, Q adapter) {
        super(itemView);
        this.adapter = adapter;
    }
}
