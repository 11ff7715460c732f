/*
 * Lets the adapter read and flip an item's selected flag.
 */
package com.torlaria.gymup.common.ui.base.list_common;

public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);
}
