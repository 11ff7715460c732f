package com.torlaria.gymup.common.presentation.base.list_common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of a list's hint row: a click on the row goes to [listener].
 */
class HintHolder(itemView: View, listener: HintListener?) : RecyclerView.ViewHolder(itemView) {

    init {
        itemView.setOnClickListener { listener?.onHintClicked() }
    }

    interface HintListener {
        fun onHintClicked()
    }
}
