/*
 * Shows ProgramItem rows in a ListAdapter that diffs successive lists. Click listeners are
 * attached once per created holder. They find their item through root.tag, which onBindViewHolder
 * sets on every bind, so a recycled row reports the item it currently shows. When actionListener
 * is null, clicks do nothing. chooseMode is fixed at construction and passed to every bind.
 */
package com.torlaria.gymup.program.presentation.programs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemProgramBinding
import com.torlaria.gymup.program.presentation.program.ProgramItem

class ProgramsAdapter(
    val chooseMode: Boolean
) : ListAdapter<ProgramItem, ProgramHolder>(DiffUtilCallback()) {
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(programItem: ProgramItem)
        fun onItemLongClick(programItem: ProgramItem)
        fun onItemInfoButtonClick(programItem: ProgramItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramHolder =
        ItemProgramBinding.inflate(LayoutInflater.from(parent.context), parent, false).apply {
            root.setOnSafeClickListener {
                actionListener?.onItemClick(it.tag as ProgramItem)
            }
            root.setOnLongClickListener {
                actionListener?.onItemLongClick(it.tag as ProgramItem)
                // Returning true consumes the long press, so no ordinary click fires after it.
                true
            }
            ibInfo.setOnSafeClickListener {
                // Reads root.tag because the clicked view here is the info button, which carries
                // no tag.
                actionListener?.onItemInfoButtonClick(root.tag as ProgramItem)
            }
        }.run {
            ProgramHolder(this)
        }

    override fun onBindViewHolder(holder: ProgramHolder, position: Int) {
        val item = getItem(position)
        // The tag must be set on each bind, before any click, because the listeners read it to
        // learn which item was tapped.
        holder.binding.root.tag = item
        holder.bindView(item, chooseMode)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ProgramItem>() {
        /**
         * Matching rows by program id lets an edited program animate as an in-place change rather
         * than a removal followed by an insertion.
         */
        override fun areItemsTheSame(oldItem: ProgramItem, newItem: ProgramItem) =
            oldItem.program.id == newItem.program.id

        /**
         * Called only for rows with the same program id. Any inequality under ProgramItem's equals
         * causes that row to be rebound.
         */
        override fun areContentsTheSame(oldItem: ProgramItem, newItem: ProgramItem) =
            oldItem == newItem
    }
}
