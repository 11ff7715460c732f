/*
 * Fills one program row with the title, the description with newlines turned into spaces, and the
 * tags. It also shows the lock icon when locked and the info button when showInfoButton is set.
 * The description must be non-null, or the !! throws.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.databinding.ItemThprogramBinding
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.entity.getTags

class ThProgramHolder(
    val binding: ItemThprogramBinding,
    val showInfoButton: Boolean
) :
    RecyclerView.ViewHolder(binding.root) {
    fun bindView(thProgram: ThProgram, locked: Boolean) {
        binding.tvTitle.text = thProgram.nameStr
        binding.tvComment.text = thProgram.descriptionStr!!.replace("\n", " ")
        binding.tvTags.text = thProgram.getTags()
        binding.ivLock.visibility = if (locked) View.VISIBLE else View.GONE
        binding.ibInfo.visibility = if (showInfoButton) View.VISIBLE else View.GONE
    }

}
