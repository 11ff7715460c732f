/*
 * Decides when to offer teaching tooltips for four kinds of action (drag, set edit, converter and
 * thExInfo) and displays them with SimpleTooltip. Each kind keeps three millisecond timestamps in
 * PrefProvider: when the user performed the action, when a tooltip stayed open long enough to
 * count as understood, and when it was last shown. The isNeed methods read these keys, the fix
 * methods write the action time, and the show methods write the last-shown time while their
 * dismiss listeners may write the understood time. Every show call closes lastTooltip first, so at
 * most one tooltip from this manager is open at once.
 */
package com.torlaria.gymup.feature.education.data

import android.view.Gravity
import android.view.View

import androidx.annotation.StringRes

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.analytic.AnalyticManager
import com.torlaria.gymup.appcore.config.ConfigParams
import com.torlaria.gymup.appcore.config.ConfigProvider
import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.utils.diffToNow
import com.torlaria.gymup.feature.education.domain.TooltipManager

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class TooltipManagerImpl(
    configProvider: ConfigProvider,
    private val prefProvider: PrefProvider,
    private val themeManager: ThemeManager,
    private val analyticManager: AnalyticManager
) : TooltipManager {

    /**
     * Read once when the instance is built. The thresholds repeatSkippedTooltipAfter and
     * tooltipDurationForUnderstand are compared against millisecond differences.
     */
    private var config: ConfigParams = configProvider.config
    /**
     * Holds the tooltip most recently shown by any method here. It is replaced on every show and
     * is used to close the previous tooltip or to report whether one is open.
     */
    private var lastTooltip: SimpleTooltip? = null
    /**
     * Resolved on the first tooltip display and then reused for every later tooltip.
     */
    private val themeColors by lazy {
        themeManager.themeColors
    }

    /**
     * Returns true only when a tooltip was still open and was dismissed here, so a caller can
     * treat its event as consumed. It returns false when nothing was shown or the tooltip has
     * already closed.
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
     * Deletes all twelve timestamps, so every tooltip kind is treated as never acted on, never
     * understood and never shown. An open tooltip is not closed.
     */
    override fun resetAllTooltips() {
        prefProvider.apply {
            remove("dragTime")
            remove("dragTooltipUnderstandTime")
            remove("dragTooltipTime")

            remove("editTime")
            remove("editTooltipUnderstandTime")
            remove("editTooltipTime")

            remove("converterTime")
            remove("converterTooltipUnderstandTime")
            remove("converterTooltipTime")

            remove("thExInfoTime")
            remove("thExInfoTooltipUnderstandTime")
            remove("thExInfoTooltipTime")
        }
    }

    /**
     * Resolves the string resource through the anchor view's context and delegates to the text
     * overload.
     */
    override fun showCommonTooltip(view: View, @StringRes resId: Int, place: String?) {
        showCommonTooltip(view, view.context.getString(resId), place)
    }

    /**
     * Shown on demand with no pref checks and no timestamps, so it can repeat freely. Only the
     * analytics event records it, with place passed through even when null.
     */
    override fun showCommonTooltip(view: View, text: String, place: String?) {
        analyticManager.logEvent("teach_showTooltip_clicked", place)

        // Closes whatever tooltip this manager showed last before the new one takes its place.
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
        lastTooltip = tooltip
    }

    /**
     * Recording the drag blocks the drag tooltip for good, until resetAllTooltips removes the key.
     */
    override fun fixDrag() {
        prefProvider.saveLong("dragTime", System.currentTimeMillis())
    }

    /**
     * Returns true only if the user has never dragged, never kept the tooltip open long enough,
     * and the last showing is at least repeatSkippedTooltipAfter old. For example, with a one-day
     * interval, a tooltip shown and closed quickly at noon is offered again only from noon the
     * next day.
     */
    override fun isNeedDragTooltip(): Boolean {
        // pref saved if dragged
        if (prefProvider.getLongOrNull("dragTime") != null) return false

        // pref save if user is mark that the tooltip understandable
        if (prefProvider.getLongOrNull("dragTooltipUnderstandTime") != null) return false

        // check that enough time has passed since the last shown tooltip
        val dragTooltipTime = prefProvider.getLongOrNull("dragTooltipTime")
        if (dragTooltipTime.diffToNow() < config.repeatSkippedTooltipAfter) return false

        return true
    }

    override fun showDragTooltip(view: View) {
        // Saved before showing, so the repeat interval starts now even if the tooltip is closed at
        // once.
        prefProvider.saveLong("dragTooltipTime", System.currentTimeMillis())

        // Captured separately for the dismiss listener, which measures how long the tooltip stayed
        // on screen.
        val startTime = System.currentTimeMillis()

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
                // if we long shown tooltip, that's save the preference that the tooltip as well
                if (System.currentTimeMillis() - startTime >= config.tooltipDurationForUnderstand) {
                    // With tooltipDurationForUnderstand at 3000, a tooltip dismissed after 4500 ms
                    // is marked understood, and isNeedDragTooltip returns false from then on. One
                    // dismissed after 1000 ms is held back only by the repeat interval.
                    prefProvider.saveLong("dragTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Recording the edit click blocks the edit tooltip until the key is reset.
     */
    override fun fixEditSetClicked() {
        prefProvider.saveLong("editTime", System.currentTimeMillis())
    }

    /**
     * Applies the same three checks as the drag tooltip, in the same order, using the edit keys.
     */
    override fun isNeedEditTooltip(): Boolean {
        // pref save if edited
        if (prefProvider.getLongOrNull("editTime") != null) return false

        // pref save if user is mark that the tooltip understandable
        if (prefProvider.getLongOrNull("editTooltipUnderstandTime") != null) return false

        // check that enough time has passed since the last shown tooltip
        val editTooltipTime = prefProvider.getLongOrNull("editTooltipTime")
        if (editTooltipTime.diffToNow() < config.repeatSkippedTooltipAfter) return false

        return true
    }

    /**
     * Follows the same flow as the drag tooltip. The key names written here must match those read
     * in isNeedEditTooltip and removed in resetAllTooltips, or the gate stops working.
     */
    override fun showEditTooltip(view: View) {
        prefProvider.saveLong("editTooltipTime", System.currentTimeMillis())

        val startTime = System.currentTimeMillis()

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
                // if we long shown tooltip, that's save the preference that the tooltip as well
                if (System.currentTimeMillis() - startTime >= config.tooltipDurationForUnderstand) {
                    prefProvider.saveLong("editTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Recording the converter click blocks the converter tooltip until the key is reset.
     */
    override fun fixConverterClicked() {
        prefProvider.saveLong("converterTime", System.currentTimeMillis())
    }

    /**
     * Applies the same three checks, using the converter keys.
     */
    override fun isNeedConverterTooltip(): Boolean {
        // pref save if clicked presence
        if (prefProvider.getLongOrNull("converterTime") != null) return false

        // pref save if user is mark that the tooltip understandable
        if (prefProvider.getLongOrNull("converterTooltipUnderstandTime") != null) return false

        // check that enough time has passed since the last shown tooltip
        val converterTooltipTime = prefProvider.getLongOrNull("converterTooltipTime")
        if (converterTooltipTime.diffToNow() < config.repeatSkippedTooltipAfter) return false

        return true
    }

    /**
     * Uses the same timing and understood logic as the other tooltips, but sits below the anchor
     * view.
     */
    override fun showConverterTooltip(view: View) {
        prefProvider.saveLong("converterTooltipTime", System.currentTimeMillis())

        val startTime = System.currentTimeMillis()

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
                // if we long shown tooltip, that's save the preference that the tooltip as well
                if (System.currentTimeMillis() - startTime >= config.tooltipDurationForUnderstand) {
                    prefProvider.saveLong("converterTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }

    /**
     * Recording the thExInfo click blocks its tooltip until the key is reset.
     */
    override fun fixThExInfoClicked() {
        prefProvider.saveLong("thExInfoTime", System.currentTimeMillis())
    }

    /**
     * Applies the same three checks, using the thExInfo keys.
     */
    override fun isNeedThExInfoTooltip(): Boolean {
        // pref save if clicked presence
        if (prefProvider.getLongOrNull("thExInfoTime") != null) return false

        // pref save if user is mark that the tooltip understandable
        if (prefProvider.getLongOrNull("thExInfoTooltipUnderstandTime") != null) return false

        // check that enough time has passed since the last shown tooltip
        val thExInfoTooltipTime = prefProvider.getLongOrNull("thExInfoTooltipTime")
        if (thExInfoTooltipTime.diffToNow() < config.repeatSkippedTooltipAfter) return false

        return true
    }

    /**
     * Follows the same flow as showConverterTooltip, with the thExInfo keys and text.
     */
    override fun showThExInfoTooltip(view: View) {
        prefProvider.saveLong("thExInfoTooltipTime", System.currentTimeMillis())

        val startTime = System.currentTimeMillis()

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
                // if we long shown tooltip, that's save the preference that the tooltip as well
                if (System.currentTimeMillis() - startTime >= config.tooltipDurationForUnderstand) {
                    // Written only if the tooltip stayed open for at least
                    // tooltipDurationForUnderstand milliseconds.
                    prefProvider.saveLong("thExInfoTooltipUnderstandTime", System.currentTimeMillis())
                }
            }
            .build()
        tooltip.show()
        lastTooltip = tooltip
    }
}
