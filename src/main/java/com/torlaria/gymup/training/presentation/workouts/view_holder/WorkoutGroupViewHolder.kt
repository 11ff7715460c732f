/*
 * Fills one group header row of a RecyclerView from a WorkoutGroup: an expand arrow chosen by
 * isExpandable, a type icon, a title with an optional colour dot, an optional comment and the
 * number of workouts in the group.
 */
package com.torlaria.gymup.training.presentation.workouts.view_holder

import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ItemTrainingYearmonthBinding
import com.torlaria.gymup.training.presentation.workouts.model.GroupType
import com.torlaria.gymup.training.presentation.workouts.model.WorkoutGroup

class WorkoutGroupViewHolder(val binding: ItemTrainingYearmonthBinding)
    : RecyclerView.ViewHolder(binding.root) {

    fun bindView(workoutGroup: WorkoutGroup) {
        binding.ivExpandableIcon.setImageResource(
            if (workoutGroup.isExpandable) R.drawable.ic_baseline_expand_more_24dp
            else R.drawable.ic_baseline_expand_less_24dp
        )
        // Only program-day and visual-label groups get their own icons; BY_MONTH and BY_YEAR both
        // fall through to the month icon.
        binding.civIndicator.setImageResource(when(workoutGroup.type) {
            GroupType.BY_PROGRAM_DAY -> R.drawable.ic_day_contrast_24dp
            GroupType.BY_VISUAL_LABEL -> R.drawable.ic_visual_label_contrast_24dp
            else -> R.drawable.ic_month_contrast_24dp
        })
        binding.tvGroupParam.text =
            if (workoutGroup.color == null) workoutGroup.name // normal mode
            else MyLib.getDotVal(workoutGroup.color, workoutGroup.name) // show color dot
        binding.tvComment.text = workoutGroup.comment
        // Visibility follows the text just assigned, so a null or empty comment hides the view.
        binding.tvComment.visibility =
            if (binding.tvComment.text.isNotEmpty()) VISIBLE else GONE
        // Shows the size of workoutItems, so an empty group shows 0.
        binding.tvChildAmount.text = "${workoutGroup.workoutItems.size}"
    }
}
