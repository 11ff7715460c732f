package com.torlaria.gymup.common.ui.base.list_common;

/**
 * Empty space item in a recycler view (to avoid hiding items behind the fab)
 */
public class FabSpaceItem implements Combinable{

    /**
     * Carries no data; only its type matters to the adapter.
     */
    @Override
    public int getItemType() {
        return ITEM_TYPE_FABSPACE;
    }

}
