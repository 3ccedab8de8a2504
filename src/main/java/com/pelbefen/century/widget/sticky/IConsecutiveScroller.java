/*
 * Contract exposing the views a layout scrolls and the currently scrolling one.
 */
package com.pelbefen.century.widget.sticky;

import android.view.View;

import java.util.List;

public interface IConsecutiveScroller {
    /**
     * @return 定义需要滚动的布局列表
     */
    List<View> getScrolledViews();

    View getCurrentScrollerView();
}
