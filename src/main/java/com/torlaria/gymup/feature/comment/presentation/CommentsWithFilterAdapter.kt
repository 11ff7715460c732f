/*
 * Shows a mixed list of filter header, hint and comment items in a RecyclerView and reports taps
 * through three optional listeners. getItemViewType picks a view type from each item's class,
 * onCreateViewHolder inflates the matching layout and wires its click handlers once, and
 * onBindViewHolder stores the current item in the row's root tag before binding. The click
 * handlers read that tag back at tap time, so they report the item currently bound to the recycled
 * row. List updates are diffed by DiffUtilCallback, which matches comments by text and treats any
 * two filter items, or any two hint items, as the same item.
 */
package com.torlaria.gymup.feature.comment.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.databinding.PartialNoItemsHintBinding
import com.torlaria.gymup.appcore.ui.base.list.HintHolder
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemCommentBinding
import com.torlaria.gymup.databinding.ItemCommentFilterBinding
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.FilterItem

/**
 * Adapter for showing comments.
 * User can filter comments.
 */
class CommentsWithFilterAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {

    companion object {
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_COMMENT = 3
    }

    /**
     * Listeners are read at click time, not when holders are created, so they can be set or
     * replaced later; a null listener makes the tap do nothing.
     */
    var filterListener: FilterActionListener? = null
    var commentListener: CommentActionListener? = null
    var hintListener: HintActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_FILTER -> {
                val binding = ItemCommentFilterBinding.inflate(inflater, parent, false).apply {
                    cbFavoriteOnly.setOnClickListener {
                        // The tag is set in onBindViewHolder, so these casts assume the row has
                        // been bound before it is clicked.
                        filterListener?.onFavoriteOnlyClicked(root.tag as FilterItem)
                    }
                    cbThExerciseOnly.setOnClickListener {
                        filterListener?.onThExerciseOnlyClicked(root.tag as FilterItem)
                    }
                    rbByAlphabet.setOnClickListener {
                        filterListener?.onSortByAlphabetClicked(root.tag as FilterItem)
                    }
                    rbByUsing.setOnClickListener {
                        filterListener?.onSortByUsingClicked(root.tag as FilterItem)
                    }
                }
                FilterHolder(binding)
            }
            ITEM_TYPE_COMMENT -> {
                val binding = ItemCommentBinding.inflate(inflater, parent, false).apply {
                    // The view passed here is root, so v.tag is the same Comment that root.tag
                    // gives the star handler below.
                    root.setOnSafeClickListener { v ->
                        commentListener?.onCommentClicked(v.tag as Comment)
                    }
                    root.setOnLongClickListener { v ->
                        commentListener?.onCommentLongClicked(v.tag as Comment)
                        // Returning true consumes the long click, so the same press does not also
                        // fire the normal click handler.
                        true
                    }
                    // The star is a child view with no tag of its own, so it reads the Comment
                    // from root.
                    ivFavoriteIndicator.setOnSafeClickListener {
                        commentListener?.onFavoriteIconClicked(root.tag as Comment)
                    }
                }
                CommentHolder(binding)
            }
            else -> HintHolder(PartialNoItemsHintBinding.inflate(inflater, parent, false).apply {
                root.setOnSafeClickListener {
                    hintListener?.onHintClicked()
                }
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only filter and comment rows are bound; a hint row keeps its inflated layout. The casts
        // rely on getItemViewType having created a holder of the matching class for this position.
        val item = getItem(position)
        if (item is FilterItem) {
            (holder as FilterHolder).binding.root.tag = item
            holder.bindView(item)
        } else if (item is Comment) {
            (holder as CommentHolder).binding.root.tag = item
            holder.bindView(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is FilterItem -> ITEM_TYPE_FILTER
            is TitleDateItem -> ITEM_TYPE_TITLE_DATE
            is HintItem -> ITEM_TYPE_HINT
            is Comment -> ITEM_TYPE_COMMENT
            else -> -1
        }
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {

        /**
         * Comments count as the same entry when their text matches, so two comments with equal
         * text are treated as one row being updated; items of different classes never match.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is Comment && newItem is Comment) {
                oldItem.text == newItem.text
            } else if (oldItem is FilterItem && newItem is FilterItem) {
                // Any two filter items match, so a new filter state updates the existing header
                // row instead of removing and reinserting it.
                true
            } else if (oldItem is HintItem && newItem is HintItem) {
                true
            } else false
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is Comment && newItem is Comment) {
                // Relies on Comment's equals; the row is rebound whenever it returns false.
                oldItem == newItem
            } else if (oldItem is FilterItem && newItem is FilterItem) {
                oldItem == newItem
            } else if (oldItem is HintItem && newItem is HintItem) {
                // Hint items are never reported as changed, which fits onBindViewHolder doing
                // nothing for them.
                true
            } else false
        }
    }

    /**
     * Each callback receives the FilterItem taken from the header's root tag, that is, the filter
     * state currently shown.
     */
    interface FilterActionListener {
        fun onFavoriteOnlyClicked(filterItem: FilterItem)
        fun onThExerciseOnlyClicked(filterItem: FilterItem)
        fun onSortByAlphabetClicked(filterItem: FilterItem)
        fun onSortByUsingClicked(filterItem: FilterItem)
    }

    interface CommentActionListener {
        fun onCommentClicked(comment: Comment)
        fun onCommentLongClicked(comment: Comment)
        fun onFavoriteIconClicked(comment: Comment)
    }

    interface HintActionListener {
        fun onHintClicked()
    }
}
