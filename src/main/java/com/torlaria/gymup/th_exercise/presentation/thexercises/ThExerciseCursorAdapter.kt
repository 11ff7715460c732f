/*
 * Binds the rows of a Cursor to R.layout.item_th_exercise rows, using the same ViewHolder and
 * display rules as ThExerciseArrayAdapter. The from and to arrays are empty, so
 * SimpleCursorAdapter maps no columns itself, and all binding happens in getView. For each
 * position, getView moves the cursor to that row, builds a new ThExercise from it, then sets the
 * lock, info-button, text, comment, thumbnail and favorite views. Info clicks pass the exercise id
 * to the ActionListener, which is read when the click happens.
 */
package com.torlaria.gymup.th_exercise.presentation.thexercises

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SimpleCursorAdapter
import com.torlaria.gymup.R
import com.torlaria.gymup.exercise.model.ThExercise

/**
 * Adapter for list of exercises (ThExercise)
 */
class ThExerciseCursorAdapter(
    private val context: Context,
    private val c: Cursor,
    private val selectionMode: Boolean
) : SimpleCursorAdapter(context, R.layout.item_th_exercise, c, arrayOf(), intArrayOf()) {

    /**
     * Null until setActionListener is called; info clicks are ignored while it is null.
     */
    private var actionListener: ActionListener? = null


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ThExerciseExpandableListAdapter.ViewHolder

        // A recycled view is reused only through the ViewHolder stored in its tag by the else
        // branch below.
        if (convertView != null) {
            holder = convertView.tag as ThExerciseExpandableListAdapter.ViewHolder
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_th_exercise, parent, false)
            holder = ThExerciseExpandableListAdapter.ViewHolder()
            holder.tvName = convertView!!.findViewById(R.id.tv_name)
            holder.tvInfo = convertView.findViewById(R.id.tv_info)
            holder.tvComment = convertView.findViewById(R.id.tv_comment)
            holder.ivExerciseImage = convertView.findViewById(R.id.iv_image)
            holder.ivLock = convertView.findViewById(R.id.iv_lock)
            holder.ivIsFavorite = convertView.findViewById(R.id.iv_isFavorite)
            holder.ibInfo = convertView.findViewById(R.id.ib_info)
            convertView.tag = holder
        }

        // get the ThExercise for the current row
        c.moveToPosition(position)
        // Built from the row the cursor points at, so it depends on the moveToPosition call just
        // above; a new ThExercise is made on every bind.
        val thExercise = ThExercise(c)

        // A locked exercise hides the info button whatever selectionMode is.
        if (thExercise.isLocked()) {
            holder.ivLock.visibility = View.VISIBLE
            holder.ibInfo.visibility = View.GONE
        } else {
            holder.ivLock.visibility = View.GONE
            if (selectionMode) {
                holder.ibInfo.visibility = View.VISIBLE
                // This lambda captures the ThExercise built for this bind, so a recycled row
                // reports the id of its current row.
                holder.ibInfo.setOnClickListener {
                    actionListener?.onItemInfoClick(thExercise.getId())
                }
            } else {
                holder.ibInfo.visibility = View.GONE
            }
        }

        holder.tvName.text = thExercise.bestName
        holder.tvInfo.text = thExercise.getMainInfo(true)

        // The comment view is reset to hidden because a recycled row may still show an earlier
        // row's comment.
        holder.tvComment.visibility = View.GONE
        thExercise.comment?.let {
            holder.tvComment.visibility = View.VISIBLE
            holder.tvComment.text = it
        }

        val bestThumb = thExercise.bestThumb
        holder.ivExerciseImage.setImageDrawable(bestThumb)
        holder.ivIsFavorite.visibility = if (!thExercise.isFavorite) View.GONE else View.VISIBLE

        return convertView!!
    }

    /**
     * Passing null turns info clicks off for rows that are already bound.
     */
    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }


    /**
     * Interface definition for callbacks to be invoked from adapter.
     */
    interface ActionListener {
        fun onItemInfoClick(thExerciseId:Long)
    }

}
