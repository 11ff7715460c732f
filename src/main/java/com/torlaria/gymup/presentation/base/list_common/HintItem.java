/*
 * List entry with no data that reports the HINT item type.
 */
package com.torlaria.gymup.presentation.base.list_common;

/**
 * Отображает подсказку как Item
 */
public class HintItem implements Combinable {

	@Override
	public int getItemType() {
		return Combinable.ITEM_TYPE_HINT;
	}
}
