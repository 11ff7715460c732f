package com.torlaria.gymup.common.ui.base.list_common;

/**
 * List item for hints
 */
public class HintItem implements Combinable{

    /**
     * Carries no data; the type alone identifies the row.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE_HINT;
    }

}
