/*
 * Shows handbook body parameters in a RecyclerView list and reports row clicks to an optional
 * listener. Binding stores each item in the row's root tag, and the click handler set up at
 * creation reads it back. A recycled row therefore always reports the item it currently shows.
 */
package com.torlaria.gymup.main.presentation.handbooks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.app_wear.utils.toHumanDateOrToday
import com.torlaria.gymup.common.presentation.base.adapter.MyRecyclerBindableAdapter
import com.torlaria.gymup.databinding.ItemThBparamBinding
import com.torlaria.gymup.th_bparam.domain.ThBParam

class ThBParamsAdapter : MyRecyclerBindableAdapter<ThBParam, ThBParamsAdapter.ThBParamHolder>() {

    var actionListener: ActionListener? = null

    override fun onBindViewHolder(holder: ThBParamHolder, position: Int) {
        val ctx = holder.binding.root.context
        val item = getItem(position)
        holder.binding.apply {
            root.tag = item
            // user-added params are marked with an asterisk
            tvName.text = if (item.isAddedByUser) "* ${item.name}" else item.name
            val lastUsageTime = item.lastUsageTime
            // Visibility is reset before the check because a recycled row may still show a date
            // from a previous item. A null or non-positive time leaves it hidden.
            tvLastUsageTime.visibility = View.GONE
            if (lastUsageTime != null && lastUsageTime > 0L) {
                tvLastUsageTime.visibility = View.VISIBLE
                tvLastUsageTime.text = lastUsageTime.toHumanDateOrToday(ctx!!)
            }
            ibInfo.visibility = View.GONE
        }
    }

    interface ActionListener {
        fun onItemClick(thBParam: ThBParam)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ThBParamHolder {
        val binding = ItemThBparamBinding.inflate(LayoutInflater.from(viewGroup.context))
        binding.apply {
            // The listener is read at click time, so assigning actionListener later still takes
            // effect. With no listener, clicks do nothing.
            root.setOnSafeClickListener { view ->
                actionListener?.onItemClick(view.tag as ThBParam)
            }
        }
        return ThBParamHolder(binding)
    }

    class ThBParamHolder(val binding: ItemThBparamBinding) : RecyclerView.ViewHolder(binding.root)
}
