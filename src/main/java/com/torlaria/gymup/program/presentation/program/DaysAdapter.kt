/*
 * Shows the days of a program as a list whose row clicks, long clicks, info button and drag handle
 * are forwarded to an optional ActionListener. Listeners are attached once per holder in
 * onCreateViewHolder and find their item through the root view's tag, which onBindViewHolder sets
 * on every bind. Row identity for list diffs is the day id. Drag moves are only reported and
 * animated here; the list itself is not reordered by this class.
 */
package com.torlaria.gymup.program.presentation.program

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.presentation.base.touch_helper.ItemTouchHelperAdapter
import com.torlaria.gymup.databinding.ItemDayBinding

class DaysAdapter : ListAdapter<DayItem, DayHolder>(DiffUtilCallback()), ItemTouchHelperAdapter {

  /**
   * Read only in onBindViewHolder, so changing it affects only the rows bound after the change.
   */
  var chooseMode = false
  var actionListener: ActionListener? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
    val inflater = LayoutInflater.from(parent.context)
    val binding = ItemDayBinding.inflate(inflater, parent, false)
    val dayHolder = DayHolder(binding)

    // The tag is read at click time, not captured, so a reused holder reports the day it currently
    // shows.
    binding.root.setOnSafeClickListener {
      actionListener?.onItemClick(it.tag as DayItem)
    }
    binding.root.setOnLongClickListener {
      actionListener?.onItemLongClick(it.tag as DayItem)
      true
    }
    // Dragging starts on the first touch of the handle; returning true consumes that touch, and
    // later events return false.
    binding.ivDrag.setOnTouchListener(View.OnTouchListener { _, event ->
      if (event.action == MotionEvent.ACTION_DOWN) {
        actionListener?.onItemDrag(dayHolder)
        return@OnTouchListener true
      }
      return@OnTouchListener false
    })
    binding.ibInfo.setOnSafeClickListener {
      // Reads the tag from the root view because only the root carries the DayItem.
      actionListener?.onItemInfoButtonClick(binding.root.tag as DayItem)
    }

    return dayHolder
  }

  override fun onBindViewHolder(holder: DayHolder, position: Int) {
    // The tag has to be set on every bind, because the click listeners read the current item from
    // it.
    holder.binding.root.tag = getItem(position)
    holder.bindView(getItem(position), chooseMode)
  }

  override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
    // Skips NO_POSITION (-1) and targets past the end: with 3 items, a move to position 3 is
    // neither reported nor animated, though true is still returned.
    if (toPosition != RecyclerView.NO_POSITION && toPosition < currentList.size) {
      actionListener?.onItemMoved(fromPosition, toPosition)
      notifyItemMoved(fromPosition, toPosition)
    }
    return true
  }

  override fun onItemDismiss(position: Int) {

  }

  interface ActionListener {
    fun onItemClick(dayItem: DayItem)

    fun onItemLongClick(dayItem: DayItem)

    fun onItemInfoButtonClick(dayItem: DayItem)

    fun onItemDrag(viewHolder: DayHolder)

    fun onItemMoved(fromPosition: Int, toPosition: Int)
  }

  private class DiffUtilCallback : DiffUtil.ItemCallback<DayItem>() {
    override fun areItemsTheSame(oldItem: DayItem, newItem: DayItem): Boolean {
      // Matching by id lets a changed day be redrawn in place instead of being removed and
      // inserted.
      return oldItem.day.id == newItem.day.id
    }

    override fun areContentsTheSame(oldItem: DayItem, newItem: DayItem): Boolean {
      // DayItem is a data class, so this compares both day and selected; toggling selected alone
      // counts as a content change and redraws the row.
      return oldItem == newItem
    }
  }
}
