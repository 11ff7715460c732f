/*
 * Shows template programs in a RecyclerView through ListAdapter, which diffs submitted lists by id
 * and then by equality. Click handlers are attached once per holder when it is created, and they
 * read the bound program from the root view's tag. onBindViewHolder sets that tag on every bind
 * and asks the repository each time whether the program is locked.
 */
package com.torlaria.gymup.program.presentation.th_programs

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemThprogramBinding
import com.torlaria.gymup.program.domain.entity.ThProgram
import com.torlaria.gymup.program.domain.repository.ProgramRepo

class ThProgramsAdapter(private val programRepo: ProgramRepo, val showInfoButton: Boolean) :
    ListAdapter<ThProgram, ThProgramHolder>(DiffUtilCallback()) {
    interface ActionListener {
        fun onItemClick(thProgram: ThProgram)
        fun onItemInfoButtonClick(thProgram: ThProgram)
    }

    var actionListener: ActionListener? = null

    /**
     * Both handlers look up the root tag at click time, so they follow whatever item the holder
     * was last bound to rather than the item it was created for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThProgramHolder =
        ItemThprogramBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .apply {
                root.setOnSafeClickListener { view ->
                    actionListener?.onItemClick(view.tag as ThProgram)
                }
                ibInfo.setOnSafeClickListener {
                    actionListener?.onItemInfoButtonClick(root.tag as ThProgram)
                }
            }.let {
                ThProgramHolder(it, showInfoButton)
            }

    override fun onBindViewHolder(holder: ThProgramHolder, position: Int) {
        val item = getItem(position)
        // Set before bindView so that clicks resolve to the current item, not the one from an
        // earlier bind.
        holder.binding.root.tag = item
        holder.bindView(item, programRepo.isLockedThProgram(item))
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThProgram>() {
        /**
         * A matching id marks the same row, so an edited program is treated as a change rather
         * than as a removal and an insertion; contents are compared with ThProgram's equals.
         */
        override fun areItemsTheSame(oldItem: ThProgram, newItem: ThProgram): Boolean =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ThProgram, newItem: ThProgram): Boolean =
            oldItem == newItem
    }
}
