/*
 * Row kinds a mixed list can show. Each item reports one of these constants, which
 * MyRecyclerViewAdapter returns as the view type.
 */
package com.torlaria.gymup.common.presentation.base.list_common

interface Combinable {
    fun getItemType(): Int

    companion object {
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_TITLE_DATE = 1
        const val ITEM_TYPE_TITLE_BPARAM = 2
        const val ITEM_TYPE_BPARAM = 3
        const val ITEM_TYPE_HINT = 5
        const val ITEM_TYPE_TITLE_BPOSE = 6
        const val ITEM_TYPE_BPHOTO = 7
        const val ITEM_TYPE_COMMENT = 8
    }
}
