/*
 * Renders one mixed list holding a filter header, group sections, exercise rows and a not-found
 * hint. getItemViewType maps each item's runtime class to a ViewType constant. onCreateViewHolder
 * inflates the matching binding and wires clicks to four nullable listener properties, which are
 * read only when a click happens. onBindViewHolder checks the item's class, safe-casts the holder
 * and binds it. For groups and exercise rows it also stores the item in the root tag that the
 * click handlers read back. DiffUtilCallback compares items only within the same kind, so an item
 * that changes kind is always treated as removed and inserted.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.common.domain.ThemeManager
import com.torlaria.gymup.databinding.ItemNoThexercisesBinding
import com.torlaria.gymup.databinding.ItemSectionBinding
import com.torlaria.gymup.databinding.ItemThexerciseBinding
import com.torlaria.gymup.databinding.ItemThexercisesFilterBinding
import com.torlaria.gymup.th_exercise.domain.ThExerciseRepo
import com.torlaria.gymup.th_exercise.domain.ThExercisesFilter
import com.torlaria.gymup.th_exercise.domain.getBestName
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.Group
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.NotFound
import com.torlaria.gymup.th_exercise.presentation.thexercises.model.ThExerciseItem
import com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder.FilterViewHolder
import com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder.GroupViewHolder
import com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder.NotFoundViewHolder
import com.torlaria.gymup.th_exercise.presentation.thexercises.view_holder.ThExerciseItemViewHolder

class ThExercisesByGroupsAdapter(
    private val thExerciseRepo: ThExerciseRepo,
    private val themeManager: ThemeManager
) : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {
    /**
     * Each listener may be left null, in which case clicks on that kind of view are ignored. They
     * can be set at any time because the handlers look them up per click.
     */
    var filterListener: FilterActionListener? = null
    var groupListener: GroupActionListener? = null
    var thExerciseListener: ThExerciseActionListener? = null
    var hintListener: HintActionListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType, so every branch here must match a constant returned
        // there.
        return when (viewType) {
            ViewType.FILTER -> {
                val binding = ItemThexercisesFilterBinding.inflate(inflater, parent, false)
                binding.root.setOnSafeClickListener { filterListener?.onFilterClicked() }
                binding.ivClear.setOnSafeClickListener { filterListener?.onFilterClearClicked() }
                FilterViewHolder(binding = binding)
            }
            ViewType.GROUP -> {
                val binding = ItemSectionBinding.inflate(inflater, parent, false)
                // The group comes from the tag set in onBindViewHolder, not from the position, so
                // it stays correct after the holder is recycled.
                binding.root.setOnSafeClickListener { groupListener?.onGroupClicked(it.tag as Group) }
                GroupViewHolder(binding = binding)
            }
            ViewType.GROUP_ITEM -> {
                val binding = ItemThexerciseBinding.inflate(inflater, parent, false)
                binding.root.setOnSafeClickListener {
                    thExerciseListener?.onThExerciseClicked(it.tag as ThExerciseItem)
                }
                // Returning true consumes the long press even when no listener is set, so a plain
                // click does not also fire after it.
                binding.root.setOnLongClickListener {
                    thExerciseListener?.onThExerciseLongClicked(it.tag as ThExerciseItem)
                    true
                }
                binding.ibInfo.setOnSafeClickListener {
                    // The info button reads the item from the root view's tag, because only the
                    // root is tagged.
                    thExerciseListener?.onThExerciseInfoClicked(binding.root.tag as ThExerciseItem)
                }
                ThExerciseItemViewHolder(binding = binding, borderSettings = themeManager.borderSettings)
            }
            ViewType.NOT_FOUND -> {
                val binding = ItemNoThexercisesBinding.inflate(inflater, parent, false)
                binding.btAdd.setOnSafeClickListener { hintListener?.onHintClicked() }
                NotFoundViewHolder(binding = binding)
            }
            else -> throw Throwable("View type not matching")
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItem(position)
        // Safe casts mean that a holder whose type does not match the item is left unbound instead
        // of throwing.
        when (data) {
            is ThExercisesFilter -> (holder as? FilterViewHolder)?.bindView(data)
            is Group -> (holder as? GroupViewHolder)?.let {
                it.binding.root.tag = data
                it.bindView(data)
            }
            is ThExerciseItem -> {
                // The repository is queried only on the first bind of each item object. The loaded
                // info and thumbnail are cached on the item for later binds.
                if (data.mainInfo == null) {
                    data.mainInfo = thExerciseRepo.getMainInfo(data.thExercise)
                    data.thumb = thExerciseRepo.getBestThumb(data.thExercise)
                }
                (holder as? ThExerciseItemViewHolder)?.let {
                    it.binding.root.tag = data
                    it.bindView(data)
                }
            }
            is NotFound -> (holder as? NotFoundViewHolder)?.bindView(data)
        }
    }
    override fun getItemViewType(position: Int): Int {
        // The order of checks does not matter here, because the four classes are matched
        // separately. Any other object gets the default type.
        return when (val data = getItem(position)) {
            is ThExercisesFilter -> ViewType.FILTER
            is Group -> ViewType.GROUP
            is ThExerciseItem -> ViewType.GROUP_ITEM
            is NotFound -> ViewType.NOT_FOUND
            else -> super.getItemViewType(position)
        }
    }


    interface FilterActionListener {
        fun onFilterClicked()
        fun onFilterClearClicked()
    }

    interface GroupActionListener {
        fun onGroupClicked(group: Group)
    }

    interface HintActionListener {
        fun onHintClicked()
    }

    interface ThExerciseActionListener {
        fun onThExerciseClicked(thExerciseItem: ThExerciseItem)
        fun onThExerciseLongClicked(thExerciseItem: ThExerciseItem)
        fun onThExerciseInfoClicked(thExerciseItem: ThExerciseItem)
    }

    /**
     * These values only need to be distinct from each other and from the default 0, so that
     * unknown items are rejected.
     */
    object ViewType {
        const val FILTER: Int = 100
        const val GROUP: Int = 101
        const val GROUP_ITEM: Int = 102
        const val NOT_FOUND: Int = 103
    }

    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * Items of different classes are never the same, so a filter replaced by a NotFound is
         * animated as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                oldItem is Group && newItem is Group -> {
                    oldItem.id == newItem.id
                }
                oldItem is ThExerciseItem && newItem is ThExerciseItem -> {
                    oldItem.thExercise.id == newItem.thExercise.id
                }
                oldItem is ThExercisesFilter && newItem is ThExercisesFilter -> {
                    // Only one filter header is expected, so any two filters count as the same
                    // item and a change shows as a content update.
                    true
                }
                oldItem is NotFound && newItem is NotFound -> {
                    true
                }
                else -> false
            }
        }
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                oldItem is Group && newItem is Group -> {
                    // Only the size of the exercise list is compared, not its members. For
                    // example, a group whose three exercises are swapped for three others is not
                    // rebound.
                    oldItem.type == newItem.type &&
                            oldItem.name == newItem.name &&
                            oldItem.expandable == newItem.expandable &&
                            oldItem.thExercisesItems.size == newItem.thExercisesItems.size &&
                            oldItem.color == newItem.color
                }
                oldItem is ThExerciseItem && newItem is ThExerciseItem -> {
                    // Only these displayed fields are compared. The cached mainInfo and thumb are
                    // left out, so filling them during a bind does not count as a change.
                    oldItem.selected == newItem.selected &&
                            oldItem.thExercise.getBestName() == newItem.thExercise.getBestName() &&
                            oldItem.thExercise.isFavorite == newItem.thExercise.isFavorite &&
                            oldItem.thExercise.comment == newItem.thExercise.comment &&
                            oldItem.thExercise.archTime == newItem.thExercise.archTime &&
                            oldItem.thExercise.color == newItem.thExercise.color
                }
                oldItem is ThExercisesFilter && newItem is ThExercisesFilter -> {
                    // A filter header is rebound only when its summary text changes. Other filter
                    // fields do not matter here.
                    oldItem.textDescription == newItem.textDescription
                }
                oldItem is NotFound && newItem is NotFound -> {
                    // Uses the equality of NotFound, so a rebind depends on how that class defines
                    // equals.
                    oldItem == newItem
                }
                else -> false
            }
        }
    }

}
