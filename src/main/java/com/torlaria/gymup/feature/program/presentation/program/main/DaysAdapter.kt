/*
 * Shows DayItem rows and reports clicks, long clicks, info-button clicks, drag starts and moves to
 * one optional ActionListener. Listeners are attached once per holder and look up their item
 * through the root view's tag, which onBindViewHolder resets on every bind, so an event reaches
 * the item currently shown.
 */
package com.torlaria.gymup.feature.program.presentation.program.main

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemDayBinding

class DaysAdapter :
    ListAdapter<DayItem, DayHolder>(DiffUtilCallback()),
    ItemTouchHelperAdapter {

    interface ActionListener {
        fun onItemClick(dayItem: DayItem)
        fun onItemLongClick(dayItem: DayItem)
        /** вызывается при нажатии на ImageView при перетаскивании  */
        fun onItemDrag(viewHolder: DayHolder)
        fun onItemMoved(fromPosition: Int, toPosition: Int) // вызывается при перемещении
        fun onItemInfoButtonClick(dayItem: DayItem)
    }
    /**
     * While this is null, each ?. call skips the event.
     */
    var actionListener: ActionListener? = null
    /**
     * Read only in onBindViewHolder, so changing it does not refresh rows already on screen.
     */
    var chooseMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val inflater = LayoutInflater.from(parent.context)

        val holder = DayHolder(
            ItemDayBinding.inflate(
                inflater,
                parent,
                false
            )
        )

        //click listener
        holder.binding.root.setOnSafeClickListener { view ->
            val dayItem = view.tag as DayItem
            actionListener?.onItemClick(dayItem)
        }

        //long click listener
        holder.binding.root.setOnLongClickListener { view ->
            val dayItem = view.tag as DayItem
            actionListener?.onItemLongClick(dayItem)
            // Returning true consumes the long press, so no plain click follows it.
            true
        }

        // при нажатии на ImageView
        holder.binding.ivDrag.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(holder)
                // Only ACTION_DOWN starts a drag and is consumed; later events of the same gesture
                // return false.
                return@setOnTouchListener true
            }
            false
        }

        holder.binding.ibInfo.setOnSafeClickListener {
            val dayItem = holder.binding.root.tag as DayItem
            actionListener?.onItemInfoButtonClick(dayItem)
        }

        return holder
    }

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        // присвоить тэг, который можно потом использовать в клик листенере
        holder.binding.root.tag = getItem(position)

        holder.bindView(getItem(position), chooseMode)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // With 4 items, toPosition 4 or NO_POSITION (-1) is ignored but still reported as handled.
        if (toPosition == RecyclerView.NO_POSITION || toPosition >= currentList.size) return true

        actionListener?.onItemMoved(fromPosition, toPosition)
        // currentList itself is not reordered here; only the displayed rows shift, and onItemMoved
        // receives the positions.
        notifyItemMoved(fromPosition, toPosition)
        return true // вернуть, что перстяскивание произошло
    }

    override fun onItemDismiss(position: Int) {}

    private class DiffUtilCallback : DiffUtil.ItemCallback<DayItem>() {
        override fun areItemsTheSame(oldItem: DayItem, newItem: DayItem): Boolean {
            // Rows count as the same item when their day ids match; areContentsTheSame then
            // compares whole DayItem values, so a change to selected alone rebinds the row.
            return oldItem.day.id == newItem.day.id
        }

        override fun areContentsTheSame(oldItem: DayItem, newItem: DayItem): Boolean {
            return oldItem == newItem
        }
    }
}
