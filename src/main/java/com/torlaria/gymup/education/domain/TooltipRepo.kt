/*
 * Declares the tooltip contract: for each of four named places there is a need check, a show
 * method anchored to a View, and a fix method. Two generic show overloads take a message and a
 * preference key place, and hide and reset calls act across all tooltips.
 */
package com.torlaria.gymup.education.domain

import android.view.View

const val DEFAULT_TOOLTIP_DELAY = 300L

interface TooltipRepo {
    fun isNeedThExInfoTooltip(): Boolean
    fun isNeedConverterTooltip(): Boolean
    fun isNeedEditTooltip(): Boolean
    fun isNeedDragTooltip(): Boolean

    fun showThExInfoTooltip(anchorView: View)
    fun showConverterTooltip(anchorView: View)
    fun showEditTooltip(anchorView: View)
    fun showDragTooltip(anchorView: View)
    /**
     * The two overloads differ only in how the message is passed: as a string resource id or as
     * ready text.
     */
    fun showCommonTooltip(anchorView: View, tooltipMessageId: Int, prefKeyPlace: String)
    fun showCommonTooltip(anchorView: View, tooltipMessage: String, prefKeyPlace: String)

    fun fixThExInfoClicked()
    fun fixConverterClicked()
    fun fixEditSetClicked()
    fun fixDrag()

    fun hideTooltipIfShowing(): Boolean
    fun resetAllTooltips()
}
