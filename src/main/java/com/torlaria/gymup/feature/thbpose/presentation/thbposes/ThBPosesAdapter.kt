/*
 * Shows pose items in a RecyclerView and reports row taps and info-button taps to an optional
 * listener. Each bind stores the item in the row's root tag. The click handlers are created once
 * per holder and read that tag at tap time, so they get the row's current item after recycling.
 */
package com.torlaria.gymup.feature.thbpose.presentation.thbposes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemThbposeBinding

class ThBPosesAdapter(val showInfoButton: Boolean) :
    ListAdapter<ThBPoseItem, ThBPoseHolder>(DiffUtilCallback()) {

    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThBPoseHolder {
        val binding = ItemThbposeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Click listeners are attached once here, not on every bind; while actionListener is null,
        // taps do nothing.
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

    interface ActionListener {
        fun onItemClick(thBPoseItem: ThBPoseItem)
        fun onItemInfoButtonClick(thBPoseItem: ThBPoseItem)
    }

    //
    // INTERNAL
    //
    private class DiffUtilCallback : DiffUtil.ItemCallback<ThBPoseItem>() {
        /**
         * Rows match by pose id, and a row is redrawn only when the whole item, its pose and its
         * date, is unequal.
         */
        override fun areItemsTheSame(oldItem: ThBPoseItem, newItem: ThBPoseItem): Boolean =
            oldItem.thBPose.id == newItem.thBPose.id

        override fun areContentsTheSame(oldItem: ThBPoseItem, newItem: ThBPoseItem): Boolean =
            oldItem == newItem
    }
}
