/*
 * Tells DiffUtil how two snapshots of the mixed photo list relate, matching rows first by class
 * and then by id for photos and pose titles. Rows of any other class match whenever their classes
 * match, and every pair's contents are compared by equality.
 */
package com.torlaria.gymup.bphoto.presentation.bphotos

import androidx.recyclerview.widget.DiffUtil

import com.torlaria.gymup.feature.bphoto.domain.BPhoto
import com.torlaria.gymup.feature.bphoto.domain.TitleBPoseItem
import com.torlaria.gymup.feature.bphoto.domain.TitleDateItem

class BPhotoDiffUtilCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // A photo never matches a title or filter row, whatever their fields hold.
        if (oldItem.javaClass != newItem.javaClass) {
            return false
        }

        if (oldItem is BPhoto && newItem is BPhoto) {
            return oldItem.id == newItem.id
        }

        // Two titles that both lack a ThBPose count as the same row.
        if (oldItem is TitleBPoseItem && newItem is TitleBPoseItem) {
            return oldItem.thBPose?.id == newItem.thBPose?.id
        }

        // Any two same-class filter, hint or date-title rows count as the same row, so their
        // differences are left to areContentsTheSame.
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // The result depends on how BPhoto defines equals, including whether selected takes part
        // in it.
        if (oldItem is BPhoto && newItem is BPhoto) {
            return oldItem == newItem
        }

        if (oldItem is TitleDateItem && newItem is TitleDateItem) {
            return oldItem == newItem
        }

        // Filter, hint and pose-title rows compare by equality, so a changed row is rebound.
        return oldItem == newItem
    }
}
