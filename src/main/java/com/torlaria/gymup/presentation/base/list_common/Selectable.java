package com.torlaria.gymup.presentation.base.list_common;

/**
 * Items that can be chosen in the adapter's multi-selection.
 */
public interface Selectable {
	boolean isSelected();

	void setSelected(boolean value);
}
