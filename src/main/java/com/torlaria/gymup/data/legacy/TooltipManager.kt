/*
 * Shows one-time teaching tooltips with SimpleTooltip and tracks in PrefManager whether each of
 * four hints (drag, edit set, reps converter, ThExInfo) still needs showing. Each hint uses three
 * long keys: an action time set by its fix method when the user does the action, an understand
 * time saved when the tooltip stayed open long enough, and a last-shown time. Callers check the
 * matching isNeed method before calling the show method, which records the last-shown time.
 * resetAllTooltips removes all twelve keys. showCommonTooltip is a separate path that stores
 * nothing and only logs.
 */
package com.torlaria.gymup.data.legacy

import android.view.Gravity
import android.view.View

import com.torlaria.gymup.R
import com.torlaria.gymup.common.model.PrefManager
import com.torlaria.gymup.presentation.base.activity.My2Activity

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

object TooltipManager {
    const val DEFAULT_DELAY: Long = 300

    /**
     * Removing all three keys of a hint brings back the -1 defaults, so each isNeed check then
     * sees it as never done, never understood and never shown.
     */
    fun resetAllTooltips() {
        // drag tooltip
        PrefManager.get().remove("dragTime")
        PrefManager.get().remove("dragTooltipUnderstandTime")
        PrefManager.get().remove("dragTooltipTime")

        // edit set tooltip
        PrefManager.get().remove("editTime")
        PrefManager.get().remove("editTooltipUnderstandTime")
        PrefManager.get().remove("editTooltipTime")

        // reps converter in WExercise tooltip
        PrefManager.get().remove("converterTime")
        PrefManager.get().remove("converterTooltipUnderstandTime")
        PrefManager.get().remove("converterTooltipTime")

        // th ex info tooltip
        PrefManager.get().remove("thExInfoTime")
        PrefManager.get().remove("thExInfoTooltipUnderstandTime")
        PrefManager.get().remove("thExInfoTooltipTime")
    }

    /**
     * Показать обычный тултип.
     * @param viAnchor - якорь для tooltip
     * @param place - для учета
     */
    fun showCommonTooltip(act: My2Activity, viAnchor: View?, msgResId: Int, place: String?) {
        // Resolves the string resource and then uses the String overload, so both paths log and
        // style the same way.
        showCommonTooltip(act, viAnchor, act.getString(msgResId), place)
    }

    /**
     * Показать обычный тултип.
     * @param viAnchor - якорь для tooltip
     * @param place - для учета
     */
    fun showCommonTooltip(act: My2Activity, viAnchor: View?, msg: String?, place: String?) {
        // Callers must pass a non-null anchor and message. The !! assertions below throw
        // NullPointerException otherwise, after this event has already been logged.
        FbManager.logEventSegment("teach_showTooltip_clicked", place)
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viAnchor!!)
            .transparentOverlay(false)
            .text(msg!!)
            .animated(false)
            .showArrow(false)
            .modal(true)
            .backgroundColor(act.color_windowBackground)
            .textColor(act.color_textColorPrimary)
            .build()
        tooltip.show()
    }

    //region drag
    fun fixDrag() {
        // Any positive time saved here turns off the drag tooltip until resetAllTooltips clears
        // it.
        PrefManager.get().save("dragTime", System.currentTimeMillis())
    }

    /**
     * The checks run in order. A recorded drag returns false, and so does an earlier understood
     * tooltip. Otherwise the result is true only once repeatSkippedTooltipAfter has passed since
     * the last showing. For example, if that interval were 24 hours, a tooltip dismissed quickly 1
     * hour ago gives false, and the same tooltip gives true again 24 hours later.
     */
    val isNeedDragTooltip: Boolean
        get() {
            val dragTime = PrefManager.get().getLong("dragTime", -1)
            if (dragTime > 0) return false
            val dragTooltipUnderstandTime =
                PrefManager.get().getLong("dragTooltipUnderstandTime", -1)
            if (dragTooltipUnderstandTime > 0) return false
            val tooltipTime = PrefManager.get().getLong("dragTooltipTime", -1)
            return System.currentTimeMillis() - tooltipTime >= ConfigManager.repeatSkippedTooltipAfter
        }

    fun showDragTooltip(act: My2Activity, viDrag: View) {
        // The shown time is saved before display, so even a quick dismissal pushes the next
        // attempt back by repeatSkippedTooltipAfter.
        PrefManager.get().save("dragTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viDrag)
            .text(R.string.tooltip_drag_msg)
            .gravity(Gravity.START)
            .animated(true)
            .modal(true)
            .transparentOverlay(false)
            .arrowColor(act.color_primaryColor)
            .backgroundColor(act.color_primaryColor)
            .textColor(act.color_textColorPrimaryInverse)
            .onDismissListener {
                // The open time, measured from showTooltipTime, counts as understanding only if it
                // reaches tooltipDurationForUnderstand. A quicker dismissal leaves the hint
                // eligible to repeat.
                if (System.currentTimeMillis() - showTooltipTime >= ConfigManager.tooltipDurationForUnderstand) {
                    PrefManager.get().save(
                        "dragTooltipUnderstandTime",
                        System.currentTimeMillis()
                    )
                }
            }
            .build()
        tooltip.show()
    }
    //endregion

    //region when ThSet editing clicked
    fun fixEditSetClicked() {
        // A positive editTime stops the edit tooltip for good, until the keys are reset.
        PrefManager.get().save("editTime", System.currentTimeMillis())
    }

    /**
     * This uses the same three-step check as isNeedDragTooltip, over the editTime,
     * editTooltipUnderstandTime and editTooltipTime keys.
     */
    fun isNeedEditTooltip(): Boolean {
        val editTime = PrefManager.get().getLong("editTime", -1)
        if (editTime > 0) return false
        val editTooltipUnderstandTime = PrefManager.get().getLong(
            "editTooltipUnderstandTime", -1
        )
        if (editTooltipUnderstandTime > 0) return false
        val tooltipTime = PrefManager.get().getLong("editTooltipTime", -1)
        return System.currentTimeMillis() - tooltipTime >= ConfigManager.repeatSkippedTooltipAfter
    }

    fun showEditTooltip(act: My2Activity, viEdit: View) {
        // As with drag, the last-shown time is saved up front, so the repeat interval starts even
        // if the user dismisses at once.
        PrefManager.get().save("editTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viEdit)
            .text(R.string.set_edit_tooltip)
            .gravity(Gravity.START)
            .animated(true)
            .modal(true)
            .transparentOverlay(false)
            .arrowColor(act.color_primaryColor)
            .backgroundColor(act.color_primaryColor)
            .textColor(act.color_textColorPrimaryInverse)
            .onDismissListener {
                // Only a tooltip kept open for tooltipDurationForUnderstand marks the edit hint as
                // understood.
                if (System.currentTimeMillis() - showTooltipTime >= ConfigManager.tooltipDurationForUnderstand) {
                    PrefManager.get().save(
                        "editTooltipUnderstandTime",
                        System.currentTimeMillis()
                    )
                }
            }
            .build()
        tooltip.show()
    }
    //endregion

    //region when WExercise converter clicked
    fun fixConverterClicked() {
        // Recording any positive converterTime stops the converter tooltip until reset.
        PrefManager.get().save("converterTime", System.currentTimeMillis())
    }

    /**
     * The same three-step check, applied to the converter keys.
     */
    fun isNeedConverterTooltip(): Boolean {
        val converterTime = PrefManager.get().getLong("converterTime", -1)
        if (converterTime > 0) return false
        val converterTooltipUnderstandTime = PrefManager.get().getLong(
            "converterTooltipUnderstandTime", -1
        )
        if (converterTooltipUnderstandTime > 0) return false
        val tooltipTime = PrefManager.get().getLong("converterTooltipTime", -1)
        return System.currentTimeMillis() - tooltipTime >= ConfigManager.repeatSkippedTooltipAfter
    }

    fun showConverterTooltip(act: My2Activity, viConverter: View) {
        // The shown time is saved first so the repeat interval applies even on an early dismissal.
        PrefManager.get().save("converterTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()
        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viConverter)
            .text(R.string.wExercise_converter_tooltip)
            .gravity(Gravity.BOTTOM)
            .animated(true)
            .modal(true)
            .transparentOverlay(false)
            .arrowColor(act.color_primaryColor)
            .backgroundColor(act.color_primaryColor)
            .textColor(act.color_textColorPrimaryInverse)
            .onDismissListener {
                // The converter hint is marked understood only after the minimum open duration.
                if (System.currentTimeMillis() - showTooltipTime >= ConfigManager.tooltipDurationForUnderstand) {
                    PrefManager.get().save(
                        "converterTooltipUnderstandTime",
                        System.currentTimeMillis()
                    )
                }
            }
            .build()
        tooltip.show()
    }
    //endregion

    //region when ThExInfo clicked
    fun fixThExInfoClicked() {
        // Recording any positive thExInfoTime stops the ThExInfo tooltip until reset.
        PrefManager.get().save("thExInfoTime", System.currentTimeMillis())
    }

    /**
     * The same three-step check. The local variable named for the converter actually reads the
     * thExInfo understand key.
     */
    fun isNeedThExInfoTooltip(): Boolean {
        val thExInfoTime = PrefManager.get().getLong("thExInfoTime", -1)
        if (thExInfoTime > 0) return false
        val converterTooltipUnderstandTime = PrefManager.get().getLong(
            "thExInfoTooltipUnderstandTime", -1
        )
        if (converterTooltipUnderstandTime > 0) return false
        val tooltipTime = PrefManager.get().getLong("thExInfoTooltipTime", -1)
        return System.currentTimeMillis() - tooltipTime >= ConfigManager.repeatSkippedTooltipAfter
    }

    fun showThExInfoTooltip(act: My2Activity, viThExinfo: View) {
        // The shown time is saved before display so the repeat interval starts at once.
        PrefManager.get().save("thExInfoTooltipTime", System.currentTimeMillis())
        val showTooltipTime = System.currentTimeMillis()

        val tooltip = SimpleTooltip.Builder(act)
            .anchorView(viThExinfo)
            .text(R.string.wExercise_imageClick_tooltip)
            .gravity(Gravity.BOTTOM)
            .animated(true)
            .modal(true)
            .transparentOverlay(false)
            .arrowColor(act.color_primaryColor)
            .backgroundColor(act.color_primaryColor)
            .textColor(act.color_textColorPrimaryInverse)
            .onDismissListener {
                // The ThExInfo hint is marked understood only when the tooltip stayed open for
                // tooltipDurationForUnderstand.
                if (System.currentTimeMillis() - showTooltipTime >= ConfigManager.tooltipDurationForUnderstand) {
                    PrefManager.get().save(
                        "thExInfoTooltipUnderstandTime",
                        System.currentTimeMillis()
                    )
                }
            }.build()
        tooltip.show()
    }
    //endregion
}
