/*
 * List entry with no data whose only role is its FABSPACE item type.
 */
package com.torlaria.gymup.presentation.base.list_common;

/**
 * Место для FAB
 */
public class FabSpaceItem implements Combinable {

	@Override
	public int getItemType() {
		return Combinable.ITEM_TYPE_FABSPACE;
	}
}
