/*
 * Renders one row of a workout set list, comparing a current set with a landmark set. bindView is
 * the entry point. It resets every optional view first, because recycled holders keep the state of
 * the previous row. It then picks which set to show: the current set if present, otherwise the
 * landmark set with the row dimmed. fillMainValues runs before fillDiffValues, and fillDiffValues
 * runs only when both sets exist. The drag callbacks and getEditButton read views that bindView
 * has already configured.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.ImageButton
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.appcore.utils.setBackgroundColorBySelected
import com.torlaria.gymup.common.presentation.widget.EffortHelper
import com.torlaria.gymup.core.color
import com.torlaria.gymup.core.toDurationAsTime2ByMs
import com.torlaria.gymup.core.toDurationAsTime2BySec
import com.torlaria.gymup.core.toWLN
import com.torlaria.gymup.databinding.ItemDiffSetBinding
import com.torlaria.gymup.feature.training.domain.entity.DiffSet
import com.torlaria.gymup.feature.training.domain.entity.Measures
import com.torlaria.gymup.feature.training.domain.entity.WSet
import com.torlaria.gymup.feature.training.domain.entity.amount
import com.torlaria.gymup.feature.training.domain.entity.getDistance
import com.torlaria.gymup.feature.training.domain.entity.getFullWeight
import com.torlaria.gymup.feature.training.domain.entity.getFullWeightSmart
import com.torlaria.gymup.feature.training.domain.entity.getRepsSmart
import kotlin.math.abs
import org.koin.java.KoinJavaComponent

class DiffSetHolder(val binding: ItemDiffSetBinding) :
    RecyclerView.ViewHolder(binding.root), ItemTouchHelperViewHolder {

    /**
     * The context comes from Koin rather than from the item view. It is used only for color and
     * dimension lookups.
     */
    private val context: Context by KoinJavaComponent.inject(Context::class.java)// TODO usage of context in holder
    /**
     * These colors are resolved on first use, which only happens while drawing difference labels.
     */
    private val colorGreen by lazy { context.color(R.color.green) }
    private val colorRed by lazy { context.color(R.color.red) }
    private val colorGray by lazy { context.color(R.color.gray) }

    /**
     * The font dimension in pixels is divided by screen density and truncated to a whole number,
     * for example 24px at density 1.5 gives 16.0. The result is passed to TextView.textSize, which
     * treats it as sp.
     */
    private val defaultValueTextSize = (context.resources.getDimension(R.dimen.font_larger) /
            context.resources.displayMetrics.density).toInt().toFloat()

    private val defaultDiffTextSize = (context.resources.getDimension(R.dimen.font_smaller) /
            context.resources.displayMetrics.density).toInt().toFloat()

    fun bindView(diffSetItem: DiffSetItem) {
        binding.root.setBackgroundColorBySelected(diffSetItem.selected)
        val diffSet = diffSetItem.diffSet

        // Invisible rather than gone, so the indicator keeps its layout space when the top set has
        // no bind type.
        binding.viBindIndicator.isInvisible = diffSet.topSet.bindType == null
        binding.viBindIndicator.bindType = diffSet.topSet.bindType

        // Rows without a current set are drawn at 40% opacity.
        binding.llMainContainer.alpha = if (diffSet.currentSet != null) 1.0f else 0.4f

        // The effort marker is hidden first, then shown only for an effort of 1 or more.
        binding.viEffort.isInvisible = true
        diffSet.currentSet?.effort?.let {
            if (it >= 1) {
                binding.viEffort.isVisible = true
                binding.viEffort.setBackgroundResource(EffortHelper.getEffortColorRes(it.toFloat()))
            }
        }

        binding.viEffortPrev.isInvisible = true
        diffSet.landmarkSet?.effort?.let {
            if (it >= 1) {
                binding.viEffortPrev.isVisible = true
                binding.viEffortPrev.setBackgroundResource(EffortHelper.getEffortColorRes(it.toFloat()))
            }
        }

        binding.tvNum.text = diffSet.num.toString()

        // The edit button exists only for rows with a current set; getEditButton depends on this
        // visibility.
        binding.ibEdit.isGone = true
        if (diffSet.currentSet != null) binding.ibEdit.isVisible = true

        // The history marker flags rows that show only landmark values.
        binding.tvHistoryIndicator.isGone = true
        if (diffSet.currentSet == null && diffSet.landmarkSet != null) {
            binding.tvHistoryIndicator.isVisible = true
        }

        // All difference labels start hidden. fillDiffValues reveals only those whose measure is
        // enabled.
        binding.tvWeightDiff.isGone = true
        binding.tvDistanceDiff.isGone = true
        binding.tvTimeDiff.isGone = true
        binding.tvRepsDiff.isGone = true

        // The current set wins over the landmark set. Both paths use currentMeasures to decide
        // which sections appear.
        if (diffSet.currentSet != null) {
            // we can show values from current set
            fillMainValues(diffSet.currentSet!!, diffSet.currentMeasures)
            if (diffSet.landmarkSet != null) {
                // we can show diffs as we have values from current and landmark set
                fillDiffValues(diffSet)
            }
        } else if (diffSet.landmarkSet != null) {
            // values from landmark set
            fillMainValues(diffSet.landmarkSet!!, diffSet.currentMeasures)
        }
    }

    /**
     * Assigns (num, weight, distance, reps, time, comment) values of set
     */
    private fun fillMainValues(set: WSet, measures: Measures) {
        // Value text size is scaled from the count of enabled measures via
        // MyLib.getScaledTextSize, starting from the density-adjusted default.
        val valueTextSize = MyLib.getScaledTextSize(measures.amount(), defaultValueTextSize)
        binding.tvNum.textSize = valueTextSize
        binding.tvWeight.textSize = valueTextSize
        binding.tvDistance.textSize = valueTextSize
        binding.tvReps.textSize = valueTextSize
        binding.tvTime.textSize = valueTextSize

        // Difference label sizes are set here even when no differences will be shown, so they are
        // ready when fillDiffValues makes labels visible.
        val diffTextSize = MyLib.getScaledTextSize(measures.amount(), defaultDiffTextSize)
        binding.tvWeightDiff.textSize = diffTextSize
        binding.tvDistanceDiff.textSize = diffTextSize
        binding.tvRepsDiff.textSize = diffTextSize
        binding.tvTimeDiff.textSize = diffTextSize

        // Each section follows the same pattern: hide it, show it only if its measure is enabled,
        // and display "-" when the value is null.
        binding.rlWeightSection.isGone = true
        if (measures.weight) {
            binding.rlWeightSection.isVisible = true
            binding.tvWeight.text =
                if (set.weightKg == null) "-"
                else set.getFullWeightSmart(set.desiredWeightUnit)
        }

        binding.rlDistanceSection.isGone = true
        if (measures.distance) {
            binding.rlDistanceSection.isVisible = true
            binding.tvDistance.text =
                if (set.distanceM == null) "-"
                else (set.getDistance(set.desiredDistanceUnit)).toWLN()
        }

        binding.rlTimeSection.isGone = true
        if (measures.time) {
            binding.rlTimeSection.isVisible = true
            // timeMin is in minutes and is converted to whole seconds, so 1.5 min becomes 90 s.
            binding.tvTime.text =
                if (set.timeMin == null) "-"
                else (set.timeMin!! * 60f).toLong().toDurationAsTime2BySec()
        }

        binding.rlRepsSection.isGone = true
        if (measures.reps) {
            binding.rlRepsSection.isVisible = true
            binding.tvReps.text =
                if (set.reps == null) "-"
                else (set.getRepsSmart()).toWLN()
        }

        // The comment line appears only for a non-null comment.
        binding.tvComment.isGone = true
        if (set.comment != null) {
            binding.tvComment.isVisible = true
            binding.tvComment.text = set.comment
        }
    }

    /**
     * Precondition: both currentSet and landmarkSet are non-null, which bindView guarantees before
     * calling this.
     */
    @SuppressLint("SetTextI18n")
    private fun fillDiffValues(diffSet: DiffSet) {
        // weight diff
        if (diffSet.currentMeasures.weight) {
            binding.tvWeightDiff.isVisible = true
            // Each set's weight is taken in its own desired unit before subtracting. The sign then
            // picks the style: positive gets a "+" prefix and green, zero shows "+0" in gray, and
            // negative shows the value as formatted in red.
            val diff = diffSet.currentSet!!.getFullWeight(diffSet.currentSet!!.desiredWeightUnit) -
                    diffSet.landmarkSet!!.getFullWeight(diffSet.landmarkSet!!.desiredWeightUnit)
            val diffStr = diff.toWLN()
            if (diff > 0) {
                binding.tvWeightDiff.text = "+%s".format(diffStr)
                binding.tvWeightDiff.setTextColor(colorGreen)
            } else if (diff == 0f) {
                binding.tvWeightDiff.text = "+0"
                binding.tvWeightDiff.setTextColor(colorGray)
                binding.tvWeightDiff.setTextColor(Color.GRAY)
            } else if (diff < 0) {
                binding.tvWeightDiff.text = diffStr
                binding.tvWeightDiff.setTextColor(colorRed)
                binding.tvWeightDiff.setTextColor(Color.RED)
            }
        }

        // distance diff
        if (diffSet.currentMeasures.distance) {
            binding.tvDistanceDiff.isVisible = true
            // Distances are subtracted in each set's own desired unit, using the same sign rules
            // as weight.
            val diff =
                diffSet.currentSet!!.getDistance(diffSet.currentSet!!.desiredDistanceUnit) -
                        diffSet.landmarkSet!!.getDistance(diffSet.landmarkSet!!.desiredDistanceUnit)
            val diffStr = diff.toWLN()
            if (diff > 0) {
                binding.tvDistanceDiff.text = "+%s".format(diffStr)
                binding.tvDistanceDiff.setTextColor(colorGreen)
            } else if (diff == 0f) {
                binding.tvDistanceDiff.text = "+0"
                binding.tvDistanceDiff.setTextColor(colorGray)
            } else if (diff < 0) {
                binding.tvDistanceDiff.text = diffStr
                binding.tvDistanceDiff.setTextColor(colorRed)
            }
        }

        // time diff
        if (diffSet.currentMeasures.time) {
            binding.tvTimeDiff.isVisible = true
            // A missing time counts as zero minutes. The difference in minutes is multiplied by
            // 60000 to get milliseconds, so 2.5 minus 2.0 gives 30000 ms.
            val diff = (diffSet.currentSet!!.timeMin ?: 0.0f) -
                    (diffSet.landmarkSet!!.timeMin ?: 0.0f)
            if (diff > 0) {
                binding.tvTimeDiff.text =
                    "+%s".format((diff * 60 * 1000).toLong().toDurationAsTime2ByMs())
                binding.tvTimeDiff.setTextColor(colorGreen)
            } else if (diff == 0f) {
                // Equal times show a string resource instead of "+0".
                binding.tvTimeDiff.setText(R.string.set_sameTime_msg)
                binding.tvTimeDiff.setTextColor(colorGray)
            } else if (diff < 0) {
                binding.tvTimeDiff.text =
                    "-%s".format(abs((diff * 60 * 1000).toLong()).toDurationAsTime2ByMs())
                binding.tvTimeDiff.setTextColor(colorRed)
            }
        }

        // reps diff
        if (diffSet.currentMeasures.reps) {
            binding.tvRepsDiff.isVisible = true
            // Both sides use getRepsSmart. The result is compared against 0f.
            val diff = diffSet.currentSet!!.getRepsSmart() - diffSet.landmarkSet!!.getRepsSmart()
            if (diff > 0) {
                binding.tvRepsDiff.text = "+%s".format(diff.toWLN())
                binding.tvRepsDiff.setTextColor(colorGreen)
            } else if (diff == 0f) {
                binding.tvRepsDiff.text = "+0"
                binding.tvRepsDiff.setTextColor(colorGray)
            } else if (diff < 0) {
                // Negative differences get no prefix; they are shown exactly as formatted.
                binding.tvRepsDiff.text = diff.toWLN()
                binding.tvRepsDiff.setTextColor(colorRed)
            }
        }
    }

    /**
     * Call when the [RecyclerView.ViewHolder] is active.
     */
    override fun onItemSelected() {
        // Gray marks the row while it is dragged.
        binding.root.setBackgroundColor(Color.GRAY)
    }

    /**
     * Call when the [RecyclerView.ViewHolder] is no longer active.
     */
    override fun onItemClear() {
        // Clearing sets a transparent background rather than the selected color bindView applied,
        // until the row is bound again.
        binding.root.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Returns null for rows without a current set, because bindView hides the edit button there.
     */
    fun getEditButton(): ImageButton? {
        return if (binding.ibEdit.isVisible) binding.ibEdit
        else null
    }


}
