/*
 * Binds one exercise to a list row: a thumbnail, the name with a colour mark, a strategy line and
 * an optional sets line, with a background for the selected state. The init block looks up the
 * views once and routes click, long-click and drag-handle touches to whatever ActionListener the
 * last bindView call stored. Events that arrive before the first bind do nothing. Click callbacks
 * pass adapterPosition as it is when the event happens, while the drag callback passes the holder
 * itself. onItemSelected and onItemClear repaint the row while the touch helper moves it.
 */
package com.torlaria.gymup.exercise.ui

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torlaria.gymup.R
import com.torlaria.gymup.common.ui.base.touch_helper.ItemTouchHelperViewHolder
import com.torlaria.gymup.common.utils.MyLib
import com.torlaria.gymup.exercise.model.Exercise
import com.torlaria.gymup.exercise.model.ThExercise

/**
 * Holder для list item для сущности Exercise
 */
class ExerciseHolder(view: View) : RecyclerView.ViewHolder(view), ItemTouchHelperViewHolder {
    private val ivImage: ImageView
    private val tvName: TextView
    private val tvStrategy: TextView
    private val tvSets: TextView

    private var actionListener: ActionListener? = null


    init {
        ivImage = view.findViewById(R.id.iv_image)
        tvName = view.findViewById(R.id.tv_name)
        tvStrategy = view.findViewById(R.id.tv_strategy)
        tvSets = view.findViewById(R.id.tv_sets)

        val ivDrag: ImageView = view.findViewById(R.id.iv_drag)

        view.setOnClickListener { actionListener?.onItemClick(adapterPosition) }
        view.setOnLongClickListener {
            actionListener?.onItemLongClick(adapterPosition)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            return@setOnLongClickListener true
        }
        ivDrag.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                actionListener?.onItemDrag(this@ExerciseHolder)
                // Consuming ACTION_DOWN on the handle starts the drag at once. Every other event
                // returns false and is passed on.
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }


    fun bindView(exercise: Exercise, setsStr: String?, isSelected: Boolean, listener: ActionListener?) {
        actionListener = listener

        // The background is set on every bind, so a recycled row never keeps the selection colour
        // of an earlier item.
        itemView.setBackgroundColor(if (isSelected) Color.parseColor("#7F7F7F7F") else Color.TRANSPARENT)

        val thExercise: ThExercise? = exercise.thExercise
        if (thExercise != null) {
            ivImage.setImageDrawable(thExercise.bestThumb)
            tvName.text = MyLib.getDotVal(exercise.color, thExercise.bestName)
        } else {
            // Without a thExercise the row shows a placeholder image and an error text instead of
            // a name.
            ivImage.setImageResource(R.drawable.ic_no_image)
            tvName.setText(R.string.exercise_noStraight_error)
        }

        // STRATEGY
        // выводим через " • " подряд одноповторный максимум и правило
        var strategy = if (exercise.oneRepMax == -1f) "" else "" + exercise.oneRepMaxSmart
        // The bullet goes in only when a one-rep max already started the string. For example, a
        // max printed as 100 with rule 5x5 gives "100 • 5x5", and the rule alone gives "5x5".
        if (exercise.rule != null) strategy += (if (strategy == "") "" else " • ") + exercise.rule
        // An empty strategy hides the line completely instead of leaving a blank gap.
        if (strategy == "") tvStrategy.visibility = View.GONE else {
            tvStrategy.visibility = View.VISIBLE
            tvStrategy.text = strategy
        }

        // SETS
        tvSets.visibility = View.GONE
        // The line was hidden first, so a recycled row drops old text. Any non-null setsStr shows
        // the line, even an empty one.
        if (setsStr != null) {
            tvSets.visibility = View.VISIBLE
            tvSets.text = setsStr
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
        fun onItemDrag(viewHolder: ExerciseHolder)
    }


}
