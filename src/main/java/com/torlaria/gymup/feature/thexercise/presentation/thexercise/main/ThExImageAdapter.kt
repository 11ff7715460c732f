/*
 * Shows a list of ThExImage items in a RecyclerView and diffs updates first by id and then by full
 * equality. Click listeners are attached once for each created holder. They read the bound image
 * from the root view's tag, which onBindViewHolder sets on every bind, and pass it to whatever
 * ActionListener is set at the moment of the tap.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercise.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemTheximageBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExImage

class ThExImageAdapter(private val showMoreButton: Boolean) :
    ListAdapter<ThExImage, ThExImageHolder>(DiffUtilCallback()) {

    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThExImageHolder {
        val binding = ItemTheximageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The tag is read at tap time rather than captured here, because a recycled holder is
        // later rebound to other items; this relies on onBindViewHolder having set the tag first.
        binding.ivPhoto.setOnSafeClickListener {
            actionListener?.onImageClicked(binding.root.tag as ThExImage)
        }
        binding.ivMore.setOnSafeClickListener {
            actionListener?.onMoreButtonClicked(it, binding.root.tag as ThExImage)
        }
        return ThExImageHolder(binding, showMoreButton)
    }

    override fun onBindViewHolder(holder: ThExImageHolder, position: Int) {
        val thExImage = getItem(position)
        // The tag is set before bindView so that the click listeners from onCreateViewHolder
        // always see the item currently shown.
        holder.binding.root.tag = thExImage
        holder.bindView(thExImage)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThExImage>() {
        override fun areItemsTheSame(oldItem: ThExImage, newItem: ThExImage): Boolean {
            // A matching id means the same item, so a change in any other field counts as a
            // content change and the row is rebound in place.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ThExImage, newItem: ThExImage): Boolean {
            return oldItem == newItem
        }
    }

    interface ActionListener {
        fun onImageClicked(thExImage: ThExImage)
        fun onMoreButtonClicked(view: View, thExImage: ThExImage)
    }
}
