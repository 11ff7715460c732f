/*
 * Shows a list of exercise images in a RecyclerView, matching rows across updates by id and
 * redrawing a row when its image is no longer equal. Click handlers are attached once per inflated
 * row in onCreateViewHolder. They read the image from the root view's tag, which onBindViewHolder
 * sets before ThExImageHolder draws the row, so a click reports the item last bound to that row.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercise

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemTheximageBinding
import com.torlaria.gymup.th_exercise.domain.ThExImage

class ThExImageAdapter(
    private var showMoreButton: Boolean,
) : ListAdapter<ThExImage, ThExImageHolder>(DiffUtilCallback()) {

    /**
     * When this is null, clicks on a photo or its more button are ignored.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThExImageHolder {
        val binding = ItemTheximageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The listener is looked up at click time, so one assigned after the rows are created
        // still receives clicks.
        binding.ivPhoto.setOnSafeClickListener {
            actionListener?.onImageClicked(binding.root.tag as ThExImage)
        }
        binding.ivMore.setOnSafeClickListener {
            actionListener?.onMoreButtonClicked(it, binding.root.tag as ThExImage)
        }
        // The flag is read when the holder is created, so each holder keeps the value it had at
        // that moment.
        return ThExImageHolder(binding, showMoreButton)
    }

    override fun onBindViewHolder(holder: ThExImageHolder, position: Int) {
        val thExerciseImage = getItem(position)
        // The click lambdas set up in onCreateViewHolder depend on this tag to find the bound
        // image.
        holder.binding.root.tag = thExerciseImage
        holder.bindView(thExerciseImage)
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<ThExImage>() {
        /**
         * An equal id means the same row, so DiffUtil treats a changed image as an update rather
         * than a removal followed by an insertion.
         */
        override fun areItemsTheSame(oldItem: ThExImage, newItem: ThExImage): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ThExImage, newItem: ThExImage): Boolean = oldItem == newItem
    }


    interface ActionListener {
        fun onImageClicked(thExImage: ThExImage)
        fun onMoreButtonClicked(view: View, thExImage: ThExImage)
    }
}
