/*
 * Shows one RecyclerView list that mixes a filter row, date or pose section titles, body photos
 * and a hint row, and picks each row's kind from the runtime class of its element. getItemViewType
 * maps each class to a view-type constant. onCreateViewHolder then inflates the matching binding
 * and wires its clicks once per holder. onBindViewHolder stores the current element in the root
 * view's tag before binding it. The click handlers read that tag back, so they act on whatever
 * element a recycled holder shows now, and pass it to whichever of the four nullable listeners is
 * set.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphotos

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.appcore.databinding.PartialNoItemsHintBinding
import com.torlaria.gymup.appcore.ui.base.list.HintHolder
import com.torlaria.gymup.appcore.ui.base.list.HintItem
import com.torlaria.gymup.core.setOnSafeClickListener
import com.torlaria.gymup.databinding.ItemBodyFilterBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding
import com.torlaria.gymup.databinding.ItemBphotoBinding
import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.feature.bphoto.domain.TitleBPoseItem
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem
import com.torlaria.gymup.feature.thbpose.domain.ThBPose

class BPhotosByGroupsAdapter :
    ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {

    interface BPhotoActionListener {
        fun onBPhotoClicked(bPhoto: BPhoto)
        fun onBPhotoLongClicked(bPhoto: BPhoto)
    }
    interface HintActionListener {
        fun onHintClicked()
    }
    interface FilterActionListener {
        fun onPeriodClicked(filter: BPhotosFilter)
        fun onClearDatesClicked(filter: BPhotosFilter)
        fun onStartDateClicked(filter: BPhotosFilter)
        fun onEndDateClicked(filter: BPhotosFilter)
        fun onGroupTypeClicked(filter: BPhotosFilter)
        fun onClearGroupingClicked(filter: BPhotosFilter)
    }
    interface TitleActionListener {
        fun onMoreButtonClicked(v: View, titleItem: TitleDateItem)
        fun onAddBPhotoToDateClicked(timeMs: Long)
        fun onAddByThBPoseClicked(thBPose: ThBPose)
    }

    /**
     * Each listener is optional, and while it is null, taps on the rows it serves do nothing. They
     * are read only when a click happens, so they can be assigned after holders already exist.
     */
    var bPhotoListener: BPhotoActionListener? = null
    var hintListener: HintActionListener? = null
    var filterListener: FilterActionListener? = null
    var titleListener: TitleActionListener? = null

    /**
     * Classes other than the five listed yield -1, which onCreateViewHolder routes to the hint
     * layout.
     */
    override fun getItemViewType(position: Int): Int = when(getItem(position)){
        is BPhotosFilter -> ITEM_TYPE_FILTER
        is TitleDateItem -> ITEM_TYPE_TITLE_DATE
        is HintItem -> ITEM_TYPE_HINT
        is TitleBPoseItem -> ITEM_TYPE_TITLE_BPOSE
        is BPhoto -> ITEM_TYPE_BPHOTO
        else -> -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when(viewType){
            ITEM_TYPE_FILTER -> {
                val binding = ItemBodyFilterBinding.inflate(inflater, parent, false)

                // Every handler casts the root tag that onBindViewHolder sets, so the filter
                // passed on is the one most recently bound to this holder, not one captured when
                // the holder was created.
                binding.tvPeriod.setOnSafeClickListener { filterListener?.onPeriodClicked(binding.root.tag as BPhotosFilter)}
                binding.ivClearDates.setOnSafeClickListener { filterListener?.onClearDatesClicked(binding.root.tag as BPhotosFilter)}
                binding.tvStartDate.setOnSafeClickListener { filterListener?.onStartDateClicked(binding.root.tag as BPhotosFilter)}
                binding.tvEndDate.setOnSafeClickListener { filterListener?.onEndDateClicked(binding.root.tag as BPhotosFilter)}
                binding.tvGroupBy.setOnSafeClickListener { filterListener?.onGroupTypeClicked(binding.root.tag as BPhotosFilter)}
                binding.ivClearGroupping.setOnSafeClickListener { filterListener?.onClearGroupingClicked(binding.root.tag as BPhotosFilter)}

                FilterHolder(binding)
            }
            ITEM_TYPE_TITLE_DATE -> {
                val binding = ItemBparamTitleByDateBinding.inflate(inflater, parent, false)

                binding.ibAdd.setOnSafeClickListener {
                    val item = binding.root.tag as TitleDateItem
                    // Only the section's timestamp is reported, not the whole title item.
                    titleListener?.onAddBPhotoToDateClicked(item.dateTimeMs)
                }
                binding.ibMore.setOnSafeClickListener {
                    val item = binding.root.tag as TitleDateItem
                    titleListener?.onMoreButtonClicked(it, item)
                }

                TitleDateHolder(binding)
            }
            ITEM_TYPE_TITLE_BPOSE -> {
                val binding = ItemBparamTitleByParamBinding.inflate(inflater, parent, false)
                binding.ibAdd.setOnSafeClickListener {
                    // A pose title whose thBPose is null ignores the tap instead of calling the
                    // listener.
                    val thBPose = (binding.root.tag as TitleBPoseItem).thBPose ?: return@setOnSafeClickListener
                    titleListener?.onAddByThBPoseClicked(thBPose)
                }
                TitleBPoseHolder(binding)
            }
            ITEM_TYPE_BPHOTO -> {
                val binding = ItemBphotoBinding.inflate(inflater, parent, false)
                // Here the tag lives on the clicked view itself, so it is read from the click
                // argument rather than from the binding.
                binding.root.setOnSafeClickListener { bPhotoListener?.onBPhotoClicked(it.tag as BPhoto) }
                binding.root.setOnLongClickListener {
                    bPhotoListener?.onBPhotoLongClicked(it.tag as BPhoto)
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    true
                }
                BPhotoHolder(binding)
            }
            // Any other view type falls back to the hint row
            else -> {
                val binding = PartialNoItemsHintBinding.inflate(inflater, parent, false)
                binding.root.setOnSafeClickListener { hintListener?.onHintClicked() }
                HintHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Hint elements have no branch here because their click handler never reads the tag.
        val item: Any = getItem(position)
        when (item) {
            is BPhotosFilter -> (holder as FilterHolder).apply {
                // The tag must be set on every bind, before any click, because the handlers from
                // onCreateViewHolder cast it to exactly this class.
                binding.root.tag = item
                bindView(item)
            }
            is TitleDateItem -> (holder as TitleDateHolder).apply {
                binding.root.tag = item
                bindView(item)
            }
            is TitleBPoseItem -> (holder as TitleBPoseHolder).apply {
                binding.root.tag = item
                bindView(item)
            }
            is BPhoto -> (holder as BPhotoHolder).apply {
                binding.root.tag = item
                bindView(item)
            }
        }
    }

    /**
     * Rows can only match elements of the same class, and any pair of different classes counts as
     * different rows.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is BPhoto && newItem is BPhoto){
                return oldItem.id == newItem.id
            } else if (oldItem is TitleBPoseItem && newItem is TitleBPoseItem){
                // Pose titles match by pose id, so two titles whose thBPose is null also count as
                // the same row.
                return oldItem.thBPose?.id == newItem.thBPose?.id
            } else if (oldItem is TitleDateItem && newItem is TitleDateItem){
                // Date titles match by their title text, so two sections with equal text count as
                // one row.
                return oldItem.title == newItem.title
            } else if (oldItem is BPhotosFilter && newItem is BPhotosFilter){
                // Any filter matches any other filter, so a changed filter updates the existing
                // row in place instead of removing it and inserting a new one. Hint rows behave
                // the same way.
                return true
            } else if (oldItem is HintItem && newItem is HintItem){
                return true
            }
            return false
        }
        /**
         * Contents are compared with equals on Any. For pose titles, only thBPose is compared.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is BPhoto && newItem is BPhoto) {
                return oldItem == newItem
            } else if (oldItem is TitleBPoseItem && newItem is TitleBPoseItem) {
                return oldItem.thBPose == newItem.thBPose
            } else if (oldItem is TitleDateItem && newItem is TitleDateItem) {
                return oldItem == newItem
            } else if (oldItem is BPhotosFilter && newItem is BPhotosFilter) {
                return oldItem == newItem
            } else if (oldItem is HintItem && newItem is HintItem) {
                // A hint row is always reported as unchanged, so a diff never rebinds it.
                return true
            }
            return false
        }
    }

    /**
     * Each row kind has its own value, and getItemViewType keeps -1 outside these for unknown
     * elements.
     */
    companion object{
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_TITLE_BPOSE = 3
        const val ITEM_TYPE_BPHOTO = 4
    }
}
