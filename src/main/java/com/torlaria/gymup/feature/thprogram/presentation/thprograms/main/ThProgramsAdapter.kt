/*
 * Shows programs in a RecyclerView list, updated through ListAdapter's diffing with
 * DiffUtilCallback. onCreateViewHolder attaches click handlers once per holder. They read the
 * ThProgram from the root view's tag, which onBindViewHolder sets before each bind, so a recycled
 * row reports the program it currently shows. The lock state is asked of thProgramRepo on every
 * bind.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprograms.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemThprogramBinding
import com.torlaria.gymup.feature.thprogram.domain.entity.ThProgram
import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo

class ThProgramsAdapter(
    private val thProgramRepo: ThProgramRepo,
    val showInfoButton: Boolean
): ListAdapter<ThProgram, ThProgramHolder>(DiffUtilCallback()) {

    /**
     * While null, row and info-button clicks are ignored.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThProgramHolder {
        val binding = ItemThprogramBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as ThProgram)
        }

        binding.ibInfo.setOnSafeClickListener {
            // Reads the tag from the root rather than the button, because only the root is tagged
            // in onBindViewHolder.
            actionListener?.onItemInfoButtonClick(binding.root.tag as ThProgram)
        }

        return ThProgramHolder(binding, showInfoButton)
    }

    override fun onBindViewHolder(holder: ThProgramHolder, position: Int) {
        val thProgram = getItem(position)
        holder.binding.root.tag = thProgram
        holder.bindView(thProgram, thProgramRepo.isLockedThProgram(thProgram));
    }

    interface ActionListener {
        fun onItemClick(thProgram: ThProgram)
        fun onItemInfoButtonClick(thProgram: ThProgram)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThProgram>() {
        /**
         * Items are matched by id. The contents check then decides whether a matched row is
         * rebound.
         */
        override fun areItemsTheSame(oldItem: ThProgram, newItem: ThProgram): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ThProgram, newItem: ThProgram): Boolean {
            // Relies on ThProgram's equals; any difference it detects causes the row to be
            // rebound.
            return oldItem == newItem
        }
    }
}
