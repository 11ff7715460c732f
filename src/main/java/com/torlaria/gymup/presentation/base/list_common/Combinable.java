/*
 * Common type for list entries; getItemType returns one of these codes, and the adapter uses it as
 * the RecyclerView view type.
 */
package com.torlaria.gymup.presentation.base.list_common;

public interface Combinable {
	int ITEM_TYPE_FILTER = 0;

	int ITEM_TYPE_TITLE_DATE = 1;
	int ITEM_TYPE_TITLE_BPARAM = 2;
	int ITEM_TYPE_BPARAM = 3;
	int ITEM_TYPE_FABSPACE = 4;
	int ITEM_TYPE_HINT = 5;

	int ITEM_TYPE_TITLE_BPOSE = 6;
	int ITEM_TYPE_BPHOTO = 7;
	int ITEM_TYPE_COMMENT = 8;
	int ITEM_TYPE_NOTE = 9;

	int getItemType();
}
