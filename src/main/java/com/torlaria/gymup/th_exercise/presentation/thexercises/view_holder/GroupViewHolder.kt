/*
 * Renders one section header of the exercise list from a Group, showing its name, item count,
 * optional image and expand icon, and dims the header when the section holds no items.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.databinding.ItemSectionBinding
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.Group

class GroupViewHolder(
    val binding: ItemSectionBinding
) : RecyclerView.ViewHolder(binding.root) {
    fun bindView(group: Group) {
        with(binding) {
            // An empty section is drawn at half opacity but is still bound fully, so its count
            // shows 0.
            root.alpha = if (group.thExercisesItems.isEmpty()) 0.5f else 1f
            ivExpandableIcon.setImageResource(
                if (group.expandable) R.drawable.ic_baseline_expand_more_24dp
                else R.drawable.ic_baseline_expand_less_24dp
            )
            // With a color, the name is passed through MyLib.getDotVal along with that color; with
            // a null color the plain name is used.
            tvName.text = if (group.color == null) group.name
                          else MyLib.getDotVal(group.color, group.name)
            tvChildAmount.text = group.thExercisesItems.size.toString()
            ivImage.setImageDrawable(group.image)
            // Visibility is set on every bind so a recycled holder does not keep the previous
            // group's image slot.
            ivImage.visibility = if (group.image != null) View.VISIBLE else View.GONE
        }
    }
}
