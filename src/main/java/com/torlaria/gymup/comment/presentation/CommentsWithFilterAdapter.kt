/*
 * Shows a filter row, comments and a no-items hint in one RecyclerView, choosing the view type
 * from each item's runtime class. Click handlers are attached once, when a holder is created. Each
 * handler reads its item from the root view's tag, which onBindViewHolder sets before every bind,
 * so a recycled view reports the item it shows now. The listener properties are read at click
 * time, so they can be set after attaching, and a null listener drops the click. DiffUtilCallback
 * matches comments by their text and treats the filter and hint rows as stable.
 */
package com.torlaria.gymup.comment.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.bphoto.domain.TitleDateItem
import com.torlaria.gymup.comment.domain.Comment
import com.torlaria.gymup.comment.domain.FilterItem
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.databinding.ItemCommentBinding
import com.torlaria.gymup.databinding.ItemCommentFilterBinding
import com.torlaria.gymup.databinding.PartialNoItemsHintBinding

class CommentsWithFilterAdapter :
    ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {

    /**
     * Nullable and read on each click, so it can be replaced at any time.
     */
    var filterListener: FilterActionListener? = null
    var commentListener: CommentActionListener? = null
    var hintListener: HintActionListener? = null


    // === Overridden fun
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType; every value other than the filter and comment types
        // falls through to the hint layout.
        return when (viewType) {
            ITEM_TYPE_FILTER -> {
                val binding = ItemCommentFilterBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ).apply {
                    cbFavoriteOnly.setOnClickListener {
                        // root.tag holds the FilterItem set in onBindViewHolder; the cast assumes
                        // the row was bound before it is clicked.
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
                val binding = ItemCommentBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ).apply {
                    this.root.setOnSafeClickListener {
                        // Here it is the root view itself, so it.tag is the bound Comment.
                        commentListener?.onCommentClicked(it.tag as Comment)
                    }
                    this.root.setOnLongClickListener {
                        commentListener?.onCommentLongClicked(it.tag as Comment)
                        // Returning true consumes the long press, so no ordinary click follows it.
                        true
                    }
                    this.ivFavoriteIndicator.setOnSafeClickListener {
                        // Uses root.tag because inside this handler it is the icon, whose tag is
                        // not set.
                        commentListener?.onFavoriteIconClicked(root.tag as Comment)
                    }
                }
                CommentHolder(binding)
            }

            else /*ITEM_TYPE_HINT*/ -> {
                val binding = PartialNoItemsHintBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ).apply {
                    this.root.setOnSafeClickListener {
                        hintListener?.onHintClicked()
                    }
                }
                HintHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Hint rows carry no data, so they match no branch and are left unbound. The tag is set
        // before bindView so the click handlers see the new item.
        when {
            item is FilterItem -> (holder as FilterHolder).let {
                it.binding.root.tag = item
                it.bindView(item)
            }
            item is Comment -> (holder as CommentHolder).let {
                it.binding.root.tag = item
                it.bindView(item)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Items of any other class map to -1.
        return when (getItem(position)) {
            is FilterItem -> ITEM_TYPE_FILTER
            is TitleDateItem -> ITEM_TYPE_TITLE_DATE
            is HintItem -> ITEM_TYPE_HINT
            is Comment -> ITEM_TYPE_COMMENT
            else -> -1
        }
    }


    /**
     * DiffUtil first pairs old and new rows with areItemsTheSame, then calls areContentsTheSame on
     * each pair to decide whether that row must rebind.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {

        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                // Comments with equal text are the same row. Toggling favourite on "Slow tempo"
                // keeps the pair matched, and the contents check then rebinds that row in place.
                oldItem is Comment && newItem is Comment -> oldItem.text == newItem.text
                (oldItem is FilterItem && newItem is FilterItem) ||
                        (oldItem is HintItem && newItem is HintItem) -> true
                else -> false
            }
        }


        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                // Items of different classes never pair, so switching from the hint to comments
                // becomes a removal plus insertions.
                oldItem is Comment && newItem is Comment -> oldItem == newItem
                oldItem is FilterItem && newItem is FilterItem -> oldItem == newItem
                // A hint has nothing to redraw, so a paired hint never rebinds.
                oldItem is HintItem && newItem is HintItem -> true
                else -> false
            }
        }
    }

    interface FilterActionListener {
        fun onFavoriteOnlyClicked(filterItem: FilterItem)
        fun onThExerciseOnlyClicked(filterItem: FilterItem)
        fun onSortByUsingClicked(filterItem: FilterItem)
        fun onSortByAlphabetClicked(filterItem: FilterItem)
    }

    interface CommentActionListener {
        fun onCommentClicked(comment: Comment)
        fun onCommentLongClicked(comment: Comment)
        fun onFavoriteIconClicked(comment: Comment)
    }

    interface HintActionListener {
        fun onHintClicked()
    }

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_COMMENT = 3
    }
}
