/*
 * Shows ThBParamItems in a RecyclerView, treating items with the same parameter id as the same row
 * and comparing their contents by full equality. Click handlers are attached once per created view
 * and find their item through the root view's tag, which onBindViewHolder sets on every bind, so
 * clicks report the item currently shown. Clicks go to the optional actionListener and are dropped
 * while it is null.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparams

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemThbparamBinding

/**
 * @param showInfoButton If true - show button with icon "i ".
 */
class ThBParamsAdapter(
    val showInfoButton: Boolean
) : ListAdapter<ThBParamItem, ThBParamHolder>(DiffUtilCallback()) {
    var actionListener: ActionListener? = null

    interface ActionListener {
        fun onItemClick(thBParamItem: ThBParamItem)
        fun onItemInfoButtonClick(thBParamItem: ThBParamItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThBParamHolder {
        val binding = ItemThbparamBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnSafeClickListener {
            actionListener?.onItemClick(it.tag as ThBParamItem)
        }
        binding.ibInfo.setOnSafeClickListener {
            // The info button reads the tag from the row root, because the tag is set only there.
            actionListener?.onItemInfoButtonClick(binding.root.tag as ThBParamItem)
        }
        return ThBParamHolder(binding, showInfoButton)
    }

    override fun onBindViewHolder(holder: ThBParamHolder, position: Int) {
        val thBParamItem = getItem(position)
        holder.binding.root.tag = thBParamItem
        holder.bindView(thBParamItem)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThBParamItem>() {
        override fun areItemsTheSame(oldItem: ThBParamItem, newItem: ThBParamItem): Boolean {
            return oldItem.thBParam.id == newItem.thBParam.id
        }
        override fun areContentsTheSame(oldItem: ThBParamItem, newItem: ThBParamItem): Boolean {
            return oldItem == newItem
        }
    }
}
