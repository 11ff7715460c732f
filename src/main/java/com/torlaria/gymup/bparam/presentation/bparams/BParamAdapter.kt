/*
 * Shows a mixed list in a RecyclerView: a filter row, hints, date titles, parameter titles and
 * BParam rows. getItemViewType maps each item's runtime class to a type constant,
 * onCreateViewHolder builds the matching holder and routes its callbacks to actionListener, and
 * onBindViewHolder binds the item to that holder. Selection state lives in each BParam's own
 * isSelected flag. toggleSelection refreshes one row, but clearSelections and setItemsNoNotify
 * change data without notifying, so the caller must refresh the view afterwards.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.common.domain.ThemeRepo
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo

class BParamAdapter(
    private val themeRepo: ThemeRepo,
    private val thBParamRepo: ThBParamRepo
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks that row holders forward to the screen; the date-title callbacks pass the title's
     * dateTimeMs, and the comment callback also passes its current comment.
     */
    interface ActionListener {
        fun onHintClicked()
        fun onFilterChanged(bParamsFilter: BParamsFilter)
        fun onAddBParamToDateClicked(timeMs: Long)
        fun onShowGraphsToDateClicked(timeMs: Long)
        fun onAddCommentToDateClicked(comment: String, timeMs: Long)
        fun onAddByThBParamClicked(thBParam: ThBParam)

        fun onBParamClicked(bParam: BParam)
        fun onBParamLongClicked(bParam: BParam)
    }

    // допустимые типы элементов (отображаются по-разному)
    companion object {
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_TITLE_BPARAM = 3
        const val ITEM_TYPE_BPARAM = 4
    }

    /**
     * Nullable; while it is unset, every row click is dropped by the ?. calls.
     */
    var actionListener: ActionListener? = null
    /**
     * Holds BParamsFilter, HintItem, TitleDateItem, TitleBParamItem and BParam entries; an item of
     * any other class gets view type -1 and is shown as a hint row.
     */
    var items: List<Any> = ArrayList()

    /**
     * Recomputed on every read by keeping the BParam entries whose isSelected is true; the return
     * inside apply leaves the getter directly.
     */
    val selectedItems: List<BParam>
        get() {
            items.filterIsInstance<BParam>().apply {
                return this.filter { it.isSelected }
            }
        }

    /**
     * Gives the same number as selectedItems.size without building the two intermediate lists.
     */
    fun getSelectedItemCount(): Int {
        var count = 0
        items.forEach { if (it is BParam && it.isSelected) count++ }
        return count
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Any unrecognised class maps to -1, which falls into the else branch of onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is BParamsFilter -> ITEM_TYPE_FILTER
        is TitleDateItem -> ITEM_TYPE_TITLE_DATE
        is TitleBParamItem -> ITEM_TYPE_TITLE_BPARAM
        is BParam -> ITEM_TYPE_BPARAM
        is HintItem -> ITEM_TYPE_HINT
        else -> -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts depend on onCreateViewHolder pairing each item class with its holder; hint
        // rows and unknown items bind nothing.
        when (val item = items[position]) {
            is BParamsFilter -> (holder as FilterHolder).bindView(item)
            is TitleDateItem -> (holder as TitleDateHolder).bindView(item)
            is TitleBParamItem -> (holder as TitleBParamHolder).bindView(item)
            is BParam -> (holder as BParamHolder).bindView(item)
            // for ITEM_TYPE_HINT nothing
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        val inflater = LayoutInflater.from(context) // for inflating views

        // Every branch returns; else covers both ITEM_TYPE_HINT and -1.
        when (viewType) {
            ITEM_TYPE_FILTER -> {
                val view = inflater.inflate(
                    R.layout.item_body_filter,
                    viewGroup, false
                )

                return FilterHolder(
                    context,
                    context.resources,
                    view,
                    object : FilterHolder.FilterListener {
                        override fun onFilterChanged(bParamsFilter: BParamsFilter) {
                            actionListener?.onFilterChanged(bParamsFilter)
                        }
                    })
            }
            ITEM_TYPE_TITLE_DATE -> {
                return TitleDateHolder(inflater.inflate(R.layout.item_title2, viewGroup, false),
                    object : TitleDateHolder.TitleDateListener {
                        override fun onAddClicked(titleDateItem: TitleDateItem) {
                            actionListener?.onAddBParamToDateClicked(titleDateItem.dateTimeMs)
                        }

                        override fun onGraphsClicked(titleDateItem: TitleDateItem) {
                            actionListener?.onShowGraphsToDateClicked(titleDateItem.dateTimeMs)
                        }

                        override fun onCommentClicked(titleDateItem: TitleDateItem) {
                            actionListener?.onAddCommentToDateClicked(
                                titleDateItem.comment,
                                titleDateItem.dateTimeMs
                            )
                        }
                    })
            }
            ITEM_TYPE_TITLE_BPARAM -> {
                return TitleBParamHolder(inflater.inflate(R.layout.item_title1, viewGroup, false),
                    object : TitleBParamHolder.TitleBParamListener {
                        override fun onAddClicked(titleBParamItem: TitleBParamItem) {
                            actionListener?.onAddByThBParamClicked(titleBParamItem.thBParam)
                        }
                    })
            }
            ITEM_TYPE_BPARAM -> {
                return BParamHolder(
                    inflater.inflate(R.layout.item_bparam, viewGroup, false),
                    themeRepo,
                    thBParamRepo,
                    object : BParamHolder.BParamListener {
                        // The position is looked up in items at click time, so the cast assumes
                        // that index still holds a BParam.
                        override fun onBParamClick(pos: Int) {
                            actionListener?.onBParamClicked(items[pos] as BParam)
                        }

                        override fun onBParamLongClick(pos: Int) {
                            actionListener?.onBParamLongClicked(items[pos] as BParam)
                        }
                    })
            }
            else -> {
                return HintHolder(
                    inflater.inflate(
                        R.layout.partial_screen_hint,
                        viewGroup, false
                    ),
                    object : HintHolder.HintListener {
                        override fun onHintClicked() {
                            actionListener?.onHintClicked()
                        }
                    })
            }
        }
    }

    /**
     * Only clears the flags; with no notify call, rows already on screen keep showing as selected
     * until the list is refreshed.
     */
    fun clearSelections() {
        for (bParam in selectedItems) {
            bParam.isSelected = false
        }
    }

    fun toggleSelection(bParam: BParam) {
        bParam.isSelected = !bParam.isSelected
        // The row is located with indexOf, which compares by equals, and only that row is redrawn.
        notifyItemChanged(items.indexOf(bParam))
    }

    /**
     * Replaces the list reference without any notify call, so the caller must refresh the views
     * itself.
     */
    fun setItemsNoNotify(itemList: List<Any>) {
        items = itemList
    }

}
