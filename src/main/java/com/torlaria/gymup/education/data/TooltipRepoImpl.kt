/*
 * Decides when to show one-time hints for four features (drag, edit, converter and thExInfo) and
 * shows them with SimpleTooltip. Each feature keeps three timestamps in PrefRepo: when the feature
 * was used (the fix methods), when its hint was last shown, and when the hint counted as
 * understood because it stayed open long enough. Each isNeed*Tooltip check reads those keys to
 * decide whether the matching show*Tooltip is worth calling, and resetAllTooltips wipes them. Only
 * the latest tooltip is tracked, and every show closes the previous one first.
 */
package com.torlaria.gymup.education.data

import android.view.Gravity
import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.analytic.domain.AnalyticRepo
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.config.domain.ConfigRepo
import com.torlaria.gymup.education.domain.TooltipRepo
import com.torlaria.gymup.pref.domain.PrefRepo
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class TooltipRepoImpl(
    private val configRepo: ConfigRepo,
    private val prefRepo: PrefRepo,
    private val themeManager: ThemeManager,
    private val analyticRepo: AnalyticRepo
) : TooltipRepo {
    /**
     * Read once, when the first tooltip is built; theme colours changed later are not picked up by
     * this instance.
     */
    private val themeColors by lazy { themeManager.themeColors }

    /**
     * The one tooltip this repo still refers to; every show method dismisses it before replacing
     * it, and it is never cleared, so it may point to a tooltip that is already closed.
     */
    private var lastTooltip: SimpleTooltip? = null


    /**
     * Returns true only when a tooltip from this repo was still visible and got dismissed here;
     * false when nothing was ever shown or it had already closed.
     */
    override fun hideTooltipIfShowing(): Boolean {
        lastTooltip?.let {
            if (it.isShowing) {
                it.dismiss()
                return true
            }
        }
        return false
    }

    /**
     * Deletes all twelve keys, three per feature, so every isNeed*Tooltip check passes its first
     * two tests again and then depends only on how diffToNow treats a missing show time.
     */
    override fun resetAllTooltips() {
        prefRepo.remove("dragTime")
        prefRepo.remove("dragTooltipUnderstandTime")
        prefRepo.remove("dragTooltipTime")
        prefRepo.remove("editTime")
        prefRepo.remove("editTooltipUnderstandTime")
        prefRepo.remove("editTooltipTime")
        prefRepo.remove("converterTime")
        prefRepo.remove("converterTooltipUnderstandTime")
        prefRepo.remove("converterTooltipTime")
        prefRepo.remove("thExInfoTime")
        prefRepo.remove("thExInfoTooltipUnderstandTime")
        prefRepo.remove("thExInfoTooltipTime")
    }


    /**
     * Resolves the text with the anchor view's context and delegates to the String overload.
     */
    override fun showCommonTooltip(view: View, resId: Int, place: String) {
        this.showCommonTooltip(view, view.context.getString(resId), place)
    }

    /**
     * Generic hint for any place: it logs the analytic event with the place, then shows a modal,
     * unanimated, arrowless tooltip in window colours. It writes no preference keys, so it has no
     * effect on the isNeed*Tooltip checks.
     */
    override fun showCommonTooltip(view: View, text: String, place: String) {
        analyticRepo.logEvent("teach_showTooltip_clicked", place)
        lastTooltip?.dismiss()
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .transparentOverlay(false)
            .text(text)
            .animated(false)
            .showArrow(false)
            .modal(true)
            .backgroundColor(themeColors.windowBackgroundColor)
            .textColor(themeColors.textColorPrimaryColor)
            .build()

        tooltip.show()
        this.lastTooltip = tooltip
    }


    /**
     * Any stored value makes isNeedDragTooltip return false until resetAllTooltips; later calls
     * only overwrite the time.
     */
    override fun fixDrag() {
        prefRepo.saveLong("dragTime", System.currentTimeMillis())
    }

    /**
     * Three checks in order: feature already used, hint already understood, then the delay since
     * the last show.
     */
    override fun isNeedDragTooltip(): Boolean {
        // функцией уже пользовались — подсказка не нужна
        val understandTime = prefRepo.getLongOrNull("dragTime")
        if (understandTime != null) return false

        // подсказку уже поняли
        val dragTooltipUnderstandTime = prefRepo.getLongOrNull("dragTooltipUnderstandTime")
        if (dragTooltipUnderstandTime != null) return false

        // но если показывали менее, чем задержка, не показываем
        val dragTooltipTime = prefRepo.getLongOrNull("dragTooltipTime")
        // With a stored show time, the hint comes back only once diffToNow of that time reaches
        // repeatSkippedTooltipAfter, so a hint closed too quickly reappears after that delay
        // rather than on every visit.
        return dragTooltipTime.diffToNow() >= configRepo.repeatSkippedTooltipAfter
    }

    override fun showDragTooltip(view: View) {
        // Stored before the tooltip opens, so the repeat delay counts from this show even if the
        // user closes it at once.
        prefRepo.saveLong("dragTooltipTime", System.currentTimeMillis())
        // Start of this showing, captured for the dismiss listener to measure how long the hint
        // stayed open.
        val currentTime = System.currentTimeMillis()
        lastTooltip?.dismiss()
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.tooltip_drag_msg)
            .gravity(Gravity.START)
            .animated(true)
            .modal(true)
            .arrowColor(themeColors.primaryColor)
            .backgroundColor(themeColors.primaryColor)
            .textColor(themeColors.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                // Worked case: shown at 10000 ms and dismissed at 13000 ms gives 3000; if
                // tooltipDurationForUnderstand were 2000, dragTooltipUnderstandTime is saved and
                // the hint stops returning, while a dismissal at 11000 ms saves nothing.
                if (System.currentTimeMillis() - currentTime >= configRepo.tooltipDurationForUnderstand) {
                    // просмотрел достаточно долго
                    prefRepo.saveLong("dragTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()

        tooltip.show()
        this.lastTooltip = tooltip
    }


    /**
     * Marks the edit feature as used; from then on isNeedEditTooltip returns false until
     * resetAllTooltips.
     */
    override fun fixEditSetClicked() {
        prefRepo.saveLong("editTime", System.currentTimeMillis())
    }

    /**
     * Same three-step rule as the drag hint, applied to the edit keys.
     */
    override fun isNeedEditTooltip(): Boolean {
        // функцией уже пользовались — подсказка не нужна
        val understandTime = prefRepo.getLongOrNull("editTime")
        if (understandTime != null) return false

        // подсказку уже поняли
        val editTooltipUnderstandTime = prefRepo.getLongOrNull("editTooltipUnderstandTime")
        if (editTooltipUnderstandTime != null) return false

        // но если показывали менее, чем задержка, не показываем
        val editTooltipTime = prefRepo.getLongOrNull("editTooltipTime")
        return editTooltipTime.diffToNow() >= configRepo.repeatSkippedTooltipAfter
    }

    override fun showEditTooltip(view: View) {
        // Written before showing, so the repeat delay in isNeedEditTooltip counts from this show.
        prefRepo.saveLong("editTooltipTime", System.currentTimeMillis())
        val currentTime = System.currentTimeMillis()
        lastTooltip?.dismiss()
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.set_edit_tooltip)
            .gravity(Gravity.START)
            .animated(true)
            .modal(true)
            .arrowColor(themeColors.primaryColor)
            .backgroundColor(themeColors.primaryColor)
            .textColor(themeColors.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                // Counts as understood only if the hint stayed open at least
                // tooltipDurationForUnderstand ms since currentTime.
                if (System.currentTimeMillis() - currentTime >= configRepo.tooltipDurationForUnderstand) {
                    // просмотрел достаточно долго
                    prefRepo.saveLong("editTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()

        tooltip.show()
        this.lastTooltip = tooltip
    }


    /**
     * Marks the converter as used; any stored value turns its hint off until resetAllTooltips.
     */
    override fun fixConverterClicked() {
        prefRepo.saveLong("converterTime", System.currentTimeMillis())
    }

    /**
     * Same three-step rule as the drag hint, applied to the converter keys.
     */
    override fun isNeedConverterTooltip(): Boolean {
        // функцией уже пользовались — подсказка не нужна
        val converterTime = prefRepo.getLongOrNull("converterTime")
        if (converterTime != null) return false

        // подсказку уже поняли
        val converterTooltipUnderstandTime = prefRepo.getLongOrNull("converterTooltipUnderstandTime")
        if (converterTooltipUnderstandTime != null) return false

        // но если показывали менее, чем задержка, не показываем
        val converterTooltipTime = prefRepo.getLongOrNull("converterTooltipTime")
        return converterTooltipTime.diffToNow() >= configRepo.repeatSkippedTooltipAfter
    }

    /**
     * Unlike the drag and edit hints, which sit at the start side, this one is placed below the
     * anchor view.
     */
    override fun showConverterTooltip(view: View) {
        // Written before showing, so the repeat delay counts from this show.
        prefRepo.saveLong("converterTooltipTime", System.currentTimeMillis())
        val currentTime = System.currentTimeMillis()
        lastTooltip?.dismiss()
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.wExercise_converter_tooltip)
            .gravity(Gravity.BOTTOM)
            .animated(true)
            .modal(true)
            .arrowColor(themeColors.primaryColor)
            .backgroundColor(themeColors.primaryColor)
            .textColor(themeColors.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                // Saves the understood time only after a long enough view, measured from
                // currentTime.
                if (System.currentTimeMillis() - currentTime >= configRepo.tooltipDurationForUnderstand) {
                    // просмотрел достаточно долго
                    prefRepo.saveLong("converterTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()

        tooltip.show()
        this.lastTooltip = tooltip
    }


    /**
     * Marks thExInfo as used; any stored value turns its hint off until resetAllTooltips.
     */
    override fun fixThExInfoClicked() {
        prefRepo.saveLong("thExInfoTime", System.currentTimeMillis())
    }

    /**
     * Same three-step rule as the drag hint, applied to the thExInfo keys.
     */
    override fun isNeedThExInfoTooltip(): Boolean {
        // функцией уже пользовались — подсказка не нужна
        val thExInfoTime = prefRepo.getLongOrNull("thExInfoTime")
        if (thExInfoTime != null) return false

        // подсказку уже поняли
        val thExInfoTooltipUnderstandTime = prefRepo.getLongOrNull("thExInfoTooltipUnderstandTime")
        if (thExInfoTooltipUnderstandTime != null) return false

        // но если показывали менее, чем задержка, не показываем
        val thExInfoTooltipTime = prefRepo.getLongOrNull("thExInfoTooltipTime")
        return thExInfoTooltipTime.diffToNow() >= configRepo.repeatSkippedTooltipAfter
    }

    override fun showThExInfoTooltip(view: View) {
        // Written before showing, so the repeat delay counts from this show.
        prefRepo.saveLong("thExInfoTooltipTime", System.currentTimeMillis())
        val currentTime = System.currentTimeMillis()
        lastTooltip?.dismiss()
        val tooltip = SimpleTooltip.Builder(view.context)
            .anchorView(view)
            .text(R.string.wExercise_imageClick_tooltip)
            .gravity(Gravity.BOTTOM)
            .animated(true)
            .modal(true)
            .arrowColor(themeColors.primaryColor)
            .backgroundColor(themeColors.primaryColor)
            .textColor(themeColors.textColorPrimaryInverseColor)
            .transparentOverlay(false)
            .onDismissListener {
                // Saves the understood time only after a long enough view, measured from
                // currentTime.
                if (System.currentTimeMillis() - currentTime >= configRepo.tooltipDurationForUnderstand) {
                    // просмотрел достаточно долго
                    prefRepo.saveLong("thExInfoTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()

        tooltip.show()
        this.lastTooltip = tooltip
    }

}
