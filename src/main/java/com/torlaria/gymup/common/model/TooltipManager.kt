package com.torlaria.gymup.common.model

import android.view.Gravity
import android.view.View

import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.model.AnalyticManager
import com.torlaria.gymup.common.ui.base.activity.My2Activity
import com.torlaria.gymup.data.legacy.ConfigManager

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

/**
 * - remember last created tooltip and able to hide it
 * - have ability to show a tooltip: by SimpleTooltip library
 */
object TooltipManager {
    /**
     * Only the most recent tooltip is kept. Showing another replaces it, and the earlier one can
     * no longer be dismissed from here.
     */
    private var lastTooltip: SimpleTooltip? = null
    const val DEFAULT_DELAY = 300L

    /**
     * @return true if hided
     */
    fun hideTooltipIfShowing(): Boolean {
        if (lastTooltip != null && lastTooltip!!.isShowing) {
            lastTooltip!!.dismiss()
            return true
        }
        return false
    }

    /**
     * Each tooltip uses three keys: feature used, tooltip understood, and tooltip last shown. A
     * new tooltip's keys must be added here too, or this reset leaves them in place.
     */
    fun resetAllTooltips() {
        val prefManager = PrefManager.get()
        prefManager.remove("dragTime")
        prefManager.remove("dragTooltipUnderstandTime")
        prefManager.remove("dragTooltipTime")
        prefManager.remove("editTime")
        prefManager.remove("editTooltipUnderstandTime")
        prefManager.remove("editTooltipTime")
        prefManager.remove("converterTime")
        prefManager.remove("converterTooltipUnderstandTime")
        prefManager.remove("converterTooltipTime")
        prefManager.remove("thExInfoTime")
        prefManager.remove("thExInfoTooltipUnderstandTime")
        prefManager.remove("thExInfoTooltipTime")
    }

    /**
     * Show custom type tooltip
     *
     * @param view tooltip anchor view
     * @param resId tooltip text resource id
     * @param place place where method was called. For analytics
     */
    fun showCommonTooltip(act: My2Activity, view: View?, resId: Int, place: String?) {
        showCommonTooltip(act, view, act.getString(resId), place)
    }

    /**
     * Show custom type tooltip
     *
     * @param view anchor view
     * @param text text for tooltip
     * @param place place where method was called. For analytics
     */
    fun showCommonTooltip(act: My2Activity, view: View?, text: String?, place: String?) {
        // Logged on every call, before the tooltip is built.
        AnalyticManager.logEvent("teach_showTooltip_clicked", place)
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(view!!)
            .transparentOverlay(false)
            .text(text.orEmpty())
            .animated(false)
            .showArrow(false)
            .modal(true)
            .backgroundColor(act.windowBackgroundColor)
            .textColor(act.textColorPrimaryColor)
            .build()
        tooltip.show()
        // Stored after show() so that hideTooltipIfShowing() acts on this tooltip.
        lastTooltip = tooltip
    }

    /**
     * User drags an exercise if he want change its order. It means that he already know about drgging
     * and we can skip showing a notification about it.
     */
    fun fixDrag() {
        PrefManager.get().save("dragTime", System.currentTimeMillis())
    }

    /**
     * @return true - if need to show drag tooltip
     */
    val isNeedDragTooltip: Boolean
        get() {
            // Checked in order: the feature was used, the tooltip was read, then the repeat
            // period. The last-shown default -1 makes the difference exceed any period, so a
            // never-shown tooltip passes.
            if (PrefManager.get().getLong("dragTime", -1) > 0) return false // never show it more
            if (PrefManager.get().getLong("dragTooltipUnderstandTime", -1) > 0) return false // already understand
            val lastShownTime = PrefManager.get().getLong("dragTooltipTime", -1)
            // For example, a tooltip shown at time t and dismissed too quickly is offered again
            // once now - t reaches repeatSkippedTooltipAfter.
            return System.currentTimeMillis() - lastShownTime >= ConfigManager.repeatSkippedTooltipAfter
        }

    /**
     * @param viDrag drag button
     */
    fun showDragTooltip(act: My2Activity, viDrag: View) {
        // Saved before the tooltip is displayed, so the repeat period counts from showing, whether
        // or not it is read.
        PrefManager.get().save("dragTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viDrag)
            .text(R.string.tooltip_drag_msg)
            .gravity(Gravity.START)
            .animated(true)
            .modal(true)
            .arrowColor(act.primaryColor)
            .backgroundColor(act.primaryColor)
            .textColor(act.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                // Staying open at least tooltipDurationForUnderstand counts as read and stops the
                // tooltip for good. A quicker dismissal lets it return after the repeat period.
                val isUnderstand = System.currentTimeMillis() - showTooltipTime >=
                        ConfigManager.tooltipDurationForUnderstand
                if (isUnderstand) PrefManager.get().save(
                    "dragTooltipUnderstandTime", System.currentTimeMillis()
                )
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * User edits a set if he want change its weight or reps. It means that he already know about
     * feature of editing sets and we can skip showing a notification about it.
     */
    fun fixEditSetClicked() {
        // Same rule as fixDrag(): once saved, the edit tooltip is never needed again.
        PrefManager.get().save("editTime", System.currentTimeMillis())
    }

    /**
     * @return true - if need to show tooltip for Edit button
     */
    val isNeedEditTooltip: Boolean
        get() {
            // Same order as the drag check, using the edit keys.
            if (PrefManager.get().getLong("editTime", -1) > 0) return false // never show it more
            if (PrefManager.get().getLong("editTooltipUnderstandTime", -1) > 0) return false // already understand
            val lastShownTime = PrefManager.get().getLong("editTooltipTime", -1)
            return System.currentTimeMillis() - lastShownTime >= ConfigManager.repeatSkippedTooltipAfter
        }

    /**
     * @param viEdit edit button
     */
    fun showEditTooltip(act: My2Activity, viEdit: View) {
        // Same timing as the drag tooltip: the last-shown time is saved first, and the dismiss
        // listener decides whether it was read.
        PrefManager.get().save("editTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viEdit)
            .text(R.string.set_edit_tooltip)
            .gravity(Gravity.START)
            .animated(true)
            .modal(true)
            .arrowColor(act.primaryColor)
            .backgroundColor(act.primaryColor)
            .textColor(act.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                val isUnderstand = System.currentTimeMillis() - showTooltipTime >=
                        ConfigManager.tooltipDurationForUnderstand
                if (isUnderstand) PrefManager.get().save(
                    "editTooltipUnderstandTime", System.currentTimeMillis()
                )
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * User clicks to weight converter button (open converter dialog) if he want enter a different
     * weight. It means that he already know about this feature and we can skip
     * showing a notification about it.
     */
    fun fixConverterClicked() {
        // Once saved, isNeedConverterTooltip() returns false until resetAllTooltips() clears it.
        PrefManager.get().save("converterTime", System.currentTimeMillis())
    }

    /**
     * @return true - if need to show tooltip for Converter button
     */
    fun isNeedConverterTooltip(): Boolean {
        // Same three checks as the drag tooltip, using the converter keys.
        if (PrefManager.get().getLong("converterTime", -1) > 0) return false // never show it more
        if (PrefManager.get().getLong("converterTooltipUnderstandTime", -1) > 0) return false // already understand
        val lastShownTime = PrefManager.get().getLong("converterTooltipTime", -1)
        return System.currentTimeMillis() - lastShownTime >= ConfigManager.repeatSkippedTooltipAfter
    }

    /**
     * @param viConverter converter button
     */
    fun showConverterTooltip(act: My2Activity, viConverter: View) {
        // Saved before showing, so the repeat period starts even if the tooltip is closed at once.
        PrefManager.get().save("converterTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viConverter)
            .text(R.string.wExercise_converter_tooltip)
            .gravity(Gravity.BOTTOM)
            .animated(true)
            .modal(true)
            .arrowColor(act.primaryColor)
            .backgroundColor(act.primaryColor)
            .textColor(act.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                val isUnderstand = System.currentTimeMillis() - showTooltipTime >=
                        ConfigManager.tooltipDurationForUnderstand
                if (isUnderstand) PrefManager.get().save(
                    "converterTooltipUnderstandTime", System.currentTimeMillis()
                )
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * User clicks to exercise's info button (open exercise photo and so on) if he want check info
     * about exercise (how to perform). It means that he already know about this feature and we can skip
     * showing a notification about it.
     */
    fun fixThExInfoClicked() {
        // Once saved, isNeedThExInfoTooltip() returns false until resetAllTooltips() clears it.
        PrefManager.get().save("thExInfoTime", System.currentTimeMillis())
    }

    /**
     * @return true - if need to show tooltip for Exercise info button
     */
    fun isNeedThExInfoTooltip(): Boolean {
        // Same three checks as the drag tooltip, using the thExInfo keys.
        if (PrefManager.get().getLong("thExInfoTime", -1) > 0) return false // never show it more
        if (PrefManager.get().getLong("thExInfoTooltipUnderstandTime", -1) > 0) return false // already understand
        val lastShownTime = PrefManager.get().getLong("thExInfoTooltipTime", -1)
        return System.currentTimeMillis() - lastShownTime >= ConfigManager.repeatSkippedTooltipAfter
    }

    /**
     * @param viThExinfo Exercise info button
     */
    fun showThExInfoTooltip(act: My2Activity, viThExinfo: View) {
        // Saved before showing, so the repeat period starts even if the tooltip is closed at once.
        PrefManager.get().save("thExInfoTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viThExinfo)
            .text(R.string.wExercise_imageClick_tooltip)
            .gravity(Gravity.BOTTOM)
            .animated(true)
            .modal(true)
            .arrowColor(act.primaryColor)
            .backgroundColor(act.primaryColor)
            .textColor(act.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                val isUnderstand = System.currentTimeMillis() - showTooltipTime >=
                        ConfigManager.tooltipDurationForUnderstand
                if (isUnderstand) PrefManager.get().save(
                    "thExInfoTooltipUnderstandTime", System.currentTimeMillis()
                )
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }
}
