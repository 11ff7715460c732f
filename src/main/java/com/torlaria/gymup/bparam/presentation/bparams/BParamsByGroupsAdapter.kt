/*
 * Renders one mixed list of body-parameter data: a filter header, date or parameter group titles,
 * single entries and a hint row, all held as Any. getItemViewType picks a view type from each
 * item's runtime class. onCreateViewHolder inflates the matching binding and wires its clicks to
 * the optional listeners. onBindViewHolder stores the item in the root view's tag before binding
 * it. The click handlers read that tag back when they fire, so a recycled holder reports the item
 * it currently shows. DiffUtilCallback lets submitList match old and new items by a key for each
 * kind.
 */
package com.torlaria.gymup.bparam.presentation.bparams

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.bparam.domain.BParam
import com.torlaria.gymup.bparam.domain.BParamsFilter
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.databinding.ItemBodyFilterBinding
import com.torlaria.gymup.databinding.ItemBparamBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding
import com.torlaria.gymup.databinding.PartialNoItemsHintBinding
import com.torlaria.gymup.th_bparam.domain.ThBParam
import com.torlaria.gymup.th_bparam.domain.ThBParamRepo

/**
 * themeManager and thBParamRepo are used only to build each BParamHolder.
 */
class BParamsByGroupsAdapter(
    val themeManager: ThemeManager,
    val thBParamRepo: ThBParamRepo
) : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {
    /**
     * The listeners are nullable and looked up when a click happens, so they can be set or
     * replaced after holders exist. A click while the listener is null is dropped.
     */
    var filterListener: FilterActionListener? = null
    var hintListener: HintActionListener? = null
    var titleListener: TitleActionListener? = null
    var bParamListener: BParamActionListener? = null

    companion object {
        /**
         * These codes are returned by getItemViewType. An item of any other class gets -1, which
         * falls into onCreateViewHolder's else branch and is shown as a hint row.
         */
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_TITLE_BPARAM = 3
        const val ITEM_TYPE_BPARAM = 4
    }

    /**
     * Each callback receives the BParamsFilter bound to the header at click time, read from the
     * header's root tag.
     */
    interface FilterActionListener {
        fun onPeriodClicked(bParamsFilter: BParamsFilter)

        fun onClearDatesClicked(bParamsFilter: BParamsFilter)

        fun onStartDateClicked(bParamsFilter: BParamsFilter)

        fun onEndDateClicked(bParamsFilter: BParamsFilter)

        fun onGroupTypeClicked(bParamsFilter: BParamsFilter)

        fun onClearGroupingClicked(bParamsFilter: BParamsFilter)
    }

    interface HintActionListener {
        fun onHintClicked()
    }

    interface TitleActionListener {
        fun onAddBParamToDateClicked(timeMs: Long)
        fun onMoreButtonClicked(v: View, titleDateItem: TitleDateItem)
        fun onAddByThBParamClicked(thBParam: ThBParam)
    }

    interface BParamActionListener {
        fun onBParamClicked(bParam: BParam)
        fun onBParamLongClicked(bParam: BParam)
    }

    /**
     * Listeners are attached once per holder here, not on each bind. Each one casts
     * binding.root.tag, which only onBindViewHolder sets, so the casts depend on the holder having
     * been bound before it is clicked.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_FILTER -> {
                val binding = ItemBodyFilterBinding.inflate(inflater, parent, false)
                binding.tvPeriod.setOnSafeClickListener {
                    filterListener?.onPeriodClicked(binding.root.tag as BParamsFilter)
                }
                binding.ivClearDates.setOnSafeClickListener {
                    filterListener?.onClearDatesClicked(
                        binding.root.tag as BParamsFilter
                    )
                }
                binding.tvStartDate.setOnSafeClickListener {
                    filterListener?.onStartDateClicked(binding.root.tag as BParamsFilter)
                }
                binding.tvEndDate.setOnSafeClickListener {
                    filterListener?.onEndDateClicked(binding.root.tag as BParamsFilter)
                }
                binding.tvGroupBy.setOnSafeClickListener {
                    filterListener?.onGroupTypeClicked(
                        binding.root.tag as BParamsFilter
                    )
                }
                binding.ivClearGroupping.setOnSafeClickListener {
                    filterListener?.onClearGroupingClicked(binding.root.tag as BParamsFilter)
                }
                FilterHolder(binding)
            }

            ITEM_TYPE_TITLE_DATE -> {
                val binding = ItemBparamTitleByDateBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                // The add button passes only the dateTimeMs of the date title currently bound.
                binding.ibAdd.setOnSafeClickListener {
                    val titleItem = binding.root.tag as TitleDateItem
                    titleListener?.onAddBParamToDateClicked(titleItem.dateTimeMs)
                }
                // The tapped button view goes to the listener together with the whole title item.
                binding.ibMore.setOnSafeClickListener { view ->
                    val titleItem = binding.root.tag as TitleDateItem
                    titleListener?.onMoreButtonClicked(view, titleItem)
                }
                TitleDateHolder(binding)
            }

            ITEM_TYPE_TITLE_BPARAM -> {
                val binding = ItemBparamTitleByParamBinding.inflate(
                    inflater,
                    parent,
                    false
                )
                binding.ibAdd.setOnSafeClickListener {
                    // Only the ThBParam of the bound title reaches the listener.
                    val thBParam = (binding.root.tag as TitleBParamItem).thBParam
                    titleListener?.onAddByThBParamClicked(thBParam)
                }
                TitleBParamHolder(binding)
            }

            ITEM_TYPE_BPARAM -> {
                val binding = ItemBparamBinding.inflate(inflater, parent, false)
                // The listener sits on the root itself, so it.tag is the same tag that
                // onBindViewHolder stored.
                binding.root.setOnSafeClickListener {
                    bParamListener?.onBParamClicked(it.tag as BParam)
                }
                binding.root.setOnLongClickListener {
                    bParamListener?.onBParamLongClicked(it.tag as BParam)
                    // Returning true consumes the long press.
                    true
                }
                BParamHolder(binding, themeManager, thBParamRepo)
            }

            // Any other view type is shown as the hint
            else -> {
                // Hint holders never get a tag, and onBindViewHolder does nothing for them, so a
                // hint click carries no item.
                val binding = PartialNoItemsHintBinding.inflate(inflater, parent, false)
                binding.root.setOnSafeClickListener {
                    hintListener?.onHintClicked()
                }
                HintHolder(binding)
            }
        }
    }

    /**
     * Each branch casts the holder to the class that belongs to the item. This works because
     * getItemViewType uses the same class checks to choose the layout. A HintItem or an unknown
     * item matches no branch and keeps its layout as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item is BParamsFilter) {
            (holder as FilterHolder).run {
                // The tag is set before bindView so that the click handlers created in
                // onCreateViewHolder see the current item.
                binding.root.tag = item
                bindView(item)
            }
        } else if (item is TitleDateItem) {
            (holder as TitleDateHolder).run {
                binding.root.tag = item
                bindView(item)
            }
        } else if (item is TitleBParamItem) {
            (holder as TitleBParamHolder).run {
                binding.root.tag = item
                bindView(item)
            }
        } else if (item is BParam) {
            (holder as BParamHolder).run {
                binding.root.tag = item
                bindView(item)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Must stay in step with onCreateViewHolder and onBindViewHolder. A new item class added
        // only here would make the holder casts in onBindViewHolder fail.
        return when (val item = getItem(position)) {
            is BParamsFilter -> ITEM_TYPE_FILTER
            is TitleDateItem -> ITEM_TYPE_TITLE_DATE
            is TitleBParamItem -> ITEM_TYPE_TITLE_BPARAM
            is BParam -> ITEM_TYPE_BPARAM
            is HintItem -> ITEM_TYPE_HINT
            else -> -1
        }
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * Items of the same kind match by a key: entries by id, parameter titles by their ThBParam
         * id and date titles by title text. Any two filters, or any two hints, count as the same
         * item. Items of different kinds never match.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is BParam && newItem is BParam) {
                oldItem.id == newItem.id
            } else if (oldItem is TitleBParamItem && newItem is TitleBParamItem) {
                oldItem.thBParam.id == newItem.thBParam.id
            } else if (oldItem is TitleDateItem && newItem is TitleDateItem) {
                // Two date titles with equal text count as the same item even if their dateTimeMs
                // differ. areContentsTheSame then compares them in full and triggers a rebind.
                oldItem.title == newItem.title
            } else oldItem is BParamsFilter && newItem is BParamsFilter || (oldItem is HintItem && newItem is HintItem)
        }

        /**
         * Entries, date titles and filters are compared with equals. Parameter titles compare only
         * their ThBParam. Two hints always count as equal, so a hint row is never rebound for a
         * content change.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                oldItem is BParam && newItem is BParam -> oldItem == newItem
                oldItem is TitleBParamItem && newItem is TitleBParamItem -> oldItem.thBParam == newItem.thBParam
                oldItem is TitleDateItem && newItem is TitleDateItem -> oldItem == newItem
                oldItem is BParamsFilter && newItem is BParamsFilter -> oldItem == newItem
                oldItem is HintItem && newItem is HintItem -> true
                else -> false
            }
        }
    }
}
