/*
 * Decides when to show four one-time teaching tooltips (drag, edit, converter and thExInfo) and
 * shows them anchored to a view, keeping their history in preferences. Each kind uses three time
 * keys: an action time saved by its fix method, a last-shown time saved by its show method, and an
 * understood time saved when the tooltip is dismissed after staying open long enough. The isNeed
 * getters read these keys. An action or understood time blocks the tooltip for good; otherwise it
 * repeats once configProvider.repeatSkippedTooltipAfter has passed since the last show.
 * lastTooltip holds the last shown tooltip, which the next show call dismisses and
 * hideTooltipIfShowing can close.
 */
package com.torlaria.gymup.feature.education.data

import android.view.Gravity
import android.view.View
import com.torlaria.gymup.R
import com.torlaria.gymup.core.analytic.AnalyticManager
import com.torlaria.gymup.core.config.ConfigProvider
import com.torlaria.gymup.core.pref.PrefProvider
import com.torlaria.gymup.core.theme.ThemeManager
import com.torlaria.gymup.core.utils.diffToNow
import com.torlaria.gymup.feature.education.domain.TooltipRepo
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class TooltipRepoImpl(
    private val configProvider: ConfigProvider,
    private val prefProvider: PrefProvider,
    private val themeManager: ThemeManager,
    private val analyticManager: AnalyticManager
) : TooltipRepo {
    /**
     * Each show method dismisses this one before building its own, so at most one tooltip created
     * here stays open.
     */
    private var lastTooltip: SimpleTooltip? = null
    /**
     * Lazy, so the colors obtained on first access are kept and reused for every later tooltip.
     */
    private val themeColors by lazy { themeManager.themeColors }

    /**
     * Returns true only when a visible tooltip was actually dismissed; it returns false if none
     * was ever shown or the last one is already closed, so a caller can tell whether the event was
     * consumed.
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
     * Clears the action, understood and last-shown keys of all four kinds, twelve keys in total,
     * so no stored action or understanding blocks the isNeed getters any more.
     */
    override fun resetAllTooltips() {
        prefProvider.remove("dragTime")
        prefProvider.remove("dragTooltipUnderstandTime")
        prefProvider.remove("dragTooltipTime")
        prefProvider.remove("editTime")
        prefProvider.remove("editTooltipUnderstandTime")
        prefProvider.remove("editTooltipTime")
        prefProvider.remove("converterTime")
        prefProvider.remove("converterTooltipUnderstandTime")
        prefProvider.remove("converterTooltipTime")
        prefProvider.remove("thExInfoTime")
        prefProvider.remove("thExInfoTooltipUnderstandTime")
        prefProvider.remove("thExInfoTooltipTime")
    }

    /**
     * Resolves the text through the anchor view's context and delegates to the String overload.
     */
    override fun showCommonTooltip(view: View, resId: Int, place: String?) {
        showCommonTooltip(view, view.context.getString(resId), place)
    }

    /**
     * Unlike the teaching tooltips, this one is logged to analytics with place, writes no
     * preferences and has no arrow or animation.
     */
    override fun showCommonTooltip(view: View, text: String?, place: String?) {
        analyticManager.logEvent("teach_showTooltip_clicked", place)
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
        // lastTooltip is set only after show, so a dismiss from hideTooltipIfShowing targets this
        // tooltip from now on.
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Once this key exists, isNeedDragTooltip returns false whatever the tooltip history.
     */
    override fun fixDrag() {
        prefProvider.saveLong("dragTime", System.currentTimeMillis())
    }

    override val isNeedDragTooltip: Boolean
        get() {
            // A performed drag means the hint is no longer needed.
            if (prefProvider.getLongOrNull("dragTime") != null) return false
            if (prefProvider.getLongOrNull("dragTooltipUnderstandTime") != null) return false
            // Worked case: with neither blocking key present, a diffToNow result of 5 against a
            // threshold of 3 shows the tooltip again, while 2 does not.
            return prefProvider.getLongOrNull("dragTooltipTime").diffToNow() >=
                    configProvider.repeatSkippedTooltipAfter
        }

    override fun showDragTooltip(view: View) {
        // Saved before showing, so even a tooltip closed at once restarts the repeat interval.
        prefProvider.saveLong("dragTooltipTime", System.currentTimeMillis())
        // Captured by the dismiss listener to measure how long the tooltip stayed open.
        val startShowTime = System.currentTimeMillis()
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
                // Counted as understood only if the tooltip stayed open long enough
                if (System.currentTimeMillis() - startShowTime <
                    configProvider.tooltipDurationForUnderstand
                ) return@onDismissListener
                prefProvider.saveLong("dragTooltipUnderstandTime", System.currentTimeMillis())
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Blocks the edit tooltip permanently through isNeedEditTooltip.
     */
    override fun fixEditSetClicked() {
        prefProvider.saveLong("editTime", System.currentTimeMillis())
    }

    override val isNeedEditTooltip: Boolean
        get() {
            // Same three-step rule as the drag check, on the edit keys.
            if (prefProvider.getLongOrNull("editTime") != null) return false
            if (prefProvider.getLongOrNull("editTooltipUnderstandTime") != null) return false
            return prefProvider.getLongOrNull("editTooltipTime").diffToNow() >=
                    configProvider.repeatSkippedTooltipAfter
        }

    override fun showEditTooltip(view: View) {
        // Recorded up front so a skipped tooltip waits the full repeat interval.
        prefProvider.saveLong("editTooltipTime", System.currentTimeMillis())
        val startShowTime = System.currentTimeMillis()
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
                // Worked case: with tooltipDurationForUnderstand at 3000 ms, a dismiss after 1200
                // ms returns early and the tooltip may reappear later; a dismiss after 4000 ms
                // stores the understood time.
                if (System.currentTimeMillis() - startShowTime <
                    configProvider.tooltipDurationForUnderstand
                ) return@onDismissListener
                prefProvider.saveLong("editTooltipUnderstandTime", System.currentTimeMillis())
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Blocks the converter tooltip permanently through isNeedConverterTooltip.
     */
    override fun fixConverterClicked() {
        prefProvider.saveLong("converterTime", System.currentTimeMillis())
    }

    override val isNeedConverterTooltip: Boolean
        get() {
            if (prefProvider.getLongOrNull("converterTime") != null) return false
            if (prefProvider.getLongOrNull("converterTooltipUnderstandTime") != null) return false
            // Without a stored action or understanding, the tooltip reappears only after the
            // configured repeat interval since its last show.
            return prefProvider.getLongOrNull("converterTooltipTime").diffToNow() >=
                    configProvider.repeatSkippedTooltipAfter
        }

    override fun showConverterTooltip(view: View) {
        prefProvider.saveLong("converterTooltipTime", System.currentTimeMillis())
        val startShowTime = System.currentTimeMillis()
        lastTooltip?.dismiss()
        // Placed below the anchor, where the drag and edit tooltips use START.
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
                if (System.currentTimeMillis() - startShowTime <
                    configProvider.tooltipDurationForUnderstand
                ) return@onDismissListener
                // Stored only after the minimum open time, which permanently suppresses this
                // tooltip.
                prefProvider.saveLong("converterTooltipUnderstandTime", System.currentTimeMillis())
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Blocks the thExInfo tooltip permanently through isNeedThExInfoTooltip.
     */
    override fun fixThExInfoClicked() {
        prefProvider.saveLong("thExInfoTime", System.currentTimeMillis())
    }

    override val isNeedThExInfoTooltip: Boolean
        get() {
            if (prefProvider.getLongOrNull("thExInfoTime") != null) return false
            if (prefProvider.getLongOrNull("thExInfoTooltipUnderstandTime") != null) return false
            // Same rule as the other getters, on the thExInfo keys.
            return prefProvider.getLongOrNull("thExInfoTooltipTime").diffToNow() >=
                    configProvider.repeatSkippedTooltipAfter
        }

    override fun showThExInfoTooltip(view: View) {
        prefProvider.saveLong("thExInfoTooltipTime", System.currentTimeMillis())
        val startShowTime = System.currentTimeMillis()
        // Replacing an open tooltip dismisses it first; its own listener then decides from its own
        // start time whether it counts as understood.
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
                if (System.currentTimeMillis() - startShowTime <
                    configProvider.tooltipDurationForUnderstand
                ) return@onDismissListener
                // Reached only when the tooltip stayed open at least tooltipDurationForUnderstand.
                prefProvider.saveLong("thExInfoTooltipUnderstandTime", System.currentTimeMillis())
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }
}
