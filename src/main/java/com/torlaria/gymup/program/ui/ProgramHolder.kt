/*
 * Binds one program row in a RecyclerView list. The constructor looks up the row's views once and,
 * when a listener is given, reports row taps, long presses and info-button taps as the holder's
 * current adapter position. bindView fills the row from a ProgramUserUi each time the adapter
 * reuses the holder. onItemSelected and onItemClear recolor the row when the touch helper picks
 * the row up or lets it go.
 */
package com.torlaria.gymup.program.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.appcore.ui.base.touchhelper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.DateUtils
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.program.presentation.program.ProgramUserUi

class ProgramHolder(
        view: View,
        private val actionListener: ActionListener?
) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
    private val context: Context
    private val tvName : TextView
    private val tvDescription : TextView
    private val tvComposeTime: TextView
    private val tvComment : TextView
    private val ibInfo : ImageButton


    init {
        context = view.context
        tvName = view.findViewById(R.id.tv_name)
        tvDescription = view.findViewById(R.id.tv_description)
        tvComposeTime = view.findViewById(R.id.tv_composeTime)
        tvComment = view.findViewById(R.id.tv_comment)

        ibInfo = view.findViewById(R.id.ib_info)

        // With a null listener no handlers are attached, so the row ignores taps, long presses and
        // info-button taps.
        if (actionListener != null) {
            // adapterPosition is read at tap time, not captured at bind, so it stays current after
            // items move. It can be RecyclerView.NO_POSITION while the row is being removed.
            view.setOnClickListener { actionListener.onItemClick(adapterPosition) }
            view.setOnLongClickListener {
                actionListener.onItemLongClick(adapterPosition)
                // Returning true consumes the long press, so no plain click is also delivered.
                true
            }
            ibInfo.setOnClickListener { actionListener.onItemInfoButtonClick(adapterPosition) }
        }
    }

    fun bindView(program: ProgramUserUi, selected: Boolean, selectMode: Boolean) {
        // The background is set on every bind, so a recycled row never keeps the highlight of the
        // row it last showed.
        itemView.setBackgroundColor(if (selected) Color.parseColor("#7F7F7F7F") else Color.TRANSPARENT)
        ibInfo.visibility = if (selectMode) View.VISIBLE else View.GONE

        tvName.text = MyLib.getDotVal(program.color ?: Color.WHITE, program.name)

        // Each optional field is hidden first and shown only when its value is present, so a
        // recycled view never shows stale text. Newlines in the description become spaces, so it
        // reads as a single line.
        tvDescription.visibility = View.GONE
        if (program.description != null) {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = program.description!!.replace("\n", " ")
        }

        tvComposeTime.visibility = View.GONE
        // An addingTime of -1 means no time and leaves the field hidden.
        if (program.addingTime != -1L) {
            tvComposeTime.visibility = View.VISIBLE
            tvComposeTime.text = DateUtils.getMyDateTime2(context, program.addingTime!!)
        }

        tvComment.visibility = View.GONE
        if (program.comment != null) {
            tvComment.visibility = View.VISIBLE
            tvComment.text = program.comment ?: ""
        }
    }

    override fun onItemSelected() {
        itemView.setBackgroundColor(Color.GRAY)
    }

    override fun onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT)
    }


    interface ActionListener {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
        fun onItemInfoButtonClick(position: Int)
    }
}
