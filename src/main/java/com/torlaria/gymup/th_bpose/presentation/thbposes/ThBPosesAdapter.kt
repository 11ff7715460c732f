/*
 * Lists pose items in a RecyclerView and reports taps on a row, or on its info button, to
 * actionListener; when the listener is null, taps are ignored. Each row's root tag holds the item
 * last bound to it, written in onBindViewHolder and read by both click handlers. DiffUtilCallback
 * matches rows by pose id and redraws a row when any field of its item differs.
 */
package com.torlaria.gymup.th_bpose.presentation.thbposes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemThbposeBinding

class ThBPosesAdapter(
    val showInfoButton: Boolean
) : ListAdapter<ThBPoseItem, ThBPoseHolder>(DiffUtilCallback()) {

    var actionListener: ActionListener? = null


    interface ActionListener {
        fun onItemClick(thBPoseItem: ThBPoseItem)
        fun onItemInfoButtonClick(thBPoseItem: ThBPoseItem)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThBPoseHolder {
        val binding = ItemThbposeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Handlers are attached once per holder, not per bind, and read the item from the tag so
        // that recycled holders act on their current item.
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as ThBPoseItem)
        }
        binding.ibInfo.setOnSafeClickListener {
            actionListener?.onItemInfoButtonClick(binding.root.tag as ThBPoseItem)
        }
        return ThBPoseHolder(binding, showInfoButton)
    }

    override fun onBindViewHolder(holder: ThBPoseHolder, position: Int) {
        val item = getItem(position)
        holder.binding.root.tag = item
        holder.bindView(item)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThBPoseItem>() {
        override fun areItemsTheSame(oldItem: ThBPoseItem, newItem: ThBPoseItem): Boolean {
            // Items with the same pose id are the same row even if the date changed, so the row is
            // updated in place rather than removed and re-added.
            return oldItem.thBPose.id == newItem.thBPose.id
        }

        override fun areContentsTheSame(oldItem: ThBPoseItem, newItem: ThBPoseItem): Boolean {
            return oldItem == newItem
        }
    }
}
