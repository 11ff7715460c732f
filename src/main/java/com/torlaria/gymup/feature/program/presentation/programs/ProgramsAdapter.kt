/*
 * Shows ProgramItem rows through a ListAdapter that computes list updates with DiffUtil, and
 * passes taps on to an optional ActionListener. onCreateViewHolder attaches the click listeners
 * once per holder. They read the current item from the row's tag, which onBindViewHolder sets on
 * every bind, so a recycled holder reports the item it now shows rather than the one it was
 * created for.
 */
package com.torlaria.gymup.feature.program.presentation.programs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemProgramBinding
import com.torlaria.gymup.feature.program.presentation.program.main.ProgramItem

/**
 * chooseMode is passed to every holder as its select mode, which decides whether the info button
 * shows.
 */
class ProgramsAdapter(
    val chooseMode: Boolean
) : ListAdapter<ProgramItem, ProgramHolder>(DiffUtilCallback()) {

    /**
     * While this is null, taps are ignored.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProgramHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemProgramBinding.inflate(inflater, parent, false).apply {
            root.setOnSafeClickListener {
                actionListener?.onItemClick(it.tag as ProgramItem)
            }
            // Returning true consumes the long press, so it does not also fire the click listener.
            root.setOnLongClickListener {
                actionListener?.onItemLongClick(it.tag as ProgramItem)
                true
            }
            // The info button reads the root's tag because only the root carries the item.
            ibInfo.setOnSafeClickListener {
                actionListener?.onItemInfoButtonClick(root.tag as ProgramItem)
            }
        }
        return ProgramHolder(binding)
    }

    override fun onBindViewHolder(holder: ProgramHolder, position: Int) {
        val programItem = getItem(position)
        // The tag must be set here, before any tap, because every listener casts it to
        // ProgramItem.
        holder.binding.root.tag = programItem
        holder.bindView(programItem, chooseMode)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ProgramItem>() {
        /**
         * Rows count as the same when their program ids match, so an edited program updates in
         * place instead of being removed and re-added.
         */
        override fun areItemsTheSame(
            oldItem: ProgramItem,
            newItem: ProgramItem
        ): Boolean = oldItem.program.id == newItem.program.id

        /**
         * Full data-class equality includes the selected flag, so toggling selection alone makes
         * DiffUtil rebind that row.
         */
        override fun areContentsTheSame(
            oldItem: ProgramItem,
            newItem: ProgramItem
        ): Boolean = oldItem == newItem
    }

    interface ActionListener {
        fun onItemClick(programItem: ProgramItem)

        fun onItemLongClick(programItem: ProgramItem)

        fun onItemInfoButtonClick(programItem: ProgramItem)
    }
}
