/*
 * Declares a tooltip contract: queries for whether each tooltip is still needed, calls that mark
 * it as handled, calls that show one anchored to a view, and a hide call.
 */
package com.torlaria.gymup.feature.education.domain

import android.view.View


interface TooltipRepo {

    fun resetAllTooltips()

    // flag
    fun isNeedConverterTooltip(): Boolean
    fun isNeedThExInfoTooltip(): Boolean
    fun isNeedDragTooltip(): Boolean
    fun isNeedEditTooltip(): Boolean

    // fix
    fun fixConverterClicked()
    fun fixEditSetClicked()
    fun fixDrag()
    fun fixThExInfoClicked()

    // show
    fun showCommonTooltip(view: View, resId: Int, place: String)
    /**
     * Overload taking literal text in place of a string resource id.
     */
    fun showCommonTooltip(view: View, text: String, place: String)
    fun showConverterTooltip(view: View)
    fun showThExInfoTooltip(view: View)
    fun showDragTooltip(view: View)
    fun showEditTooltip(view: View)

    // hide
    fun hideTooltipIfShowing(): Boolean
}
