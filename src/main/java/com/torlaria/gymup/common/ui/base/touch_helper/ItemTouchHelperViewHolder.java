/*
 * Callbacks a view holder gets when a drag starts and ends.
 */
package com.torlaria.gymup.common.ui.base.touch_helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
