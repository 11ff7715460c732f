/*
 * Builds one RecyclerView list from a list of Any that mixes a filter header, group sections,
 * exercise rows and a not-found hint, and picks a layout for each element by its class.
 * getItemViewType maps each class to a ViewType code. onCreateViewHolder inflates the matching
 * binding and wires its clicks to the optional listeners. onBindViewHolder casts the item and
 * holder back and binds them. Group and exercise rows keep their item in the root view's tag, so
 * handlers created once per holder report whichever item is currently bound. Exercise rows load
 * main info and a thumbnail from the repo on first bind, and DiffUtilCallback compares only
 * selected fields for each type.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.appcore.theme.ThemeManager
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemNoThexercisesBinding
import com.torlaria.gymup.databinding.ItemSectionBinding
import com.torlaria.gymup.databinding.ItemThexerciseBinding
import com.torlaria.gymup.databinding.ItemThexercisesFilterBinding
import com.torlaria.gymup.feature.thexercise.domain.ThExerciseRepo
import com.torlaria.gymup.feature.thexercise.domain.ThExercisesFilter
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.Group
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.NotFound
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model.ThExerciseItem
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder.FilterViewHolder
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder.GroupViewHolder
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder.NotFoundViewHolder
import com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.viewholder.ThExerciseItemViewHolder

/**
 * A view adapter for displaying list of all th.exercises, filter and not found hint.
 */
class ThExercisesByGroupsAdapter(
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager,
) : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {
    /**
     * These codes link getItemViewType to onCreateViewHolder, so they must stay distinct and must
     * cover every class that can appear in the list.
     */
    object ViewType {
        const val FILTER = 100
        const val GROUP = 101
        const val GROUP_ITEM = 102
        const val NOT_FOUND = 103
    }

    interface FilterActionListener {
        fun onFilterClicked()
        fun onFilterClearClicked()
    }

    interface GroupActionListener {
        fun onGroupClicked(group: Group)
    }

    interface ThExerciseActionListener {
        fun onThExerciseClicked(thExerciseItem: ThExerciseItem)
        fun onThExerciseLongClicked(thExerciseItem: ThExerciseItem)
        fun onThExerciseInfoClicked(thExerciseItem: ThExerciseItem)
    }

    interface HintActionListener {
        fun onHintClicked()
    }

    /**
     * Each listener is optional. While one is null, taps on the views it serves do nothing.
     */
    var filterListener: FilterActionListener? = null
    var groupListener: GroupActionListener? = null
    var thExerciseListener: ThExerciseActionListener? = null
    var hintListener: HintActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any code other than the four ViewType values throws. For example, an item of an unlisted
        // class gets super's default type 0 from getItemViewType and ends up here.
        return when (viewType) {
            ViewType.FILTER -> {
                val binding = ItemThexercisesFilterBinding.inflate(layoutInflater, parent, false)
                // There is a single filter header, so neither handler needs an item from a tag.
                binding.root.setOnSafeClickListener { filterListener?.onFilterClicked() }
                binding.ivClear.setOnSafeClickListener { filterListener?.onFilterClearClicked() }

                FilterViewHolder(binding)
            }
            ViewType.GROUP -> {
                val binding = ItemSectionBinding.inflate(layoutInflater, parent, false)
                binding.root.setOnSafeClickListener {
                    // Reads the Group that onBindViewHolder stored in the root tag.
                    groupListener?.onGroupClicked(group = it.tag as Group)
                }
                GroupViewHolder(binding)
            }
            ViewType.GROUP_ITEM -> {
                val binding = ItemThexerciseBinding.inflate(layoutInflater, parent, false)
                binding.root.setOnSafeClickListener {
                    thExerciseListener?.onThExerciseClicked(it.tag as ThExerciseItem)
                }
                // Returning true consumes the long press, so the row's regular click is not
                // triggered as well.
                binding.root.setOnLongClickListener {
                    thExerciseListener?.onThExerciseLongClicked(it.tag as ThExerciseItem)
                    return@setOnLongClickListener true
                }
                binding.ibInfo.setOnSafeClickListener {
                    // The info button reads the item from the row's root view, because only the
                    // root carries the tag.
                    thExerciseListener?.onThExerciseInfoClicked(binding.root.tag as ThExerciseItem)
                }
                ThExerciseItemViewHolder(binding, themeManager.borderSettings)
            }
            ViewType.NOT_FOUND -> {
                val binding = ItemNoThexercisesBinding.inflate(layoutInflater, parent, false)
                binding.btAdd.setOnSafeClickListener { hintListener?.onHintClicked() }
                NotFoundViewHolder(binding)
            }
            else -> throw Throwable("View type not matching")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the holder with as?, so a holder that does not match the item's type
        // is skipped without binding.
        val item = getItem(position)
        when {
            item is ThExercisesFilter -> (holder as? FilterViewHolder)?.
                bindView(filter = item)
            item is Group -> (holder as? GroupViewHolder)?.
                apply {
                    binding.root.tag = item // to get item from listener
                    bindView(group = item)
                }
            item is ThExerciseItem -> {
                // preload main info and thumb
                if (item.mainInfo == null) {
                    // Results are cached on the item, so the repo is queried synchronously only
                    // while mainInfo is still null.
                    item.mainInfo = thExerciseRepo.getMainInfo(item.thExercise)
                    item.thumb = thExerciseRepo.getBestThumb(item.thExercise)
                }
                (holder as? ThExerciseItemViewHolder)?.
                    apply {
                        binding.root.tag = item  // to get item from listener
                        bindView(item)
                    }
            }
            item is NotFound -> (holder as? NotFoundViewHolder)?.
                bindView(notFound = item)
        }
    }

    /**
     * The order of the checks does not matter because the four classes are tested separately. Any
     * other class falls through to super's value, which onCreateViewHolder rejects.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is ThExercisesFilter -> ViewType.FILTER
            is Group -> ViewType.GROUP
            is ThExerciseItem -> ViewType.GROUP_ITEM
            is NotFound -> ViewType.NOT_FOUND
            else -> super.getItemViewType(position)
        }
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            // Groups match by id and exercises by exercise id. Items of different types never
            // match.
            if (oldItem is Group && newItem is Group) {
                return oldItem.id == newItem.id
            }
            if (oldItem is ThExerciseItem && newItem is ThExerciseItem) {
                return oldItem.thExercise.id == newItem.thExercise.id
            }
            if (oldItem is ThExercisesFilter && newItem is ThExercisesFilter) {
                // Any two filters, or any two not-found hints, count as the same slot, so a
                // changed filter updates the header in place instead of replacing it.
                return true
            }
            if (oldItem is NotFound && newItem is NotFound) {
                return true
            }
            return false
        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is Group && newItem is Group) {
                // Only the number of exercises in a group is compared, not which exercises they
                // are. A group of 5 in which one exercise is swapped for another still has 5 and
                // counts as unchanged.
                return oldItem.type == newItem.type &&
                        oldItem.name == newItem.name &&
                        oldItem.expandable == newItem.expandable &&
                        oldItem.thExercisesItems.size == newItem.thExercisesItems.size &&
                        oldItem.color == newItem.color
            }
            if (oldItem is ThExerciseItem && newItem is ThExerciseItem) {
                // Only these fields decide whether a row is redrawn. The cached mainInfo and thumb
                // are not compared.
                return oldItem.selected == newItem.selected &&
                        oldItem.thExercise.bestName == newItem.thExercise.bestName &&
                        oldItem.thExercise.isFavorite == newItem.thExercise.isFavorite &&
                        oldItem.thExercise.comment == newItem.thExercise.comment &&
                        oldItem.thExercise.archTime == newItem.thExercise.archTime &&
                        oldItem.thExercise.color == newItem.thExercise.color
            }
            if (oldItem is ThExercisesFilter && newItem is ThExercisesFilter) {
                // Two filters with the same text description count as unchanged, even if their
                // other settings differ.
                return oldItem.getTextDescription() == newItem.getTextDescription()
            }
            if (oldItem is NotFound && newItem is NotFound) {
                return oldItem == newItem
            }
            // Reached only when the two items are of different types, or of a type none of the
            // checks above handles.
            return false
        }
    }
}
