/*
 * Displays a mixed list made of a filter header, a hint, date titles, parameter-type titles and
 * body parameter rows in one RecyclerView. getItemViewType picks a view type from each item's
 * runtime class. onCreateViewHolder inflates the matching binding and wires its click handlers
 * once per holder, and those handlers read the current item from the root view's tag.
 * onBindViewHolder sets that tag and then delegates drawing to the holder's bindView. The host
 * sets the nullable listener properties, and DiffUtilCallback lets submitList turn list changes
 * into item-level updates.
 */
package com.torlaria.gymup.feature.bparam.presentation.bparams.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.appcore.databinding.PartialNoItemsHintBinding
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.appcore.ui.base.list.HintHolder
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemBodyFilterBinding
import com.torlaria.gymup.databinding.ItemBparamBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding
import com.torlaria.gymup.feature.bparam.domain.BParam
import com.torlaria.gymup.feature.bparam.domain.BParamsFilter
import com.torlaria.gymup.feature.thbparam.domain.ThBParam
import com.torlaria.gymup.feature.thbparam.domain.ThBParamRepo

class BParamsByGroupsAdapter(
    val themeManager: ThemeManager,
    val thBParamRepo: ThBParamRepo
) : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder, so each
     * value must stay distinct.
     */
    companion object {
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_TITLE_BPARAM = 3
        const val ITEM_TYPE_BPARAM = 4
    }

    interface FilterActionListener {
        fun onClearDatesClicked(bParamsFilter: BParamsFilter)
        fun onPeriodClicked(bParamsFilter: BParamsFilter)
        fun onStartDateClicked(bParamsFilter: BParamsFilter)
        fun onEndDateClicked(bParamsFilter: BParamsFilter)
        fun onClearGroupingClicked(bParamsFilter: BParamsFilter)
        fun onGroupTypeClicked(bParamsFilter: BParamsFilter)
    }
    interface BParamActionListener {
        fun onBParamClicked(bParam: BParam)
        fun onBParamLongClicked(bParam: BParam)
    }
    interface TitleActionListener {
        fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem)
        fun onAddBParamToDateClicked(timeMs: Long)
        fun onAddByThBParamClicked(thBParam: ThBParam)
    }
    interface HintActionListener {
        fun onHintClicked()
    }

    /**
     * Each listener is optional, and a click while its listener is null is silently ignored
     * because of the safe calls below.
     */
    var bParamListener: BParamActionListener?= null
    var hintListener: HintActionListener?= null
    var titleListener: TitleActionListener?= null
    var filterListener: FilterActionListener?= null

    /**
     * Handlers are attached once per created holder rather than on every bind, so they must not
     * capture an item and instead fetch it from the root tag when clicked.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context).run {
            when (viewType) {
                ITEM_TYPE_FILTER -> {
                    val b = ItemBodyFilterBinding.inflate(this, parent, false)

                    // The filter handed to the listener is whichever BParamsFilter was last bound
                    // to this recycled holder.
                    b.tvPeriod.setOnSafeClickListener { filterListener?.onPeriodClicked(b.root.tag as BParamsFilter) }
                    b.ivClearDates.setOnSafeClickListener { filterListener?.onClearDatesClicked(b.root.tag as BParamsFilter) }
                    b.tvStartDate.setOnSafeClickListener { filterListener?.onStartDateClicked(b.root.tag as BParamsFilter) }
                    b.tvEndDate.setOnSafeClickListener { filterListener?.onEndDateClicked(b.root.tag as BParamsFilter) }

                    b.tvGroupBy.setOnSafeClickListener { filterListener?.onGroupTypeClicked(b.root.tag as BParamsFilter) }
                    b.ivClearGroupping.setOnSafeClickListener { filterListener?.onClearGroupingClicked(b.root.tag as BParamsFilter) }

                    FilterHolder(b)
                }
                ITEM_TYPE_TITLE_BPARAM -> {
                    val b = ItemBparamTitleByParamBinding.inflate(this, parent, false)

                    b.ibAdd.setOnSafeClickListener {
                        // The tag holds the whole TitleBParamItem, and only its thBParam is
                        // forwarded.
                        val thBParam = (b.root.tag as TitleBParamItem).thBParam
                        titleListener?.onAddByThBParamClicked(thBParam)
                    }

                    TitleBParamHolder(b)
                }
                ITEM_TYPE_TITLE_DATE -> {
                    val b = ItemBparamTitleByDateBinding.inflate(this, parent, false)

                    b.ibAdd.setOnSafeClickListener {
                        val item = b.root.tag as TitleDateItem
                        titleListener?.onAddBParamToDateClicked(item.dateTimeMs)
                    }
                    // The clicked view is passed on along with the item.
                    b.ibMore.setOnSafeClickListener { v ->
                        val item = b.root.tag as TitleDateItem
                        titleListener?.onMoreButtonClicked(v, item)
                    }

                    TitleDateHolder(b)
                }
                ITEM_TYPE_BPARAM -> {
                    val b = ItemBparamBinding.inflate(this, parent, false)

                    // The listener is set on the root view, so it.tag is the BParam stored by
                    // onBindViewHolder.
                    b.root.setOnSafeClickListener {
                        bParamListener?.onBParamClicked(it.tag as BParam)
                    }
                    // Returning true consumes the long press, so the regular click handler does
                    // not also fire.
                    b.root.setOnLongClickListener {
                        bParamListener?.onBParamLongClicked(it.tag as BParam)
                        true
                    }

                    BParamHolder(b, themeManager, thBParamRepo)
                }
                else -> {
                    val b = PartialNoItemsHintBinding.inflate(this, parent, false)

                    b.root.setOnSafeClickListener {
                        hintListener?.onHintClicked()
                    }

                    HintHolder(b)
                }
            }
        }

    /**
     * Each branch sets the root tag before bindView so that click handlers see the item now at
     * this position; hint items get no tag because their handler needs none.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        when (getItemViewType(position)) {
            ITEM_TYPE_FILTER -> {
                item as BParamsFilter
                holder as FilterHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
            ITEM_TYPE_TITLE_BPARAM -> {
                item as TitleBParamItem
                holder as TitleBParamHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
            ITEM_TYPE_TITLE_DATE -> {
                item as TitleDateItem
                holder as TitleDateHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
            ITEM_TYPE_BPARAM -> {
                item as BParam
                holder as BParamHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        // The first matching type check wins; for example, a HintItem yields 1 and an unrelated
        // object yields -1.
        return when {
            item is BParamsFilter -> ITEM_TYPE_FILTER
            item is TitleDateItem -> ITEM_TYPE_TITLE_DATE
            item is TitleBParamItem -> ITEM_TYPE_TITLE_BPARAM
            item is BParam -> ITEM_TYPE_BPARAM
            item is HintItem -> ITEM_TYPE_HINT
            else -> -1
        }
    }

    /**
     * Decides which items DiffUtil treats as the same row (by a per-type key) and whether that row
     * must be rebound.
     */
    private class DiffUtilCallback: DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when {
            // Rows of different classes never match, so a BParam replaced by a title at the same
            // spot is removed and inserted rather than updated.
            oldItem is BParam && newItem is BParam -> oldItem.id == newItem.id
            oldItem is TitleBParamItem && newItem is TitleBParamItem -> oldItem.thBParam.id == newItem.thBParam.id
            // Date titles are keyed by their title text, not by dateTimeMs.
            oldItem is TitleDateItem && newItem is TitleDateItem -> oldItem.title == newItem.title
            // Any two filters count as the same row, so a changed filter is rebound in place
            // instead of being removed and reinserted.
            oldItem is BParamsFilter && newItem is BParamsFilter -> true
            oldItem is HintItem && newItem is HintItem -> true
            else -> false
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = when {
            // Rebinding depends on BParam's equals: equal objects keep the existing views.
            oldItem is BParam && newItem is BParam -> oldItem == newItem
            // Only thBParam is compared, so a new TitleBParamItem whose thBParam equals the old
            // one is not rebound.
            oldItem is TitleBParamItem && newItem is TitleBParamItem -> oldItem.thBParam == newItem.thBParam
            oldItem is TitleDateItem && newItem is TitleDateItem -> oldItem == newItem
            oldItem is BParamsFilter && newItem is BParamsFilter -> oldItem == newItem
            // Hints are never reported as changed, so an existing hint row is not rebound after
            // the first bind.
            oldItem is HintItem && newItem is HintItem -> true
            else -> false
        }
    }
}
