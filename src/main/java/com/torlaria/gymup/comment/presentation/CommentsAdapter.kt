/*
 * Shows a mixed list of filter rows, comments and hint rows in a RecyclerView. It picks a layout
 * and holder for each item type and forwards every holder's callbacks to a single ActionListener.
 * setItemsNoNotify replaces the list without notifying, so the caller must dispatch updates
 * itself, for example from a DiffUtil result. Selection is kept in each Comment's own selected
 * flag. toggleSelection, clearSelections and the getters read and change that flag in the current
 * list and notify only the affected rows.
 */
package com.torlaria.gymup.comment.presentation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem
import com.torlaria.gymup.feature.comment.domain.Comment
import com.torlaria.gymup.feature.comment.domain.CommentRepo
import com.torlaria.gymup.feature.comment.domain.FilterItem

/**
 * The repository is handed to every CommentHolder this adapter creates.
 */
class CommentsAdapter(
    private val commentRepo: CommentRepo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * This list holds FilterItem, Comment, TitleDateItem or HintItem objects. Assigning it
     * directly, like setItemsNoNotify, triggers no notification.
     */
    var items: List<Any> = mutableListOf()
    /**
     * The holders' listeners read this field when an event fires, not when the holder is created.
     * It can therefore be set or replaced after rows exist, and while it is null every event is
     * dropped.
     */
    var actionListener: ActionListener? = null


    override fun onCreateViewHolder(viewGroup: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        val ctx: Context? = viewGroup.context
        val layoutInflater = LayoutInflater.from(viewGroup.context)

        lateinit var holder: RecyclerView.ViewHolder
        // viewType comes from getItemViewType. Any value other than FILTER or COMMENT, including
        // TITLE_DATE and -1, gets the hint layout and a HintHolder.
        when (viewType) {
            ITEM_TYPE_FILTER -> {
                val v: View =
                    layoutInflater.inflate(R.layout.item_comment_filter, viewGroup, false)
                val listener = object : FilterHolder.ActionListener {
                    override fun onFilterChanged(filterItem: FilterItem) {
                        actionListener?.onFilterChanged(filterItem)
                    }
                }
                holder = FilterHolder(v, listener)
            }
            ITEM_TYPE_COMMENT -> {
                val v: View = layoutInflater.inflate(R.layout.item_comment, viewGroup, false)
                val listener = object : CommentHolder.ActionListener {
                    override fun onItemClick(itemPos: Int) {
                        actionListener?.onCommentClick(itemPos)
                    }
                    override fun onItemLongClick(itemPos: Int) {
                        actionListener?.onCommentLongClick(itemPos)
                    }
                }
                // Only comment holders receive the context and the repository.
                holder = CommentHolder(ctx!!, v, commentRepo, listener)
            }
            else -> {
                val v: View =
                    layoutInflater.inflate(R.layout.partial_screen_hint2, viewGroup, false)
                val listener = object: HintHolder.HintListener {
                    override fun onHintClicked() {
                        actionListener?.onHintClicked()
                    }
                }
                holder = HintHolder(v, listener)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only filter and comment rows are bound here. Each cast relies on getItemViewType having
        // produced the matching holder for the same position.
        when (val item = items[position]) {
            is FilterItem -> {
                (holder as FilterHolder).bindView(item)
            }
            is Comment -> {
                (holder as CommentHolder).bindView(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        when (items[position]) {
            is FilterItem -> return ITEM_TYPE_FILTER
            is TitleDateItem -> return ITEM_TYPE_TITLE_DATE
            is HintItem -> return ITEM_TYPE_HINT
            is Comment -> return ITEM_TYPE_COMMENT
        }
        // -1 covers items matching none of the four types, and onCreateViewHolder sends it to its
        // hint branch.
        return -1
    }

    // set items without calling notifyDataSetChanged()
    fun setItemsNoNotify(itemList: List<Any>) {
        // The list is kept by reference, so later changes to a mutable list passed in reach the
        // adapter without any notification.
        this.items = itemList
    }

    /**
     * Удаляет выбор со всех элементов
     */
    fun clearSelections() {
        // The selected list is built before the loop, so clearing flags while iterating does not
        // change which items are visited.
        getSelectedItems().forEach {
            it.selected = false
            notifyItemChanged(items.indexOf(it))
        }
    }

    fun toggleSelection(pos: Int) {
        val item = items[pos]
        // Positions holding a filter or hint row are ignored without any notification.
        if (item !is Comment) return

        item.selected = !item.selected
        notifyItemChanged(pos)
    }

    fun getSelectedItems(): List<Comment> {
        return items.filterIsInstance<Comment>().filter { it.selected }
    }

    fun getSelectedItemCount(): Int {
        // This gives the same count as getSelectedItems().size without building the intermediate
        // lists.
        return items.count { it is Comment && it.selected }
    }


    /**
     * The positions passed to onCommentClick and onCommentLongClick are the ones CommentHolder
     * reports, and callers can pass them straight to toggleSelection.
     */
    interface ActionListener {
        fun onFilterChanged(filterItem: FilterItem)
        fun onCommentClick(position: Int)
        fun onCommentLongClick(position: Int)
        fun onHintClicked()
    }

    companion object {
        /**
         * These are the view-type ids returned by getItemViewType. They must stay distinct from
         * each other and from -1.
         */
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_COMMENT = 3
    }
}
