/*
 * Feeds one RecyclerView from a mixed list of a filter row, hints, date and pose titles and body
 * photos, and picks a holder layout from each item's runtime class. getItemViewType turns the
 * class into a type constant. onCreateViewHolder builds the matching holder with a listener that
 * relays taps to actionListener, and onBindViewHolder hands the item to that holder. The list is
 * replaced without any notification, so the caller must tell the RecyclerView what changed. Photo
 * selection is a mutable flag on each BPhoto, which the selection queries read back.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.R
import com.torlaria.gymup.bphoto.domain.BPhoto
import com.torlaria.gymup.bphoto.domain.BPhotosFilter
import com.torlaria.gymup.bphoto.domain.TitleBPoseItem
import com.torlaria.gymup.bphoto.domain.TitleDateItem
import com.torlaria.gymup.common.presentation.base.list_common.HintHolder
import com.torlaria.gymup.common.presentation.base.list_common.HintItem
import com.torlaria.gymup.th_bpose.domain.ThBPose

class BPhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The order of this list is the display order, and adapter positions index straight into it.
     */
    var items: List<Any> = ArrayList() // filter + hints + titles + bphotos
    var actionListener: ActionListener? = null

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // HintItem (type 1) and any unknown class (type -1) both reach the else branch of
        // onCreateViewHolder and get the hint layout.
        return when (items[position]) {
            is BPhotosFilter -> ITEM_TYPE_FILTER
            is HintItem -> ITEM_TYPE_HINT
            is TitleDateItem -> ITEM_TYPE_TITLE_DATE
            is TitleBPoseItem -> ITEM_TYPE_TITLE_BPOSE
            is BPhoto -> ITEM_TYPE_BPHOTO
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // HintItem and unknown items get no bind call here.
        when (val item = items[position]) {
            is BPhotosFilter -> (holder as FilterHolder).bindView(item)
            is TitleDateItem -> (holder as TitleDateHolder).bindView(item)
            is TitleBPoseItem -> (holder as TitleBPoseHolder).bindView(item)
            is BPhoto -> (holder as BPhotoHolder).bindView(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        return when (viewType) {
            ITEM_TYPE_FILTER -> {
                val view = layoutInflater.inflate(R.layout.item_body_filter, parent, false)
                // Each holder's listener reads actionListener at tap time, so a listener set or
                // replaced after the holders exist still gets the events; while it is null, taps
                // are dropped.
                FilterHolder(context, context.resources, view, object : FilterHolder.FilterListener {
                    override fun onFilterChanged(filterItem: BPhotosFilter) {
                        actionListener?.onFilterChanged(filterItem)
                    }
                })
            }
            ITEM_TYPE_TITLE_DATE -> {
                val view = layoutInflater.inflate(R.layout.item_title2, parent, false)
                TitleDateHolder(view, object : TitleDateHolder.TitleDateListener {
                    override fun onAddClicked(titleDateItem: TitleDateItem) {
                        actionListener?.onAddBPhotoToDateClicked(titleDateItem.dateTimeMs)
                    }

                    override fun onCommentClicked(titleDateItem: TitleDateItem) {
                        actionListener?.onAddCommentToDateClicked(titleDateItem.comment, titleDateItem.dateTimeMs)
                    }

                })
            }
            ITEM_TYPE_TITLE_BPOSE -> {
                val view = layoutInflater.inflate(R.layout.item_title1, parent, false)
                TitleBPoseHolder(view, object : TitleBPoseHolder.TitleBPoseListener {
                    override fun onAddClicked(titleBPoseItem: TitleBPoseItem) {
                        // A pose title without a ThBPose ignores the add tap.
                        titleBPoseItem.thBPose?.let {
                            actionListener?.onAddByThBPoseClicked(it)
                        }
                    }
                })
            }
            ITEM_TYPE_BPHOTO -> {
                val view = layoutInflater.inflate(R.layout.item_bphoto2, parent, false)
                BPhotoHolder(context, view, object : BPhotoHolder.BPhotoListener {
                    override fun onBPhotoClick(pos: Int) {
                        // pos is looked up in the current items, so it must point at a BPhoto in
                        // this list, or the cast throws.
                        actionListener?.onBPhotoClicked(items[pos] as BPhoto)
                    }

                    override fun onBPhotoLongClick(pos: Int) {
                        actionListener?.onBPhotoLongClicked(items[pos] as BPhoto)
                    }
                })
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.partial_screen_hint, parent, false)
                HintHolder(view, object : HintHolder.HintListener {
                    override fun onHintClicked() {
                        actionListener?.onHintClicked()
                    }
                })
            }
        }
    }

    /**
     * Only the reference is swapped and no notify call is made, so the caller must dispatch the
     * changes or the view keeps stale rows.
     */
    fun setItemsNoNotify(itemList: List<Any>) {
        items = itemList
    }

    /**
     * Переключение состояния выбора у фото
     */
    fun toggleSelection(bPhoto: BPhoto) {
        // For example, an unselected photo becomes selected, and its row is rebound at the first
        // index where indexOf finds an equal item, so the result relies on BPhoto's equals.
        bPhoto.selected = !bPhoto.selected
        notifyItemChanged(items.indexOf(bPhoto))
    }

    fun clearSelections() {
        // Only the flags change here; no row is notified.
        for (item in getSelectedItems()) {
            item.selected = false
        }
    }

    /**
     * Получить кол-во выбранных (selected) фото
     */
    fun getSelectedItemCount(): Int {
        // Rows that are not photos never count, so filter and title rows do not affect the total.
        return items.count {
            it is BPhoto && it.selected
        }
    }

    /**
     * Получить выбранные (selected) фото
     */
    fun getSelectedItems(): List<BPhoto> {
        // Keeps the list order of the photos.
        return items.filterIsInstance<BPhoto>().filter { it.selected }
    }


    /**
     * Callbacks for the screen, which receive item data such as a date title's dateTimeMs and
     * comment rather than positions.
     */
    interface ActionListener {
        fun onFilterChanged(bPhotosFilter: BPhotosFilter)
        fun onAddByThBPoseClicked(thBPose: ThBPose)
        fun onAddBPhotoToDateClicked(timeMs: Long)
        fun onAddCommentToDateClicked(comment: String, timeMs: Long)
        fun onHintClicked()
        fun onBPhotoClicked(bPhoto: BPhoto)
        fun onBPhotoLongClicked(bPhoto: BPhoto)
    }

    companion object {
        /**
         * getItemViewType returns these values and onCreateViewHolder switches on them;
         * ITEM_TYPE_HINT has no branch of its own there.
         */
        const val ITEM_TYPE_FILTER = 0
        const val ITEM_TYPE_HINT = 1
        const val ITEM_TYPE_TITLE_DATE = 2
        const val ITEM_TYPE_TITLE_BPOSE = 3
        const val ITEM_TYPE_BPHOTO = 4
    }
}
