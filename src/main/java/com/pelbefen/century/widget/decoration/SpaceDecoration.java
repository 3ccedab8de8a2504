package com.pelbefen.century.widget.decoration;

import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration;

import java.util.Collections;

/**
 * A SpaceItemDecoration with only a bottom space, in pixels, under every item of a vertical list.
 */
public class SpaceDecoration extends SpaceItemDecoration {

    public SpaceDecoration(int space) {
        super(Collections.singletonMap("bottom_decoration", space));
    }
}
