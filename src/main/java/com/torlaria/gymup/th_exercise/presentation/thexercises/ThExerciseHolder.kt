/*
 * Holds and binds one exercise row of a RecyclerView, using the same widget ids as the expandable
 * adapter's child rows. The views are looked up once, at construction. Click listeners are
 * attached only when an ActionListener is passed in. bindView fills every widget from a ThExercise
 * and resets the visibility of optional parts for recycled rows.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlaria.gymup.R
import com.torlaria.gymup.exercise.model.ThExercise

class ThExerciseHolder(
    view: View,
    actionListener: ActionListener?
) : RecyclerView.ViewHolder(view) {
    private val tvName: TextView = view.findViewById(R.id.tv_name)
    private val tvInfo: TextView = view.findViewById(R.id.tv_info)
    private val tvComment: TextView = view.findViewById(R.id.tv_comment)
    private val ivExerciseImage: ImageView = view.findViewById(R.id.iv_image)
    private val ivLock: ImageView = view.findViewById(R.id.iv_lock)
    private val ivIsFavorite: ImageView = view.findViewById(R.id.iv_isFavorite)
    private val ibInfo: ImageButton = view.findViewById(R.id.ib_info)

    interface ActionListener {
        fun onItemClick(pos: Int)
        fun onItemInfoButtonClick(position: Int)
    }

    /**
     * The listeners are attached once per holder and read adapterPosition when clicked, so they
     * report the current row even after the holder is rebound.
     */
    init {
        actionListener?.let { listener ->
            view.setOnClickListener { listener.onItemClick(adapterPosition) }
            ibInfo.setOnClickListener { listener.onItemInfoButtonClick(adapterPosition) }
        }
    }

    fun bindView(thExercise: ThExercise) {
        tvName.text = thExercise.bestName
        tvInfo.text = thExercise.getMainInfo(true)

        // Hidden first so that a recycled holder does not keep an earlier comment.
        tvComment.visibility = View.GONE
        if (thExercise.comment != null) {
            tvComment.visibility = View.VISIBLE
            tvComment.text = thExercise.comment
        }

        val drawable = thExercise.bestThumb
        ivExerciseImage.setImageDrawable(drawable)
        ivIsFavorite.visibility = if (thExercise.isFavorite) View.VISIBLE else View.GONE
        ivLock.visibility = if (thExercise.isLocked()) View.VISIBLE else View.GONE
        // Hidden on every bind, so onItemInfoButtonClick can fire only if other code makes the
        // button visible.
        ibInfo.visibility = View.GONE
    }
}
