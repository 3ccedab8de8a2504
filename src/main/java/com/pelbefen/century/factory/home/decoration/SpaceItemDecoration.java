package com.pelbefen.century.factory.home.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/**
 * Puts the same space around every item of a list. The map holds pixel sizes under the keys
 * "top_decoration", "bottom_decoration", "left_decoration" and "right_decoration"; a missing key
 * or a non-number value means no space on that side.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int top;
    private final int bottom;
    private final int left;
    private final int right;

    public SpaceItemDecoration(Map<String, ?> spaces) {
        top = valueOf(spaces, "top_decoration");
        bottom = valueOf(spaces, "bottom_decoration");
        left = valueOf(spaces, "left_decoration");
        right = valueOf(spaces, "right_decoration");
    }

    private static int valueOf(Map<String, ?> spaces, String key) {
        Object value = spaces.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
