package com.torlaria.gymup.common.ui.base.list_common;

/**
 * Item of a combined list, with the available item types
 */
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

    /**
     * The returned value is used directly as the RecyclerView view type.
     */
    int getItemType();
}
