/*
 * Shows one list that mixes a filter header, a hint, date titles, pose titles and photo rows, and
 * picks a view holder by each element's runtime type. Click handlers are attached once, when a
 * holder is created. They read the element currently shown from the root view's tag, which
 * onBindViewHolder sets before binding, so a recycled holder reports its new element. The four
 * nullable listener properties receive the events and are looked up on every click.
 * DiffUtilCallback matches elements by a key for each type, so a submitted list updates only the
 * rows that changed.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.app_wear.utils.setOnSafeClickListener
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.bphoto.domain.TitleBPoseItem
import com.torlaria.gymup.bphoto.domain.TitleDateItem
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.databinding.ItemBodyFilterBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByDateBinding
import com.torlaria.gymup.databinding.ItemBparamTitleByParamBinding
import com.torlaria.gymup.databinding.ItemBphotoBinding
import com.torlaria.gymup.databinding.PartialNoItemsHintBinding
import com.torlaria.gymup.th_bpose.domain.ThBPose

/**
 * Elements are typed Any, so the class checks in getItemViewType, onBindViewHolder and the diff
 * callback must cover every element type the list may hold.
 */
class BPhotosByGroupsAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(DiffUtilCallback()) {

    /**
     * If a listener is null when a click arrives, that click does nothing, because each handler
     * calls through a safe call.
     */
    var titleListener: TitleActionListener?= null
    var bPhotoListener: BPhotoActionListener? = null
    var filterListener: FilterActionListener? = null
    var hintListener: HintActionListener? = null

    /**
     * viewType comes from getItemViewType, so each branch matches one element class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ITEM_TYPE_FILTER -> {
                FilterHolder(
                    ItemBodyFilterBinding.inflate(inflater, parent, false).apply {
                        // Each filter handler passes along the BPhotosFilter stored in the tag by
                        // onBindViewHolder, which means the row must be bound before it is
                        // clicked.
                        tvPeriod.setOnSafeClickListener {
                            filterListener?.onPeriodClicked(
                                root.tag as BPhotosFilter
                            )
                        }
                        ivClearDates.setOnSafeClickListener {
                            filterListener?.onClearDatesClicked(
                                root.tag as BPhotosFilter
                            )
                        }
                        tvStartDate.setOnSafeClickListener {
                            filterListener?.onStartDateClicked(
                                root.tag as BPhotosFilter
                            )
                        }

                        tvEndDate.setOnSafeClickListener {
                            filterListener?.onEndDateClicked(
                                root.tag as BPhotosFilter
                            )
                        }
                        tvGroupBy.setOnSafeClickListener {
                            filterListener?.onGroupTypeClicked(
                                root.tag as BPhotosFilter
                            )
                        }
                        ivClearGroupping.setOnSafeClickListener {
                            filterListener?.onClearGroupingClicked(root.tag as BPhotosFilter)
                        }
                    })
            }
            ITEM_TYPE_TITLE_DATE -> {
                TitleDateHolder(
                    ItemBparamTitleByDateBinding.inflate(inflater, parent, false).apply {
                        // The date title's timestamp, not its text, is passed on, so the listener
                        // can attach a new photo to that date.
                        ibAdd.setOnSafeClickListener {
                            val item = root.tag as TitleDateItem
                            titleListener?.onAddBPhotoToDateClicked(item.dateTimeMs)
                        }
                        ibMore.setOnSafeClickListener {
                            val item = root.tag as TitleDateItem
                            titleListener?.onMoreButtonClicked(it, item)
                        }
                    })
            }
            ITEM_TYPE_TITLE_BPOSE -> TitleBPoseHolder(
                ItemBparamTitleByParamBinding.inflate(inflater, parent, false).apply {
                    ibAdd.setOnSafeClickListener {
                        // A pose title without a thBPose ignores the add click instead of calling
                        // the listener.
                        val thBPose = (root.tag as TitleBPoseItem).thBPose ?: return@setOnSafeClickListener
                        titleListener?.onAddByThBPoseClicked(thBPose)
                    }
                })
            ITEM_TYPE_BPHOTO -> {
                BPhotoHolder(ItemBphotoBinding.inflate(inflater, parent, false).apply {
                    // Here the tag is on the view passed to the handler, which is the same root
                    // view that onBindViewHolder tagged with the BPhoto.
                    root.setOnSafeClickListener {
                        bPhotoListener?.onBPhotoClicked(it.tag as BPhoto)
                    }
                    root.setOnLongClickListener {
                        bPhotoListener?.onBPhotoLongClicked(it.tag as BPhoto)
                        // Returning true marks the long press as consumed.
                        true
                    }
                })
            }
            // hint items and any unknown view type
            else -> {
                // The hint handler reads no tag, which is why onBindViewHolder has no hint branch.
                HintHolder(
                    PartialNoItemsHintBinding.inflate(inflater, parent, false).apply {
                        root.setOnSafeClickListener {
                            hintListener?.onHintClicked()
                        }
                    })
            }
        }
    }

    /**
     * Hint items fall through the when without binding, so the hint layout shows as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (item) {
            is BPhotosFilter -> {
                // This cast succeeds because getItemViewType gave the holder a matching type for
                // the same element.
                holder as FilterHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
            is TitleDateItem -> {
                holder as TitleDateHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
            is TitleBPoseItem -> {
                holder as TitleBPoseHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
            is BPhoto -> {
                holder as BPhotoHolder
                holder.binding.root.tag = item
                holder.bindView(item)
            }
        }
    }

    /**
     * Unknown elements get -1, which onCreateViewHolder turns into a hint holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is BPhotosFilter -> ITEM_TYPE_FILTER
            is HintItem -> ITEM_TYPE_HINT
            is BPhoto -> ITEM_TYPE_BPHOTO
            is TitleBPoseItem -> ITEM_TYPE_TITLE_BPOSE
            is TitleDateItem -> ITEM_TYPE_TITLE_DATE
            else -> -1
        }
    }

    /**
     * areItemsTheSame decides which old and new rows are the same row, and areContentsTheSame
     * decides whether that row must be rebound.
     */
    private class DiffUtilCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                oldItem is BPhoto && newItem is BPhoto -> {
                    // Photos match by id. An edited photo with the same id then goes to
                    // areContentsTheSame and is rebound in place, not removed and reinserted.
                    oldItem.id == newItem.id
                }
                oldItem is TitleBPoseItem && newItem is TitleBPoseItem-> {
                    // Two pose titles that both have a null thBPose have equal null ids, so they
                    // count as the same item.
                    oldItem.thBPose?.id == newItem.thBPose?.id
                }
                oldItem is TitleDateItem && newItem is TitleDateItem -> {
                    // Date titles are matched by their title text.
                    oldItem.title == newItem.title
                }
                // Because && binds tighter than ||, any filter matches any filter and any hint
                // matches any hint, which treats each as a single row.
                oldItem is BPhotosFilter && newItem is BPhotosFilter || oldItem is HintItem && newItem is HintItem -> {
                    true
                }
                else -> false
            }

        }

        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                oldItem is BPhoto && newItem is BPhoto -> {
                    oldItem == newItem
                }
                oldItem is TitleBPoseItem && newItem is TitleBPoseItem-> {
                    // For pose titles only thBPose is compared, so other fields of TitleBPoseItem
                    // do not cause a rebind.
                    oldItem.thBPose == newItem.thBPose
                }
                oldItem is TitleDateItem && newItem is TitleDateItem -> {
                    oldItem == newItem
                }
                oldItem is BPhotosFilter && newItem is BPhotosFilter-> {
                    oldItem == newItem
                }
                oldItem is HintItem && newItem is HintItem -> {
                    // A hint carries no compared data, so a matched hint is never rebound.
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Each callback receives the filter currently bound to the filter row.
     */
    interface FilterActionListener {
        fun onPeriodClicked(lastFilter: BPhotosFilter)
        fun onClearDatesClicked(lastFilter: BPhotosFilter)
        fun onStartDateClicked(lastFilter: BPhotosFilter)
        fun onEndDateClicked(lastFilter: BPhotosFilter)
        fun onGroupTypeClicked(lastFilter: BPhotosFilter)
        fun onClearGroupingClicked(lastFilter: BPhotosFilter)
    }

    interface HintActionListener {
        fun onHintClicked()
    }

    interface TitleActionListener {
        /**
         * timeMs is the dateTimeMs of the tapped date title.
         */
        fun onAddBPhotoToDateClicked(timeMs: Long)
        fun onAddByThBPoseClicked(item: ThBPose)
        /**
         * v is the tapped more button, passed with the title it belongs to.
         */
        fun onMoreButtonClicked(v: View, item: TitleDateItem)
    }

    interface BPhotoActionListener {
        fun onBPhotoClicked(bPhoto: BPhoto)
        fun onBPhotoLongClicked(bPhoto: BPhoto)
    }

    /**
     * View type ids returned by getItemViewType. They must stay distinct, and -1 stays outside
     * them for unknown elements.
     */
    companion object {
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_TITLE_BPOSE = 3
        const val ITEM_TYPE_BPHOTO = 4
    }
}
