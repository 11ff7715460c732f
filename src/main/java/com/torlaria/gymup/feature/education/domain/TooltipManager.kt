/*
 * Declares the contract for in-app tooltips. Most tooltip kinds come as a trio: a Boolean check of
 * whether it is still needed, a no-argument fix call, and a show method anchored to a View. Common
 * tooltips and reset stand apart from these trios.
 */
package com.torlaria.gymup.feature.education.domain

import android.view.View
import androidx.annotation.StringRes

const val DEFAULT_TOOLTIP_DELAY = 300L

/**
 * Управляет показом всплывающих подсказок
 */
interface TooltipManager {

    fun isNeedConverterTooltip(): Boolean
    fun fixConverterClicked()
    fun showConverterTooltip(view: View)

    fun isNeedDragTooltip(): Boolean
    fun fixDrag()
    fun showDragTooltip(view: View)

    /**
     * The overloads take either a string resource id or ready text, and place may be null.
     */
    fun showCommonTooltip(view: View, @StringRes resId: Int, place: String?)
    fun showCommonTooltip(view: View, text: String, place: String?)
    fun hideTooltipIfShowing(): Boolean

    fun isNeedThExInfoTooltip(): Boolean
    fun fixThExInfoClicked()
    fun showThExInfoTooltip(view: View)

    fun isNeedEditTooltip(): Boolean
    fun fixEditSetClicked()
    fun showEditTooltip(view: View)

    fun resetAllTooltips()
}
