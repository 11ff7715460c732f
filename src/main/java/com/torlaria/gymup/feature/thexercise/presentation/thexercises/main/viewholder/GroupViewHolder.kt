/*
 * Binds a Group to a section header row, setting opacity, expand icon, name, item count and
 * optional image from the group's fields each time the row is bound.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.utils.MyLib
import com.torlaria.gymup.databinding.ItemSectionBinding
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.Group

class GroupViewHolder(val binding: ItemSectionBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bindView(group: Group) {
        // Groups with no exercise items are drawn at half opacity, so an empty section stays
        // listed but dimmed.
        binding.root.alpha = if (group.thExercisesItems.isEmpty()) 0.5f else 1f

        binding.ivExpandableIcon.setImageResource(
            if (group.expandable) R.drawable.ic_baseline_expand_more_24dp else R.drawable.ic_baseline_expand_less_24dp
        )
        binding.tvName.text = if (group.color == null) group.name else MyLib.getDotVal(group.color, group.name)
        binding.tvChildAmount.text = group.thExercisesItems.size.toString()
        binding.ivImage.setImageDrawable(group.image)
        // GONE rather than INVISIBLE, so a group without an image leaves no empty gap in the row.
        binding.ivImage.visibility = if (group.image == null) View.GONE else View.VISIBLE
    }
}
