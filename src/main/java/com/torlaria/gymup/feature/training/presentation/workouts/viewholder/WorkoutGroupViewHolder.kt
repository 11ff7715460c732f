/*
 * Fills in one group header row of a RecyclerView from a WorkoutGroup. It shows an expand or
 * collapse icon, an icon for the grouping type, the name with an optional color dot, the comment
 * and the number of workouts in the group.
 */
package com.torlaria.gymup.feature.training.presentation.workouts.viewholder

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.databinding.ItemTrainingYearmonthBinding
import com.torlaria.gymup.feature.training.presentation.workouts.model.GroupType
import com.torlaria.gymup.feature.training.presentation.workouts.model.WorkoutGroup

class WorkoutGroupViewHolder(val binding: ItemTrainingYearmonthBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bindView(workoutGroup: WorkoutGroup) {
        // A true isExpandable shows the expand-more icon and a false one shows the expand-less
        // icon.
        binding.ivExpandableIcon.setImageResource(
            if (workoutGroup.isExpandable) {
                R.drawable.ic_baseline_expand_more_24dp
            } else {
                R.drawable.ic_baseline_expand_less_24dp
            }
        )
        // BY_YEAR has no branch of its own, so it falls to else and gets the month icon.
        binding.civIndicator.setImageResource(
            when (workoutGroup.type) {
                GroupType.BY_MONTH -> R.drawable.ic_month_contrast_24dp
                GroupType.BY_PROGRAM_DAY -> R.drawable.ic_day_contrast_24dp
                GroupType.BY_VISUAL_LABEL -> R.drawable.ic_visual_label_contrast_24dp
                else -> R.drawable.ic_month_contrast_24dp
            }
        )

        // With a color set, MyLib.getDotVal builds the label from the color and the name; without
        // a color, the plain name is shown.
        binding.tvGroupParam.text = if (workoutGroup.color == null) {
            workoutGroup.name
        } else {
            MyLib.getDotVal(workoutGroup.color, workoutGroup.name)
        }
        binding.tvComment.text = workoutGroup.comment
        // Visibility follows the text just assigned, so a null or empty comment hides the view.
        binding.tvComment.isVisible = binding.tvComment.text.isNotEmpty()
        binding.tvChildAmount.text = workoutGroup.workoutItems.size.toString()
    }
}
