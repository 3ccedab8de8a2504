/*
 * Callbacks asking the owner to reload or fetch more data.
 */
package com.pelbefen.century.widget.refresh;

public interface OnRefreshListener {
    void onRefreshBegin();

    void onLoadMoreBegin();
}
