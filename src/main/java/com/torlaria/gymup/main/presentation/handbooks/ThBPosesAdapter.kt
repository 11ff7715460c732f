/*
 * Lists handbook poses: rows are inflated here and all binding is left to ThBPoseHolder.
 */
package com.torlaria.gymup.main.presentation.handbooks

import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlaria.gymup.R
import com.torlaria.gymup.common.presentation.base.adapter.MyRecyclerBindableAdapter
import com.torlaria.gymup.th_bpose.domain.ThBPose
import com.torlaria.gymup.th_bpose.presentation.thbposes.ThBPoseHolder

class ThBPosesAdapter : MyRecyclerBindableAdapter<ThBPose, ThBPoseHolder>() {

    var actionListener: ThBPoseHolder.ActionListener? = null

    override fun onBindViewHolder(holder: ThBPoseHolder, position: Int) {
        holder.bindView(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThBPoseHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_th_bpose, parent, false)
        // The listener is handed over when the holder is created, so assigning actionListener
        // after rows exist does not reach them.
        return ThBPoseHolder(view, actionListener)
    }
}
