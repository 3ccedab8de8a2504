// Small working replacement for DiscreteScrollView's transform.DiscreteScrollItemTransformer, which
// no registry serves: changes an item view by its distance from the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the centred item, -1 / 1 for an item one item-width to the left / right. */
    void transformItem(View item, float position);
}
